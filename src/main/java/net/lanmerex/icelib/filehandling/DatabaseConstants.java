/*
 * Gathers the table names, file names, charset name and database-kind codes for classes that
 * implement this interface. DBSave is one of these, and it puts the table names straight into the
 * SQL it builds. Every field of an interface is implicitly public, static and final, so writing
 * "final" alone or "final static" makes no difference. Because the values are joined into SQL text
 * unquoted, each one must be a valid table identifier.
 */
package net.lanmerex.icelib.filehandling;

public interface DatabaseConstants  {

  public final String TBL_FINISH_MAP = "finish_map";

  public final String TBL_POSSIBLE_REQUIRED_TYPES = "possible_required_types";

  /**
   * DBSave fills this table with type_id, description, class_name and default_option for each
   * world type.
   */
  public final String TBL_TYPE_TABLE = "types";

  public final String TBL_OPTION_TABLE = "options";

  /**
   * DBSave stores one row per own attribute of an option: attribute_key, option_id, and the value
   * URL-encoded with URLEncoding.
   */
  public final String TBL_ATTRIBUTE_TABLE = "attributes";

      public final String TBL_POSSIBLE_ATTRIBUTES = "possible_attributes";

  public final String TBL_CLASSES_TABLE = "classes";

  /**
   * DBSave stores the possible values of option and type attribute proxies here as attribute_key
   * and value pairs.
   */
  public final String TBL_OPTION_ATTRIBUTE_VALUES_TABLE = "option_attribute_values";

  /**
   * DBSave writes one row per attribute proxy here, with prompt, format, image flag and max and
   * min values, all as strings.
   */
  public final String TBL_ATTRIBUTE_PROXY_TABLE = "attribute_proxies";

  /**
   * DBSave stores position, angle and scale floats here, and uses the same id for lw_type_id and
   * type_id.
   */
  public final String TBL_LIGHT_WEIGHT_TYPE_TABLE = "lw_types";

  public final String TBL_PRIORITIES = "priorities";

  public final String TBL_OPTION_GROUP_LINK = "option_group_link";

  public final String TBL_REQURED_TYPES = "required_types";

  /**
   * This holds the same value as TBL_REQURED_TYPES, so both constants name one table. DBSave links
   * option_id to lw_type_id through it.
   */
  public final String TBL_REQUIRED_TYPES = "required_types";

  public final String TBL_PROXY_HEADDINGS = "proxy_headings";

  /**
   * This holds the same value as TBL_PROXY_HEADDINGS, so both constants name one table.
   */
  public final String TBL_PROXY_HEADINGS = "proxy_headings";

  public final String TBL_PROXY_CATEGORY = "proxy_category";

  public final String TBL_PROXY_FLAGS = "proxy_flags";

  public final String TBL_ATTRIBUTE_PROXIES_FLAGS = "attribute_proxies_flags";

  public final String TBL_SNAP_POINT_VALUES = "snap_point_value";

  public final String TBL_TRIGGER_ATTRIBUTES = "trigger_attribute_lookups";

  public final String TBL_TRIGGER_POINTS      = "trigger_points";

  public final String TBL_TRIGGER_LINES       = "trigger_lines";

  public final String TBL_FINISH_MAPPING      = "finish_mapping";

  public final static String TBL_TEXTURE_REFERENCES   = "texture_references";
  /**
   * DBSave inserts one (type_id, option_id) pair here for each possible option of a light weight
   * type's type.
   */
  public final static String TBL_POSSIBLE_OPTIONS     = "possible_options";

  public final static String TBL_RAWMATERIALCOST = "rawmaterialcost";

  public final static String TBL_REPORTABLE       = "reportable_proxies";

  public final static String TBL_ARM_ATTRIBUTES = "arm_attributes";

  public final static String TBL_ARM_ROTATIONS = "arm_rotations";

  public final static String TBL_ARM_SEGMENT_DESCRIPTIONS = "arm_segment_descriptions";

  public final static String TBL_ARM_PULLBACKS = "arm_pullbacks";

  public final static String TBL_TEKNION_PRICING = "teknion_pricing";

  public final static String TBL_SUPPORT_OPTION_MAPPING = "support_options_mapping";

  public final static String TBL_TRIGGER_TO_EDGE_REFERENCE = "snap_edge_lookup";
  
  public final static String TBL_TRIGGER_ATTRIBUTE_MAPPING_DATA = "trigger_attribute_mapping";

  public final static String ALTERNATIVE_DEFAULT_OPTIONS = "alternative_default_options";
  
  public final static String TBL_REPORT_SORT_LOOKUP = "report_sort_lookup";

  public final static String TBL_REPORT_SORT_MAIN_HEADING = "report_main_heading";
  
  public final static String TBL_REPORT_SORT_SUBHEADING    = "report_subheading";
  
  public final static String TBL_TRIGGER_INDICATORS    = "trigger_indicators";
  
  public final static String  TBL_SIMPLE_SNAPABLES   = "snappers";  
  
  public final static String  TBL_TRIGGER_SPACES   = "trigger_spaces";

  public final static String  TBL_SNAP_SPACES  = "snap_spaces";

  public final static String TBL_LINKED_SIF_CHILDREN  = "linked_sif_children";

  public final static String EDITOR_CATEGORIES = "editor_categories";

  /**
   * DBSave passes this charset name to URLEncoder.encode when it encodes attribute values.
   */
  public final static String URLEncoding = "UTF-8";

  public final static String DB_LOG_FILE = "db_error.log";

  public final static String DB_SQL_FILE = "db_queries.sql";

  /**
   * These are distinct int codes for two database kinds.
   */
  public final static int DBNAME_MYSQL        = 0;
  public final static int DBNAME_CLOUDSCAPE   = 1;

  public final static String TBL_CATALOG_TOKENS_TABLE = "search_tokens";

  /** Render Materials Table name */
  public static final String TBL_RENDER_MATERIALS = "render_materials";

  /** Render Material Parameter Definitions Table Name */
  public static final String TBL_RENDER_MATERIAL_PARAMETER_DEFINITIONS = "render_material_parameter_definitions";

  /** Render Material Parameters Table name */
  public static final String TBL_RENDER_MATERIAL_PARAMETERS = "render_material_parameters";

  /** Render Material Groups Table name */
  public static final String TBL_RENDER_MATERIAL_GROUPS = "render_material_groups";


}
