/*
 * Fixed values for the wizard's window title, file column width, browse tool tip and column
 * packing pad.
 */
package net.dalmedex.icebox.catalogWizard.constants;

public class CatalogGUIConstants {
	//Window Title
	public static final String PROGRAM_TITLE = "BlackICE 1.0 Alpha: Catalog Import Wizard";
	public static final int FILE_COLUMN_WIDTH = 40;
	public static final String BROWSE_TOOL_TIP = "Browse files...";
	public static final int PACK_COLUMNS_PAD = 5;
}
