package dravetra.crypto;

import dravetra.util.XBigInteger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Short Weierstrass curve y² = x³ + ax + b over p = 2^255 - 19. It uses the same affine formulas
 * as ECC_Curve_Secp256k1.
 */
public class ECC_Curve_W25519
    extends ECC_Curve
{
    public final static String
    NAME = "W25519";


    public ECC_Curve_W25519()
    {
        // The base constructor runs, so p and q are primality-tested on every instantiation.
        super(254,
              // p = 2^255 - 19
              new BigInteger("7FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFED", 16),
              // a
              new BigInteger("2AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA984914A144", 16),
              // b
              new BigInteger("7B425ED097B425ED097B425ED097B425ED097B425ED097B4260B5E9C7710C864", 16),
              // G.x
              new ECC_Point(new BigInteger("2AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAD245A", 16),
              // G.y
                            new BigInteger("20AE19A1B8A086B4E01EDD2C7748D14C923D4D7E6D7C61B229E9C5A27ECED3D9", 16),
                            BigInteger.ONE),
              // q = 2^252 + 27742317777372353535851937790883648493;
              new BigInteger("1000000000000000000000000000000014DEF9DEA2F79CD65812631A5CF5D3ED", 16));
    }


    public ECC_Curve_W25519(BigInteger _p, BigInteger _a, BigInteger _b,
                            ECC_Point _G, BigInteger _q)
                            throws NullPointerException,
                                   IllegalArgumentException
    {
        // The bit length stays 254 whatever parameters are passed.
        super(254, _p, _a, _b, _G, _q);
    }


    /**
     * This adds nothing to the base encoding, so the result is the byte 6 followed by the 6 bytes
     * of "W25519".
     */
    public byte[] toByteArray()
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            byte[] part = super.toByteArray();
            stream.write(part, 0, part.length);

            return stream.toByteArray();
        }

        finally
        {
            try { stream.close(); } catch (Exception e) { }
        }
    }


    public String getName()
    {
        return NAME;
    }


    /** Point doubling P + P
     */
    protected ECC_Point twice(ECC_Point P)
    {
        // Skip zero point
        if (P.isZero())
            return P;

        // If 2P is zero
        if (P.y().signum() == 0)
            return ECC_Point.O;

        // l = (3 * x * x + a) / (2 * y)
        BigInteger l = P.x().multiply(P.x()).multiply(BigInteger.valueOf(3)).add(a).mod(p)
                        .multiply(P.y().multiply(BigInteger.valueOf(2)).modInverse(p)).mod(p);

        // x' = l * l - x - x
        BigInteger x2 = l.multiply(l).subtract(P.x()).subtract(P.x()).mod(p);

        // y' = (x - x') * l - y
        BigInteger y2 = P.x().subtract(x2).multiply(l).subtract(P.y()).mod(p);

        // Results always carry z = 1, which keeps points affine for the next operation.
        return new ECC_Point(x2, y2, BigInteger.ONE);
    }


    /** Point addition
     */
    public ECC_Point addPoint(ECC_Point lhs, ECC_Point rhs)
    {
        // Skip adding I
        if (lhs.isZero())
            return rhs;

        // Skip I+
        if (rhs.isZero())
            return lhs;

        // Double if equal
        if (lhs.x().equals(rhs.x()))
        {
            // With equal x, y is either equal (so this is a doubling) or its negation (so the
            // points are mutual inverses).
            if (lhs.y().equals(rhs.y()))
                return twice(lhs);

            // Otherwise rhs = -lhs, so the sum is I
            return ECC_Point.O;
        }

        // l = (rhs.y - lhs.y) / (rhs.x - lhs.x)
        BigInteger l = rhs.y().subtract(lhs.y()).multiply(rhs.x().subtract(lhs.x()).modInverse(p)).mod(p);

        // x' = l * l - lhs.x - rhs.x
        BigInteger x2 = l.multiply(l).subtract(lhs.x()).subtract(rhs.x()).mod(p);

        // y' = (lhs.x - x') * l - lhs.y
        BigInteger y2 = lhs.x().subtract(x2).multiply(l).subtract(lhs.y()).mod(p);

        return new ECC_Point(x2, y2, BigInteger.ONE);
    }


    /** Scalar multiplication. P * S
     */
    public ECC_Point scalarMultiply(ECC_Point P, BigInteger S)
    {
        // Skip zero point
        if (P.isZero())
            return P;

        // Skip on zero scalar
        if (S.signum() == 0)
            return ECC_Point.O;

        // h = 3 S
        BigInteger h = S.multiply(BigInteger.valueOf(3));

        // Result accumulator
        ECC_Point res = P.clone();

        // Inverse
        ECC_Point inv = negate(P);

        // Iterate over NAF digits from high to low
        for (int i = h.bitLength() - 2; i > 0; --i)
        {
            // Starting with res = P covers the top bit of h. Bit 0 is skipped because S and 3S
            // share parity.
            res = twice(res);
            boolean n = h.testBit(i);
            // A NAF digit is nonzero where h = 3S and S differ in bit i: P is added if h has the
            // bit, -P otherwise. Example: S = 7, h = 21 gives 8P - P at i = 1.
            if (n != S.testBit(i))
                res = addPoint(res, n ? P : inv);
        }

        return res;
    }


    /**
     * Secrets come from getRandomInteger and share its 1..q-1 range.
     */
    public BigInteger getRandomSecret()
    {
        // Should be between 1 and G.q
        return getRandomInteger();
    }


    /**
     * With nbits 254, maxBytes is 32, and each shift drops 2 bits.
     */
    public BigInteger getRandomInteger()
    {
        // Byte count for 1..maxvalue
        int maxBytes = (nbits + 7) / 8;

        // Initialize buffer
        byte[] bytes = new byte[maxBytes];

        // Fill buffer
        new SecureRandom().nextBytes(bytes);

        // Create the random number
        BigInteger nbrVal = new BigInteger(1, bytes);

        // Mask overflowing bits
        do
            nbrVal = nbrVal.shiftRight(8 * maxBytes - nbits);
        while ((nbrVal.compareTo(BigInteger.ONE) < 0) || (nbrVal.compareTo(q) >= 0));
        // The loop exits only with 1 <= nbrVal < q.
        return nbrVal;
    }


    /**
     * Points are already affine, so the curve is its own affine form and coordinates need no
     * transform.
     */
    public ECC_Curve affine_curve()
    {
        return this;
    }

    public BigInteger affine_transform(BigInteger uv)
    {
        return uv;
    }

    @Override
    public BigInteger get_y(int bit, BigInteger X)
    {
        // X³ + aX + b
        BigInteger Y = XBigInteger.sqrt(X.multiply(X).multiply(X).add(a.multiply(X)).add(b), p);
        // bit 2 selects the even root and bit 3 the odd one. Any other value returns the root
        // negated mod p.
        BigInteger Ybit = Y.mod(BigInteger.valueOf(2));
        if (((bit == 2) && Ybit.equals(BigInteger.ZERO)) ||
            ((bit == 3) && Ybit.equals(BigInteger.ONE)))
            return Y;
        return Y.negate().mod(p);
    }

}
