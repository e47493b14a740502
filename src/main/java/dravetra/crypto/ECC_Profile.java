package dravetra.crypto;

import java.util.Arrays;
import dravetra.util.Convert;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * @brief Elliptic Curve Cryptography key profile
 */
public class ECC_Profile
{

	/**
	 * Identifier of the profile
	 */
	protected byte[] identifier = null ;
	
	/**
	 * Private key of the store
	 */
	protected BigInteger d = null ;
	
	/**
	 * Constructor
	 * @param identifier	identifier
	 * @param d	private key
	 */
	public ECC_Profile(byte[] identifier, BigInteger d)
	{
		this.identifier = identifier ;
		this.d = d ;
	}
	
	
	/**
	 * Constructor to create the profile by binary data block
	 * @param m binary data block
	 * @throws NullPointerException e
	 */
	public ECC_Profile(byte[] m) throws NullPointerException
	{ 
		// Layout, as written by toByteArray: a length byte, the identifier, a length byte, then d
		// in two's complement. An empty m throws ArrayIndexOutOfBoundsException at the first
		// length byte.
		int n, l = 0 ;
		if( m == null )
			throw new NullPointerException("m") ;
		
		n = m[l++] & 0xFF ;
		identifier = Arrays.copyOfRange(m, l, l+n) ;
		l += n ;
		n = m[l++] & 0xFF ;
		d = new BigInteger(Arrays.copyOfRange(m, l, l+n)) ;
		l += n ;
	}
	
	
	/**
	 * Constructor to create a profile by given hex string
	 * @param text the hex string
	 * @throws NullPointerException e
	 */
	public ECC_Profile(String text) throws NullPointerException
	{ 
		this(Convert.unhexify(text)) ;
	}
	
	
	/**
	 * Get the identifier of profile
	 * @return the identifier
	 */
	public byte[] identifier()
	{
		return identifier ;
	}
	
	
	/**
	 * Get the private key
	 * @return private key
	 */
	protected BigInteger d()
	{
		return d ;
	}
	
	
	/**
	 * Get the byte array data that presents the profile
	 * @return byte array data
	 */
	public byte[] toByteArray() throws NullPointerException
	{
		// identifier and d must be non-null, and each length must fit in one byte.
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		try
		{
			baos.write(identifier.length & 0xFF) ;
			baos.write(identifier, 0, identifier.length) ;
			
			byte[] pk = d.toByteArray() ;
			baos.write(pk.length & 0xFF) ;
			baos.write(pk, 0, pk.length) ;
			
			return baos.toByteArray() ;
		}
		finally
		{
			try {baos.close();} catch(Exception e) {}
		}
	}
	
	
	/**
	 * Exports the profile as a hex string
	 * @return the hex string of the profile
	 * @throws NullPointerException e
	 */
	@Override
	public String toString() throws NullPointerException
	{
		return Convert.hexify(toByteArray()) ;
	}
}
