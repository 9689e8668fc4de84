package net.dalmedex.icecore.basemodule.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.dalmedex.icebox.database.DatabaseUtilites;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCatalogAdapter;

import org.apache.log4j.Logger;

/**
 * Maps old type names to their replacements. The hard-coded entries are loaded first. Rows read
 * from type_upgrades are added afterwards and overwrite any entry with the same old name.
 */
public class TypeUpgrades {
	/** for logging */
	private static Logger logger = Logger.getLogger(TypeUpgrades.class);
	
	/** map containing original and new type values */
	private static Map<String, String> upgradeMap = new HashMap<String, String>();
	
	static {
		// hard coded mappings from old to new
		upgradeMap.put("SnapLineSnapSetType", "DWL_WallSnapSetType");
		upgradeMap.put("DWL_PD_SolidTileType_Barivot_Phat", "DWL_PD_SolidTileType_BarivotPhat");
		upgradeMap.put("BasicArchWallType", "Arch_WallSetType");
		upgradeMap.put("BasicArchSubWallType", "Arch_SubWallType");
		upgradeMap.put("BasicArchSegmentType", "Arch_SegmentType");
		upgradeMap.put("BasicFixedWallType", "FixedWallType");
	}
	
	/**
	 * returns the newly upgraded value if there is one
	 * @param origType
	 * @return string version of the new type
	 */
	public static String upgradeTypeName(String origType) {
		// The lookup order is the local map, then the first catalog adapter that returns non-null.
		// If neither matches, the name comes back unchanged.
		String upgradeType = upgradeMap.get(origType);
		if(upgradeType != null) {
			// explicit 1 to 1 upgrade found
			return upgradeType;
		}		
		for (IceCatalogAdapter iceCatalogAdapter : PluginManager.getIceCatalogCustomizer().getIceCatalogAdapters()) {
			String adapterName = iceCatalogAdapter.upgradeTypeName(origType);
			if(adapterName != null) {
				return adapterName;
			}
		}
		return origType;
	}

	/**
	 * @param origType - version of the type which will be unaffected
	 * @param name - matches name field in old type
	 * @return the name of the upgraded type
	 */
	public static String upgradeTypeName(String origType, String name) {
		// The key is the two strings joined with no separator. For example, "Foo" plus "Bar" looks
		// up "FooBar", so a single-name entry can match here too. Adapters receive the two parts
		// separately.
		String upgradeType = upgradeMap.get(origType + name);
		if(upgradeType != null) {
			// explicit 1 to 1 upgrade found
			return upgradeType;
		}
		
		for (IceCatalogAdapter iceCatalogAdapter : PluginManager.getIceCatalogCustomizer().getIceCatalogAdapters()) {
			String adapterName = iceCatalogAdapter.upgradeTypeName(origType, name);
			if(adapterName != null) {
				return adapterName;
			}
		}
		return origType;
	}
	
	/**
	 * load in the upgrades in the "type_upgrades" table
	 * @param stmt : db statement
	 * @param pathToDatabase : database the records are validated against
	 * @throws SQLException 
	 */
	public static void loadTypeUpgrades(Statement stmt, String pathToDatabase) throws SQLException {
		String query = "SELECT old_type_id, new_type_id FROM type_upgrades";
		ResultSet rs = DatabaseUtilites.executeQuery(stmt, query, false);
		while(rs.next()) {
			String origType = DatabaseUtilites.decode(rs, "old_type_id");
			String newType = DatabaseUtilites.decode(rs, "new_type_id");
			// Validation only runs when the map exists. It then assumes the map has a
			// "type_upgrades" entry.
			if(DBRead.tableValdiationMap != null) {
				DBRead.tableValdiationMap.get("type_upgrades").addRecord(pathToDatabase, origType, DBRead.databaseIntegrityErrors);
			}
			// A later row with the same old id replaces the earlier mapping.
			upgradeMap.put(origType, newType);
		}
	}
}
