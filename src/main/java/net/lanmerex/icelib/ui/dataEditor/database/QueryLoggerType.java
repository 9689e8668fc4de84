/*
 * Three fixed log channels, each lazily opening its own QueryLogger on first use. log is
 * synchronized per constant, and each line is also forwarded to the master logger when one exists.
 */
package net.lanmerex.icelib.ui.dataEditor.database;

public enum QueryLoggerType
	{
		CATALOG_MAPPING_LOG_FILE("Catalog_Mapping"), FURNITURE_LOG_FILE("Furniture"), DEFAULT_LOG_FILE("Finish_Mapping");
		private final String dbName;
		private QueryLogger logger = null;
		
		private QueryLoggerType(final String dbName)
			{
				this.dbName = dbName;
			}
		
		private QueryLogger getLogger()
			{
				if(logger == null)
					{
						logger = new QueryLogger(dbName);
					}
				return logger;
			}
		
		public synchronized void log(final String string)
			{
				getLogger().log(string);
			}
	};
