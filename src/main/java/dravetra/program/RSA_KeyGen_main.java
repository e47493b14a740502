/*
 * Generates an RSA key pair with fixed parameters and sets its version from the first argument. It
 * then encrypts the serialized pair with a Seed cipher keyed by the prompted password and writes
 * the ciphertext as hex text to the file named second.
 */
package dravetra.program;

import dravetra.crypto.RSA_KeyGen;
import dravetra.crypto.RSA_KeyPair;
import dravetra.crypto.Seed;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;
import dravetra.util.StopWatch;

import java.io.File;
import java.io.FileOutputStream;

public class RSA_KeyGen_main
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.RSA_KeyGen_main <version> <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		StopWatch sw = new StopWatch();
		
		// With fewer than two arguments it prints usage and exits with status 1.
		if (args.length < 2) usage();
		
		String password = pr.getPassword("Password");
		
		// test timing on the target machine.
		sw.start();

		// The arguments 2048 and 12 are passed to RSA_KeyGen unchanged.
		RSA_KeyPair kp = RSA_KeyGen.generateKeyPair(2048, 12);
		// The version must fit a short (-32768 to 32767), or parseShort throws before any file is
		// written.
		kp.version(Short.parseShort(args[0]));
		
		sw.stop();
		
		// Encrypt with secret key
		byte[] kb = kp.toByteArray();
		byte[] ckb = new Seed(password.getBytes()).encrypt(kb, 0, kb.length);
		
		FileOutputStream fos = new FileOutputStream(new File(args[1]));
		fos.write(Convert.hexify(ckb).getBytes());
		fos.close();
	}
}
