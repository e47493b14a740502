/*
 * JUnit tests for the crypto helpers: Base58 and Base64 text forms, MD5, SHA-1 and HMAC-SHA1
 * digests, the Otp forms, OAEP encoding, the Miller-Rabin test, and Seed encryption. The static
 * key, message and expected HMAC are shared by digestsAndMacs and otpForms, so the Otp results can
 * be checked against the same value that HmacSha1 produces.
 */
package dravetra.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravetra.util.Convert;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CryptoTest
{
	/**
	 * JEFE_HMAC is upper-case hex, the case that Convert.hexify writes, so the strings can be
	 * compared directly.
	 */
	static final byte[] JEFE = "Jefe".getBytes(), NOTHING = "what do ya want for nothing?".getBytes();
	static final String JEFE_HMAC = "EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79";	// RFC 2202, test case 2
	
	@Test
	void base58AndBase64() throws Exception
	{
		assertEquals("2NEpo7TZRRrLZSi2U", Base58.encode("Hello World!".getBytes()));
		// Each leading zero byte is expected to become a leading '1', so {0, 0, 1} encodes to
		// "112" and decodes back to all three bytes.
		assertEquals("112", Base58.encode(new byte[] { 0, 0, 1 }));
		assertArrayEquals(new byte[] { 0, 0, 1 }, Base58.decode("112"));
		assertEquals("Hello World!", new String(Base58.decode("2NEpo7TZRRrLZSi2U")));
		assertThrows(IllegalArgumentException.class, () -> Base58.decode("0OIl"));
		
		// RFC 4648, section 10
		String[] plain = { "", "f", "fo", "foo", "foob", "fooba", "foobar" };
		String[] coded = { "", "Zg==", "Zm8=", "Zm9v", "Zm9vYg==", "Zm9vYmE=", "Zm9vYmFy" };
		// The pairs cover zero, one and two leftover bytes, and so the '=' padding cases and the
		// empty string.
		for (int i = 0; i < plain.length; i++)
		{
			assertEquals(coded[i], Base64.encode(plain[i]));
			assertEquals(plain[i], new String(Base64.decode(coded[i])));
		}
	}
	
	@Test
	void digestsAndMacs() throws Exception
	{
		// RFC 1321, appendix A.5
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", Convert.hexify(new Md5().digest()));
		// The no-argument digest() gives the hash of empty input; the one-argument form hashes the
		// bytes it is given.
		assertEquals("F96B697D7CB7938D525A2F31AAF161D0", Convert.hexify(new Md5().digest("message digest".getBytes())));
		
		// FIPS 180, "abc"
		Sha1 sha1 = new Sha1();
		sha1.update("junk".getBytes());
		// reset must discard "junk", and the offset form hashes only "abc" out of "xabcx"; only
		// then does the digest equal that of "abc".
		sha1.reset();
		sha1.update("xabcx".getBytes(), 1, 3);
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Convert.hexify(sha1.digest()));
		
		// RFC 2202, test cases 1 and 2
		byte[] key = new byte[20];
		Arrays.fill(key, (byte)0x0b);
		assertEquals("B617318655057264E28BC0B6FB378C8EF146BE00", Convert.hexify(new HmacSha1(key).doFinal("Hi There".getBytes())));
		assertEquals(JEFE_HMAC, Convert.hexify(new HmacSha1(JEFE).doFinal(NOTHING)));
		// An empty HMAC key is expected to be rejected.
		assertThrows(IllegalArgumentException.class, () -> new HmacSha1(new byte[0]));
	}
	
	@Test
	void otpForms() throws Exception
	{
		// Otp.getBinary(key, message) is expected to equal the plain HMAC-SHA1 of the same pair.
		byte[] otp = Otp.getBinary(JEFE, NOTHING);
		assertEquals(JEFE_HMAC, Convert.hexify(otp));
		// The 128-bit form is expected to be the MD5 of the 20-byte HMAC.
		assertArrayEquals(new Md5().digest(otp), Otp.getBinary128(JEFE, NOTHING));
		assertEquals(JEFE_HMAC, Otp.getString("Jefe", "what do ya want for nothing?", Otp.ENC_TYPE_HEX));
		assertEquals(Base64.encode(otp), Otp.getString(JEFE, NOTHING, Otp.ENC_TYPE_B64));
		// Encoding type 3 is outside the known types and must throw.
		assertThrows(IllegalArgumentException.class, () -> Otp.getString(JEFE, NOTHING, 3));
		
		// Seed-encrypted text, keyed by the middle of the buffer
		byte[] buf = "xxsecretxx".getBytes();
		// The long form takes the key, the message and a Seed key, each as array, offset and
		// length; bytes 2 to 7 of "xxsecretxx" give "secret". The hex result is Seed cipher text
		// that must decrypt to the HMAC hex text.
		byte[] c = Convert.unhexify(Otp.getString(JEFE, 0, JEFE.length, NOTHING, 0, NOTHING.length, buf, 2, 6, Otp.ENC_TYPE_HEX));
		byte[] p = new byte[c.length];
		assertEquals(JEFE_HMAC, new String(p, 0, new Seed("secret".getBytes()).decrypt(c, 0, c.length, p, 0)));
		
		// Null key and message still yield a 20-byte result.
		assertEquals(20, Otp.getBinary(null, null).length);
		int n = Otp.getNumber(6);
		assertTrue(n >= 0 && n < 1000000, "" + n);
		// A digit count above MAX_DIGITS must be refused.
		assertThrows(IllegalArgumentException.class, () -> Otp.getNumber(Otp.MAX_DIGITS + 1));
	}
	
	@Test
	void oaepEncodeAndDecode() throws Exception
	{
		byte[] label = "label".getBytes(), msg = "message".getBytes();
		byte[] em = new Oaep().encode(msg, label, 128);
		assertEquals(128, em.length);
		assertArrayEquals(msg, new Oaep().decode(em, label));
		assertThrows(IllegalArgumentException.class, () -> new Oaep().decode(em, "other".getBytes()));
		// A message one byte longer than maxMsgLength(128) must not fit in a 128-byte block.
		assertThrows(IllegalArgumentException.class, () -> new Oaep().encode(new byte[Oaep.maxMsgLength(128) + 1], label, 128));
	}
	
	@Test
	void millerRabinOnPrimeAndCarmichaelNumber()
	{
		// witnesses 0 or 13 would call the prime 13 composite
		assertTrue(RSA_KeyGen.testMillerRabin(BigInteger.valueOf(13), 40));
		// 561 = 3 · 11 · 17 is a Carmichael number and must be reported composite.
		assertFalse(RSA_KeyGen.testMillerRabin(BigInteger.valueOf(561), 40));
	}
	
	@Test
	void seedEncryptAndDecrypt() throws Exception
	{
		byte[] plain = "sixteen byte msg".getBytes();
		byte[] c = new Seed("password".getBytes()).encrypt(plain, 0, plain.length);
		assertEquals(32, c.length);	// a whole block of padding
		byte[] out = new byte[c.length];
		// The offset form hashes only "password" out of "xpasswordx", so it derives the same
		// cipher key as the encrypting instance, and decrypt returns the original 16-byte length.
		assertEquals(plain.length, new Seed("xpasswordx".getBytes(), 1, 8).decrypt(c, 0, c.length, out, 0));
		assertArrayEquals(plain, Arrays.copyOf(out, plain.length));
		// A key that differs only in case yields bad padding, which Seed reports as
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new Seed("Password".getBytes()).decrypt(c, 0, c.length, out, 0));
	}
}
