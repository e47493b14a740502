/*
 * Reads a password line from standard input while a helper thread repeatedly prints a backspace
 * and an asterisk over the console, with an optional second line that must match.
 */
package dravetra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PasswordReader {
	
	/**
	 * Volatile so the masking thread sees the write made by getPassword on the caller's thread.
	 */
	private volatile boolean masking = true;
	
	public String getPassword(String text, boolean confirm) throws IOException {
		
		String confirmation = null;
		masking = true;
		
		(new Thread(new Runnable() {
			@Override
			public void run() {
				int p = Thread.currentThread().getPriority();
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				try {
					// Spins until getPassword clears masking.
					while (masking) {
						// Backspace then asterisk, about every millisecond, to overwrite the last
						// echoed character.
						System.out.print("\b*");
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return;
						}
					}
				} finally {
					Thread.currentThread().setPriority(p);
				}
			}
		})).start();
		
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		
		System.out.print(text + ": ");
		
		String password = br.readLine();
		
		if (confirm) {
			System.out.print("Confirm: ");
			confirmation = br.readLine();
		}
		
		masking = false;
		if (confirm) {
			if (!password.equals(confirmation)) {
				System.out.println("\nPassword not matched.\n");
				// A mismatch ends the whole JVM with status 1 rather than returning.
				System.exit(1);
			}
		}
		
		return password;
	}
	
	public String getPassword(String text) throws IOException {
		return getPassword(text, true);
	}
	
}
