/*
 * Shows elapsed time as hours, minutes and seconds on one rewritten console line until stop clears
 * the shared flag.
 */
package dravetra.util;

public class StopWatch {
	
	private volatile boolean running = true;
	
	public void start() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				int c = 0;
				while (running) {
					int h = c / 60 / 60;
					int m = (c - h * 60 * 60) / 60;
					// Counts one-second sleeps; c = 3725 gives 1h 2m 5s.
					int s = ((c - h * 60 * 60) - m * 60) % 60;
					System.out.print("\r" + Format.toString(String.valueOf(h), 3, ' ', false) + "h." + Format.toString(String.valueOf(m), 2, ' ', false) + "m." + Format.toString(String.valueOf(s), 2, ' ', false) + "s");
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {}
					c++;
				}
				System.out.println("");
			}
		});
		// A daemon, so a tool that throws while the watch runs still ends.
		thread.setDaemon(true);
		thread.start();
	}
	
	public void stop() {
		running = false;
		try {
			// Gives the thread, asleep up to a second, time to see the flag and print its newline.
			Thread.sleep(2000);
		} catch (Exception ex) {}
	}
	
}
