package dravetra.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/** Contains all ECC curve parameters
 */
public abstract class ECC_Curve
{
    /** Bitlength
     */
    protected int
    nbits;


    /** Finite field
     */
    protected BigInteger
    p;


    /** Coefficient of curve
     */
    protected BigInteger
    a;


    /** Coefficient of curve
     */
    protected BigInteger
    b;


    /** Generator point coordinates
     */
    protected ECC_Point
    G;


    /** Order of generator
     */
    protected BigInteger
    q;


    /** Creates an empty ECC_Curve object
     */
    public ECC_Curve()
    {
    }


    /** Creates an ECC_Curve from its parameters
     */
    public ECC_Curve(int _nbits, BigInteger _p, BigInteger _a,
                     BigInteger _b, ECC_Point _G, BigInteger _q)
                     throws NullPointerException,
                            IllegalArgumentException
    {
        // nbits is stored as given, and unlike the other parameters it is not checked.
        nbits = _nbits;

        // p and q must pass isProbablePrime(12), which lets a composite through with probability
        // at most 2^-12. A null raises NullPointerException and a composite raises
        // IllegalArgumentException.
        if (((p = _p) == null) ||
            !_p.isProbablePrime(12))
            throw (p == null ? new NullPointerException("p") : new IllegalArgumentException("p"));

        if ((a = _a) == null) throw new NullPointerException("a");
        if ((b = _b) == null) throw new NullPointerException("b");

        if ((G = _G) == null) throw new NullPointerException("G");

        if (((q = _q) == null) ||
            !_q.isProbablePrime(12))
            throw (q == null ? new NullPointerException("q") : new IllegalArgumentException("q"));
    }


    /**
     * Accessors return the stored references, and G is not cloned.
     */
    public int nbits() { return nbits; }
    public BigInteger p() { return p; }
    public BigInteger a() { return a; }
    public BigInteger b() { return b; }
    public ECC_Point G() { return G; }
    public BigInteger q() { return q; }


    /** Identification of the curve
     */
    public abstract String getName();


    /** This function adds two curve points to each other
     */
    public abstract ECC_Point addPoint(ECC_Point lhs, ECC_Point rhs);


    /** This function multiplies a curve point by a scalar
     */
    public abstract ECC_Point scalarMultiply(ECC_Point P, BigInteger lambda);


    /** Returns the negation of the point, which added with addPoint()
     * to the original point gives the zero point
     */
    public ECC_Point negate(ECC_Point point)
    {
        // Default implementation: only negate the Y-value of the
        // point
        return new ECC_Point(point.x(), point.y().negate(), point.z(), p);
    }


    /** A random integer between 1 and q-1
     */
    public abstract BigInteger getRandomSecret();


    /** A random integer between 1 and q-1
     */
    public abstract BigInteger getRandomInteger();


    /** Curve in package format
     */
    public byte[] toByteArray()
    {
        // The format is one length byte followed by the name bytes, e.g. 9 followed by the 9 bytes
        // of "Secp256k1".
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            // Cryptographic identification string
            byte[] part = getName().getBytes();
            // Only the low 8 bits of the length are written, so a name of 256 bytes or more cannot
            // be recovered from its prefix.
            stream.write(part.length & 0xFF);
            stream.write(part, 0, part.length);

            return stream.toByteArray();
        }

        finally
        {
            // Closing a ByteArrayOutputStream has no effect. Any exception here is swallowed so it
            // cannot replace the return value.
            try { stream.close(); } catch (Exception e) { }
        }
    }


    /** Convert to affine curve form
     */
    public abstract ECC_Curve affine_curve();


    /** If the curve is converted to affine form then u,v must also
     * be converted
     */
    public abstract BigInteger affine_transform(BigInteger uv);


    /** Derives the Y coordinate from a known X affine
     * coordinate value and the Y bit
     */
    public abstract BigInteger get_y(int bit, BigInteger X);
}
