/*
 * Names the File and Settings menus and lists their entries in display order, with the word
 * "separator" marking where a divider sits in the File list. MENU_LIST maps menu names to their
 * entry lists and keeps insertion order.
 */
package net.dalmedex.icebox.catalogWizard.constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MenuConstants {

	public static final String FILE_MENU = "File";
	public static final ArrayList<String> FILE_MENU_LIST = new ArrayList<String>();
	static{
		FILE_MENU_LIST.add("New");
		FILE_MENU_LIST.add("Open...");
		FILE_MENU_LIST.add("separator");
		FILE_MENU_LIST.add("Save");
		FILE_MENU_LIST.add("Save as...");
		FILE_MENU_LIST.add("separator");
		FILE_MENU_LIST.add("Exit");
	}
	
	public static final String SETTINGS_MENU = "Settings";
	public static final ArrayList<String> SETTINGS_MENU_LIST = new ArrayList<String>();
	static{
		SETTINGS_MENU_LIST.add("Show Info/Help Tab");		
	}
	
	public static LinkedHashMap<String, ArrayList<String>> MENU_LIST = new LinkedHashMap<String, ArrayList<String>>();
	static{
		MENU_LIST.put(FILE_MENU, FILE_MENU_LIST);
	}	
}
