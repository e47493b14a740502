package dravetra.crypto;

import dravetra.util.Convert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeMap;

/**
 * @brief	Key pair of elliptic curve
 * @details	d is the private key, c and t two further secrets; H0, H1 and H2 are the x coordinates
 * 			of dG, cG and tG. A node key carries its profile, the node name and d0.
*/
public class ECC_KeyPair
{
	/**
	 * The keys loaded from the key store, by qualified name
	 */
	private static TreeMap<String, ECC_KeyPair> loaded = new TreeMap<String, ECC_KeyPair>() ;
	
	/**
	 * The loaded key of the highest version, null when none is loaded
	 */
	private static ECC_KeyPair last = null ;
	
	private int version ;
	private ECC_Curve g ;
	private BigInteger d, c, t ;
	private byte[] data = null ;
	private BigInteger H0, H1, H2 ;
	private ECC_Profile profile = null ;
	
	
	/**
	 * Constructor, computing H0, H1 and H2
	 * @param curve	the curve
	 * @param d	the private key
	 * @param c	secret
	 * @param t	secret
	 */
	public ECC_KeyPair(ECC_Curve curve, BigInteger d, BigInteger c, BigInteger t)
	{
		// Each H is the x coordinate of G times that secret. A public-only key cannot compute them
		// because its secrets are zero, so it gets them through the private constructor instead.
		this(curve, d, c, t,
				curve.scalarMultiply(curve.G(), d).x(),
				curve.scalarMultiply(curve.G(), c).x(),
				curve.scalarMultiply(curve.G(), t).x()) ;
	}
	
	
	/**
	 * Takes H0, H1 and H2 as given and does not check them against d, c and t. This is how
	 * fromByteArray keeps the stored public values when it zeroes the secrets.
	 */
	private ECC_KeyPair(ECC_Curve curve, BigInteger d, BigInteger c, BigInteger t, BigInteger H0, BigInteger H1, BigInteger H2)
	{
		this.g = curve ;
		this.d = d ;
		this.c = c ;
		this.t = t ;
		this.H0 = H0 ;
		this.H1 = H1 ;
		this.H2 = H2 ;
	}
	
	
	public int version() { return version ; }
	public void version(int v) { version = v ; }
	public ECC_Curve g() { return g ; }
	public byte[] data() { return data ; }
	public BigInteger H0() { return H0 ; }
	public BigInteger H1() { return H1 ; }
	public BigInteger H2() { return H2 ; }
	
	
	/**
	 * Writes one length byte, then the signed two's-complement bytes. Each value must fit in 255
	 * bytes, because only the low eight bits of the length are kept. Zero writes as 01 00.
	 */
	private static void write(ByteArrayOutputStream o, BigInteger v)
	{
		byte[] buf = v.toByteArray() ;
		o.write(buf.length & 0xFF) ;
		o.write(buf, 0, buf.length) ;
	}
	
	
	/**
	 * Reads the signed form that write produces. A 256-bit value with its top bit set has a
	 * leading zero byte, so it takes 33 bytes and still reads back positive.
	 */
	private static BigInteger read(DataInputStream in) throws IOException
	{
		byte[] buf = new byte[in.readUnsignedByte()] ;
		in.readFully(buf) ;
		return new BigInteger(buf) ;
	}
	
	
	/**
	 * Version, curve, d, c and t (one length byte each), data (four-byte length), H0, H1, H2
	 * (one length byte each), and last the profile of a node key
	 * @param publicOnly	d, c and t are written as zero
	 * @return	the key bytes
	 */
	public byte[] toByteArray(boolean publicOnly)
	{
		byte[] buf ;
		ByteArrayOutputStream o = new ByteArrayOutputStream() ;
		o.write(buf = Convert.int2Bytes(version), 0, buf.length) ;
		o.write(buf = g.toByteArray(), 0, buf.length) ;
		// The order d, c, t must match the three reads in fromByteArray.
		for (BigInteger v : new BigInteger[] { d, c, t })
			write(o, publicOnly ? BigInteger.ZERO : v) ;
		// A null data array is written as length zero, and fromByteArray turns length zero back
		// into null.
		o.write(buf = Convert.int2Bytes(data == null ? 0 : data.length), 0, buf.length) ;
		if (data != null) o.write(data, 0, data.length) ;
		write(o, H0) ;
		write(o, H1) ;
		write(o, H2) ;
		// The profile carries no length of its own. It is whatever follows H2, so it must stay
		// last.
		if (profile != null) o.write(buf = profile.toByteArray(), 0, buf.length) ;
		return o.toByteArray() ;
	}
	
	
	private static ECC_KeyPair fromByteArray(byte[] b, boolean publicOnly) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(b)) ;
		int version = in.readInt() ;
		byte[] name = new byte[in.readUnsignedByte()] ;
		in.readFully(name) ;
		// The curve name must be a key of ECC_KeyGen.curves. Any other name fails here.
		ECC_Curve curve = ECC_KeyGen.curves.get(new String(name)) ;
		if (curve == null)
			throw new IllegalArgumentException("curve") ;
		
		// The secrets are read even for a public-only key, so that the stream moves past them to
		// data.
		BigInteger d = read(in), c = read(in), t = read(in) ;
		byte[] data = new byte[in.readInt()] ;
		in.readFully(data) ;
		
		// Java evaluates the read(in) arguments left to right, so they take H0, H1 and H2 in
		// stream order.
		ECC_KeyPair key = publicOnly
				? new ECC_KeyPair(curve, BigInteger.ZERO, BigInteger.ZERO, BigInteger.ZERO, read(in), read(in), read(in))
				: new ECC_KeyPair(curve, d, c, t, read(in), read(in), read(in)) ;
		key.version = version ;
		key.data = data.length == 0 ? null : data ;
		// Any bytes left after H2 are the profile. With none left, the profile stays null.
		if (in.available() > 0) key.profile = new ECC_Profile(in.readAllBytes()) ;
		return key ;
	}
	
	
	/**
	 * Derives the key of a node: d0 = SHA-1(c, node, host) mod q, private key (d + d0) mod q
	 * @param node	the node name
	 * @param host	the host name, or null
	 * @param data	the data of the node key, or null
	 * @return	the node key
	 * @throws NoSuchAlgorithmException
	 */
	public ECC_KeyPair generate(String node, String host, byte[] data) throws NoSuchAlgorithmException
	{
		// Hashes c, node and host with no separator. Node "n1" with host "h1" therefore gives the
		// same d0 as node "n1h1" with no host.
		Sha1 sha1 = new Sha1() ;
		sha1.update(c.toByteArray()) ;
		sha1.update(node.getBytes()) ;
		if (host != null) sha1.update(host.getBytes()) ;
		// The 20 digest bytes are read as a positive number, then reduced mod q.
		BigInteger d0 = new BigInteger(1, sha1.digest()).mod(g.q()) ;
		
		// c and t are carried over, so the node key keeps the H1 and H2 of this key.
		ECC_KeyPair key = new ECC_KeyPair(g, d.add(d0).mod(g.q()), c, t) ;
		key.version = version ;
		key.data = data ;
		// The profile keeps the node name and d0, which is what d0_ifNode checks and returns.
		key.profile = new ECC_Profile(node.getBytes(), d0) ;
		return key ;
	}
	
	
	/**
	 * The d0 of the profile when this is the key of the node
	 * @throws IllegalArgumentException	this is not the key of that node
	 */
	public BigInteger d0_ifNode(String node) throws IllegalArgumentException
	{
		// Node names are compared as bytes in the platform default charset, the same encoding
		// generate stored.
		if (profile == null || !Arrays.equals(profile.identifier(), node.getBytes()))
			throw new IllegalArgumentException("node") ;
		return profile.d() ;
	}
	
	
	/**
	 * Loads a key file
	 * @param publicOnly	d, c and t of the loaded key are zero
	 * @param file	the file name
	 * @param password	the password, empty for a plain file
	 */
	public static ECC_KeyPair load(boolean publicOnly, String file, String password) throws IOException, NoSuchAlgorithmException
	{
		return fromByteArray(KeyFile.read(new File(file), password), publicOnly) ;
	}
	
	
	/**
	 * Installs a key file into the key store's set "default"
	 */
	public static void install(String file, String password) throws IOException, NoSuchAlgorithmException
	{
		install("default", file, password) ;
	}
	
	
	/**
	 * Installs a key file into the key store's set node
	 */
	public static void install(String node, String file, String password) throws IOException, NoSuchAlgorithmException
	{
		// Loaded with its secrets, so the store keeps the full key, written plain.
		ECC_KeyPair key = load(false, file, password) ;
		KeyFile.install("ecc", node, key.version, key.toByteArray(false)) ;
	}
	
	
	/**
	 * Loads the set "default" from the key store
	 * @return	the key of the highest version, or null when the set has none
	 */
	public static ECC_KeyPair load(boolean publicOnly) throws IOException, NoSuchAlgorithmException
	{
		return load("default", publicOnly) ;
	}
	
	
	/**
	 * Loads the set node from the key store, in place of the keys loaded before
	 * @return	the key of the highest version, or null when the set has none
	 */
	public static ECC_KeyPair load(String node, boolean publicOnly) throws IOException, NoSuchAlgorithmException
	{
		// The previous keys are dropped first. If a later key fails to parse, the keys read before
		// it stay loaded.
		loaded.clear() ;
		last = null ;
		for (byte[] b : KeyFile.readSet("ecc", node))
		{
			ECC_KeyPair key = fromByteArray(b, publicOnly) ;
			// Names are compared as strings, so "default.10" sorts before "default.2" in keySet.
			loaded.put(node + "." + key.version, key) ;
			if (last == null || key.version > last.version) last = key ;
		}
		return last ;
	}
	
	
	/**
	 * The highest version of the loaded keys, 0 when none is loaded
	 */
	public static int getLastVersion()
	{
		return last == null ? 0 : last.version ;
	}
	
	
	public static int getSize() { return loaded.size() ; }
	public static Set<String> keySet() { return loaded.keySet() ; }
	public static ECC_KeyPair lookup(String qn) { return loaded.get(qn) ; }
}
