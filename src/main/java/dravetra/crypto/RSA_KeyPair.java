package dravetra.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * RSA key pair: modulus N = P * Q, public exponent R and private exponent D.
 */
public class RSA_KeyPair {

    // the public exponent
    private static final BigInteger EXPONENT = BigInteger.valueOf(65537);

    // the sets loaded from the key store, each by version
    private static HashMap<String, TreeMap<Short, RSA_KeyPair>> sets = new HashMap<String, TreeMap<Short, RSA_KeyPair>>();

    /**
     * Fixed at construction. initWithPrimes requires N to have exactly this many bits.
     */
    private int bitlength;
    private short version;
    private BigInteger N, R, D, P, Q;

    /**
     * An empty key pair of the given modulus bit length.
     * @param bitlength         key size bit length
     */
    public RSA_KeyPair(int bitlength) {
        // N, R, D, P and Q stay null until initWithPrimes or fromByteArray sets them.
        this.bitlength = bitlength;
    }

    /**
     * Sets N = P * Q, R = 65537 and D = R^-1 mod (P-1)(Q-1).
     * @param P                 first prime
     * @param Q                 second prime
     * @throws IllegalArgumentException     P equals Q, N is not bitlength bits long, or R has no inverse
     */
    public void initWithPrimes(BigInteger P, BigInteger Q) throws IllegalArgumentException {

        // Equal primes would make N a square.
        if (P.equals(Q)) throw new IllegalArgumentException("P equals Q");

        BigInteger n = P.multiply(Q);
        // Two 1024-bit primes can multiply to 2047 bits, which fails a bitlength of 2048.
        if (n.bitLength() != bitlength) throw new IllegalArgumentException("N bitlength");

        BigInteger phi = P.subtract(BigInteger.ONE).multiply(Q.subtract(BigInteger.ONE));
        // Without this check modInverse would throw ArithmeticException. 65537 is prime, so this
        // check fails only when 65537 divides phi.
        if (!EXPONENT.gcd(phi).equals(BigInteger.ONE)) throw new IllegalArgumentException("R");

        this.N = n;
        this.R = EXPONENT;
        this.D = EXPONENT.modInverse(phi);
        this.P = P;
        this.Q = Q;
    }

    public short version() {
        return version;
    }

    public void version(short version) {
        this.version = version;
    }

    public BigInteger N() {
        return N;
    }

    public BigInteger R() {
        return R;
    }

    /**
     * The version in two bytes big-endian, then N, R, D, P and Q, each as a two-byte big-endian
     * length and its bytes.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The shift sign-extends a short, but & 0xff keeps only the byte wanted, so negative
        // versions survive the round trip.
        o.write(version >> 8 & 0xff);
        o.write(version & 0xff);
        for (BigInteger v : new BigInteger[] { N, R, D, P, Q }) {
            byte[] buf = v.toByteArray();
            // The two-byte length limits each value to 65535 bytes.
            o.write(buf.length >> 8 & 0xff);
            o.write(buf.length & 0xff);
            o.write(buf, 0, buf.length);
        }
        return o.toByteArray();
    }

    private static RSA_KeyPair fromByteArray(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        short version = in.readShort();
        BigInteger[] v = new BigInteger[5];
        for (int i = 0; i < v.length; i++) {
            byte[] buf = new byte[in.readUnsignedShort()];
            in.readFully(buf);
            v[i] = new BigInteger(buf);
        }

        // The bit length is not stored. It is taken from N.
        RSA_KeyPair kp = new RSA_KeyPair(v[0].bitLength());
        kp.version = version;
        kp.N = v[0];
        kp.R = v[1];
        kp.D = v[2];
        kp.P = v[3];
        kp.Q = v[4];
        return kp;
    }

    // a null qualified name is the set "default"
    private static String set(String qn) {
        return qn == null ? "default" : qn;
    }

    /**
     * Loads a key file.
     * @param file              the file name
     * @param password          the password, empty for a plain file
     */
    public static RSA_KeyPair load(String file, String password) throws IOException, NoSuchAlgorithmException {
        return fromByteArray(KeyFile.read(new File(file), password));
    }

    /**
     * Installs a key file into the key store's set qn.
     */
    public static void install(String qn, String file, String password) throws IOException, NoSuchAlgorithmException {
        RSA_KeyPair kp = load(file, password);
        KeyFile.install("rsa", set(qn), kp.version, kp.toByteArray());
    }

    /**
     * Loads the set qn from the key store and keeps it.
     * @return                  the key of the highest version, or null when the set has none
     */
    public static RSA_KeyPair load(String qn) throws IOException, NoSuchAlgorithmException {
        TreeMap<Short, RSA_KeyPair> keys = new TreeMap<Short, RSA_KeyPair>();
        for (byte[] b : KeyFile.readSet("rsa", set(qn))) {
            RSA_KeyPair kp = fromByteArray(b);
            // The TreeMap orders versions numerically, so lastEntry is the highest. Of two files
            // with one version, the later read replaces the earlier.
            keys.put(kp.version, kp);
        }
        // Replaces only this set. Sets loaded under other names stay.
        sets.put(set(qn), keys);
        return keys.isEmpty() ? null : keys.lastEntry().getValue();
    }

    /**
     * The highest version of the loaded set qn, 0 when it has none.
     */
    public static int getLastVersion(String qn) {
        TreeMap<Short, RSA_KeyPair> keys = sets.get(set(qn));
        // load(qn) must have run for this set first, since sets.get gives null for a set never
        // loaded.
        return keys.isEmpty() ? 0 : keys.lastKey();
    }

    /**
     * The number of keys of the loaded set qn.
     */
    public static int getSize(String qn) {
        return sets.get(set(qn)).size();
    }
}
