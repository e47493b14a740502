/*
 * Re-encrypts a hex-encoded key file under a new password and prints the new hex to standard
 * output, leaving the file itself unchanged. The file is decrypted with the old password and then
 * encrypted with the new one. An empty password at either step means the bytes pass through
 * without the Seed cipher.
 */
package dravetra.program;

import dravetra.crypto.Seed;
import java.util.Arrays;
import dravetra.util.Convert;
import dravetra.util.PasswordReader;

import java.io.RandomAccessFile;

public class KeyPair_chpwd
{

	static public void usage()
	{
		System.out.println("");
		System.out.println("Usage: java dravetra.program.KeyPair_chpwd <file-name>\n");
		System.out.println("");
		System.exit(1);
	}

	static public void main(String[] args) throws Exception
	{
		if (args.length < 1) usage();
		
		RandomAccessFile raf = new RandomAccessFile(args[0], "r");
		
		byte[] buf = new byte[(int)raf.length()];
		raf.readFully(buf, 0, buf.length);
		raf.close();

		// convert hex encoded byte string to byte array.
		buf = Convert.unhexify(new String(buf).trim());
		
		String password = new PasswordReader().getPassword("Password");
		
		// obuf is sized to the ciphertext, and decrypt reports in olen how many bytes it filled;
		// only that many bytes are re-encrypted or copied.
		byte[] obuf = new byte[buf.length];
		int olen;
		if (password.length() > 0)
		{
			olen = new Seed(password.getBytes()).decrypt(buf, 0, buf.length, obuf, 0);
		}
		else
		{
			System.arraycopy(buf, 0, obuf, 0, buf.length);
			olen = buf.length;
		}

		password = new PasswordReader().getPassword("New Password");
		
		// With an empty new password the plaintext, cut to olen bytes, is printed as hex without
		// encryption.
		buf = (password.length() > 0 ? new Seed(password.getBytes()).encrypt(obuf, 0, olen) : Arrays.copyOf(obuf, olen));
		System.out.println(Convert.hexify(buf));
	}
}
