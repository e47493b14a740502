package dravetra.util;

/**
 * Conversions between byte arrays, hex text and integers.
 */
public class Convert {
	
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	
	/**
	 * Upper-case hex, two digits a byte.
	 */
	public static String hexify(byte[] b) {
		char[] s = new char[b.length * 2];
		for (int i = 0; i < b.length; i++) {
			// >> sign-extends a negative byte, and & 0xf keeps the high nibble: (byte)0xAB gives
			// "AB".
			s[2 * i] = HEX[b[i] >> 4 & 0xf];
			s[2 * i + 1] = HEX[b[i] & 0xf];
		}
		return new String(s);
	}
	
	/**
	 * The bytes of hex text in either case.
	 */
	public static byte[] unhexify(String s) {
		// An odd final digit is dropped. A non-hex pair throws NumberFormatException.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
	
	/**
	 * Four bytes, big-endian.
	 */
	public static byte[] int2Bytes(int v) {
		// Each cast keeps the low byte: 1 gives 00 00 00 01.
		return new byte[] { (byte)(v >>> 24), (byte)(v >>> 16), (byte)(v >>> 8), (byte)v };
	}
	
}
