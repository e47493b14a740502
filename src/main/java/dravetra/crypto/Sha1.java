package dravetra.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @brief	SHA-1
 * @details	All conversion between different byte or binary representations follows java convention
*/
public class Sha1
{
	/**
	 * Instance to perform computation of sha1
	 */
	private MessageDigest messageDigest = null ;
	
	/**
	 * Constructor to create instance
	 * @throws NoSuchAlgorithmException
	 */
	public Sha1() throws NoSuchAlgorithmException
	{
		 // JCA algorithm names are case-insensitive, so "sha1" selects SHA-1.
		 messageDigest = MessageDigest.getInstance("sha1") ;
	}
	
	
	/**
	 * Updates the digest using the specified array of bytes.
	 * @param b the array of bytes to use for the update 
	 * @see java.security.MessageDigest#update
	 */
	public void update(byte[] b)
	{
		messageDigest.update(b) ;
	}
	
	
	/**
	 * Updates the digest using the specified array of bytes, starting at the specified offset.
	 * @param b the array of bytes to use for the update 
	 * @param offset the offset to start from in the array of bytes 
	 * @param nLength the number of bytes to use, starting at offset 
	 * @see java.security.MessageDigest#update
	 */
	public void update(byte[] b, int offset, int nLength)
	{
		messageDigest.update(b, offset, nLength) ;
	}
	
	
	/**
	 * Completes the SHA-1 computation and output the result.
	 * @return sha1 output, bytes[20]
	 */
	public byte[] digest()
	{
		// digest resets the engine, so the instance can start a new hash right away.
		return messageDigest.digest() ;
	}
	
	
	/**
	 * Reset the sha1 engine to the initial state
	 * @see java.security.MessageDigest#reset
	 */
	public void reset()
	{
		// Discards everything fed since the last digest or reset.
		messageDigest.reset();
	}
}
