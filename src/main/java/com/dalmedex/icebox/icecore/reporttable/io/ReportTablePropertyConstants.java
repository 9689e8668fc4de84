/*
 * Named string constants for reading a report table ("sheet") configuration. They fall into
 * groups: full keys that start with "sheet.", suffixes that start with a dot, getter type names,
 * formatter type names, column keys and export keys. Every value is a plain literal, and nothing
 * in the class computes or checks a key.
 */
package com.dalmedex.icebox.icecore.reporttable.io;

public class ReportTablePropertyConstants {
	public static final String SHEET_TITLE_PROPERTY = "sheet.title";
	public static final String REPORT_DATA_SOURCE_PROPERTY = "sheet.datasource";
	public static final String ROW_HEIGHT_PROPERTY = "sheet.rowHeight";
	public static final String WINDOW_HEIGHT_PROPERTY = "sheet.windowHeight";
	public static final String WINDOW_WIDTH_PROPERTY = "sheet.windowWidth";
	public static final String ALLOW_USER_SORT_PROPERTY = "sheet.allowUserSort";
	public static final String ALLOW_USER_HIDE_COLUMNS_PROPERTY = "sheet.allowUserHideColumns";
	public static final String SHOW_MAIN_MENU_PROPERTY = "sheet.showMainMenu";
	public static final String SORT_PROPERTY = "sheet.sort";
	public static final String FILTER_PROPERTY = "sheet.filter";
	public static final String FILTER_RULE_PROPERTY = "sheet.filterRule";
	public static final String CONFIGURATION_ID_PROPERTY = "sheet.configID";
	public static final String INTERACTION_PROPERTY = "sheet.interaction";
	public static final String INTERACTION_GROUP_PROPERTY = "sheet.interactionGroup";
	/**
	 * These values start with a dot and carry no "sheet." prefix of their own, so on their own
	 * they are incomplete keys. The item they describe supplies the prefix, for example an
	 * interaction id for the icon, display name and items entries.
	 */
	public static final String ENABLED_ICON_PROPERTY = ".enabledIcon";
	public static final String DISABLED_ICON_PROPERTY = ".disabledIcon";
	public static final String DISPLAY_NAME_PROPERTY = ".displayName";
	public static final String GROUP_ITEMS_NAME_PROPERTY = ".items";
	public static final String INTERACTION_BAR_PROPERTY = "sheet.interactionBar";
	public static final String INTERACTION_MENU_PROPERTY = "sheet.interactionMenu";
	public static final String SELECTION_CHANGE_INTERACTIONS_PROPERTY = "sheet.selectionChangeInteractions";
	public static final String DETAILS_CONFIG_PATH = "sheet.detailsConfigPath";
	public static final String DETAILS_BREAD_CRUMB_TEXT = "sheet.breadCrumbText";
	public static final String SUMMARY_PROPERTY = "sheet.summary";
	/**
	 * The layout suffixes follow the same dot-suffix pattern, so the key of the item being laid
	 * out goes in front of them.
	 */
	public static final String LAYOUT_POSITION = ".layoutPosition";
	public static final String HORIZONTAL_WEIGHT = ".horizontalWeight";
	public static final String VERTICAL_WEIGHT = ".verticalWeight";
	public static final String BORDER = ".border";
	
	/**
	 * Getter type names: each is a bare word that selects how a cell value is obtained, and none
	 * is a property key.
	 */
	public static final String EXPRESSION_GETTER = "Expression";
	public static final String REPORT_FIELD_GETTER = "ReportField";
	public static final String INTERACTION_GETTER = "Interaction";
	public static final String AGGREGATE_GETTER = "Aggregate";
	public static final String RAW_TEXT_GETTER = "RawText";
	public static final String REPORT_SETTING_GETTER = "ReportSetting";
	
	/**
	 * Formatter type names: lowercase words that select how a column value is rendered.
	 */
	public static final String TEXT_FORMATTER = "text";
	public static final String NUMERIC_FORMATTER = "numeric";
	public static final String PERCENT_FORMATTER = "percentage";
	public static final String CURRENCY_FORMATTER = "currency";
	public static final String IMAGE_FORMATTER = "image";
	public static final String LOCATION_FORMATTER = "location";
	public static final String INTERACTION_FORMATTER = "interaction";
	public static final String TAG_FORMATTER = "tag";
	
	/**
	 * COLUMN_PROPERTY is the only full key in this group. The entries that follow are dot suffixes
	 * for a single column's width, visibility, alignment, getter, formatter, names and expression.
	 */
	public static final String COLUMN_PROPERTY = "sheet.column";
	public static final String COLUMN_WIDTH_PROPERTY = ".width";
	public static final String COLUMN_VISIBLE_PROPERTY = ".visible";
	public static final String COLUMN_ALIGNMENT_PROPERTY = ".alignment";
	public static final String COLUMN_GETTER_PROPERTY = ".getter";
	public static final String COLUMN_FORMATTER_PROPERTY = ".formatter";
	public static final String COLUMN_NAMES_PROPERTY = ".columnNames";
	public static final String CELL_NAMES_PROPERTY = ".cellNames";
	public static final String EXPRESSION_PROPERTY = ".expression";
	
	/**
	 * EXPORT_PROPERTY is a full key and EXPORTER_TYPE_PROPERTY is a dot suffix.
	 */
	public static final String EXPORT_PROPERTY = "sheet.export";
	public static final String EXPORTER_TYPE_PROPERTY = ".exporter";
	/**
	 * These four export names have neither the "sheet." prefix nor a leading dot, so they are bare
	 * names rather than full keys or suffixes.
	 */
	public static final String EXPORT_COLUMNS_PROPERTY = "columnsToExport";
	public static final String FILE_EXTENSION_PROPERTY = "fileExtension";
	public static final String DEFAULT_FILE_NAME_PROPERTY = "defaultFileName";
	public static final String EXPORT_SUMMARY_NAME_PROPERTY = "exportSummary";
	
}
