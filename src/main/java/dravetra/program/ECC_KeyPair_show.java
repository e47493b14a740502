/*
 * Decrypts an elliptic-curve key pair file with a prompted password and prints its version, its
 * H0, H1 and H2 values in decimal, and its data as text when present.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyPair;
import dravetra.util.PasswordReader;

public class ECC_KeyPair_show
{
	
	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyPair_show <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		
		if (args.length < 1) usage();
		
		String password = pr.getPassword("Password");
		ECC_KeyPair key = ECC_KeyPair.load(false, args[0], password);

		System.out.println("v=" + key.version());
		System.out.println("H0=" + key.H0().toString());
		System.out.println("H1=" + key.H1().toString());
		System.out.println("H2=" + key.H2().toString());
		// The data bytes are decoded with the platform default charset, and the line is skipped
		// when data is null.
		if (key.data() != null) System.out.println("Data=" + new String(key.data()));
	}
}
