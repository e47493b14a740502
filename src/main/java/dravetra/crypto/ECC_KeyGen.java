package dravetra.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * @brief	Key pair generator of elliptic curve 
*/
public class ECC_KeyGen
{
	/**
	 * Curves are built once and shared by all generated key pairs; lookup is by exact,
	 * case-sensitive name.
	 */
	static HashMap<String, ECC_Curve> curves = new HashMap<String, ECC_Curve>() ;
	/* Init the curves list */
	static
	{
		curves.put(ECC_Curve_X25519.NAME, ECC_KeyGen.getCurve_X25519()) ;	// Montgomery curve Curve25519
		curves.put(ECC_Curve_W25519.NAME, ECC_KeyGen.getCurve_W25519()) ;	// Weierstrass curve transformed from Curve25519
		
		curves.put(ECC_Curve_Secp256k1.NAME, ECC_KeyGen.getCurve_Secp256k1()) ;	// curve secp256k1
	}
	
	/**
	 * Get instance of Curve25519
	 * @return	the instance of Curve25519
	 */
	protected static ECC_Curve getCurve_X25519()
	{
		return new ECC_Curve_X25519() ;
	}
	
	
	/**
	 * Parameters of E25519, no curve instance is built
	 * @return 	always null
	 */
	protected static ECC_Curve getCurve_E25519()
	{
		final BigInteger q = new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED", 16) ;
		final BigInteger a = new BigInteger("37095705934669439343138083508754565189542113879843219016388785533085940283555", 10) ;
		final BigInteger b = new BigInteger("01", 16) ;
		final BigInteger h = new BigInteger("1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED", 16) ;
		final BigInteger x = new BigInteger("15112221349535400772501151409588531511454012693041857206046113283949847762202", 10) ;
		final BigInteger y = new BigInteger("46316835694926478169428394003475163141307993866256225615783033603165251855960", 10) ;

		return null;
	}
	
	
	/**
	 * Get instance of W25519
	 * @return	instance of W25519
	 */
	protected static ECC_Curve getCurve_W25519()
	{
		return new ECC_Curve_W25519() ;
	}
	
	
	protected static ECC_Curve getCurve_Secp256k1()
	{
		return new ECC_Curve_Secp256k1();
	}
	
	
	/**
	 * Generate the key pair, public key, private key, tmp key, by specified elliptic curve name
	 * @see dravetra.crypto.ECC_Curve_X25519
	 * @see dravetra.crypto.ECC_Curve_W25519
	 * @param curveName	the name of the curve
	 * @return	instance of the key pair
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static ECC_KeyPair generateKeyPair(String curveName) throws NullPointerException, IllegalArgumentException
	{
		if (curveName == null)
			throw new NullPointerException("name") ;
		
		// An unknown name raises IllegalArgumentException rather than returning null.
		ECC_Curve curve = curves.get(curveName) ;
		if (curve == null)
			throw new IllegalArgumentException("name");

		BigInteger d = curve.getRandomSecret() ;
	    BigInteger c = null, t = null ;
	    
	    do 
	    {
	    	// c and t each get nbits()/2 random bits, for example 127 bits for 254, and are
	    	// redrawn until d, c and t are all distinct.
	    	c = new BigInteger(curve.nbits()/2, new SecureRandom()) ;
	    } while (d.equals(c)) ;
	    
	    do 
	    {
	    	t = new BigInteger(curve.nbits()/2, new SecureRandom()) ;
	    } while ((d.equals(t))||(c.equals(t))) ;

	    return new ECC_KeyPair(curve, d, c, t) ;
	}
	
	
	/**
	 * Generate key pair as default by Curve25519
	 * @return	instance of the key pair
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static ECC_KeyPair generateKeyPair() throws NullPointerException, IllegalArgumentException
	{
		return generateKeyPair(ECC_Curve_X25519.NAME) ;
	}
}
