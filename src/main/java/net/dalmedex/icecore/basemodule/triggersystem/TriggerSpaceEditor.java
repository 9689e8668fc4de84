/*
 * Mirrors a space's ID, points and rotation as strings and turns edits into SQL text for the
 * trigger_spaces table. Each edit deletes the row matching the old values, updates the editor and
 * the space together, then inserts a row with the new values. Statements go to the QueryLogger for
 * the stored database index.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class TriggerSpaceEditor {
    private BasicSpace triggerSpace;
    private String triggerID, point1, point2, rotation;
    /**
     * Stays -1 until setDatabaseIndex is called, and is passed as is to QueryLogger.getInstance.
     */
    private int databaseIndex = -1;

    public TriggerSpaceEditor(BasicSpace triggerSpace, String triggerID, String point1, String point2, String rotation) {
        this.triggerSpace = triggerSpace;
        this.triggerID = triggerID;
        this.point1 = point1;
        this.point2 = point2;
        this.rotation = rotation;
    }

    // Doubles single quotes so a value cannot end its SQL string literal; null stays null.
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public String getDeleteQueries(String type_id, String option_id) {
        // A null point2 or rotation is written as an empty string, the same way getInsertQueries
        // writes it, so a row inserted there is found again by this delete.
        return "delete from trigger_spaces where "
                + "type_id = '" + escape(type_id) + "' and option_id = '" + escape(option_id) + "' and "
                + "trigger_id = '" + escape(triggerID) + "' and "
                + "point1 = '" + escape(point1) + "' and "
                + "point2 = '" + (point2 == null ? "" : escape(point2)) + "' and "
                + "rotation = '" + (rotation == null ? "" : escape(rotation)) + "';";
    }

    public void runDeleteQueries(String type_id, String option_id) {
        String queries = getDeleteQueries(type_id, option_id);
        // The statement text is handed to the logger obtained for this editor's database index.
        QueryLogger.getInstance(getDatabaseIndex()).log(queries);
    }

    public String getInsertQueries(String type_id, String option_id) {
        // Values are positional: type_id, option_id, trigger ID, point1, point2, rotation,
        // matching the columns named in the delete.
        return "insert into trigger_spaces values ("
                + "'" + escape(type_id) + "',"
                + "'" + escape(option_id) + "', "
                + "'" + escape(triggerID) + "', "
                + "'" + escape(point1) + "',"
                + "'" + (point2 == null ? "" : escape(point2)) + "',"
                + "'" + (rotation == null ? "" : escape(rotation)) + "');";
    }

    public void runInsertQueries(String type_id, String option_id) {
        String queries = getInsertQueries(type_id, option_id);
        QueryLogger.getInstance(getDatabaseIndex()).log(queries);
    }

    private void setTriggerID(String triggerID) {
        this.triggerID = triggerID;
        // Each private setter updates the editor's copy and the space together so that the two
        // stay in step.
        triggerSpace.setID(triggerID);
    }

    private void setPoint1(String point1) {
        this.point1 = point1;
        triggerSpace.setPoint1(point1);
    }

    private void setPoint2(String point2) {
        this.point2 = point2;
        triggerSpace.setPoint2(point2);
    }

    private void setRotation(String rotation) {
        this.rotation = rotation;
        triggerSpace.setRotation(rotation);
    }

    public void setTriggerIdFromEditor(String triggerID, String type_id, String option_id) {
        // The delete must run before the change because it matches the row by the old values. For
        // example, changing rotation from "90" to "180" deletes where rotation = '90', then
        // inserts '180'.
        runDeleteQueries(type_id, option_id);
        setTriggerID(triggerID);
        runInsertQueries(type_id, option_id);
    }

    public void setPoint1FromEditor(String point1, String type_id, String option_id) {
        runDeleteQueries(type_id, option_id);
        setPoint1(point1);
        runInsertQueries(type_id, option_id);
    }

    public void setPoint2FromEditor(String point2, String type_id, String option_id) {
        runDeleteQueries(type_id, option_id);
        setPoint2(point2);
        runInsertQueries(type_id, option_id);
    }

    public void setRotationFromEditor(String rotation, String type_id, String option_id) {
        runDeleteQueries(type_id, option_id);
        setRotation(rotation);
        runInsertQueries(type_id, option_id);
    }

    public String getTriggerID() {
        return triggerID;
    }

    public String getPoint1() {
        return point1;
    }

    public String getPoint2() {
        return point2;
    }

    public String getRotation() {
        return rotation;
    }

    public int getDatabaseIndex() {
        return databaseIndex;
    }

    public void setDatabaseIndex(int databaseIndex) {
        this.databaseIndex = databaseIndex;
    }

    public boolean matches(String id, String p1, String p2, String rot) {
        // All four fields must match. compare treats two nulls as equal and a null against a
        // non-null as different.
        return compare(triggerID, id) && compare(point1, p1) && compare(point2, p2) && compare(rotation, rot);
    }

    private static boolean compare(String one, String two) {
        // For example, (null, null) gives true, while ("a", null) and (null, "a") give false.
        if (one == null && two == null)
            return true;
        else if (one != null && one.equals(two))
            return true;
        else
            return false;
    }

    @Override
    public String toString() {
        return triggerID + " @ P1=" + point1 + ", P2=" + point2 + ", Rotation: " + rotation;
    }
}
