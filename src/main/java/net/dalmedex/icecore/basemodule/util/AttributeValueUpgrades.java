/*
 * Keeps a static, process-wide table that maps an attribute id plus an old value to a replacement
 * value. loadAttributeValueUpgrades fills the table from a database table, and
 * upgradeAttributeValue looks values up in it. Values are therefore only rewritten after a load
 * has run.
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

/**
 * Handles upgrades of attribute values, mapping an attribute's old value to its new value.
 */
public class AttributeValueUpgrades
{
    private static Logger logger = Logger.getLogger(AttributeValueUpgrades.class);
    private static Map<String, String> upgradeMap = new HashMap<String, String>();

    public static String upgradeAttributeValue(String attributeId, String originalValue)
    {
        // The key format matches the loader: attribute "size" with old value "L" is looked up as
        // "size:L". When there is no entry, the original value is returned unchanged.
        String newValue = upgradeMap.get(attributeId + ":" + originalValue);
        return (newValue != null) ? newValue : originalValue;
    }

    /**
     * Loads attributeValue upgrades.
     */
    public static void loadAttributeValueUpgrades(Statement statement, String databaseId) throws SQLException
    {
        ResultSet resultSet = DatabaseUtilites.executeQuery(statement, "SELECT attribute_id, old_value, new_value FROM attribute_value_upgrades", false);
        while (resultSet.next())
        {
            String attributeId = DatabaseUtilites.decode(resultSet, "attribute_id");
            String originalValue = DatabaseUtilites.decode(resultSet, "old_value");
            String newValue = DatabaseUtilites.decode(resultSet, "new_value");
            if (DBRead.tableValdiationMap != null)
            {
                // The validation record joins the id and the old value without the colon that the
                // upgrade key uses.
                DBRead.tableValdiationMap.get("attribute_value_upgrades").addRecord(databaseId, attributeId + originalValue, DBRead.databaseIntegrityErrors);
            }
            // A later row with the same id and old value overwrites an earlier one. Loading again
            // adds to the table without clearing it.
            upgradeMap.put(attributeId + ":" + originalValue, newValue);
        }
    }
}
