/*
 * Decrypts an RSA key pair file with a prompted password and prints a hex string of public values.
 * The string holds a two-byte big-endian version, a length byte and the bytes of N, then a length
 * byte and the bytes of R.
 */
package dravetra.program;

import dravetra.crypto.RSA_KeyPair;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;

import java.io.ByteArrayOutputStream;

public class RSA_KeyPair_extpub
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.RSA_KeyPair_extpub <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		PasswordReader pr = new PasswordReader();
		
		if (args.length < 1) usage();
		
		String password = pr.getPassword("Password");
		RSA_KeyPair key = RSA_KeyPair.load(args[0], password);

		byte[] buf;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
	
		try
		{
			// Example: version 258 writes 01 then 02.
			o.write(key.version() >> 8 & 0xff);
			o.write(key.version() >> 0 & 0xff);
			// N's length byte is stored minus 64, so arrays of 64 to 319 bytes fit; for example, a
			// 257-byte array stores 193.
			o.write((buf = key.N().toByteArray()).length - 64 & 0xff);
			o.write(buf, 0, buf.length);
			o.write((buf = key.R().toByteArray()).length & 0xff);
			o.write(buf, 0, buf.length);
			
			buf = o.toByteArray();
		}
		finally
		{
			try { o.close(); } catch (Exception _e) {}
		}
		
		System.out.println(Convert.hexify(buf));
	}
}
