/*
 * Generates an elliptic-curve key pair for the curve named in the first argument and sets its
 * version from the second. It then encrypts the serialized pair with a Seed cipher keyed by the
 * prompted password and writes the ciphertext as hex text to the file in the third argument.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyGen;
import dravetra.crypto.ECC_KeyPair;
import dravetra.crypto.Seed;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;
import dravetra.util.StopWatch;

import java.io.File;
import java.io.FileOutputStream;

public class ECC_KeyGen_main
{
	
	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyGen_main <curve-name> <version> <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		StopWatch sw = new StopWatch();
		
		// With fewer than three arguments it prints usage and exits with status 1; any extra
		// arguments are ignored.
		if (args.length < 3) usage();
		
		String password = pr.getPassword("Password");
		
		// test timing on the target machine.
		sw.start();

		ECC_KeyPair key = ECC_KeyGen.generateKeyPair(args[0]);
		// The version argument must parse as an int, or parseInt throws before any file is
		// created.
		key.version(Integer.parseInt(args[1]));
		
		sw.stop();
		
		// Encrypt with secret key
		byte[] kb = key.toByteArray(false);
		byte[] ckb = new Seed(password.getBytes()).encrypt(kb, 0, kb.length);

		FileOutputStream fos = new FileOutputStream(new File(args[2]));
		// The file holds the hex characters of the ciphertext, not raw bytes, so readers must
		// unhexify it first.
		fos.write(Convert.hexify(ckb).getBytes());
		fos.close();
	}
}
