package dravetra.crypto;

import dravetra.util.Convert;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * One Time Password (OTP)
 * based on HMAC-SHA1 hash.
 */
public class Otp {

    // ---------- OTP DECIMAL DIGITS-------------
    public static final int MAX_DIGITS = 9;

    // ----- OTP ENCODING TYPE-----------
    public static final int ENC_TYPE_B64 = 1;
    public static final int ENC_TYPE_HEX = 2;

    // -------------------------------------------------------------------------
    // dynamic OTP
    // -------------------------------------------------------------------------
    /**
     * Get HMAC-SHA1 OTP binary block.
     * returns 20-byte block for the key and pad.
     * @param   keyBytes                key bytes, if null, a random value is used
     * @param   keyOff                  key offset
     * @param   keyLen                  key length
     * @param   padBytes                pad bytes, if null, a random value is used
     * @param   padOff                  pad offset
     * @param   padLen                  pad length
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return byte[]                   20-byte OTP
     * @see     #getBinary(byte[] key, byte[] pad)
     * @see     #getBinary128(byte[] key, byte[] pad)
     * @see     #getBinary128(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     */
    public static byte[] getBinary(
            byte[]  keyBytes,
            int     keyOff,
            int     keyLen,
            byte[]  padBytes,
            int     padOff,
            int     padLen
    ) throws NoSuchAlgorithmException, IllegalArgumentException {

        // pad bytes
        byte[] newPadBytes = null;

        // if no data set a random value
        if (keyBytes == null || padBytes == null) {
            // One random 20-byte value stands in for whichever of key or pad is null. With both
            // null it serves as both, so the result cannot be reproduced.
            newPadBytes = new byte[20];
            new SecureRandom().nextBytes(newPadBytes);
        }

        // create hmac
        HmacSha1 hmacSha1 = new HmacSha1();

        // hmac init
        if (keyBytes == null) hmacSha1.init(newPadBytes,0,newPadBytes.length);
        else hmacSha1.init(keyBytes,keyOff,keyLen);

        // hmac update
        if (padBytes == null) hmacSha1.update(newPadBytes,0,newPadBytes.length);
        else hmacSha1.update(padBytes,padOff,padLen);

        // return the HMAC-SHA1 of key and pad
        return hmacSha1.doFinal();
    }

    /**
     * Get MD5 hashed HMAC-SHA1 OTP binary block.
     * returns 16-byte block for the key and pad.
     * @param   keyBytes                key bytes, if null, a random value is used
     * @param   keyOff                  key offset
     * @param   keyLen                  key length
     * @param   padBytes                pad bytes, if null, a random value is used
     * @param   padOff                  pad offset
     * @param   padLen                  pad length
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return byte[]                   16-byte OTP
     * @see     #getBinary(byte[] key, byte[] pad)
     * @see     #getBinary(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     * @see     #getBinary128(byte[] key, byte[] pad)
     */
    public static byte[] getBinary128(
            byte[]  keyBytes,
            int     keyOff,
            int     keyLen,
            byte[]  padBytes,
            int     padOff,
            int     padLen
    ) throws NoSuchAlgorithmException, IllegalArgumentException {

        // get HMAC-SHA1 binary otp
        byte[]  hmacSha1Otp = getBinary(keyBytes,keyOff,keyLen,padBytes,padOff,padLen);

        // hash with md5
        Md5 md5 = new Md5();

        // MD5 of the 20-byte HMAC shortens the result to 16 bytes.
        return md5.digest(hmacSha1Otp);
    }

    // -----------------------------------------------
    // dynamic OTP overloads
    // -----------------------------------------------

    /**
     * Gets a HMAC-SHA1 OTP.
     * @param   keyBytes                key bytes
     * @param   padBytes                pad bytes
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return byte[]                   20-byte OTP
     * @see     #getBinary128(byte[] key, byte[] pad)
     * @see     #getBinary(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     * @see     #getBinary128(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     */
    public static byte[] getBinary(
            byte[]  keyBytes,
            byte[]  padBytes
    ) throws NoSuchAlgorithmException, IllegalArgumentException {
        // A null array passes length 0, and getBinary then replaces it with random bytes.
        return getBinary(
                keyBytes,
                0,
                keyBytes == null ? 0 : keyBytes.length,
                padBytes,
                0,
                padBytes == null ? 0 : padBytes.length
        );
    }

    /**
     * Get MD5 hashed HMAC-SHA1 OTP binary block.
     * @param   keyBytes                seed key bytes
     * @param   padBytes                seed pad bytes
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return byte[]                   128-bit OTP
     * @see     #getBinary(byte[] key, byte[] pad)
     * @see     #getBinary(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     * @see     #getBinary128(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen)
     */
    public static byte[] getBinary128(
            byte[]  keyBytes,
            byte[]  padBytes
    ) throws NoSuchAlgorithmException, IllegalArgumentException {
        // A null array passes length 0 and becomes random bytes in getBinary.
        return getBinary128(
                keyBytes,
                0,
                keyBytes == null ? 0 : keyBytes.length,
                padBytes,
                0,
                padBytes == null ? 0 : padBytes.length
        );
    }

    // ---------------------------
    // decimal dynamic OTP
    // ---------------------------
    /**
     * Gets HMAC-SHA1 Decimal Number.
     * returns decimal number generated from the HMAC-SHA1 of a random value.
     * @param   digits                  number of decimal-digits
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return int                      decimal digit OTP number
     * @see     #MAX_DIGITS
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, int encoding)
     */
    public static int getNumber(int digits)
    throws NoSuchAlgorithmException, IllegalArgumentException {

        // verify digits
        if (digits > MAX_DIGITS) throw new IllegalArgumentException("otp digits");

        // get the dynamic OTP
        byte[]  hmacSha1Number = getBinary(null,null);

        // calculate offset from last byte
        int offset = (hmacSha1Number[hmacSha1Number.length - 1] & 0xF);

        // get the dynamic OTP
        int dynamicOtp =
            ((hmacSha1Number[offset + 0] & 0x7f) << 24) |
            ((hmacSha1Number[offset + 1] & 0xFF) << 16) |
            ((hmacSha1Number[offset + 2] & 0xFF) << 8)  |
            ((hmacSha1Number[offset + 3] & 0xFF));

        // This overload takes no key and always hashes a fresh random value, so the numbers from
        // separate calls are unrelated. The low 4 bits of the last byte give an offset from 0 to
        // 15, so offset + 3 stays inside the 20-byte block, and the top bit is masked so the value
        // is never negative. Digits up to 9 keep 10^digits within int range. The result is not
        // zero-padded: with 6 digits, 4213 stands for 004213. Digits 0 always gives 0. A negative
        // digit count makes the cast divisor 0, and the modulo throws ArithmeticException.
        return dynamicOtp % (int)Math.pow(10, digits);
    }

    // ---------------------------
    // dynamic human readable OTP
    // ---------------------------
    /**
     * Gets a HMAC-SHA1 OTP with Human Readable Encoding.
     * returns human encoded form of the HMAC-SHA1 of key and pad.
     * encKeyBytes, encKeyOffset and encKeyLength is the key
     * used for encrypting the OTP with Seed.
     * @param   keyBytes                key bytes
     * @param   keyOff                  key offset
     * @param   keyLen                  key length
     * @param   padBytes                pad bytes
     * @param   padOff                  pad offset
     * @param   padLen                  pad length
     * @param   encKeyBytes             encrypting key bytes
     * @param   encKeyOff               encrypting key offset
     * @param   encKeyLen               encrypting key length
     * @param   encoding                use Base64 or HEX encoding - {@value #ENC_TYPE_B64} for Base64 or {@value #ENC_TYPE_HEX} for HEX
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return String                   encoded OTP string
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, int encoding)
     * @see     #getString(byte[] key, byte[] pad, int encoding)
     * @see     #getString(String key, String pad, int encoding)
     * @see     #getString(int encoding)
     */
    public static String getString(
            byte[]  keyBytes,
            int     keyOff,
            int     keyLen,
            byte[]  padBytes,
            int     padOff,
            int     padLen,
            byte[]  encKeyBytes,
            int     encKeyOff,
            int     encKeyLen,
            int     encoding
    ) throws NoSuchAlgorithmException, IllegalArgumentException {

        // encoded OTP string
        String otpStr = null;

        // get OTP binary
        byte[] hmacSha1OtpBin = getBinary(keyBytes, keyOff, keyLen, padBytes, padOff, padLen);

        // encode OTP
        switch (encoding) {

            case ENC_TYPE_B64:
                // base64 encode the hmac sha1 value
                otpStr = Base64.encode(hmacSha1OtpBin);
                break;

            case ENC_TYPE_HEX:
                // hex encode the hmac sha1 value
                otpStr = Convert.hexify(hmacSha1OtpBin);
                break;

            // An unknown encoding throws here, before the optional encryption step.
            default:
                throw new IllegalArgumentException("otp encode type");
        }

        // if encoding with key
        if (encKeyBytes != null && encKeyLen > 0) {

            // get OTP bin
            byte[] otpBin = otpStr.getBytes();

            // create seed
            Seed seed = new Seed(encKeyBytes, encKeyOff, encKeyLen);

            // encrypt OTP bin
            byte[] otpEncBin = seed.encrypt(otpBin,0,otpBin.length);

            // encode otp encrypted binary
            switch (encoding) {

                // The cipher input is the encoded text from the first switch, converted to bytes
                // with the platform default charset, not the raw HMAC. The ciphertext is encoded
                // again in the same format, so reading it back takes decode, decrypt, then decode
                // once more.
                case ENC_TYPE_B64:

                    // base64 encode
                    otpStr = Base64.encode(otpEncBin);
                    break;

                case ENC_TYPE_HEX:

                    // hex encode
                    otpStr = Convert.hexify(otpEncBin);
                    break;

                default:
                    // Keep these cases in step with the first switch, which already accepts only
                    // the same two values.
                    throw new IllegalArgumentException("otp encode type");
            }
        }

        // This is the plain encoded HMAC when no encryption key was given, and the encoded
        // ciphertext otherwise.
        return otpStr;
    }

    /**
     * Gets a HMAC-SHA1 OTP with human readable encoding.
     * @param   keyBytes                key bytes
     * @param   keyOff                  key offset
     * @param   keyLen                  key length
     * @param   padBytes                pad bytes
     * @param   padOff                  pad offset
     * @param   padLen                  pad length
     * @param   encoding                use Base64 or HEX encoding - {@value #ENC_TYPE_B64} for Base64 or {@value #ENC_TYPE_HEX} for HEX
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return String                   encoded OTP string
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, byte[] encKey, int encOff, int encLen, int encoding)
     * @see     #getString(byte[] key, byte[] pad, int encoding)
     * @see     #getString(String key, String pad, int encoding)
     * @see     #getString(int encoding)
     */
    public static String getString(
            byte[]  keyBytes,
            int     keyOff,
            int     keyLen,
            byte[]  padBytes,
            int     padOff,
            int     padLen,
            int     encoding
    ) throws NoSuchAlgorithmException, IllegalArgumentException {
        // A null encryption key with length 0 skips the encryption step.
        return getString(
                keyBytes,
                keyOff,
                keyLen,
                padBytes,
                padOff,
                padLen,
                null,
                0,
                0,
                encoding
        );
    }

    // -----------------------------------------------------------
    // dynamic human readable OTP overloads with encoding bit set
    // -----------------------------------------------------------
    /**
     * Gets a HMAC-SHA1 OTP with human readable encoding.
     * @param   keyBytes                key bytes
     * @param   padBytes                pad bytes
     * @param   encoding                use Base64 or HEX encoding - {@value #ENC_TYPE_B64} for Base64 or {@value #ENC_TYPE_HEX} for HEX
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return String                   encoded OTP string
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, byte[] encKey, int encOff, int encLen, int encoding)
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, int encoding)
     * @see     #getString(String key, String pad, int encoding)
     * @see     #getString(int encoding)
     */
    public static String getString(
            byte[]  keyBytes,
            byte[]  padBytes,
            int     encoding
    ) throws NoSuchAlgorithmException, IllegalArgumentException {
        // A null array passes length 0, so getBinary substitutes random bytes for it.
        return getString(
                keyBytes,
                0,
                keyBytes == null ? 0 : keyBytes.length,
                padBytes,
                0,
                padBytes == null ? 0 : padBytes.length,
                encoding
        );
    }

    /**
     * Gets a HMAC-SHA1 OTP with human readable encoding.
     * @param   keyBytes                key bytes
     * @param   padBytes                pad bytes
     * @param   encoding                use Base64 or HEX encoding - {@value #ENC_TYPE_B64} for Base64 or {@value #ENC_TYPE_HEX} for HEX
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return String                   encoded OTP string
     * @see     #getString(byte[] key, byte[] pad, int encoding)
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, byte[] encKey, int encOff, int encLen, int encoding)
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, int encoding)
     * @see     #getString(int encoding)
     */
    public static String getString(
            String  keyBytes,
            String  padBytes,
            int     encoding
    ) throws NoSuchAlgorithmException, IllegalArgumentException {

        // String.getBytes uses the platform default charset. Non-ASCII key or pad text can
        // therefore give different bytes, and a different OTP, on another platform.
        return getString(
                keyBytes == null ? null : keyBytes.getBytes(),
                padBytes == null ? null : padBytes.getBytes(),
                encoding
        );
    }

    /**
     * Gets a HMAC-SHA1 with human readable encoding.
     * @param   encoding                use Base64 or HEX encoding - {@value #ENC_TYPE_B64} for Base64 or {@value #ENC_TYPE_HEX} for HEX
     * @throws  NoSuchAlgorithmException
     * @throws  IllegalArgumentException
     * @return String                   encoded OTP string
     * @see     #getString(byte[] key, byte[] pad, int encoding)
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, byte[] encKey, int encOff, int encLen, int encoding)
     * @see     #getString(byte[] key, int keyOff, int keyLen, byte[] pad, int padOff, int padLen, int encoding)
     * @see     #getString(String key, String pad, int encoding)
     */
    public static String getString(int encoding)
    throws NoSuchAlgorithmException, IllegalArgumentException {
        // The cast selects the String overload over the byte[] one. With both values null, key and
        // pad are random and each call returns a new OTP.
        return getString((String)null,null,encoding);
    }
}
