package dravetra.crypto;

import dravetra.util.Convert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @brief	Key files and the key store, for ECC and RSA keys alike
 * @details	A key file is hex text of the key bytes encrypted with Seed under the password, or
 * 			plain when the password is empty. The store keeps each installed key plain in
 * 			&lt;user.home&gt;/.dravetra/&lt;kind&gt;/&lt;set&gt;.&lt;version&gt;.
*/
class KeyFile
{
	/**
	 * Reads a key file
	 * @param file	 the file name
	 * @param password	the password, empty for a plain file
	 * @return	the key bytes
	 */
	static byte[] read(File file, String password) throws IOException, NoSuchAlgorithmException
	{
		// trim drops the trailing newline of the file. The text must be an even number of hex
		// digits.
		byte[] buf = Convert.unhexify(new String(Files.readAllBytes(file.toPath())).trim()) ;
		// An empty password means the file holds the key bytes as plain hex.
		if (password.length() == 0)
			return buf ;
		
		// The plain text is never longer than the cipher text, so buf.length is enough. The copy
		// is cut to the length decrypt returns.
		byte[] out = new byte[buf.length] ;
		return Arrays.copyOf(out, new Seed(password.getBytes()).decrypt(buf, 0, buf.length, out, 0)) ;
	}
	
	
	private static File folder(String kind)
	{
		return new File(new File(System.getProperty("user.home"), ".dravetra"), kind) ;
	}
	
	
	/**
	 * Stores the key bytes as &lt;set&gt;.&lt;version&gt;, over a key of the same name
	 */
	static void install(String kind, String set, int version, byte[] key) throws IOException
	{
		File dir = folder(kind) ;
		dir.mkdirs() ;
		// Stored as plain hex whatever password the source file had. An existing file of this name
		// is replaced.
		Files.write(new File(dir, set + "." + version).toPath(), Convert.hexify(key).getBytes()) ;
	}
	
	
	/**
	 * Reads every stored key of the set
	 * @return	the key bytes, one entry a key
	 */
	static List<byte[]> readSet(String kind, String set) throws IOException, NoSuchAlgorithmException
	{
		List<byte[]> keys = new ArrayList<byte[]>() ;
		File[] files = folder(kind).listFiles() ;
		// listFiles returns null when the folder does not exist, so a store that was never written
		// gives an empty list.
		if (files == null)
			return keys ;
		
		for (File f : files)
		{
			String name = f.getName() ;
			// The last dot splits the name, so "a.b.3" belongs to set "a.b". A name starting with
			// its only dot, such as ".3", is skipped.
			int dot = name.lastIndexOf('.') ;
			if (dot > 0 && name.substring(0, dot).equals(set))
				keys.add(read(f, "")) ;
		}
		return keys ;
	}
}
