/*
 * Derives a node key pair from the installed elliptic-curve key pair, encrypts it under a prompted
 * password with the Seed cipher and writes it as hex to a file. The installed pair is loaded
 * before the password prompt, and if load returns null a NullPointerException ends the run.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyPair;
import dravetra.crypto.Seed;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;
import dravetra.util.StopWatch;

import java.io.File;
import java.io.FileOutputStream;

public class ECC_KeyGen_node
{
	
	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyGen_node <node-name> [host-name] <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		StopWatch sw = new StopWatch();
		
		// Two arguments mean node name and file name; three arguments insert a host name between
		// them.
		if (args.length != 2 && args.length != 3) usage();
		
		
		ECC_KeyPair kp;
		if ((kp = ECC_KeyPair.load(false)) == null) throw new NullPointerException("keypair");

		String password = pr.getPassword("Password");
		
		// test timing on the target machine.
		sw.start();

		// With two arguments the host name passed is null, and the third parameter is always null
		// here.
		ECC_KeyPair key = kp.generate(args[0], (args.length == 2 ? null : args[1]), null);
		
		sw.stop();
		
		// Encrypt with secret key
		byte[] kb = key.toByteArray(false);
		byte[] ckb = new Seed(password.getBytes()).encrypt(kb, 0, kb.length);

		// The output file is always the last argument: args[1] for two arguments, args[2] for
		// three.
		FileOutputStream fos = new FileOutputStream(new File(args.length == 2 ? args[1] : args[2]));
		fos.write(Convert.hexify(ckb).getBytes());
		fos.close();
	}
}
