/*
 * Translates old option ids to their current names through one shared static map. A static block
 * seeds built-in renames, loadOptionUpgrades adds rows read from the option_upgrades table, and
 * upgradeOptionName looks names up. Names translated before loading only see the built-in entries.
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

public class OptionUpgrades {
    private static Map<String, String> upgradeMap = new HashMap<String, String>();
    private static Logger logger = Logger.getLogger(OptionUpgrades.class);

    static {
        upgradeMap.put("BasicArchWall", "Arch_WallSet");
        upgradeMap.put("BasicArchSubWall", "Arch_SubWall");
        upgradeMap.put("BasicArchSegment", "Arch_Wall_Segment");
        upgradeMap.put("BasicArchDoorSegment", "Arch_Door_Segment");
        upgradeMap.put("BasicArchDoorwayFramedSegment", "Arch_DoorwayFramed_Segment");
        upgradeMap.put("BasicArchDoorwaySegment", "Arch_Doorway_Segment");
        upgradeMap.put("BasicArchColumnSegment", "Arch_Column_Segment");
        upgradeMap.put("BasicArchRoundColumnSegment", "Arch_Round_Column_Segment");
        upgradeMap.put("BasicArchWindowSegment", "Arch_Window_Segment");
        upgradeMap.put("BasicFixedWall", "FixedWall");
    }

    /**
     * This is a single lookup: unmapped names come back unchanged, and renames are not chained, so
     * if A maps to B and B maps to C, A yields B.
     */
    public static String upgradeOptionName(String oldName){
        String newName = upgradeMap.get(oldName);

        if(newName != null){
            return newName;
        }

        return oldName;
    }
    
    public static void loadOptionUpgrades(Statement statement, String source) throws SQLException {
        ResultSet optionUpgradeReader = DatabaseUtilites.executeQuery(statement, "SELECT old_option_id, new_option_id FROM option_upgrades", false);

        while(optionUpgradeReader.next()){
            String oldOptionId = DatabaseUtilites.decode(optionUpgradeReader, "old_option_id");
            String newOptionId = DatabaseUtilites.decode(optionUpgradeReader, "new_option_id");
            // Validation is optional: when the validation map is set, each old id is recorded
            // under the given source for the option_upgrades table.
            if(DBRead.tableValdiationMap != null) {
            	DBRead.tableValdiationMap.get("option_upgrades").addRecord(source, oldOptionId, DBRead.databaseIntegrityErrors);
            }

            // A later put with the same old id replaces the earlier target, including a built-in
            // entry.
            upgradeMap.put(oldOptionId, newOptionId);
        }
    }
}
