package dravetra.crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * @brief		HMAC-SHA1
 * @details		All conversion between different byte or binary representations follows java convention.
*/
public class HmacSha1
{
	/**
	 * The HMAC-SHA1 output size in bytes
	 */
	public static final int BLOCK_SIZE = 20 ;
	
	/**
	 * Instance of java to perform hmac-sha1
	 */
	private Mac mac = null ;

	
	/**
	 * Constructor for hmac-sha1
	 * @throws NoSuchAlgorithmException
	 */
	public HmacSha1() throws NoSuchAlgorithmException
	{
		// JCA algorithm names are case-insensitive, so "hmacSha1" selects HmacSHA1.
		mac = Mac.getInstance("hmacSha1") ;
	}
	
	
	/**
	 * Constructor for hmac-sha1
	 * @param k 	the secret key of the HMAC
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalArgumentException
	 */
	public HmacSha1(byte[] k) throws NoSuchAlgorithmException, IllegalArgumentException
	{
		// A null key is passed with length 0; SecretKeySpec rejects it, and init reports
		// IllegalArgumentException.
		this(k, 0, k==null?0:k.length) ;
	}
	
	
	/**
	 * Constructor for hmac-sha1
	 * @param K 	the secret key of the HMAC
	 * @param offset	the offset of the key in K
	 * @param nLength	the length of the key
	 * @throws NoSuchAlgorithmException
	 * @throws IllegalArgumentException
	 */
	public HmacSha1(byte[] K, int offset, int nLength) throws NoSuchAlgorithmException, IllegalArgumentException
	{
		this() ;
		init(K, offset, nLength) ;
	}
	
	
	/**
	 * Initialize the instance with given secret key
	 * @param k 	the secret key of the HMAC
	 * @throws IllegalArgumentException
	 * @remark		if there are multiple calls, the key schedule needs to be reset at each call
	 */
	public void init(byte[] k, int offset, int nLength) throws IllegalArgumentException
	{
		try
		{
			// Any failure, such as an empty key or a range outside k, becomes
			// IllegalArgumentException without its cause. Initialising again with a new key also
			// discards any pending input.
			mac.init(new SecretKeySpec(k, offset, nLength, "RAW")) ;
		}
		catch(Exception e)
		{
			throw new IllegalArgumentException("hmacsha1 key") ;
		}
	}
	
	
	/**
	 * Initialize the instance with given secret key
	 * @param k 	the secret key of the HMAC
	 * @throws IllegalArgumentException
	 * @remark		if there are multiple calls, the key schedule needs to be reset at each call
	 */
	public void init(byte[] k) throws IllegalArgumentException
	{
		init(k, 0, k==null?0:k.length) ;
	}
	
	
	/**
	 * Updates the HMAC using the specified byte.
	 * @param b one byte to use for the update 
	 * @see javax.crypto.Mac#update
	 */
	public void update(byte b)
	{
		mac.update(b);
	}
	
	
	/**
	 * Updates the HMAC using the specified array of bytes.
	 * @param b the array of bytes to use for the update 
	 * @see javax.crypto.Mac#update
	 */
	public void update(byte[] b)
	{
		mac.update(b) ;
	}
	
	
	/**
	 * Updates the HMAC using the specified array of bytes, starting at the specified offset.
	 * @param b the array of bytes to use for the update 
	 * @param offset the offset to start from in the array of bytes 
	 * @param nLength the number of bytes to use, starting at offset 
	 * @see javax.crypto.Mac#update
	 */
	public void update(byte[] b, int offset, int nLength)
	{
		mac.update(b, offset, nLength) ;
	}
	
	
	/**
	 * Completes the HMAC computation and output the result.
	 * @return HMAC output byte[20]
	 */
	public byte[] doFinal()
	{
		// doFinal resets the Mac to the state after init, so the same key can authenticate another
		// message.
		return mac.doFinal() ;
	}
	
	
	/**
	 * Performs a final update on the HMAC using the specified array of bytes, then completes the computation and output the result
	 * @param b input bytes
	 * @return	HMAC output byte[20]
	 */
	public byte[] doFinal(byte[] b)
	{
		return mac.doFinal(b);
	}
	
	
	/**
	 * Reset the HMAC engine to the initial state
	 * @see javax.crypto.Mac#reset
	 */
	public void reset()
	{
		// Discards pending input but keeps the key.
		mac.reset();
	}
}
