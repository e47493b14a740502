package dravetra.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * @brief       Point of the elliptic curve
 */
public class ECC_Point
{
	
	/**
	 * The origin point
	 * z = 0
	 */
	public final static ECC_Point O = new ECC_Point(BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO) ;

	/**
	 * x value of the point
	 */
	protected BigInteger x ;
	
	
	/**
	 * y value of the point
	 */
	protected BigInteger y ;
	
	
	/**
	 * z value of the point
	 */
	protected BigInteger z ;

	
	/**
	 * Constructor to create an instance with only z set to one
	 */
	public ECC_Point()
	{
		// x and y stay null, which isZero treats as zero.
		z = BigInteger.ONE;
	}

	
	/**
	 * Constructor to create and initialize a ECC_Point instance
	 * @param bx	the x of the point
	 * @param by	the y of the point
	 * @param bz	the z of the point
	 */
	public ECC_Point(BigInteger bx, BigInteger by, BigInteger bz)
	{
		x = bx ;
		y = by ;
		z = bz ;
	}
	
	
	/**
	 * Constructor to create and initialize a ECC_Point instance
	 * @param bx	the x of the point
	 * @param by	the y of the point
	 * @param bz	the z of the point
	 * @param p		the modulus the coordinates are reduced by
	 */
	public ECC_Point(BigInteger bx, BigInteger by, BigInteger bz, BigInteger p)
	{
		x = bx ;
		// Null coordinates stay null; the others are reduced into [0, p), which needs p to be
		// positive.
		if( x!=null )
			x = x.mod(p);
		
		y = by ;
		if( y!=null )
			y = y.mod(p);
		
		z = bz ;
		if( z!=null )
			z = z.mod(p);
	}
	
	
	/**
	 * Reads the layout written by toByteArray: for x, y and z in turn, one length byte and then
	 * that many two's-complement bytes. At end of input read() gives -1, which the mask turns into
	 * 255, and a length of zero makes BigInteger throw NumberFormatException.
	 */
	public ECC_Point(byte[] v, int offset, int nLength)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(v, offset, nLength) ;
		try
		{
			int n = bais.read() & 0xFF ;	// 1 byte : length
			byte[] t = new byte[ n ] ;		// n bytes : x
			bais.read(t, 0, t.length) ;
			x = new BigInteger(t) ;
			
			n = bais.read() & 0xFF ;		// 1 byte : length
			t = new byte[ n ] ;				// n bytes : y
			bais.read(t, 0, t.length) ;
			y = new BigInteger(t) ;
			
			n = bais.read() & 0xFF ;		// 1 byte : length
			t = new byte[ n ] ;				// n bytes : z
			bais.read(t, 0, t.length) ;
			z = new BigInteger(t) ;
		}
		finally
		{
			try {bais.close();} catch(Exception e) {} 
		}
	}
	
	
	public static ECC_Point deserialize(byte[] v, int offset, int nLength)
	{
		int n ;
		BigInteger i ;
		ByteArrayInputStream bais = new ByteArrayInputStream(v, offset, nLength) ;
		try
		{
			n = bais.read() & 0xFF ;	// 1 byte : 0x4, uncompressed format
			if(n != 0x4 )
			{
				throw new IllegalArgumentException("Invalid serialized format: "+n) ;
			}
			
			// x and y get (nLength - 1) / 2 bytes each, for example nLength = 65 gives 32. The
			// bytes are read unsigned.
			n = (nLength-1) / 2;
			v = new byte[ n ] ;
			bais.read(v, 0, v.length) ;
			i = new BigInteger(1, v) ;
			
			v = new byte[ n ] ;
			bais.read(v, 0, v.length) ;
			return new ECC_Point(i, new BigInteger(1, v), BigInteger.ONE) ;
		}
		finally
		{
			try {bais.close();} catch(Exception e) {} 
		}
	}
	
	
	/**
	 * cbsLength is in bits, and each coordinate is written as exactly cbsLength / 8 unsigned bytes,
	 * for example 256 gives 32: left-padded with zeros, or without the leading sign byte.
	 */
	public static byte[] serialize(ECC_Point p, int cbsLength)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		try
		{
			int n ; 
			byte[] v ;
			baos.write(0x04) ;
			
			v = p.x().toByteArray() ;
			for(n=0; n<(cbsLength/8)-v.length; n++) 
				baos.write(0x00) ;
			baos.write(v, Math.max(0, v.length-(cbsLength/8)), Math.min(v.length, cbsLength/8)) ;
			
			v = p.y().toByteArray() ;
			for(n=0; n<(cbsLength/8)-v.length; n++) 
				baos.write(0x00) ;
			baos.write(v, Math.max(0, v.length-(cbsLength/8)), Math.min(v.length, cbsLength/8)) ;

			return baos.toByteArray() ;
		}
		finally
		{
			try {baos.close();} catch(Exception e) {} 
		}
	}
	
	public BigInteger x()
	{
		return x ;
	}
	
	
	/**
	 * x is not padded, so the output length varies with x; the prefix byte holds the parity of y.
	 */
	public byte[] compress()
	{
		byte[] b1, b2 ;
		
		b1 = x.toByteArray() ;
		b2 = new byte[1 + b1.length] ;
		System.arraycopy(b1, 0, b2, 1, b1.length) ;
		
		// if y is even number
		BigInteger y2 = y.mod(BigInteger.valueOf(2)) ;
		if( y2.equals(BigInteger.ZERO) )
			b2[0] = 0x2 ;
		else
			b2[0] = 0x3 ;
		return b2 ;
	}
	
	
	public BigInteger y()
	{
		return y ;
	}
	
	
	public BigInteger z() 
	{
		return z ;
	}

	
	public void setZero()
	{
		// a zero point is presented with Z equal to ZERO
		x = BigInteger.ONE ;
		y = BigInteger.ONE ;
		z = BigInteger.ZERO ;
	}
	
	
	/**
	 * Null x and y count as zero; otherwise z must be 0 and y nonzero.
	 */
	public boolean isZero()
	{
		if( (x== null)&&(y== null) )
			return true ;
		
		return ( z.equals(BigInteger.ZERO) && !y.equals(BigInteger.ZERO) ) ;
	}
	
	
	public boolean equals(ECC_Point p)
	{
		return equals(p, true) ;
	}
	
	
	/**
	 * Coordinates are compared as stored, so two projective forms of one point with different z
	 * are unequal.
	 */
	public boolean equals(ECC_Point p, boolean bWithZ)
	{
		if( bWithZ )
			return ( x.equals( p.x() ) && y.equals( p.y() ) && z.equals( p.z() ) ) ;
		return ( x.equals( p.x() ) && y.equals( p.y() ) )  ;
	}
	
	
	@Override
	public ECC_Point clone()
	{
		// g starts with z = 1 and a null field of the source is not copied, so a null z becomes 1
		// in the clone.
		ECC_Point g = new ECC_Point() ;
		if( x != null)
			g.x = x.add(BigInteger.ZERO) ;
		if( y != null)
			g.y = y.add(BigInteger.ZERO) ;
		if( z != null)
			g.z = z.add(BigInteger.ZERO) ;
		return g ;
	}
	
	
	@Override
	public String toString()
	{
		StringBuffer s = new StringBuffer() ;
		s.append("(") ;
		
		if( x==null )
			s.append("*") ;
		else
			s.append( x.toString(16) ) ;
		s.append(",") ;
		
		if( y==null )
			s.append("*") ;
		else
			s.append( y.toString(16) ) ;
		s.append(",") ;
		
		if( z==null )
			s.append("*") ;
		else
			s.append( z.toString(16) ) ;
		
		s.append(")") ;
		return s.toString() ;
	}
	
	
	/**
	 * Each coordinate is written as one length byte followed by its bytes, in the order x, y, z; a
	 * length must be below 256 to fit its byte.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		try
		{
			byte[] b1 = x.toByteArray() ;
			baos.write( b1.length & 0xFF ) ;
			baos.write( b1, 0, b1.length ) ;
			
			b1 = y.toByteArray() ;
			baos.write( b1.length & 0xFF ) ;
			baos.write( b1, 0, b1.length ) ;
			
			b1 = z.toByteArray() ;
			baos.write( b1.length & 0xFF ) ;
			baos.write( b1, 0, b1.length ) ;
			
			return baos.toByteArray() ;
		}
		finally
		{
			try {baos.close();} catch(Exception e) {} 
		}
	}
}
