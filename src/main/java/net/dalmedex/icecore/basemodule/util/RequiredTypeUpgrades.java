/*
 * Keeps a static map of required type upgrades read from the required_lw_type_upgrades table and
 * answers upgrade queries against it. The load must run before the lookups are useful; until then
 * every lookup returns its input unchanged.
 */
package net.dalmedex.icecore.basemodule.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.database.DatabaseUtilites;

import org.apache.log4j.Logger;

public class RequiredTypeUpgrades {

    private static Logger logger = Logger.getLogger(RequiredTypeUpgrades.class);

    /**
     * Keys are the option id joined directly to the old type id with no separator; values are the
     * new type id, where an empty string marks a type that has no replacement.
     */
    private static Map<String, String> upgradeMap = new HashMap<String,String>();
    

    public static String upgradeLWTypeName(String typeId, String optionId)
    {
        String upgradeId = typeId;
        // An absent key keeps typeId, an empty mapped value yields null, and any other value is
        // returned. Example: a row (O1, old T9, new T12) makes upgradeLWTypeName("T9", "O1")
        // return "T12".
        String lookupTypeId = upgradeMap.get(optionId + typeId);
        if (lookupTypeId != null){
            if (!"".equals(lookupTypeId)) {
                upgradeId = lookupTypeId;
            } else {
                upgradeId = null;
            }
        }
        
        return upgradeId;
    }
    
    public static String upgradeTypeName(String optionName, String itemTypeId, String optionId)
    {
        String upgradeId = itemTypeId;
        // Keyed by option id plus option name, not type id; the mapped value is treated as a type
        // name and resolved to a type object whose id is returned, while an empty or absent value
        // keeps itemTypeId.
        String lookupTypeId = upgradeMap.get(optionId + optionName);
        if (lookupTypeId != null && !"".equals(lookupTypeId))
        {
            upgradeId = Solution.lwTypeObjectByName(lookupTypeId).getType().getId();
        }
        
        return upgradeId;
    }

    public static void loadRequiredLWTypeUpgrades(Statement stmt, String dbName) throws SQLException 
    {
        ResultSet rs = DatabaseUtilites.executeQuery(stmt, "SELECT option_id, new_lw_type_id, old_lw_type_id FROM required_lw_type_upgrades", false);
                    
        while (rs.next()) {
         
            String optionId = DatabaseUtilites.decode(rs, "option_id");
            String old_type_id = DatabaseUtilites.decode(rs, "old_lw_type_id");
            String new_type_id = DatabaseUtilites.decode(rs, "new_lw_type_id");
            
            if (DBRead.tableValdiationMap != null) {
                DBRead.tableValdiationMap.get("required_lw_type_upgrades").addRecord(dbName, optionId+old_type_id, DBRead.databaseIntegrityErrors);
            }    
            // A later row with the same option and old type replaces the earlier one.
            upgradeMap.put(optionId + old_type_id, new_type_id);
        } 
    }

}
