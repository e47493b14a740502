package dravetra.crypto;

import dravetra.util.XBigInteger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * @brief		X25519
 * @details		Elliptic curve Curve25519 is a Montgomery curve over the Galois field GF(2^255-19), 
 * 				the definition is according to RFC7748.
*/
public class ECC_Curve_X25519 extends ECC_Curve
{
	/*
	 * The name of Curve25519
	 */
	public static final String NAME = "X25519";
	
	
	/*
	 * a24 = (a + 2) / 4
	 */
	protected final static BigInteger a24  = new BigInteger("01DB42", 16);
	
	
	/*
	 * offset added to the x coordinate when mapping to W25519
	 */
	protected final static BigInteger a3   = new BigInteger("2aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaad2451", 16);
	
	
	/*
	 * Reference to the curve W25519
	 */
	protected ECC_Curve W = new ECC_Curve_W25519();
	
	
	/**
	 * Constructor
	 */
	public ECC_Curve_X25519()
	{
		// The base point is given with z = 1, so it is already in affine form when passed to the
		// superclass.
		super(
				254,	// bit length
				// prime  - the characteristic of the finite field, p = 2^255 - 19
				new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED", 16), 
				new BigInteger("076D06", 16),	// a=486662
				new BigInteger("01", 16),		// b=1
				new ECC_Point(																	// g
							new BigInteger("09", 16),  											// g.x
						 	new BigInteger("20AE19A1B8A086B4E01EDD2C7748D14C923D4D7E6D7C61B229E9C5A27ECED3D9", 16), 	// g.y 
						 	BigInteger.ONE														// g.z
					 	),	// g
				new BigInteger("1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED", 16)	// order
		) ;
	}
	/**
	 * Constructor
	 * @param p
	 * @param a
	 * @param b
	 * @param g
	 * @param order
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public ECC_Curve_X25519(BigInteger p, BigInteger a, BigInteger b, ECC_Point g, BigInteger order) throws NullPointerException, IllegalArgumentException
	{
		super(254, p, a, b, g, order);
	}
	
	
	/**
	 * Get the byte array that presents the field values of the instance
	 */
	@Override
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			// Nothing is added after the superclass bytes, so the result equals
			// super.toByteArray().
			byte[] v = super.toByteArray();
			
			baos.write(v, 0, v.length);
			return baos.toByteArray();
		}
		finally
		{
			try {baos.close();} catch(Exception e) {}
		}
	}
	
	
	/**
	 * Query the name of the curve
	 * @return	the name of the curve
	 */
	@Override
	public String getName()
	{
		return ECC_Curve_X25519.NAME ;
	}

	
	/*
	 * reduce modulo field prime
	 */
	protected BigInteger MOD_MUL(BigInteger v)
	{
		// BigInteger.mod always returns a value in [0, p), even for negative v, so this is the
		// reduction used after every product.
		return v.mod(p) ;
	}
	
	
	/*
	 * sub modulo field prime
	 */
	protected BigInteger MOD_SUB(BigInteger v)
	{
		// Adds p until v is non-negative, for example v = -3 gives p - 3; a difference of two
		// values in [0, p) needs one addition.
		while( (v.signum()<0) && ( v.compareTo(BigInteger.ZERO)!=0 ) )
			v = v.add(p) ;
		return v ;
	}
	
	
	/*
	 * add modulo field prime
	 */
	protected BigInteger MOD_ADD(BigInteger v)
	{
		BigInteger A = v.abs();
		BigInteger P = p.abs();
		// Subtracts p while v >= p, for example v = p + 5 gives 5; a sum of two reduced values
		// needs one pass, and a negative v is returned unchanged.
		while( v.compareTo(p) >= 0) 
		{
			v = A.subtract(P) ;
			A = v.abs() ;
		}
		return v ;
	}
	
	/*
	 * One Montgomery ladder step: r2 = 2.p, r1 = p + q, where bX is the x coordinate of the base point
	 */
	protected void DOUBLE_AND_ADD(ECC_Point r2, ECC_Point r1, ECC_Point p, ECC_Point q, BigInteger bX)
	{
		// r2 and r1 may be the same objects as p and q: every field of p and q is read into locals
		// before r1 or r2 is written.
		BigInteger xP_zP, xP_sub_zP, xQ_zQ, AA, BB, E, DA, CB ;
		
		xP_zP = MOD_ADD( p.x.add( p.z ) );
		AA = MOD_MUL( xP_zP.multiply( xP_zP ) ) ;
		xP_sub_zP = MOD_SUB( p.x.subtract( p.z ) );
		BB = MOD_MUL( xP_sub_zP.multiply( xP_sub_zP ) ) ;
		E = MOD_SUB( AA.subtract( BB ) ) ;
		
		xQ_zQ = MOD_ADD( q.x.add( q.z ) );
		DA = MOD_SUB( q.x.subtract( q.z ) );
		DA = MOD_MUL( DA.multiply( xP_zP ) ) ;
		CB = MOD_MUL( xQ_zQ.multiply( xP_sub_zP ) ) ;
		
		r1.x = DA.add(CB) ;
		r1.x = MOD_MUL( r1.x ) ;
		r1.x = r1.x.multiply(r1.x) ;
		r1.x = MOD_MUL( r1.x ) ;
		
		r1.z = DA.subtract(CB) ;
		r1.z = MOD_SUB( r1.z ) ;
		r1.z = r1.z.multiply(r1.z) ;
		r1.z = MOD_MUL( r1.z ) ;
		// The differential addition multiplies by the base x, so the two ladder points must always
		// differ by the base point.
		r1.z = bX.multiply(r1.z) ;
		r1.z = MOD_MUL( r1.z ) ;
		
		r2.x = AA.multiply(BB) ;
		r2.x = MOD_MUL( r2.x ) ;
		// a24 = (486662 + 2) / 4 = 121666; z2 = E * (BB + a24 * E), which equals E * (AA + 121665
		// * E) because AA = BB + E.
		r2.z = a24.multiply(E) ;
		r2.z = MOD_MUL( r2.z ) ;
		r2.z = BB.add( r2.z ) ;
		r2.z = MOD_ADD( r2.z ) ;
		r2.z = E.multiply(r2.z) ;
		r2.z = MOD_MUL( r2.z ) ;
	}
	
	
	/**
	 * Addition of two points from the curve
	 * @param p	one point
	 * @param q	the other point
	 * @return	the result point
	 */
	@Override
	public ECC_Point addPoint(ECC_Point p, ECC_Point q)
	{
		return null;
	}
	
	
	/**
	 * Multiplication of a point with a scalar from the curve
	 * @param p	a point
	 * @param n	a scalar
	 * @return	the result point
	 */
	@Override
	public ECC_Point scalarMultiply(ECC_Point p, BigInteger n)
	{
		boolean swap ;
		BigInteger tmp ;
		
		// r0 starts at the point at infinity (z = 0) and r1 at p, so r1 - r0 stays equal to p,
		// whose x is bX, through every step.
		BigInteger bX = p.x ;
		
		ECC_Point r1 = p.clone(), r0 = new ECC_Point();			// the two points of the ladder
		r0.setZero();
		r1.x = MOD_ADD(r1.x) ;
		
		int nBits = n.bitLength() ;
		while( nBits-- > 0 )
		{
			// Bits are taken from the most significant down; with the swap, a set bit gives r0 =
			// r0 + r1 and r1 = 2 * r1 instead of the reverse.
			swap = n.testBit(nBits) ;
			
			// swap r0 and r1 when the bit is set
			if( swap )
			{
				
				tmp = r0.x ;
				r0.x = r1.x ;
				r1.x = tmp ;
				
				tmp = r0.z ;
				r0.z = r1.z ;
				r1.z = tmp ;
			}
			
			// r0 and r1 are both input and output; this relies on DOUBLE_AND_ADD reading all
			// inputs first.
			DOUBLE_AND_ADD(r0, r1, r0, r1, bX) ;
			
			// swap back
			if( swap )
			{ 
				tmp = r0.x ;
				r0.x = r1.x ;
				r1.x = tmp ;
				
				tmp = r0.z ;
				r0.z = r1.z ;
				r1.z = tmp ;
			}
		}

		// normalize: x = x / z mod p
		r0.z = r0.z.modInverse(this.p);
		// If n is zero the loop never runs, r0 keeps z = 0 and modInverse throws
		// ArithmeticException. Only x and z are tracked, so the returned y is not a coordinate of
		// the result.
		r0.x = r0.x.multiply(r0.z) ;
		r0.x = MOD_MUL(r0.x);
		r0.z = BigInteger.ONE;
		
		return r0;
	}

	
	/**
	 * Query a random secret or private key
	 * @return	the random number
	 */
	@Override
	public BigInteger getRandomSecret()
	{
		// One byte per started 8 bits, for example nbits = 254 gives 32 bytes.
		byte[] rnd = new byte[ (nbits+7)/8 ] ;
		new SecureRandom().nextBytes(rnd) ;
		BigInteger r = new BigInteger(1, rnd) ;
		
		// place the highest bit at position nbits
		int u = r.bitLength() - 1 ;
		// Either branch leaves the highest set bit at position nbits, so every secret has bit
		// length nbits + 1.
		if (u>nbits)
			r = r.shiftRight((u-nbits)) ;
		else
			r = r.setBit(nbits) ;
		
		//clear h bits
		r = r.clearBit(0) ;
		// Clearing the three low bits makes the secret a multiple of 8.
		r = r.clearBit(1) ;
		r = r.clearBit(2) ;
		
		return r ;
	}
	
	
	/**
	 * Query a random integer from the curve
	 * @return	the random number
	 */
	@Override
	public BigInteger getRandomInteger()
	{
		int nLen = (nbits+7)/8 ;
		byte[] rnd = new byte[ nLen ] ;
		new SecureRandom().nextBytes(rnd) ;
		BigInteger i = new BigInteger(1, rnd) ;
		while(true)
		{
			// Keeps only the top nbits random bits, for example 32 bytes and nbits = 254 shift
			// right by 2; a returned value always lies in [1, q).
			i = i.shiftRight( (nLen*8) - nbits ) ;
			if( i.compareTo(BigInteger.ONE)<0 )
				continue;

			if( i.compareTo(q)>=0 )
				continue;
			
			break ;
		}
		return i ;
	}
	
	
	/**
	 * Transform to the affine form of the curve
	 * @remark	e.g. Curve25519 -> W25519
	 * @return	instance of the Weierstrass curve
	 */
	@Override
	public ECC_Curve affine_curve()
	{
		return W ;
	}
	
	
	/**
	 * Transform the x coordinate to affine x of the Weierstrass curve
	 * @remark 	e.g. W25519 X with Curve25519 x
	 * @param x	the x coordinate of Curve25519
	 * @return	the affine x of W25519
	 */
	@Override
	public BigInteger affine_transform(BigInteger x)
	{
		// Reducing mod p keeps the W25519 x in [0, p).
		return x.add( a3 ).mod( p ) ;
	}
	
	
	/**
	 * Query the y coordinate value by given the parity and x coordinate for the curve
	 * @remark  y^2 = x^3 + a.x^2 + x mod p
	 * @param yBit	the parity bit of the y coordinate
	 * @param x		the x coordinate of the point
	 * @return	the y coordinate value
	 */
	@Override
	public BigInteger get_y(int yBit, BigInteger x)
	{
		// y^2 = x^3 + a.x^2 + x mod p
		BigInteger v = XBigInteger.sqrt(    x.multiply(x).multiply( x )
										.add( a.multiply(x).multiply( x ) )
										.add(   x                         )
								     , p) ;  // if yBit=3 then y=v, so yBit-2=1 then y %2=1
		// Because p is odd, p - v has the opposite parity of v, so negating the root flips parity.
		// yBit 2 asks for even y and 3 for odd, the prefixes written by compress.
		BigInteger y = v.mod(BigInteger.valueOf(2)) ;
		
		// parity of y satisfies yBit?
		if( !( ( (yBit==2) && y.equals(BigInteger.ZERO) ) || ( (yBit==3) && y.equals(BigInteger.ONE) ) ) )
			v = v.negate().mod(p) ;
		
		return v ;
	}
}
