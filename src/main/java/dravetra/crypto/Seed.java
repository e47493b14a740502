package dravetra.crypto;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * @brief	SEED block cipher (RFC 4269)
 * @details	CBC with a zero IV and PKCS#7 padding. The 16-byte cipher key is the MD5 of the key
 * 			bytes given, so a password of any length keys it.
*/
public class Seed
{
	/**
	 * The SEED block size in bytes
	 */
	private static final int BLOCK_SIZE = 16 ;
	
	/**
	 * The cipher parameters: the MD5 of the key and a zero IV
	 */
	private ParametersWithIV params = null ;
	
	/**
	 * Constructor
	 * @param key	key bytes
	 * @throws NoSuchAlgorithmException
	 */
	public Seed(byte[] key) throws NoSuchAlgorithmException
	{
		// Uses the whole array as the key.
		this(key, 0, key.length) ;
	}
	
	
	/**
	 * Constructor
	 * @param key	key bytes
	 * @param off	offset of the key in key
	 * @param len	length of the key
	 * @throws NoSuchAlgorithmException
	 */
	public Seed(byte[] key, int off, int len) throws NoSuchAlgorithmException
	{
		Md5 md5 = new Md5() ;
		md5.update(key, off, len) ;
		// MD5 gives the 16 bytes SEED needs. With a fixed IV, the same password and plain text
		// always give the same cipher text.
		params = new ParametersWithIV(new KeyParameter(md5.digest()), new byte[BLOCK_SIZE]) ;
	}
	
	
	private BufferedBlockCipher cipher(boolean forEncryption)
	{
		// A fresh cipher for each call, so a Seed holds no state between encrypt and decrypt.
		BufferedBlockCipher c = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()), new PKCS7Padding()) ;
		c.init(forEncryption, params) ;
		return c ;
	}
	
	
	/**
	 * Encrypts len bytes of in from off.
	 * @return	the cipher text, padded to whole blocks
	 */
	public byte[] encrypt(byte[] in, int off, int len)
	{
		BufferedBlockCipher c = cipher(true) ;
		// getOutputSize includes padding: 16 plain bytes need 32, since a whole block is added.
		byte[] out = new byte[c.getOutputSize(len)] ;
		int n = c.processBytes(in, off, len, out, 0) ;
		try
		{
			n += c.doFinal(out, n) ;
		}
		catch (InvalidCipherTextException e)
		{
			// With padding on encryption, doFinal is not expected to throw, so the checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e) ;
		}
		return Arrays.copyOf(out, n) ;
	}
	
	
	/**
	 * Decrypts len bytes of in from off into out from outOff.
	 * @return	the plain length
	 * @throws IllegalArgumentException	bad padding, as a wrong key gives
	 */
	public int decrypt(byte[] in, int off, int len, byte[] out, int outOff) throws IllegalArgumentException
	{
		BufferedBlockCipher c = cipher(false) ;
		// out must have room for len bytes from outOff. The plain text returned is shorter by the
		// padding.
		int n = c.processBytes(in, off, len, out, outOff) ;
		try
		{
			return n + c.doFinal(out, outOff + n) ;
		}
		catch (InvalidCipherTextException e)
		{
			// A wrong key usually shows up here as bad padding.
			throw new IllegalArgumentException("seed decrypt", e) ;
		}
	}
}
