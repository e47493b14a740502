/*
 * Pads a message for RSA in the OAEP style using SHA1. Encode builds a data block from the label
 * hash, zero fill, a 0x01 byte and the message. It masks that block with an MGF1 stream derived
 * from a 20-byte seed, then masks the seed with a stream derived from the masked block. The result
 * is the masked seed followed by the masked block, keySize bytes in all. Decode removes both masks
 * in reverse order, then checks the label hash and the padding.
 */
package dravetra.crypto;

import java.util.Arrays;
import dravetra.util.Convert;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * RSA Optimal Asymmetric Encryption Padding (OAEP)
 * using SHA1 hashing and an MGF1 style mask.
 *
 * A fixed 20-byte seed may be given, otherwise a random
 * seed is generated for each encoding.
 */
public class Oaep {
    /**
     * Shared by phash and mgf, so all hashing on one Oaep object goes through this single digest.
     */
    private Sha1 sha1 = null;
    private SecureRandom random = null;
    /**
     * When set, every encode uses this seed instead of random bytes, so equal inputs give equal
     * output.
     */
    private byte[] seed = null;

    public Oaep() throws NoSuchAlgorithmException {
        this(null);
    }

    public Oaep(byte[] oaepSeed) throws NoSuchAlgorithmException, IllegalArgumentException {
        sha1 = new Sha1();
        random = SecureRandom.getInstance("sha1prng");

        seed = oaepSeed;
        if (seed != null && seed.length != 20) throw new IllegalArgumentException("oaep seed");
    }

    public static int maxMsgLength(int keySize) {
        // Reserves 20 bytes for the seed, 20 for the label hash and one for the 0x01 marker, so a
        // 128-byte key allows 87 message bytes.
        return (keySize - 2 * 20 - 1);
    }

    protected byte[] phash(byte[] data, int dataOff, int dataLen) {
        sha1.reset();
        if (data != null) sha1.update(data, dataOff, dataLen);
        return sha1.digest();
    }

    // data block: label hash, zero padding, 0x01, message
    protected byte[] dgf(byte[] label, int labelOff, int labelLen, byte[] msg, int msgOff, int msgLen, int keySize) {
        byte[] db = new byte[keySize - 20];

        byte[] labelHash = phash(label, labelOff, labelLen);
        System.arraycopy(labelHash, 0, db, 0, labelHash.length);

        int i = 0;
        // The zero fill runs up to the marker. With keySize 128 and msgLen 10, db is 108 bytes:
        // zeros fill 20..96, 0x01 sits at 97 and the message at 98..107.
        for (i = 20; i < keySize - 20 - 1 - msgLen; i++) db[i] = 0;
        db[i++] = 1;
        System.arraycopy(msg, msgOff, db, i, msgLen);

        return db;
    }

    protected byte[] mgf(byte[] seedMask, int off, int len, int maskLen) {
        // Each 20-byte block hashes the input with the counter's bytes appended. A maskLen of 108
        // needs 6 blocks (120 bytes), which are trimmed to 108.
        int iterations = (int)Math.ceil((double)maskLen / 20);
        byte[] mask = new byte[iterations * 20];

        sha1.reset();
        for (int counter = 0; counter < iterations; counter++) {
            byte[] counterBytes = Convert.int2Bytes(counter);
            sha1.update(seedMask, off, len);
            sha1.update(counterBytes);
            System.arraycopy(sha1.digest(), 0, mask, counter * 20, 20);
        }

        return Arrays.copyOfRange(mask,0,maskLen);
    }

    protected byte[] xor(byte[] b1, int off1, int len1, byte[] b2, int off2, int len2) {
        // The result has the shorter of the two lengths; decode relies on this to xor only the
        // first 20 bytes of the whole message.
        byte[] bXor = new byte[Math.min(len1, len2)];
        for (int i = 0; i < len1 && i < len2; i++) {
            bXor[i] = (byte)((b1[off1 + i] & 0xFF ^ b2[off2 + i] & 0xFF) & 0xFF);
        }
        return bXor;
    }

    public byte[] encode(byte[] msg, byte[] label, int keySize) throws IllegalArgumentException {
        return encode(msg, 0, msg.length, label, 0, label.length, keySize);
    }

    public byte[] encode(byte[] msg, int msgOff, int msgLen, byte[] label, int labelOff, int labelLen, int keySize) throws IllegalArgumentException {
        if (msgLen > maxMsgLength(keySize)) throw new IllegalArgumentException("oaep message too long");

        byte[] db = dgf(label, labelOff, labelLen, msg, msgOff, msgLen, keySize);

        byte[] s = seed;
        if (s == null) {
            s = new byte[20];
            random.nextBytes(s);
        }

        byte[] dbMask = mgf(s, 0, s.length, keySize - 20);
        byte[] maskedDb = xor(db, 0, db.length, dbMask, 0, dbMask.length);

        byte[] seedMask = mgf(maskedDb, 0, maskedDb.length, 20);
        byte[] maskedSeed = xor(s, 0, s.length, seedMask, 0, seedMask.length);

        byte[] em = new byte[keySize];
        System.arraycopy(maskedSeed, 0, em, 0, maskedSeed.length);
        System.arraycopy(maskedDb, 0, em, maskedSeed.length, maskedDb.length);

        return em;
    }

    public byte[] decode(byte[] msg, byte[] label) throws IllegalArgumentException {
        return decode(msg, 0, msg.length, label, 0, label.length);
    }

    public byte[] decode(byte[] msg, int msgOff, int msgLen, byte[] label, int labelOff, int labelLen) throws IllegalArgumentException {
        if (msgLen < 2 * 20 + 1) throw new IllegalArgumentException("oaep message too short");

        // The seed mask comes from the masked block, the bytes after the first 20, in the same
        // order encode used.
        byte[] seedMask = mgf(msg, msgOff + 20, msgLen - 20, 20);
        byte[] maskedSeed = xor(seedMask, 0, seedMask.length, msg, msgOff, msgLen);

        byte[] dbMask = mgf(maskedSeed, 0, maskedSeed.length, msgLen - 20);
        byte[] db = xor(msg, msgOff + 20, msgLen - 20, dbMask, 0, dbMask.length);

        byte[] labelHash = phash(label, labelOff, labelLen);

        int i = 0;
        // The first 20 bytes must equal the hash of the given label, or the block is rejected.
        for (i = 0; i < 20 && labelHash[i] == db[i]; i++) ;
        if (i < 20) throw new IllegalArgumentException("oaep decode block");

        for (i = 20; i < db.length && db[i] == 0; i++) ;
        // After the zeros a 0x01 must follow, and i then points at the first message byte.
        if (i >= db.length || db[i++] != 1) throw new IllegalArgumentException("oaep decode padding");

        return Arrays.copyOfRange(db, i, db.length);
    }
}
