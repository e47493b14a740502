/*
 * Installs an encrypted RSA key pair file with a prompted password, under an optional qualified
 * name.
 */
package dravetra.program;

import dravetra.crypto.RSA_KeyPair;
import dravetra.util.PasswordReader;

public class RSA_KeyPair_install
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.RSA_KeyPair_install <file-name> [qualified-name]\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		// With one argument qn stays null and install receives null as the name.
		String qn = args.length <= 1 ? null : args[1];
		
		if (args.length < 1) usage();
		
		String password = pr.getPassword("Password");
		RSA_KeyPair.install(qn, args[0], password);
	}
}
