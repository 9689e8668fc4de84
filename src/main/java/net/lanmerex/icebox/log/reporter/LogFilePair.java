package net.lanmerex.icebox.log.reporter;

import java.io.File;

/**
 * A log file with the time it was last changed, taken once so that sorting sees a stable value.
 * Pairs sort newest first.
 */
public class LogFilePair implements Comparable<LogFilePair> {

	private final File file;
	private final long lastModified;

	public LogFilePair(File file) {
		this.file = file;
		this.lastModified = file.lastModified();
	}

	public File getFile() {
		return file;
	}

	@Override
	public int compareTo(LogFilePair other) {
		return Long.compare(other.lastModified, lastModified);
	}
}
