package net.lanmerex.utilities;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * An output stream that hands each line written to it to a log4j logger at a fixed level. It is
 * put in place of System.out or System.err so that console output ends up in the log. A line is
 * logged when its line break arrives (a flush alone does not split a line, since an auto-flushing
 * PrintStream flushes after every print); what is left is logged on close. Blank lines are not
 * logged.
 */
public class LoggingOutputStream extends OutputStream {

	private final Logger target;
	private final Level level;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private boolean closed = false;

	public LoggingOutputStream(Logger target, Level level) {
		if (target == null) {
			throw new IllegalArgumentException("A logger is required.");
		}
		this.target = target;
		this.level = (level == null) ? Level.INFO : level;
	}

	@Override
	public synchronized void write(int b) {
		if (closed) {
			return;
		}
		if (b == '\n') {
			logBuffer();
		} else if (b != '\r') {
			buffer.write(b);
		}
	}

	@Override
	public synchronized void close() {
		logBuffer();
		closed = true;
	}

	private void logBuffer() {
		if (buffer.size() == 0) {
			return;
		}
		String line = buffer.toString();
		buffer.reset();
		if (line.trim().length() > 0) {
			target.log(level, line);
		}
	}
}
