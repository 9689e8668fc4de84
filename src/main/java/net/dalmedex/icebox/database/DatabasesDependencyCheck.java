package net.dalmedex.icebox.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds the values found in one column of one table, gathered across databases. checkConstraint
 * compares the values of a dependent column against a master column. The field names are only used
 * in messages and correction queries.
 */
public class DatabasesDependencyCheck {

    private String tableName;
    private String fieldName;
    private String fieldName2;

    /**
     * Filled only by the three-argument add and read only by checkMultipleConstraints. It maps each
     * first-column/second-column pair from a row to the first-column value of that row.
     */
    private HashMap<String, String> doubleValues = new HashMap<>();
    /**
     * Keyed by column value, holding the database name that checkConstraint reports for it. A
     * value added again overwrites the earlier name, so only the last database seen for a value is
     * kept.
     */
    private HashMap<String, String> dbMapping = new HashMap<>();

    /**
     * Static and shared by every instance. Nothing in this class clears it, so queries accumulate
     * over every checkConstraint call for the life of the class.
     */
    public static List<String> correctionQueries = new ArrayList<>();

    /**
     * These instances are static singletons, so values added to them persist and are shared
     * process-wide until the maps are emptied.
     */
    public static DatabasesDependencyCheck ATTRIBUTE_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("attributes", "attribute_id");
    public static DatabasesDependencyCheck ATTRIBUTE_TABLE_OPTION_ID = new DatabasesDependencyCheck("attributes", "option_id");
    public static DatabasesDependencyCheck SNAP_POINT_VALUE_TABLE_OPTION_ID = new DatabasesDependencyCheck("snap_point_value", "option_id");
    public static DatabasesDependencyCheck OPTION_ATTRIBUTE_VALUES_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("option_attribute_values", "attribute_id");
    public static DatabasesDependencyCheck ATTRIBUTE_PROXIES_TABLE_ID = new DatabasesDependencyCheck("attribute_proxies", "id");
    public static DatabasesDependencyCheck OPTIONS_TABLE_OPTION_ID = new DatabasesDependencyCheck("options", "option_id");
    public static DatabasesDependencyCheck TYPES_TABLE_CLASS_NAMES = new DatabasesDependencyCheck("types", "class_name");
    public static DatabasesDependencyCheck TYPES_TABLE_TYPE_ID = new DatabasesDependencyCheck("types", "type_id");
    public static DatabasesDependencyCheck CLASSES_TABLE_CLASS_NAMES = new DatabasesDependencyCheck("classes", "class_name");
    public static DatabasesDependencyCheck LW_TYPES_TABLE_TYPE_ID = new DatabasesDependencyCheck("lw_types", "type_id");
    public static DatabasesDependencyCheck LW_TYPES_TABLE_LW_TYPE_ID = new DatabasesDependencyCheck("lw_types", "lw_type_id");
    public static DatabasesDependencyCheck REQUIRED_TYPES_TABLE_LW_TYPE_ID = new DatabasesDependencyCheck("required_types", "lw_type_id");
    public static DatabasesDependencyCheck REQUIRED_TYPES_TABLE_OPTION_ID = new DatabasesDependencyCheck("required_types", "option_id");
    public static DatabasesDependencyCheck POSSIBLE_OPTIONS_TABLE_TYPE_ID = new DatabasesDependencyCheck("possible_options", "type_id");
    public static DatabasesDependencyCheck POSSIBLE_OPTIONS_TABLE_OPTION_ID = new DatabasesDependencyCheck("possible_options", "option_id");
    public static DatabasesDependencyCheck OPTION_GROUP_LINK_TABLE_OPTION_ID = new DatabasesDependencyCheck("option_group_link", "option_id");
    public static DatabasesDependencyCheck OPTION_GROUP_LINK_TABLE_GROUP_ID = new DatabasesDependencyCheck("option_group_link", "group_id");
    public static DatabasesDependencyCheck OPTION_GROUP_TABLE_GROUP_ID = new DatabasesDependencyCheck("option_group", "group_id");
    public static DatabasesDependencyCheck SNAP_POINT_DESC_TABLE_GROUP_ID = new DatabasesDependencyCheck("snap_point_desc", "group_id");
    public static DatabasesDependencyCheck SNAP_POINT_DESC_TABLE_SNAP_INFORMATION = new DatabasesDependencyCheck("snap_point_desc", "snap_information");
    public static DatabasesDependencyCheck EDGES_TABLE_GROUP_ID = new DatabasesDependencyCheck("edges", "group_id");
    public static DatabasesDependencyCheck EDGES_TABLE_START_POINT_ID = new DatabasesDependencyCheck("edges", "start_point_id");
    public static DatabasesDependencyCheck EDGES_TABLE_END_POINT_ID = new DatabasesDependencyCheck("edges", "end_point_id");
    public static DatabasesDependencyCheck EDGES_TABLE_SNAP_INFO = new DatabasesDependencyCheck("edges", "_snap_info");
    public static DatabasesDependencyCheck RULES_TABLE_EDGE_ID1 = new DatabasesDependencyCheck("rules", "edge_id1");
    public static DatabasesDependencyCheck RULES_TABLE_EDGE_ID2 = new DatabasesDependencyCheck("rules", "edge_id2");
    public static DatabasesDependencyCheck RULES_TABLE_POINT_ID1 = new DatabasesDependencyCheck("rules", "point_id1");
    public static DatabasesDependencyCheck RULES_TABLE_POINT_ID2 = new DatabasesDependencyCheck("rules", "point_id2");
    public static DatabasesDependencyCheck RULES_TABLE_RULE_ID = new DatabasesDependencyCheck("rules", "rule_id");
    public static DatabasesDependencyCheck RULES_TABLE_GROUP_ID = new DatabasesDependencyCheck("rules", "group_id");
    /**
     * This two-column instance is meant for checkMultipleConstraints, which compares
     * rule_id/group_id pairs rather than single values.
     */
    public static DatabasesDependencyCheck RULES_TABLE_RULE_ID_AND_GROUP_ID = new DatabasesDependencyCheck("rules", "rule_id", "group_id");
    public static DatabasesDependencyCheck GROUP_RULE_LINK_TABLE_GROUP_ID = new DatabasesDependencyCheck("group_rule_link", "group_id");
    public static DatabasesDependencyCheck GROUP_RULE_LINK_TABLE_RULE_ID = new DatabasesDependencyCheck("group_rule_link", "rule_id");
    public static DatabasesDependencyCheck GROUP_RULE_LINK_TABLE_RULE_ID_AND_GROUP_ID = new DatabasesDependencyCheck("group_rule_link", "rule_id", "group_id");
    public static DatabasesDependencyCheck PRIORITIES_TABLE_TYPE_ID = new DatabasesDependencyCheck("priorities", "type_id");
    public static DatabasesDependencyCheck PRIORITIES_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("priorities", "attribute_id");
    public static DatabasesDependencyCheck CLASS_EXTENDS_TABLE_CLASS_NAME = new DatabasesDependencyCheck("class_extends", "class_name");
    public static DatabasesDependencyCheck CLASS_EXTENDS_TABLE_EXTENDS = new DatabasesDependencyCheck("class_extends", "extends");
    public static DatabasesDependencyCheck ALLOWED_PROXIES_TABLE_CLASS_NAME = new DatabasesDependencyCheck("allowed_proxies", "class_name");
    public static DatabasesDependencyCheck ALLOWED_PROXIES_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("allowed_proxies", "attribute_id");
    public static DatabasesDependencyCheck REPORTABLE_PROXIES_TABLE_REPORT_NAME = new DatabasesDependencyCheck("reportable_proxies", "report_name");
    public static DatabasesDependencyCheck REPORTABLE_PROXIES_TABLE_ATTRIBUTE_PROXY = new DatabasesDependencyCheck("reportable_proxies", "attribute_proxy");
    public static DatabasesDependencyCheck REPORTS_TABLE_REPORT_NAME = new DatabasesDependencyCheck("reports", "report_name");
    public static DatabasesDependencyCheck ARM_ATTRIBUTES_TABLE_ROTATION_ID = new DatabasesDependencyCheck("arm_attributes", "rotation_id");
    public static DatabasesDependencyCheck ARM_ATTRIBUTES_TABLE_OPTION_ID = new DatabasesDependencyCheck("arm_attributes", "option_id");
    public static DatabasesDependencyCheck ARM_ATTRIBUTES_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("arm_attributes", "attribute_id");
    public static DatabasesDependencyCheck ARM_ROTATIONS_TABLE_ID = new DatabasesDependencyCheck("arm_rotations", "id");
    public static DatabasesDependencyCheck ALTERNATIVE_DEFAULT_OPTIONS_TABLE_TYPE_ID = new DatabasesDependencyCheck("alternative_default_options", "type_id");
    public static DatabasesDependencyCheck ALTERNATIVE_DEFAULT_OPTIONS_TABLE_OPTION_ID = new DatabasesDependencyCheck("alternative_default_options", "option_id");
    public static DatabasesDependencyCheck INDICATOR_ATTRIBUTE_TABLE_PROXY = new DatabasesDependencyCheck("indicator_attributes", "proxy");
    public static DatabasesDependencyCheck OPTION_EXTENDS_TABLE_EXTENDS = new DatabasesDependencyCheck("option_extends", "extends");
    public static DatabasesDependencyCheck TRIGGER_POINTS_TABLE_OPTION_ID = new DatabasesDependencyCheck("trigger_points", "option_id");
    public static DatabasesDependencyCheck TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_ATTRIBUTE_ID = new DatabasesDependencyCheck("trigger_attributes_lookups", "attribute_id");
    public static DatabasesDependencyCheck TRIGGER_ATTRIBUTE_LOOKUPS_TABLE_OPTION_ID = new DatabasesDependencyCheck("trigger_attributes_lookups", "option_id");
    public static DatabasesDependencyCheck TRIGGER_LINES_TABLE_OPTION_ID = new DatabasesDependencyCheck("trigger_lines", "option_id");
    public static DatabasesDependencyCheck REPORT_SUBHEADING_TABLE_MAIN_HEADING_ID = new DatabasesDependencyCheck("report_subheading", "main_heading_id");
    public static DatabasesDependencyCheck REPORT_SUBHEADING_TABLE_REPORT_ID = new DatabasesDependencyCheck("report_subheading", "report_id");
    public static DatabasesDependencyCheck REPORT_SUBHEADING_TABLE_SUB_HEADING_ID = new DatabasesDependencyCheck("report_subheading", "sub_heading_id");
    public static DatabasesDependencyCheck REPORT_SUBHEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID = new DatabasesDependencyCheck("report_subheading", "main_heading_id", "report_id");
    public static DatabasesDependencyCheck REPORT_MAIN_HEADING_TABLE_MAIN_HEADING_ID = new DatabasesDependencyCheck("report_main_heading", "main_heading_id");
    public static DatabasesDependencyCheck REPORT_MAIN_HEADING_TABLE_REPORT_ID = new DatabasesDependencyCheck("report_main_heading", "report_id");
    public static DatabasesDependencyCheck REPORT_MAIN_HEADING_TABLE_MAIN_HEADING_ID_AND_REPORT_ID = new DatabasesDependencyCheck("report_main_heading", "main_heading_id", "report_id");
    public static DatabasesDependencyCheck REPORT_SORT_LOOKUP_TABLE_SUB_HEADING_ID = new DatabasesDependencyCheck("report_sort_lookup", "sub_heading_id");
    public static DatabasesDependencyCheck FINISH_MAPPING_TABLE_OPTION_ID = new DatabasesDependencyCheck("finish_mapping", "option_id");
    public static DatabasesDependencyCheck POSSIBLE_REQUIRED_TYPES_TABLE_OPTION_ID = new DatabasesDependencyCheck("posible_requried_types","option_id");
    public static DatabasesDependencyCheck POSSIBLE_REQUIRED_TYPES_TABLE_TYPE_ID = new DatabasesDependencyCheck("posible_requried_types","type_id");
    public static DatabasesDependencyCheck POSSIBLE_REQUIRED_TYPES_TABLE_LW_TYPE_ID = new DatabasesDependencyCheck("posible_requried_types","lw_type_id");
    public static DatabasesDependencyCheck TYPE_SNAPS_TABLE_TYPE_ID = new DatabasesDependencyCheck("type_snaps", "type_id");

    public DatabasesDependencyCheck(String tableName, String fieldName){
        this.tableName = tableName;
        this.fieldName = fieldName;
    }

    public DatabasesDependencyCheck(String tableName, String fieldName, String fieldName2){
        this.tableName = tableName;
        this.fieldName = fieldName;
        this.fieldName2 = fieldName2;
    }

    /**
     * Reports every value in the dependent column that is absent from the master column, unless
     * DataIntegrityFilter excludes it, and queues a correction query where one is defined. Only
     * values are compared, not databases. A value present in the master in any database passes,
     * even if missing in the dependent record's own database.
     */
    public static void checkConstraint(DatabasesDependencyCheck checkDependency, DatabasesDependencyCheck checkAgainst,
                                       List<String> foundErrors) {
        Set<String> checkDepKeys = checkDependency.getValueKeys();
        Set<String> checkAgainstKeys = checkAgainst.getValueKeys();
        for(String depKey: checkDepKeys){
            if (!checkAgainstKeys.contains(depKey)) {
                // Because dbMapping keeps one name per value, this is the last database in which
                // the value was added.
                String databaseName = checkDependency.dbMapping.get(depKey);
                if (!DataIntegrityFilter.exclude(databaseName, depKey, checkDependency.tableName)) {
                    foundErrors.add("Constraint Fail - Record in " + databaseName + " " +
                            checkDependency.tableName + " is pointing to missing " + checkDependency.fieldName + " " +
                            depKey + " in master table " + checkAgainst.tableName);
                    // Only some table pairs produce a query; for the rest the error is reported
                    // without a correction.
                    addQueryForError(databaseName, checkDependency.tableName, checkDependency.fieldName, depKey, checkAgainst.tableName);
                }
            }
        }
    }

    public static List<String> getCorrectionQueries() {
        return correctionQueries;
    }

    /**
     * For the listed dependent/master pairs, the dependent rows pointing at the missing value are
     * deleted. For types -> classes, the missing class name is inserted into the master table
     * instead. Any other pair adds nothing. The query targets the dependent record's database.
     */
    private static void addQueryForError(String databaseName, String tableName, String fieldName, String mappedValue, String checkAgainstTableName) {
            if((tableName.equals("attributes") && checkAgainstTableName.equals("attribute_proxies"))||
                    (tableName.equals("attributes") && checkAgainstTableName.equals("options"))||
                    (tableName.equals("option_attribute_values") && checkAgainstTableName.equals("attribute_proxies"))||
                    (tableName.equals("required_types") && checkAgainstTableName.equals("lw_types"))||
                    (tableName.equals("possible_options") && checkAgainstTableName.equals("types"))||
                    (tableName.equals("possible_options") && checkAgainstTableName.equals("options"))||
                    (tableName.equals("priorities") && checkAgainstTableName.equals("attribute_proxies"))||
                    (tableName.equals("option_extends") && checkAgainstTableName.equals("options"))||
                    (tableName.equals("priorities") && checkAgainstTableName.equals("types"))||
                    (tableName.equals("required_types") && checkAgainstTableName.equals("options"))) {
                correctionQueries.add("DELETE FROM " + databaseName +"."+ tableName + " WHERE " + fieldName + " = '"+mappedValue+"';");
            } else if ((tableName.equals("types") && checkAgainstTableName.equals("classes"))) {
                // VALUES has no column list, so this insert only succeeds when classes has exactly
                // one column.
                correctionQueries.add("INSERT INTO " + databaseName + "."+checkAgainstTableName+" VALUES ('"+mappedValue +"');");
            }
    }

    /**
     * HashMap.keySet is a live view, so later add calls show through it.
     */
    public Set<String> getValueKeys(){
        return dbMapping.keySet();
    }

    /**
     * For each key/value pair added with the three-argument add, the master must hold the same
     * pair. Keys added with the two-argument add are not checked here. No
     * DataIntegrityFilter exclusion or correction query applies.
     */
    public static void checkMultipleConstraints(DatabasesDependencyCheck checkDependency, DatabasesDependencyCheck checkAgainst,
                                                List<String> foundErrors) {

        for (String key: checkDependency.doubleValues.keySet()) {
            String depKey = checkDependency.doubleValues.get(key);
            // Each entry is one pair, so a pair missing from the master is a failure.
            if(!checkAgainst.doubleValues.containsKey(key))
                foundErrors.add("Constraint Fail - Record in "+ checkDependency.dbMapping.get(depKey) + checkDependency.tableName +
                            " is pointing to missing " + checkDependency.fieldName +
                            " in master table " + checkAgainst.tableName);
        }
    }

    /**
     * The second argument becomes the database name that checkConstraint reports for this key.
     */
    public void add(String key, String value) {
        dbMapping.put(key, value);
    }

    /**
     * The key enters both maps. value is compared by checkMultipleConstraints, and mapping is the
     * database name used in messages.
     */
    public void add(String key, String value, String mapping) {
        doubleValues.put(key + "\u0000" + value, key);
        dbMapping.put(key, mapping);
    }
}
