/*
 * Decrypts an RSA key pair file with a prompted password and prints its version, plus N as hex
 * with its bit length.
 */
package dravetra.program;

import dravetra.crypto.RSA_KeyPair;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;

import java.math.BigInteger;

public class RSA_KeyPair_show
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.RSA_KeyPair_show <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		
		if (args.length < 1) usage();
		
		String password = pr.getPassword("Password");
		RSA_KeyPair key = RSA_KeyPair.load(args[0], password);

		System.out.println("v=" + key.version());
		
		BigInteger bi = key.N();
		// toByteArray adds a leading zero sign byte when the top bit is set, so a 2048-bit value
		// prints 257 bytes of hex.
		System.out.println("N=" + Convert.hexify(bi.toByteArray()) + ", " + bi.bitLength());
	}
}
