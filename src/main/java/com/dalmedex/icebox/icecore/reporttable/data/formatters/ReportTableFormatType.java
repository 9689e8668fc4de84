package com.dalmedex.icebox.icecore.reporttable.data.formatters;

/**
 * This enum represents how the data will be displayed in the Cell view.
 * The options are:
 * <ul>
 * <li>Text</li>
 * <li>Numeric</li>
 * <li>Image</li>
 * <li>Location</li>
 * <li>Interaction</li>
 * <li>Tag</li>
 * </ul>
 *
 * 
 */
public enum ReportTableFormatType {
  /**
   * Currency and percent formatters report TEXT, and the zoom-to formatter reports LOCATION.
   */
  TEXT, IMAGE, LOCATION, INTERACTION, NUMERIC, TAG
}
