/*
 * Loads the installed RSA key pair, by qualified name when one is given, and prints the last
 * version, the number of installed keys, and N as hex with its bit length. The same qn, null when
 * no argument is given, goes to load and to both static queries.
 */
package dravetra.program;

import dravetra.crypto.RSA_KeyPair;
import dravetra.util.Convert;

import java.math.BigInteger;

public class RSA_KeyPair_testLoad
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.RSA_KeyPair_testLoad [qualified-name]\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		String qn = args.length == 0 ? null : args[0];
		RSA_KeyPair key = RSA_KeyPair.load(qn);

		System.out.println("");
		System.out.println("The last key version is '" + RSA_KeyPair.getLastVersion(qn) + "'.");
		System.out.println("Total " + RSA_KeyPair.getSize(qn) + " of keys are installed.");		
		System.out.println("");
		BigInteger bi = key.N();
		System.out.println("N=" + Convert.hexify(bi.toByteArray()) + ", " + bi.bitLength());
		System.out.println("");
	}
}
