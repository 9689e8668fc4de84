package net.lanmerex.utilities;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 * Utilities for the various loggers, appenders, etc.
 */
public class LogUtilities {
	
	private LogUtilities() {
		// Prohibit instantiation
	}
	
	/**
	 * Gets this appender's log file directory (as an absolute path)
	 */
	public static String getLogDirectory() {
		File logFile = getLogFile();
		// Each getter in this class returns null when no matching appender is attached, so callers
		// must handle null.
		return logFile == null ? null : logFile.getParentFile().getAbsolutePath();
	}
	
	/**
	 * Gets this appender's actual log file name (without the directory)
	 */
	public static String getLogFileName() {
		File logFile = getLogFile();
		return logFile == null ? null : logFile.getName();
	}
	
	/**
	 * Gets this appender's actual log file (as a File)
	 */
	public static File getLogFile() {
		String logPath = getLogPath();
		return logPath == null ? null : new File(logPath);
	}
	
	/**
	 * Gets this appender's actual path and log file name
	 */
	public static String getLogPath() {
		// Matches only an appender whose class is exactly ICEFileAppender.
		ICEFileAppender appender = getAppender(ICEFileAppender.class);
		return appender == null ? null : appender.getFile();
	}
	
	/**
	 * Looks through the root logger's appenders for the first one of exactly the given class type
	 */
	@SuppressWarnings("unchecked")
	private static <E> E getAppender(Class<E> appenderClass) {
		E result = null;

		Logger logger = Logger.getRootLogger();
		if (logger != null) {
			
			Enumeration appenders = logger.getAllAppenders();
			while (appenders.hasMoreElements()) {
				Object appender = appenders.nextElement();
				// Uses class equality rather than instanceof, so instances of subclasses are
				// skipped; the first exact match wins.
				if (appender.getClass().equals(appenderClass)) {
					result = (E) appender;
					break;
				}
			}

		}
		
		return result;
	}
}
