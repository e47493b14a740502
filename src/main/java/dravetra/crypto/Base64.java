package dravetra.crypto;

/** Base 64 encoding/decoding
 */
public class Base64
{
    /** Lookup table that translates 6-bit values into their
    * Base64 alphabet characters.
    */
    public final static String
    _BaseChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Returns the length (in bytes) of a base64 encoding
     * of the specified number of bytes
     */
    public static int encodeLength(int input_count)
    {
        // Every started group of three bytes takes four characters, e.g. 4 bytes give (4 + 2) / 3
        // = 2 groups, so 8 characters.
        int pageCount = (input_count + 2) / 3;
        return pageCount * 4;
    }

    /** Encode a byte array to the B64 format
     */
    public static String encode(byte[] input, int offset, int count)
    {
        // rem is the remainder (0, 1 or 2) when count
        // is divided by 3
        int rem = (count % 3);

        // prem is the number of bytes we will process
        // before we start doing the leftover bytes if any.
        int prem = (count - rem);

        // The length already includes padding, so every slot is written by the end.
        byte[] output = new byte[encodeLength(count)];

        int outputInd = 0;
        int inpInd = offset;
        // Only whole three-byte groups are handled here, because prem excludes the 1 or 2 leftover
        // bytes.
        while (inpInd < offset + prem)
        {
            // Three input bytes (24 bits) become four 6-bit output chars

            output[outputInd + 0] = (byte)(_BaseChars.charAt((input[inpInd] & 0xFC) >> 2 & 0x3F));
            // The trailing & 0x3F applies only to the right operand, since & binds tighter than |.
            // The index still stays below 64.
            output[outputInd + 1] = (byte)(_BaseChars.charAt(((input[inpInd] & 0x03) << 4) | ((input[inpInd + 1] & 0xF0) >> 4) & 0x3F));
            output[outputInd + 2] = (byte)(_BaseChars.charAt(((input[inpInd + 1] & 0x0F) << 2) | ((input[inpInd + 2] & 0xC0) >> 6) & 0x3F));
            output[outputInd + 3] = (byte)(_BaseChars.charAt(input[inpInd + 2] & 0x3F));

            inpInd += 3;
            outputInd += 4;
        }

        if (rem == 1)
        {
            // One leftover byte becomes two chars followed by two '=' padding characters

            output[outputInd + 0] = (byte)(_BaseChars.charAt((input[inpInd] & 0xFC) >> 2 & 0x3F));
            // The low 2 bits of the single byte fill the top of a 6-bit index whose lower four
            // bits are zero.
            output[outputInd + 1] = (byte)(_BaseChars.charAt(((input[inpInd] & 0x03) << 4) & 0x3F));
            output[outputInd + 2] = (byte) '=' ;
            output[outputInd + 3] = (byte) '=' ;

            outputInd += 4;
        }
        else if (rem == 2)
        {
            // Two leftover bytes become three chars followed by one '=' padding character
            output[outputInd + 0] = (byte)(_BaseChars.charAt((input[inpInd] & 0xFC) >> 2 & 0x3F));
            output[outputInd + 1] = (byte)(_BaseChars.charAt(((input[inpInd] & 0x03) << 4) | ((input[inpInd + 1] & 0xF0) >> 4) & 0x3F));
            output[outputInd + 2] = (byte)(_BaseChars.charAt(((input[inpInd + 1] & 0x0F) << 2) & 0x3F));
            output[outputInd + 3] = (byte) '=' ;

            outputInd += 4;
        }

        // All output bytes are ASCII, so the platform charset used by new String(byte[]) does not
        // change the text.
        return new String(output);
    }


    /** Encode a string to the B64 format
     */
    public static String encode(String input)
    {
        // This method is just a shortcut...
        byte[] source = input.getBytes();
        // getBytes() uses the platform default charset, so non-ASCII text encodes differently
        // across platforms.
        return encode(source, 0, source.length);
    }


    /** Encode a byte array to the B64 format
     */
    public static String encode(byte[] input)
    {
        // This method is just a shortcut...
        return encode(input, 0, input.length);
    }


    /** Reverse lookup
     */
    private static byte decodeChar(char c)
    {
        // Derive the value of this byte
        byte value = (byte)c;

        // Convert from text representation to 0-63 form
        if ((c >= 'A') && (c <= 'Z'))
            value = (byte)(c - 'A');
        else if ((c >= 'a') && (c <= 'z'))
            value = (byte)(c - 'a' + 26);

        else if ((c >= '0') && (c <= '9'))
            value = (byte)(c - '0' + 52);
        else if (c == '+')
            value = (byte)62;
        else if (c == '/')
            value = (byte)63;

        // Characters outside the alphabet, '=' included, are not rejected. They return the
        // character code cast to a byte.
        return value;
    }


    /** Decode a B64 string into a byte array
     */
    public static byte[] decode(String input)
    {
        int padChars = 0;

        // Empty input decodes to an empty array
        int inputLen;
        if ((inputLen = input.length()) == 0)
            return new byte[0];

        // Count number of '=' characters at end of string
        if (input.charAt(inputLen - 1) == '=') padChars += 1;
        // Only the last two characters are checked, so at most two pad characters are counted.
        if (input.charAt(inputLen - 2) == '=') padChars += 1;

        // One byte is dropped per '='. A 4-character input ending in one '=' gives (4 + 3) / 4 * 3
        // - 1 = 2 bytes.
        byte[] output = new byte[(inputLen + 3) / 4 * 3 - padChars];

        // Number of characters not presenting padding
        inputLen -= padChars;

        // Remainder of inputLen-final-quadruplets (0, 1, 2, or 3)
        int rem = (inputLen % 4);

        // Index of last quadruplet
        int pinputLen = (inputLen - rem);

        int outputInd = 0;
        int inpInd = 0;
        // Only whole quadruplets of non-padding characters are handled here; rem holds the rest.
        while (inpInd < pinputLen)
        {
            // Four input chars (4 x 6 bits) become three output bytes

            output[outputInd + 0] = (byte)((decodeChar(input.charAt(inpInd)) << 2) | ((decodeChar(input.charAt(inpInd + 1)) & 0x30) >> 4));
            output[outputInd + 1] = (byte)(((decodeChar(input.charAt(inpInd + 1)) & 0xF) << 4) | ((decodeChar(input.charAt(inpInd + 2)) & 0x3C) >> 2));
            // The low 2 bits of the third character and all 6 bits of the fourth form the third
            // byte.
            output[outputInd + 2] = (byte)(((decodeChar(input.charAt(inpInd + 2)) & 0x3) << 6) | (decodeChar(input.charAt(inpInd + 3))));

            inpInd += 4;
            outputInd += 3;
        }

        // A remainder of 1 carries only 6 bits, less than a byte, so no branch handles it.
        if (rem == 2)
        {
            // Two leftover chars translate to exactly one output byte
            output[outputInd + 0] = (byte)((decodeChar(input.charAt(inpInd)) << 2) | ((decodeChar(input.charAt(inpInd + 1)) & 0x30) >> 4));
            outputInd += 1;
        }
        else if (rem == 3)
        {
            // Three leftover chars translate to exactly two output bytes

            output[outputInd + 0] = (byte)((decodeChar(input.charAt(inpInd)) << 2) | ((decodeChar(input.charAt(inpInd + 1)) & 0x30) >> 4));
            output[outputInd + 1] = (byte)(((decodeChar(input.charAt(inpInd + 1)) & 0xF) << 4) | ((decodeChar(input.charAt(inpInd + 2)) & 0x3C) >> 2));
            outputInd += 2;
        }

        return output;
    }
}
