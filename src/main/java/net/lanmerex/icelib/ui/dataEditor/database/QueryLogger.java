/*
 * Writes query text to log files in a directory under the user's registration directory and can
 * mirror it in a LogConsole window. A single master logger, created lazily, receives every line.
 * When IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER is set, getInstance(int) also hands out one cached
 * logger per database name, which writes its own file and then forwards to the master.
 */
package net.lanmerex.icelib.ui.dataEditor.database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.swing.JFrame;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.PrintStreamWithListeners;
import net.dalmedex.icebox.utilities.FileUtilities;

public class QueryLogger
	{
		private LogConsole console;
		private PrintStreamWithListeners log;
		private File logFile;
		/**
		 * The log method forwards here, and destroyQueryLogger clears this field so the next
		 * getInstance opens a new file.
		 */
		private static QueryLogger MASTER_LOGGER;
		private static HashMap<String, QueryLogger> databaseLoggers = new HashMap<String, QueryLogger>();
		private static final String logDirectory = FileUtilities.getUserRegistrationDirectory() + "/ICE_DB_LOGS/";
		
		public QueryLogger(File logFile)
			{
				this.logFile = logFile;
				try
					{
						log = new PrintStreamWithListeners(new FileOutputStream(logFile));
					}
				catch(FileNotFoundException e)
					{
						e.printStackTrace();
					}
			}
		
		public void close()
			{
				log.close();
			}
		
		public QueryLogger(String name)
			{
				this(createLogFile(name));
			}
		
		public void showConsole()
			{
				// The first call creates the console and attaches it as a stream listener. Later
				// calls make it visible again and restore it from minimized.
				if(console == null)
					{
						console = new LogConsole(logFile.getAbsolutePath());
						log.addPrintStreamListener(console);
					}
				else
					{
						console.setVisible(true);
						console.setState(JFrame.NORMAL);
					}
			}
		
		/**
		 * Works like showConsole but always acts on the master logger, whichever instance it is
		 * called on, and does nothing before a master exists. front also raises the window.
		 */
		public void showMasterConsole(final boolean front)
			{
				if(MASTER_LOGGER != null)
					{
						if(MASTER_LOGGER.console == null)
							{
								MASTER_LOGGER.console = new LogConsole(MASTER_LOGGER.logFile.getAbsolutePath());
								MASTER_LOGGER.log.addPrintStreamListener(MASTER_LOGGER.console);
							}
						else
							{
								MASTER_LOGGER.console.setVisible(true);
								MASTER_LOGGER.console.setState(JFrame.NORMAL);
							}
						if(front)
							{
								MASTER_LOGGER.console.toFront();
							}
						
					}
			}
		
		public void showMasterConsole()
			{
				showMasterConsole(false);
			}
		
		public void log(String string)
			{
				// The logger's own file is written only in multiple-logger mode. Otherwise
				// getInstance(int) returns the master, whose line then goes out once through
				// logMaster.
				if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
					{
						log.println(string);
						log.flush();
					}
				if(MASTER_LOGGER != null)
					{
						MASTER_LOGGER.logMaster(string);
					}
			}
		
		public void logMaster(String string)
			{
				log.println(string);
				log.flush();
			}
		
		public static QueryLogger getInstance()
			{
				if(MASTER_LOGGER == null)
					{
						MASTER_LOGGER = new QueryLogger("MASTER_LOG");
					}
				return MASTER_LOGGER;
			}
		
		public static QueryLogger getInstance(int dbNdx)
			{
				if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
					{
						String dbName = Solution.getDatabasesIndex().get(dbNdx);
						// If the index lookup gives null, lines go to a shared logger named
						// Unknown.
						if(dbName == null)
							{
								dbName = "Unknown";
							}
						if(databaseLoggers.get(dbName) == null)
							{
								databaseLoggers.put(dbName, new QueryLogger(dbName));
							}
						
						// Creates the master if needed so per-database loggers have a master to
						// forward to.
						if(MASTER_LOGGER == null)
							{
								MASTER_LOGGER = new QueryLogger("MASTER_LOG");
							}
						return databaseLoggers.get(dbName);
					}
				else
					{
						return getInstance();
					}
			}
		
		private static File createLogFile()
			{
				File dir = new File(logDirectory);
				if(!dir.exists())
					{
						dir.mkdir();
					}
				
				return new File(logDirectory + "Log - " + IceApp.getTimeStamp() + ".sql");
			}
		
		private static File createLogFile(String dbName)
			{
				File dir = new File(logDirectory);
				if(!dir.exists())
					{
						dir.mkdir();
					}
				
				// Only the last path segment names the file: a/b/sales becomes sales.sql, or
				// stamp_sales.sql when timestamped logs are on.
				String name = dbName;
				if(name.contains("/"))
					{
						String[] split = name.split("/");
						name = split[split.length - 1];
					}
				if(IceBoxApp.USE_TIMESTAMPED_DB_LOGS)
					{
						String stamp = IceApp.getTimeStamp();
						return new File(logDirectory + stamp + "_" + name + ".sql");
					}
				else
					{
						return new File(logDirectory + name + ".sql");
					}
			}
		
		public static final String getDataEditorDir()
			{
				return logDirectory;
			}
		
		public static boolean destroyQueryLogger()
			{
				if(MASTER_LOGGER != null)
					{
						MASTER_LOGGER = null;
						return true;
					}
				else
					{
						return false;
					}
			}
	}
