/*
 * Starts a background thread that sleeps for the given number of seconds and then halts the JVM
 * with status -1, even if interrupted, so shutdown hooks do not run.
 */
package net.dalmedex.icebox.utilities;

import org.apache.log4j.Logger;

public class ExitProcess {
	private static Logger logger = Logger.getLogger(ExitProcess.class);
	
	public ExitProcess(final long secs) {
		(new Thread() {
			public void run() {
				try {
					
						Thread.sleep(secs * 1000);
						
				} catch (InterruptedException e) {
					logger.error("Interrupted while waiting to exit.");
				} finally {
					Runtime.getRuntime().halt(-1);
				}
			}
		}).start();
	}
}
