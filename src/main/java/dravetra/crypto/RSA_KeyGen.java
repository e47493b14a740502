package dravetra.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Strong Prime RSA Key generation.
 */
public class RSA_KeyGen {

    /**
     * Generate a strong prime RSA key pair.
     * @param bitlength         key size bit length
     * @param certainty         prime certainty
     * @return                  RSA KeyPair
     * @throws IllegalArgumentException
     */
	public static RSA_KeyPair generateKeyPair(int bitlength, int certainty) throws IllegalArgumentException {

        // P and Q
        BigInteger P = null;
        BigInteger Q = null;

        // new rsa key pair
        RSA_KeyPair keypair = new RSA_KeyPair(bitlength);

        // loop until the key pair accepts the primes
        while (true) {

            // get strong probable primes
            P = generateSgPrime(bitlength / 2, certainty);
            // Each prime gets half the key bits, rounded down: 2048 gives two 1024-bit primes.
            Q = generateSgPrime(bitlength / 2, certainty);

            // Any exception from initWithPrimes counts as a rejection and new primes are drawn;
            // there is no retry limit.
            try {

                // init keypair with the primes
                keypair.initWithPrimes(P, Q);

                // break is successful
                break;

            } catch (Exception e) {

                // rejected primes, generate new ones
            }
        }


        // return the RSA key pair
        return keypair;
    }

    /**
     * Generate a strong prime of the form 2 * j * g + 1,
     * with g from generateGdPrime and j a power of two.
     * @param bitlength         bit-length of prime
     * @param certainty         prime certainty
     * @return                  strong probable prime
     */
    protected static BigInteger generateSgPrime(int bitlength, int certainty) {

        // multiplier 2
        BigInteger  two = BigInteger.valueOf(2);

        // core loop
        while (true) {

            // get the probable prime generator prime
            BigInteger  pGen = generateGdPrime(bitlength, certainty);

            // generate j
            BigInteger  j = BigInteger.ONE;

            // find a prime r
            while (true) {

                // generate r
                BigInteger  r = two
                    .multiply(j)
                    .multiply(pGen)
                    .add(BigInteger.ONE);

                // r too short, double j and retry
                if (r.bitLength() < bitlength) {

                    // Doubling j adds about one bit to r, so r climbs toward the target length. A
                    // short r always continues, whatever its prime test gives.
                    j = j.multiply(two);

                    if (!r.isProbablePrime(certainty) || r.bitLength() < bitlength)
                        continue;
                }

                // return r if it has the exact bitlength and passes the prime tests
                if (r.bitLength() == bitlength
                    && r.isProbablePrime(certainty)
                    && testMillerRabin(r, certainty * 10)) {
                    // Only an exact-length r that passes both tests is returned. An r that
                    // overshoots the length drops this generator prime.
                    return r;
                }

                // otherwise take a new generator prime
                break;
            }
        }
    }

    /**
     * Generate a probable prime generator.
     * @param bitLength     maximum bit-length of prime
     * @param certainty     prime certainty
     * @return              generated probable prime generator prime
     */
    protected static BigInteger generateGdPrime(int bitLength, int certainty) {

        // number 2
        BigInteger  two = BigInteger.valueOf(2);

        // random source for s
        SecureRandom    sr1 = new SecureRandom();

        // core loop
        while (true) {

            // generate s and t
            BigInteger  s = new BigInteger(bitLength / 2 - 8, certainty, sr1);
            // s and t are probable primes of bitLength/2 - 8 bits, so bitLength must be at least
            // 20; below that the BigInteger constructor throws for fewer than 2 bits.
            BigInteger  t = new BigInteger(bitLength / 2 - 8, certainty, new SecureRandom());

            // test integer
            if (s.isProbablePrime(certainty)
                && t.isProbablePrime(certainty)
                && testMillerRabin(s, certainty * 10)
                && testMillerRabin(t, certainty * 10)) {

                // generate r
                BigInteger  r = BigInteger.ONE;
                BigInteger  i = BigInteger.ONE;

                // core loop
                while (true) {

                    // generate r = 2 * i * t + 1
                    r = two.multiply(i).multiply(t).add(BigInteger.ONE);

                    // increment i
                    i = i.add(BigInteger.ONE);

                    // test r
                    if (r.isProbablePrime(certainty))
                        if (testMillerRabin(r, certainty * 10))
                            break;
                }

                // p0 = 2 * s^(r-2) mod r * s
                BigInteger p0 = two
                    .multiply(s.modPow(r.subtract(two),r))
                    .multiply(s);

                // Because r is prime, s^(r-2) mod r is the inverse of s mod r, so p0 is 2 mod r
                // and 0 mod s. That makes p1 equal to 1 mod r and -1 mod s.
                BigInteger p1 = p0.subtract(BigInteger.ONE);

                // find a probable prime p = 2 * j * r * s + p1
                BigInteger j = BigInteger.ONE;

                BigInteger p = two
                    .multiply(r)
                    .multiply(s)
                    .add(p1);

                // Steps of 2rs keep both congruences, so every candidate is odd, with r dividing p
                // - 1 and s dividing p + 1.
                while (!p.isProbablePrime(certainty)) {

                    // increment
                    j = j.add(BigInteger.ONE);

                    p = two
                        .multiply(j)
                        .multiply(r)
                        .multiply(s)
                        .add(p1);
                }

                // return p if short enough and passes the test, else start over
                if (p.bitLength() <= bitLength && testMillerRabin(p, certainty * 10))
                    return p;
            }
        }
    }

    /**
     * Miller-Rabin Primality Test
     * @param e               value to test
     * @param certainty       number of test rounds
     * @return                false if e is composite
     */
    protected static boolean testMillerRabin(BigInteger e, int certainty) {

        BigInteger  two = BigInteger.valueOf(2);

        // For e = 2 no a satisfies 2 <= a < e, so the draw loop below would never end.
        if(e.equals(two)) return true;
        if(e.equals(two.add(BigInteger.ONE))) return true;

        // Step 1. Find integers k, q, with k > 0, q odd, so that (e-1 = 2^k q)
        BigInteger  eMinusOne = e.subtract(BigInteger.ONE);
        // This splits e - 1 into 2^k * q with q odd; e = 13 gives k = 2 and q = 3.
        int         k = eMinusOne.getLowestSetBit();

        // k < 1 means e - 1 is odd or zero, so e is even, 1 or 0, and none of those is prime here.
        if(k < 1) return false;

        BigInteger  q = eMinusOne.shiftRight(k);

        // Step 2. Set m to the bit length of e-1
        int         m = eMinusOne.bitLength();

        // Step 3. (Loop)
        for(int cnt = 0; cnt < certainty; cnt++) {

            // Step 3.a Random integer
            SecureRandom    srandom = new SecureRandom();
            BigInteger      a = null;

            // draw until 2 <= a < e
            while(true) {
                // This draws from 0 to 2^m - 1 and retries values out of range. For e = 13, m = 4
                // gives 0..15, of which 2..12 are kept.
                a = new BigInteger(m, srandom);

                if(a.compareTo(two) >= 0 && a.compareTo(e) < 0)
                    break;
            }

            // Step 3.c (Loop)
            BigInteger b = a.modPow(q,e);

            // Step 3.c.1
            if(b.equals(BigInteger.ONE)) continue;

            // Step 3.c.2
            if(b.equals(eMinusOne)) continue;

            // Step 3.c.3
            int i = 0;

            // Step 3.c.4 (while (i < k-1))
            for(i = 0; i < k - 1; i++) {

                // Set b = b*b
                b = b.multiply(b).mod(e);

                // if (b == 1) return false;
                if(b.equals(BigInteger.ONE)) return false;

                // if (b == e-1) break;
                if(b.equals(eMinusOne)) break;
            }

            // if ( i == k-1 ) return false;
            if(i == (k - 1)) return false;
        }

        // This is reached only when no round proved e composite.
        return true;
    }
}
