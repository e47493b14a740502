/*
 * Decrypts an elliptic-curve key pair file with a prompted password and prints a hex string of
 * selected values in a fixed binary layout. The order is: version bytes, the bytes of g(), a d0
 * slot, two zero slots, a data block with an int2Bytes length, then H0, H1 and H2. The d0 slot and
 * the H slots each carry a one-byte length.
 */
package dravetra.program;

import dravetra.crypto.ECC_KeyPair;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class ECC_KeyPair_extpub
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.ECC_KeyPair_extpub [node-name] <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		
		// One argument is the file; with two, args[0] is a node name and args[1] the file.
		if (args.length != 1 && args.length != 2) usage();
		
		String password = pr.getPassword("Password");
		ECC_KeyPair key = ECC_KeyPair.load(false, (args.length == 1 ? args[0] : args[1]), password);

		byte[] buf;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
	
		try
		{
			// The version and the data length use Convert.int2Bytes with no length byte, so a
			// reader must know that encoding's width.
			o.write(buf = Convert.int2Bytes(key.version()), 0, buf.length);			
			o.write(buf = key.g().toByteArray(), 0, buf.length);
			
			// A one-byte length covers 0 to 255 bytes. Without a node name this slot holds
			// BigInteger.ZERO, whose one-byte array makes the slot 01 00.
			o.write((buf = (args.length == 2 ? key.d0_ifNode(args[0]).toByteArray() : BigInteger.ZERO.toByteArray())).length & 0xff);
			o.write(buf, 0, buf.length);
			
			// The next two slots always carry zero, each written as 01 00.
			o.write((buf = BigInteger.ZERO.toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);
			
			o.write((buf = BigInteger.ZERO.toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);

			byte[] data = key.data();
			// A null data array is written as length 0 with no bytes following.
			o.write((buf = Convert.int2Bytes(data == null ? 0 : data.length)), 0, buf.length);
			if (data != null) o.write(data, 0, data.length);
			
			o.write((buf = key.H0().toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);
			
			o.write((buf = key.H1().toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);
			
			o.write((buf = key.H2().toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);
		
			buf = o.toByteArray();
		}
		finally
		{
			// Closing a ByteArrayOutputStream has no effect, and any exception from it is
			// discarded.
			try { o.close(); } catch (Exception _e) {}
		}
		
		System.out.println(Convert.hexify(buf));
	}
}
