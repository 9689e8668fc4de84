/*
 * Holds snap settings for entity types in a static map keyed by type id. loadTypeSnaps fills the
 * map from the type_snaps table and also registers each row for integrity checks when validation
 * is active. getTypeSnappable looks entries up by a type's id and returns null for types with no
 * row.
 */
package net.lanmerex.icelib.main;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icelib.filehandling.DBRead;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.database.SimpleSnapable;
import net.dalmedex.icebox.database.DatabaseUtilites;
import net.dalmedex.icebox.database.DatabasesDependencyCheck;

public class TypeSnaps {
    /**
     * Shared by all callers and never cleared; a later row with the same type id replaces the
     * earlier entry.
     */
    private static Map<String, SimpleSnapable> typeSnaps = new HashMap<String, SimpleSnapable>();

    private static void addTypeSnappable(final String typeId, final float snapTolerance) {
        // Every entry gets the fixed "0,0,0" strings, the given tolerance and the same snapper
        // class name.
        typeSnaps.put(typeId, new SimpleSnapable(typeId, "0,0,0", null, "0,0,0", snapTolerance, true,
                "net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper"));
    }

    public static SimpleSnapable getTypeSnappable(final TypeObject type) {
        return typeSnaps.get(type.getId());
    }

    public static void loadTypeSnaps(final Statement stmt, final String databaseName) throws SQLException {
        final ResultSet rs = DatabaseUtilites.executeQuery(stmt, "SELECT type_id, snap_tolerance FROM type_snaps" , false);
        while (rs.next()) {
            final String typeId = DatabaseUtilites.decode(rs, "type_id");
            final String snapToleranceText = DatabaseUtilites.decode(rs, "snap_tolerance");
            if (DBRead.tableValdiationMap != null) {
                DBRead.tableValdiationMap.get("type_snaps").addRecord(databaseName, typeId, DBRead.databaseIntegrityErrors);
                DatabasesDependencyCheck.TYPE_SNAPS_TABLE_TYPE_ID.add(typeId, databaseName);
            }
            // Non-numeric tolerance text throws NumberFormatException, which ends the load; rows
            // read before it stay in the map.
            addTypeSnappable(typeId, Float.parseFloat(snapToleranceText));
        }
    }
}
