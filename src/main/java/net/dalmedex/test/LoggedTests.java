package net.dalmedex.test;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Base of the test suites that write their results to a log file under logs/tests.
 */
public class LoggedTests
{
	private static Logger logger = Logger.getLogger(LoggedTests.class);

	public static final String LOG_FOLDER = "logs" + File.separator + "tests";
	private static final String LAYOUT = "%d{ISO8601} %-5p [%t] %c - %m%n";

	private static FileAppender appender;

	/**
	 * Sends the log to logs/tests/NAME.log (NAME "tests" when empty). With the frequency "one" a
	 * single file is written, with "daily" a new file is started each day, and with anything else
	 * the name gets the time of this run.
	 */
	public static synchronized void initLogger(String name, String frequency)
	{
		String baseName = (name == null || name.trim().isEmpty()) ? "tests" : name.trim();
		File folder = new File(LOG_FOLDER);
		folder.mkdirs();
		try
		{
			FileAppender newAppender;
			PatternLayout layout = new PatternLayout(LAYOUT);
			if ("daily".equalsIgnoreCase(frequency))
			{
				newAppender = new DailyRollingFileAppender(layout, new File(folder, baseName + ".log").getPath(), "'.'yyyy-MM-dd");
			}
			else if ("one".equalsIgnoreCase(frequency))
			{
				newAppender = new FileAppender(layout, new File(folder, baseName + ".log").getPath(), false);
			}
			else
			{
				String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				newAppender = new FileAppender(layout, new File(folder, baseName + "_" + stamp + ".log").getPath(), false);
			}
			if (appender != null)
			{
				Logger.getRootLogger().removeAppender(appender);
				appender.close();
			}
			appender = newAppender;
			Logger.getRootLogger().addAppender(appender);
			logger.info("Test log started: " + baseName);
		}
		catch (IOException e)
		{
			logger.error("Could not open the test log in " + folder.getAbsolutePath(), e);
		}
	}
}
