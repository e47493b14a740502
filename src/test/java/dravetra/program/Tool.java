package dravetra.program;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Runs a tool's main with standard input handed out a line a read, as a terminal does (each
 * PasswordReader reads through a reader of its own), and returns what it prints.
 */
final class Tool
{
	interface Main
	{
		void main(String[] args) throws Exception;
	}
	
	static String run(Main main, String input, String... args) throws Exception
	{
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(input.getBytes()) {
			@Override
			public int available()
			{
				// Reporting nothing buffered keeps a reader from pulling ahead of the current
				// line.
				return 0;
			}
			
			@Override
			public synchronized int read(byte[] b, int off, int len)
			{
				int n = 0, c;
				// Stops after a newline, so a buffering reader takes a single line and leaves the
				// rest for the next reader.
				while (n < len && (c = read()) >= 0)
					if ((b[off + n++] = (byte)c) == '\n') break;
				// End of stream only when nothing was read; a zero-length read returns 0.
				return n == 0 && len > 0 ? -1 : n;
			}
		});
		System.setOut(new PrintStream(printed, true));
		try
		{
			main.main(args);
		}
		finally
		{
			// Restored even when main throws, as the wrong-password run does.
			System.setIn(in);
			System.setOut(out);
		}
		// drop the password masking
		return printed.toString().replace("\b*", "");
	}
}
