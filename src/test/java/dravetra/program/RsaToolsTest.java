/*
 * Runs the RSA key tools against key files this test writes itself and checks what they print,
 * with Tool feeding the password a line at a time. write() sets a version on one key pair,
 * encrypts its bytes with a Seed made from the password and stores the hex text in the temporary
 * home. The first test shows, installs, lists and exports those files. The second checks that
 * initWithPrimes refuses primes that cannot make the requested key.
 */
package dravetra.program;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravetra.crypto.RSA_KeyGen;
import dravetra.crypto.RSA_KeyPair;
import dravetra.crypto.Seed;
import dravetra.util.Convert;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RsaToolsTest
{
	/**
	 * The password that write() encrypts with, given on two lines.
	 */
	static final String PW = "pw\npw\n";
	
	@TempDir
	Path home;
	
	/** the key file as RSA_KeyGen_main writes it */
	String write(RSA_KeyPair kp, short version) throws Exception
	{
		// The version is set before toByteArray so that it is inside the encrypted bytes; show
		// prints it back as v=1.
		kp.version(version);
		byte[] kb = kp.toByteArray();
		Path f = home.resolve("rsa" + version + ".key");
		Files.writeString(f, Convert.hexify(new Seed("pw".getBytes()).encrypt(kb, 0, kb.length)));
		return f.toString();
	}
	
	@Test
	void showInstallListAndExport() throws Exception
	{
		// Points the home directory at the temporary one, so whatever the tools keep under it
		// stays there.
		System.setProperty("user.home", home.toString());
		RSA_KeyPair kp = RSA_KeyGen.generateKeyPair(512, 12);
		// For a 512-bit N, toByteArray adds a zero sign byte, so N is 65 bytes or 130 hex digits.
		String N = Convert.hexify(kp.N().toByteArray());
		String f1 = write(kp, (short)1), f2 = write(kp, (short)2);
		
		String shown = Tool.run(RSA_KeyPair_show::main, PW, f1);
		assertTrue(shown.contains("v=1\nN=" + N + ", 512\n"), shown);
		assertThrows(Exception.class, () -> Tool.run(RSA_KeyPair_show::main, "no\nno\n", f1));
		
		// Versions 1 and 2 go under the name bank, then version 1 alone goes in with no name; the
		// two listings below show the sets kept apart.
		Tool.run(RSA_KeyPair_install::main, PW, f1, "bank");
		Tool.run(RSA_KeyPair_install::main, PW, f2, "bank");
		Tool.run(RSA_KeyPair_install::main, PW, f1);
		String listed = Tool.run(RSA_KeyPair_testLoad::main, "", "bank");
		assertTrue(listed.contains("The last key version is '2'.\nTotal 2 of keys are installed.\n\nN=" + N + ", 512"), listed);
		listed = Tool.run(RSA_KeyPair_testLoad::main, "");
		assertTrue(listed.contains("The last key version is '1'.\nTotal 1 of keys are installed."), listed);
		
		// version, N's length less 64, N, R's length, R
		String exported = Tool.run(RSA_KeyPair_extpub::main, PW, f2);
		// With N at 65 bytes the length byte is 65 - 64 = 01, and R is 65537, three bytes 01 00
		// 01.
		assertTrue(exported.endsWith("0002" + Convert.hexify(new byte[] { (byte)(N.length() / 2 - 64) }) + N + "03010001\n"), exported);
	}
	
	@Test
	void initWithPrimesRejectsPrimesThatMakeNoKey()
	{
		// A fixed Random makes P repeatable, and nextProbablePrime makes Q differ from P.
		BigInteger P = BigInteger.probablePrime(256, new java.util.Random(1)), Q = P.nextProbablePrime();
		// The base case: distinct primes and a matching bit length must succeed.
		new RSA_KeyPair(P.multiply(Q).bitLength()).initWithPrimes(P, Q);
		assertThrows(IllegalArgumentException.class, () -> new RSA_KeyPair(P.multiply(P).bitLength()).initWithPrimes(P, P));
		// One bit more than P times Q has must be rejected.
		assertThrows(IllegalArgumentException.class, () -> new RSA_KeyPair(P.multiply(Q).bitLength() + 1).initWithPrimes(P, Q));
		
		// 65537 divides R - 1, so R has no inverse
		BigInteger R = BigInteger.valueOf(65537), k = BigInteger.TWO;
		while (!R.multiply(k).add(BigInteger.ONE).isProbablePrime(50)) k = k.add(BigInteger.TWO);
		BigInteger S = R.multiply(k).add(BigInteger.ONE);
		// S - 1 is 65537 times k, so the exponent R shares a factor with S - 1.
		assertThrows(IllegalArgumentException.class, () -> new RSA_KeyPair(S.multiply(Q).bitLength()).initWithPrimes(S, Q));
	}
}
