/*
 * End-to-end tests of the command-line key tools, each run through Tool.run with scripted standard
 * input, whose printed output is captured and checked. They cover key generation and display on
 * each curve, installing and listing keys, node-key derivation, public export, and changing a key
 * file's password. Every test points user.home at a fresh temporary folder, so the key store
 * starts empty and installs from one test never reach another.
 */
package dravetra.program;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravetra.crypto.ECC_Curve;
import dravetra.crypto.ECC_KeyGen;
import dravetra.crypto.ECC_KeyPair;
import dravetra.crypto.Seed;
import dravetra.crypto.Sha1;
import dravetra.util.Convert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EccToolsTest
{
	/**
	 * Two input lines, each "pw", for the tools' password prompts.
	 */
	static final String PW = "pw\npw\n";
	
	@TempDir
	Path home;
	
	@BeforeEach
	void useHome()
	{
		// KeyFile builds the store folder from user.home, so setting it before each test isolates
		// the store; the property is process-wide.
		System.setProperty("user.home", home.toString());
	}
	
	String file(String name)
	{
		return home.resolve(name).toString();
	}
	
	static String hex(String printed)
	{
		// Picks the first run of at least 32 upper-case hex digits, the case Convert.hexify
		// writes, out of the printed text.
		Matcher m = Pattern.compile("[0-9A-F]{32,}").matcher(printed);
		assertTrue(m.find(), printed);
		return m.group();
	}
	
	/** d, c and t of a key file encrypted with "pw", read from the layout ECC_KeyGen_main writes */
	static BigInteger[] secrets(String file) throws Exception
	{
		byte[] b = Convert.unhexify(Files.readString(Path.of(file)).trim());
		byte[] p = new byte[b.length];
		// The stream is limited to the plain length that decrypt returns, then read in
		// ECC_KeyPair's layout: int version, curve name after a one-byte length, then d, c and t,
		// each with a one-byte length.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(p, 0, new Seed("pw".getBytes()).decrypt(b, 0, b.length, p, 0)));
		in.readInt();
		in.skipBytes(in.readUnsignedByte());
		BigInteger[] s = new BigInteger[3];
		for (int i = 0; i < s.length; i++)
		{
			byte[] v = new byte[in.readUnsignedByte()];
			in.readFully(v);
			s[i] = new BigInteger(v);
		}
		return s;
	}
	
	static BigInteger H(ECC_Curve g, BigInteger k)
	{
		// Same derivation as the H0, H1 and H2 of ECC_KeyPair: the x of kG.
		return g.scalarMultiply(g.G(), k).x();
	}
	
	@Test
	void keyGenAndShowOnEachCurve() throws Exception
	{
		for (String curve : new String[] { "X25519", "W25519", "Secp256k1" })
		{
			String f = file(curve + ".key");
			Tool.run(ECC_KeyGen_main::main, PW, curve, "7", f);
			BigInteger[] s = secrets(f);
			ECC_Curve g = ECC_KeyPair.load(false, f, "pw").g();
			assertEquals(curve, g.getName());
			
			String shown = Tool.run(ECC_KeyPair_show::main, PW, f);
			assertTrue(shown.contains("v=7\nH0=" + H(g, s[0]) + "\nH1=" + H(g, s[1]) + "\nH2=" + H(g, s[2]) + "\n"), shown);
			// A wrong password must make show fail.
			assertThrows(Exception.class, () -> Tool.run(ECC_KeyPair_show::main, "no\nno\n", f));
		}
		// A curve name unknown to ECC_KeyGen is refused.
		assertThrows(IllegalArgumentException.class, () -> ECC_KeyGen.generateKeyPair("P-256"));
	}
	
	@Test
	void installListDeriveNodeAndExport() throws Exception
	{
		String main = file("main.key"), node = file("node.key");
		// With the store still empty, the node tool is expected to throw NullPointerException.
		assertThrows(NullPointerException.class, () -> Tool.run(ECC_KeyGen_node::main, PW, "n1", node));
		
		Tool.run(ECC_KeyGen_main::main, PW, "Secp256k1", "1", main);
		Tool.run(ECC_KeyPair_install::main, PW, main);
		ECC_KeyPair key = ECC_KeyPair.load(false, main, "pw");
		String listed = Tool.run(ECC_KeyPair_testLoad::main, "");
		assertTrue(listed.contains("The last key version is '1'.\nTotal 1 of keys are installed."), listed);
		assertTrue(listed.contains("default.1\n \\-- H0=" + key.H0()), listed);
		
		// d0 = SHA-1(c, node, host) mod q; the node key is (d + d0) mod q
		Tool.run(ECC_KeyGen_node::main, PW, "n1", "h1", node);
		BigInteger[] s = secrets(main);
		ECC_Curve g = key.g();
		Sha1 sha1 = new Sha1();
		sha1.update(s[1].toByteArray());
		// SHA-1 is streaming, so one update of "n1h1" equals generate's separate updates of "n1"
		// and "h1".
		sha1.update("n1h1".getBytes());
		BigInteger d0 = new BigInteger(1, sha1.digest()).mod(g.q());
		ECC_KeyPair nodeKey = ECC_KeyPair.load(false, node, "pw");
		assertEquals(d0, nodeKey.d0_ifNode("n1"));
		assertEquals(H(g, s[0].add(d0).mod(g.q())), nodeKey.H0());
		// H1 is unchanged because the node key keeps the main key's c.
		assertEquals(key.H1(), nodeKey.H1());
		// The main key has no profile, so d0_ifNode must refuse.
		assertThrows(IllegalArgumentException.class, () -> key.d0_ifNode("n1"));
		
		Tool.run(ECC_KeyPair_install::main, PW, "n1", node);
		listed = Tool.run(ECC_KeyPair_testLoad::main, "", "n1");
		assertTrue(listed.contains("Total 1 of keys are installed.\n\nn1.1\n \\-- H0=" + nodeKey.H0()), listed);
		// Loading set n1 clears the keys loaded before, so default.1 is no longer listed.
		assertFalse(listed.contains("default.1"), listed);
		
		byte[] d0b = d0.toByteArray();
		// Expected export of a node key: version 1, the curve bytes, d0 in the d slot, then c and
		// t as "0100" each (length 1, byte 0), and a zero data length.
		String prefix = "00000001" + Convert.hexify(g.toByteArray()) + Convert.hexify(new byte[] { (byte)d0b.length }) + Convert.hexify(d0b) + "01000100" + "00000000";
		assertTrue(hex(Tool.run(ECC_KeyPair_extpub::main, PW, "n1", node)).startsWith(prefix));
		// For the main key d, c and t are all written as zero, giving "0100" three times before
		// the zero data length.
		assertTrue(hex(Tool.run(ECC_KeyPair_extpub::main, PW, main)).startsWith("00000001" + Convert.hexify(g.toByteArray()) + "01000100010000000000"));
		// n2 does not match the node key's profile, so export must fail.
		assertThrows(IllegalArgumentException.class, () -> Tool.run(ECC_KeyPair_extpub::main, PW, "n2", node));
	}
	
	@Test
	void changePasswordToNewToPlainAndBack() throws Exception
	{
		String f = file("k.key"), renewed = file("new.key"), plain = file("plain.key"), back = file("back.key");
		Tool.run(ECC_KeyGen_main::main, PW, "W25519", "2", f);
		BigInteger h0 = ECC_KeyPair.load(false, f, "pw").H0();
		
		Files.writeString(Path.of(renewed), hex(Tool.run(KeyPair_chpwd::main, PW + "new\nnew\n", f)));
		assertEquals(h0, ECC_KeyPair.load(false, renewed, "new").H0());
		// After the change the old password must no longer open the file.
		assertThrows(Exception.class, () -> ECC_KeyPair.load(false, renewed, "pw"));
		
		// An empty new password writes the key file as plain hex.
		Files.writeString(Path.of(plain), hex(Tool.run(KeyPair_chpwd::main, "new\nnew\n\n\n", renewed)));
		assertEquals(h0, ECC_KeyPair.load(false, plain, "").H0());
		
		// Seed uses a zero IV and an MD5-derived key, so encrypting again with "pw" gives exactly
		// the original file text.
		Files.writeString(Path.of(back), hex(Tool.run(KeyPair_chpwd::main, "\n\n" + PW, plain)));
		assertEquals(Files.readString(Path.of(f)), Files.readString(Path.of(back)));
	}
}
