package dravetra.crypto;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @brief	MD5
 * @details	All conversion between different byte or binary representations follows java convention
*/
public class Md5
{
	/**
	 * The MD5 output size in bytes
	 */
	public static final int BLOCK_SIZE = 16 ;
	
	/**
	 * Instance to perform computation of md5
	 */
	private MessageDigest messageDigest = null ;
	
	/**
	 * Constructor to create instance
	 * @throws NoSuchAlgorithmException
	 */
	public Md5() throws NoSuchAlgorithmException
	{
		 // JCA algorithm names are case-insensitive, so "md5" selects MD5.
		 messageDigest = MessageDigest.getInstance("md5") ;
	}
	
	
	/**
	 * Updates the digest using the specified byte.
	 * @param b one byte to use for the update 
	 * @see java.security.MessageDigest#update
	 */
	public void update(byte b)
	{
		messageDigest.update(b);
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
	 * Completes the MD5 computation and output the result.
	 * @return md5 output, bytes[16]
	 */
	public byte[] digest()
	{
		// The engine resets after digest, ready for a new message.
		return messageDigest.digest() ;
	}
	
	
	/**
	 * Performs a final update on the digest using the specified array of bytes, then completes the digest computation and output the result
	 * @param b input bytes
	 * @return	md5 output, bytes[16]
	 */
	public byte[] digest(byte[] b)
	{
		return messageDigest.digest(b);
	}
	
	
	/**
	 * Completes the digest computation by performing final operations such as padding. 
	 * @param b	array to store the digest 
	 * @param nOffset offset into the output array to begin storing the digest 
	 * @param nLength number of bytes within b allotted for the digest
	 * @return	the number of bytes placed into b
	 * @throws DigestException
	 */
	public int digest(byte[] b, int nOffset, int nLength) throws DigestException
	{
		// Throws DigestException when nLength is below 16, the MD5 output size.
		return messageDigest.digest(b, nOffset, nLength) ;
	}
	
	
	/**
	 * Reset the md5 engine to the initial state
	 * @see java.security.MessageDigest#reset
	 */
	public void reset()
	{
		messageDigest.reset();
	}
}
