/*
 * Passes connection settings to the commons ConnectionManager, adding a new ICEDatabaseMonitor.
 */
package net.dalmedex.icebox.database;

public class ConnectionManager extends com.dalmedex.database.commons.ConnectionManager {

	public ConnectionManager(String dbHost, String dbUsername, String dbPassword, String hostIp, String driverClass) {
		super(dbHost,dbUsername,dbPassword,hostIp,driverClass,new ICEDatabaseMonitor());
	}
}
