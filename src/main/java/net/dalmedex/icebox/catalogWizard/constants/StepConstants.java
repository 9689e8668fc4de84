/*
 * Defines the display names of the wizard's steps as string constants and collects them, in a
 * fixed order, into one shared static list. The static block fills STEPS when the class is first
 * loaded, so any code that reads STEPS sees all sixteen names in the order they are added below.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;

public class StepConstants {
	
	//the steps in the wizard
	public static final String SETTINGS_STEP = "Settings";
	public static final String FIND_CATALOG_STEP = "Find Catalogs";
	public static final String RAW_DATA_STEP = "Raw Data";
	public static final String CATALOG_STRUCTURE_STEP = "Extract";
	public static final String NAME_SEARCH_STEP = "Name Search";
	public static final String SIF_IMPORT_STEP = "SIF Import";
	public static final String PROPERTIES_STEP = "Properties";
	public static final String ASSET_PROCESSING_STEP = "Asset Processing";
	public static final String CATALOGINFO_STEP = "Load Catalog";
	public static final String TYPEMAP_STEP = "Type Map";
	public static final String PRODUCT_LIST_STEP = "Product Parse";
	public static final String ASSET_SEARCH_STEP = "Asset Search";
	public static final String REPORT_STEP = "Reports";
	public static final String FINISHMAP_STEP = "Finish Map";
	public static final String MAP_ASSETS_STEP = "Map Assets";
	public static final String RESOURCE_MAP_STEP ="Resource Map";
	
	/**
	 * Order in this list is insertion order. Settings comes first and Resource Map last.
	 */
	public static ArrayList<String> STEPS = new ArrayList<String>();
	
	//static - add the keys
	static {
		// Moving or removing an add here changes the position of that step in STEPS, not just its
		// presence.
		STEPS.add(SETTINGS_STEP);
		STEPS.add(FIND_CATALOG_STEP);
		STEPS.add(RAW_DATA_STEP);
		STEPS.add(CATALOG_STRUCTURE_STEP);
		STEPS.add(NAME_SEARCH_STEP);
		STEPS.add(SIF_IMPORT_STEP);
		STEPS.add(PROPERTIES_STEP);
		STEPS.add(ASSET_PROCESSING_STEP);
		STEPS.add(CATALOGINFO_STEP);
		STEPS.add(TYPEMAP_STEP);
		STEPS.add(PRODUCT_LIST_STEP);
		STEPS.add(ASSET_SEARCH_STEP);
		STEPS.add(REPORT_STEP);
		STEPS.add(FINISHMAP_STEP);
		STEPS.add(MAP_ASSETS_STEP);
		STEPS.add(RESOURCE_MAP_STEP);
	}
	
	
}
