/*
 * Integer and modular square roots on BigInteger; the mod-p root screens with Euler's criterion,
 * then takes a direct power or refines exponents with a quadratic non-residue.
 */
package dravetra.util;

import java.math.BigInteger;

public class XBigInteger {
	
	private static BigInteger TWO = BigInteger.valueOf(2);
	private static BigInteger THREE = BigInteger.valueOf(3);
	private static BigInteger FOUR = BigInteger.valueOf(4);
	
	// Integer square root by binary search
	public static BigInteger sqrt(BigInteger a) {
		BigInteger high;
		BigInteger low;
		// Searches 1 to a/32 + 8 and returns low - 1, the largest mid whose square did not exceed
		// a; a = 10 gives 3 and a = 0 gives 0.
		for (low = BigInteger.ONE, high = a.shiftRight(5).add(BigInteger.valueOf(8)); high.compareTo(low) >= 0; ) {
			BigInteger mid = high.add(low).shiftRight(1);
			if (mid.multiply(mid).compareTo(a) > 0) {
				high = mid.subtract(BigInteger.ONE);
			} else {
				low = mid.add(BigInteger.ONE);
			}
		}
		return low.subtract(BigInteger.ONE);
	}
	
	// Square root of a modulo the odd prime p, or null if a is not a quadratic residue
	public static BigInteger sqrt(BigInteger a, BigInteger p) {
		if (p.mod(TWO).compareTo(BigInteger.ZERO) == 0) return null;
		BigInteger e = p.subtract(BigInteger.ONE).divide(TWO);
		if (a.modPow(e, p).compareTo(BigInteger.ONE) != 0) return null;
		while (e.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
			e = e.divide(TWO);
			if (a.modPow(e, p).compareTo(BigInteger.ONE) != 0) {
				return liftRoot(a, e, p);
			}
		}
		// Reached when halving e to odd never hit a^e ≠ 1; for p = 7, a = 2: e = 3, root 2^2 mod 7
		// = 4, and 4² = 16 ≡ 2.
		return a.modPow(e.add(BigInteger.ONE).divide(TWO), p);
	}
	
	private static BigInteger liftRoot(BigInteger a, BigInteger e, BigInteger p) {
		BigInteger nonResidue = findNonResidue(p);
		if (nonResidue == null) return null;
		BigInteger tao = p.subtract(BigInteger.ONE).divide(TWO);
		BigInteger ref = tao;
		while (e.mod(TWO).compareTo(BigInteger.ZERO) == 0) {
			e = e.divide(TWO);
			tao = tao.divide(TWO);
			if (a.modPow(e, p).compareTo(nonResidue.modPow(tao, p)) != 0) {
				tao = tao.add(ref);
			}
		}
		// The loop keeps a^e ≡ n^tao (mod p), so the square of this result is a^(1-e)·n^tao ≡ a.
		return a.modInverse(p).modPow(e.subtract(BigInteger.ONE).divide(TWO), p).multiply(nonResidue.modPow(tao.divide(TWO), p)).mod(p);
	}
	
	private static BigInteger findNonResidue(BigInteger p) {
		long r = 2;
		BigInteger e = p.subtract(BigInteger.ONE).divide(TWO);
		while (BigInteger.valueOf(r).modPow(e, p).compareTo(BigInteger.ONE) == 0) {
			if (r == 0) return null;
			r++;
		}
		return BigInteger.valueOf(r);
	}
	
}
