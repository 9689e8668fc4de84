/*
 * Holds the titles the editor shows for its group list, group properties and item list; EMPTY is
 * the fallback with every title null.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

public class IceLibraryEditorConfiguration {

	/**
	 * Used by BaseIceLibraryEditorModel when the library has no configuration provider aspect.
	 */
	public static final IceLibraryEditorConfiguration EMPTY = new IceLibraryEditorConfiguration(null, null, null);
	
	private final String groupsListTitle;
	private final String groupPropertiesTitle;
	private final String itemsListTitle;

	public IceLibraryEditorConfiguration(String groupsListTitle, String groupPropertiesTitle, String itemsListTitle) {
		this.groupsListTitle = groupsListTitle;
		this.groupPropertiesTitle = groupPropertiesTitle;
		this.itemsListTitle = itemsListTitle;
	}

	public String getGroupsListTitle() {
		return groupsListTitle;
	}

	public String getGroupPropertiesTitle() {
		return groupPropertiesTitle;
	}

	public String getItemsListTitle() {
		return itemsListTitle;
	}
	
}
