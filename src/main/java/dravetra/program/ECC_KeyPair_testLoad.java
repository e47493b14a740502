/*
 * Loads the installed elliptic-curve key pairs, for one node when a name is given, then prints the
 * last version, the key count and, for each qualified name, its H0, H1, H2 and data. The listing
 * uses ECC_KeyPair's static getters and keySet, called after the load call.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyPair;

public class ECC_KeyPair_testLoad
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyPair_testLoad [node-name]\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		ECC_KeyPair key;
		
		if (args.length == 0)
		{
			key = ECC_KeyPair.load(false);
		}
		else
		{
			// Here the node name comes first and false second, unlike load(false) with no name.
			key = ECC_KeyPair.load(args[0], false);
		}

		System.out.println("");
		System.out.println("The last key version is '" + ECC_KeyPair.getLastVersion() + "'.");
		System.out.println("Total " + ECC_KeyPair.getSize() + " of keys are installed.");
		System.out.println("");
		for (String qn : ECC_KeyPair.keySet())
		{
			// The pair returned by load is overwritten by each looked-up entry; only the looked-up
			// pairs are printed.
			key = ECC_KeyPair.lookup(qn);
			
			System.out.println(qn);
			System.out.println(" \\-- H0=" + key.H0().toString());
			System.out.println("  |- H1=" + key.H1().toString());
			System.out.println("  |- H2=" + key.H2().toString());
			if (key.data() != null) System.out.println("  |- Data=" + new String(key.data()));
		}
		System.out.println("\nis(are) loaded.\n");
	}
}
