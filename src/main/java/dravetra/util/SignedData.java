/*
 * Holds a data block and its signature and converts them to and from a length-prefixed byte
 * layout, shown as hex through Convert: a 4-byte big-endian data length, the data, a 2-byte
 * big-endian signature length, then the signature.
 */
package dravetra.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class SignedData {
	
	private byte[] data = null;
	private byte[] signature = null;
	
	
	public SignedData(byte[] data, byte[] signature) {
		this.data = data;
		this.signature = signature;
	}
	
	
	public byte[] getData() {
		return data;
	}
	
	public byte[] getSignature() {
		return signature;
	}
	
	
	/**
	 * Parses the hex form made by toString; for example, 3 data bytes and a 2-byte signature
	 * arrive as 11 bytes: 00000003, the data, 0002, the signature.
	 */
	public SignedData(String raw) throws NullPointerException, IllegalArgumentException {
		if (raw == null) throw new NullPointerException("data");
		ByteArrayInputStream bais = new ByteArrayInputStream(Convert.unhexify(raw));
		try {
			long l = ((bais.read() & 0xff) << 24 | (bais.read() & 0xff) << 16 | (bais.read() & 0xff) << 8 | bais.read() & 0xff);
			data = new byte[(int)l];
			bais.read(data, 0, data.length);
			l = ((bais.read() & 0xff) << 8 | bais.read() & 0xff);
			// The length is unsigned, 0 to 65535.
			signature = new byte[(int)l];
			bais.read(signature, 0, signature.length);
		} finally {
			try {
				bais.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	
	
	/**
	 * Writes the layout read by the String constructor, most significant byte first.
	 */
	public byte[] toByteArray() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			long l = data.length;
			baos.write((byte)(l >>> 24 & 0xff));
			baos.write((byte)(l >>> 16 & 0xff));
			baos.write((byte)(l >>> 8 & 0xff));
			baos.write((byte)(l >>> 0 & 0xff));
			baos.write(data, 0, data.length);
			l = signature.length;
			baos.write((byte)(l >>> 8 & 0xff));
			baos.write((byte)(l >>> 0 & 0xff));
			baos.write(signature, 0, signature.length);
			return baos.toByteArray();
		} finally {
			try {
				baos.close();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	
	
	@Override
	public String toString() {
		return Convert.hexify(toByteArray());
	}
	
	
}
