/*
 * Tests elliptic-curve arithmetic on X25519, its Weierstrass form W25519 and secp256k1, and y
 * recovery from x on each curve. It also tests integer and modular square roots, point byte
 * encodings, and ECC_Profile round trips. The shared fields give all tests the same secp256k1
 * curve and the point G2, which curveArithmetic checks against 2G.
 */
package dravetra.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravetra.util.Convert;
import dravetra.util.XBigInteger;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class EccTest
{
	static BigInteger hex(String s)
	{
		// Parses big-endian hex as a non-negative number.
		return new BigInteger(s, 16);
	}
	
	/** RFC 7748 writes numbers little-endian */
	static BigInteger littleEndian(String s)
	{
		// The loop swaps byte i with byte length-1-i for the first half, so "0102" becomes {2, 1}
		// and reads as 0x0201 = 513.
		byte[] b = Convert.unhexify(s);
		for (int i = 0; i < b.length / 2; i++)
		{
			byte t = b[i];
			b[i] = b[b.length - 1 - i];
			b[b.length - 1 - i] = t;
		}
		return new BigInteger(1, b);
	}
	
	final ECC_Curve secp = new ECC_Curve_Secp256k1();
	final ECC_Point G2 = new ECC_Point(hex("C6047F9441ED7D6D3045406E95C07CD85C778E4B8CEF3CA7ABAC09B95C709EE5"), hex("1AE168FEA63DC339A3C58419466CEAEEF7F632653266D0E1236431A950CFE52A"), BigInteger.ONE);
	
	@Test
	void curveArithmetic()
	{
		// RFC 7748, section 6.1: Alice's public key
		ECC_Curve x25519 = new ECC_Curve_X25519();
		// Clamping the scalar: bit 255 cleared, bits 0 to 2 cleared (a multiple of 8), and bit 254
		// set.
		BigInteger k = littleEndian("77076d0a7318a57d3c16c17251b26645df4c2f87ebc0992ab177fba51db92c2a").clearBit(255).clearBit(0).clearBit(1).clearBit(2).setBit(254);
		assertEquals(littleEndian("8520f0098930a754748b7ddcb43ef75a0dbf3a0d26381af4eba4a98eaa9b4e6a"), x25519.scalarMultiply(x25519.G(), k).x());
		
		// the same multiple on W25519, through the map of x
		ECC_Curve w25519 = x25519.affine_curve();
		// affine_transform maps an X25519 x onto W25519, so G must map to W25519's G.
		assertEquals(w25519.G().x(), x25519.affine_transform(x25519.G().x()));
		// The map must commute with scalar multiplication: k times G on either curve gives
		// matching x values.
		assertEquals(w25519.scalarMultiply(w25519.G(), k).x(), x25519.affine_transform(x25519.scalarMultiply(x25519.G(), k).x()));
		
		// secp256k1: 2G and 3G, doubling, adding, and the zero point
		ECC_Point G = secp.G();
		assertTrue(G2.equals(secp.scalarMultiply(G, BigInteger.TWO)));
		assertTrue(G2.equals(secp.addPoint(G, G)));
		ECC_Point G3 = secp.scalarMultiply(G, BigInteger.valueOf(3));
		assertEquals(hex("F9308A019258C31049344F85F89D5229B531C845836F99B08601F113BCE036F9"), G3.x());
		assertTrue(G3.equals(secp.addPoint(G2, G)));
		// A point plus its negation is the zero point.
		assertTrue(secp.addPoint(G3, secp.negate(G3)).isZero());
		// q times G must give zero, as it does for the order of G.
		assertTrue(secp.scalarMultiply(G, secp.q()).isZero());
	}
	
	@Test
	void yFromXAndRoots()
	{
		ECC_Curve[] curves = { secp, new ECC_Curve_W25519(), new ECC_Curve_X25519() };
		for (ECC_Curve g : curves)
		{
			BigInteger x = g.G().x(), y = g.G().y();
			// Prefix 2 asks for the even y and 3 for the odd one; 5 - bit selects the other root,
			// p - y. For odd y, bit 3 returns y and 2 returns p - y.
			int bit = y.testBit(0) ? 3 : 2;
			assertEquals(y, g.get_y(bit, x), g.getName());
			assertEquals(g.p().subtract(y), g.get_y(5 - bit, x), g.getName());
		}
		
		BigInteger a = BigInteger.TEN.pow(40);
		assertEquals(BigInteger.TEN.pow(20), XBigInteger.sqrt(a));
		// The integer root rounds down: 10^40 - 1 gives 10^20 - 1.
		assertEquals(BigInteger.TEN.pow(20).subtract(BigInteger.ONE), XBigInteger.sqrt(a.subtract(BigInteger.ONE)));
		// The squares mod 7 are 0, 1, 2 and 4, so 3 has no root.
		assertNull(XBigInteger.sqrt(BigInteger.valueOf(3), BigInteger.valueOf(7)));	// not a square mod 7
		// The test expects null for modulus 8 even though 1 is 1 squared there.
		assertNull(XBigInteger.sqrt(BigInteger.ONE, BigInteger.valueOf(8)));
	}
	
	@Test
	void pointEncodings()
	{
		// 2G's x has its top bit set
		byte[] s = ECC_Point.serialize(G2, 256);
		// 65 bytes is one prefix byte plus two 32-byte coordinates for 256 bits.
		assertEquals(65, s.length);
		assertTrue(G2.equals(ECC_Point.deserialize(s, 0, s.length)));
		
		byte[] c = G2.compress();
		assertEquals(2, c[0]);	// y is even
		// The bytes after the prefix are read as an unsigned x, and the prefix byte itself picks
		// y's parity.
		assertEquals(G2.y(), secp.get_y(c[0], new BigInteger(1, java.util.Arrays.copyOfRange(c, 1, c.length))));
		
		byte[] b = G2.toByteArray();
		assertTrue(G2.equals(new ECC_Point(b, 0, b.length)));
	}
	
	@Test
	void profileBytesAndHex()
	{
		ECC_Profile profile = new ECC_Profile("node".getBytes(), hex("C6047F9441ED7D6D"));
		ECC_Profile back = new ECC_Profile(profile.toString());
		assertArrayEquals("node".getBytes(), back.identifier());
		assertEquals(hex("C6047F9441ED7D6D"), back.d());
		// Both the text form and the byte form must rebuild the same profile.
		assertArrayEquals(profile.toByteArray(), new ECC_Profile(profile.toByteArray()).toByteArray());
	}
}
