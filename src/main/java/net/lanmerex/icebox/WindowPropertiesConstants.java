/*
 * Holds fixed pixel sizes and origins for several windows and dialogs, plus numeric codes and key
 * strings for the toolbar's placement.
 */
package net.lanmerex.icebox;

public interface WindowPropertiesConstants
{
	int THREED_WINDOW_XDIMENSION = 0;
	int THREED_WINDOW_YDIMENSION = 0;
	int THREED_WINDOW_HEIGHT = 625; //50% of 1250
	int THREED_WINDOW_WIDTH = 935; //50% of 1870
	
	int PROPERTY_XDIMENSION =0;
	int PROPERTY_YDIMENSION =0;
	int PROPERTY_HEIGHT = 500;
	int PROPERTY_WIDTH = 675;
	
	int PASTE_DIALOG_XDIMENSION = 0;
	int PASTE_DIALOG_YDIMENSION = 0;
	int PASTE_DIALOG_WIDTH = 300;
	int PASTE_DIALOG_HEIGHT = 400;
	
	int BROWSER_XDIMENSION = 0;
	int BROWSER_YDIMENSION = 0;
	int BROWSER_HEIGHT = 625; //50% of 1250
	int BROWSER_WIDTH =  935; //50% of 1870
	
	int MAIN_WINDOW_HEIGHT = 0;
	int MAIN_WINDOW_WIDTH = 0;
	int MAIN_WINDOW_XDIMENSION = 0;
	int MAIN_WINDOW_YDIMENSION = 0;
	
	/**
	 * The three location codes are distinct powers of two, so they stay distinguishable even when
	 * combined bitwise.
	 */
	int ICECAD_TOOLBAR_LEFT_LOCATION = 1;
	int ICECAD_TOOLBAR_TOP_LOCATION = 2;
	int ICECAD_TOOLBAR_DOCK = 4;
	
	String ICECAD_TOOLBAR_LEFT = "icecadtoolbarleft";
	String ICECAD_TOOLBAR_TOP = "icecadtoolbartop";
	String ICECAD_TOOLBAR_DOCK_STATUS = "icecadtoolbardockstatus";
}
