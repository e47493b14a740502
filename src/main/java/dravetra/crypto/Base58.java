package dravetra.crypto;

import java.util.Arrays;

/** Base58 encoding/decoding
 */
public class Base58
{
    /** Base chars containing the radix
     */
    public final static char[]
    _BaseChars = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();

    /** Checks whether a char belongs to the Base58 alphabet
     */
    public static boolean isBase58Char(char ch)
    {
        // Accepts exactly the characters of _BaseChars: digits without '0', uppercase without 'I'
        // and 'O', lowercase without 'l'.
        if (('1' <= ch) && (ch <= '9')) return true;
        if (('A' <= ch) && (ch <= 'Z') && (ch != 'I') && (ch != 'O')) return true;
        if (('a' <= ch) && (ch <= 'z') && (ch != 'l')) return true;
        return false;
    }


    // Output char for a zero digit / leading zero byte
    private final static char
    leadingZeroChar = _BaseChars[0];

    /**
     * Maps an ASCII code to its digit value, with -1 for characters outside the alphabet. decode()
     * checks c < 128 before indexing.
     */
    private static final int[]
    indexes = new int[128];

    static
    {
        for (int i = 0; i < indexes.length; ++i)
            indexes[i] = -1;

        for (int i = 0; i < _BaseChars.length; ++i)
            indexes[_BaseChars[i]] = i;
    }
        

    /** Encode a byte array to B58 string
     */
    public static String encode(byte[] input, int offset, int count)
    {
        // A null input or a zero count encodes to the empty string.
        if ((input == null) || (count == 0)) return "";

        // Skip & count leading zeroes
        int zeros = 0;
        // Each leading zero byte later becomes one '1', e.g. {0, 0, 1} encodes to "112".
        while ((zeros < count) && (input[offset + zeros] == 0))
            zeros += 1;

        // Copy the bytes into a mutable array
        byte[] tmpInput = Arrays.copyOfRange(input, offset, offset + count);

        // Allocate the encoding output buffer (twice the input size)
        char[] output = new char[tmpInput.length * 2];

        // Twice the input length is enough, since each byte needs about log(256)/log(58) ≈ 1.37
        // digits.
        int outEnd = output.length;
        // Each pass divides the copy by 58 and writes the remainder right to left. inpPos advances
        // once the leading quotient byte reaches zero.
        for (int inpPos = zeros; inpPos < tmpInput.length; )
        {
            output[--outEnd] = _BaseChars[divmod(tmpInput, inpPos, tmpInput.length, 256, 58)];
            if (tmpInput[inpPos] == 0)
                inpPos += 1;
        }

        // Skip leading zeroes in encoding output
        while ((outEnd < output.length) && (output[outEnd] == leadingZeroChar))
            outEnd += 1;

        // And prepend one zero char per skipped input zero
        while (--zeros >= 0)
            output[--outEnd] = leadingZeroChar;

        return new String(output, outEnd, output.length - outEnd);
    }


    /**
     * Divides a big-endian digit array in place. Example: {1, 0} in radix 256 is 256; dividing by
     * 58 leaves {0, 4} and returns 24.
     */
    private static byte divmod(byte[] number, int firstDigit, int length, int radix, int divisor)
    {
        // This performs (number(radix) / divisor) and stores the quotient in place,
        // returning the remainder
        int remainder = 0;
        for (int i = firstDigit; i < length; ++i)
        {
            int digit = (number[i] & 255);
            int temp = remainder * radix + digit;
            number[i] = (byte)(temp / divisor);
            remainder = temp % divisor;
        }
        return (byte)remainder;
    }


    public static String encode(byte[] input)
    {
        return encode(input, 0, input.length);
    }

    /** Decode a B58 string to a byte array
     */
    public static byte[] decode(String input)
    {
        if ((input == null) || (input.length() == 0))
            return new byte[0];

        byte[] inp = new byte[input.length()];

        for (int i = 0; i < input.length(); ++i)
        {
            char c = input.charAt(i);
            // Characters at or above 128 are rejected without touching the table.
            int digit = ((c < 128) ? indexes[c] : -1);
            if (digit < 0)
                throw new IllegalArgumentException("Illegal character " + c + " at position " + i);

            inp[i] = (byte)digit;
        }

        // Skip leading zeroes
        int inpPos = 0;
        while ((inpPos < inp.length) && (inp[inpPos] == 0))
            inpPos += 1;

        // Number of leading zero digits
        int zeros = inpPos;

        // Allocate enough space in big-endian base256 representation
        byte[] out = new byte[input.length()];

        // This is the same long division as in encode, from radix 58 to radix 256, filling out
        // from the end.
        int outEnd = out.length;
        while (inpPos < inp.length)
        {
            out[--outEnd] = divmod(inp, inpPos, inp.length, 58, 256);
            if (inp[inpPos] == 0)
                inpPos += 1;
        }

        // Skip leading zeroes
        while ((outEnd < out.length) && (out[outEnd] == 0))
            outEnd += 1;

        // Steps back one slot per leading '1' so each becomes a zero byte. Those slots are zero
        // because out is freshly allocated.
        return Arrays.copyOfRange(out, outEnd - zeros, out.length);
    }
}
