package dravetra.util;

/**
 * Text formatting.
 */
public class Format {
	
	/**
	 * s padded with fill to length characters, kept at the left when left is true and at the
	 * right otherwise. A longer s comes back whole.
	 */
	public static String toString(String s, int length, char fill, boolean left) {
		StringBuilder sb = new StringBuilder(s);
		while (sb.length() < length) {
			// Inserting at 0 pads on the left: ("7", 3, '0', false) gives "007".
			if (left) sb.append(fill); else sb.insert(0, fill);
		}
		return sb.toString();
	}
	
}
