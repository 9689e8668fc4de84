/*
 * Keeps a process-wide map from obsolete type ids to their replacements, fills it from the
 * lw_type_upgrades table, and uses it to translate ids on lookup.
 */
package net.dalmedex.icecore.basemodule.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.dalmedex.icebox.database.DatabaseUtilites;

import org.apache.log4j.Logger;

public class LWTypeUpgrades
{
	private static Logger logger = Logger.getLogger(LWTypeUpgrades.class);
	
	private static Map<String, String> upgradeMap = new HashMap<String, String>();

	
	public static String upgradeLWTypeName(String oldLWTypeId)
	{
		// Ids with no mapping come back unchanged, including every id asked for before loading.
		String newLWTypeID = upgradeMap.get(oldLWTypeId);

		if(newLWTypeID != null)
			return newLWTypeID;
		return oldLWTypeId;
	}
	
	/**Loads the mapping of obsolete lw types to the lw types to use instead.
	 * 
	 * @throws SQLException
	 */
	public static void loadLWTypeUpgrades(Statement statement, String errorReportFilePath) throws SQLException
	{
		ResultSet rs = DatabaseUtilites.executeQuery(statement, "SELECT old_lw_type_id, new_lw_type_id FROM lw_type_upgrades",false);
		while (rs.next())
		{
			String oldLWTypeID = DatabaseUtilites.decode(rs, "old_lw_type_id");
			String newLWTypeID = DatabaseUtilites.decode(rs, "new_lw_type_id");
			
			// Each row is also recorded for integrity checking when a validation map is present.
			if (DBRead.tableValdiationMap != null)
				DBRead.tableValdiationMap.get("lw_type_upgrades").addRecord(errorReportFilePath, oldLWTypeID, DBRead.databaseIntegrityErrors);
			
			// Loading never clears the map, so a later row or a repeated load overwrites any
			// existing mapping for the same old id.
			upgradeMap.put(oldLWTypeID,newLWTypeID);
		}
	}
}
