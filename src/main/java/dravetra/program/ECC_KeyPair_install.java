/*
 * Prompts for a password and installs an elliptic-curve key pair from a file through
 * ECC_KeyPair.install, optionally under a node name.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyPair;
import dravetra.util.PasswordReader;

public class ECC_KeyPair_install
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyPair_install [node-name] <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		
		if (args.length != 1 && args.length != 2) usage();
		
		String password = pr.getPassword("Password");
		
		// With one argument it is the file name; with two, args[0] is the node name and args[1]
		// the file, matching the usage text.
		if (args.length == 1) ECC_KeyPair.install(args[0], password);
		else ECC_KeyPair.install(args[0], args[1], password);
	}
}
