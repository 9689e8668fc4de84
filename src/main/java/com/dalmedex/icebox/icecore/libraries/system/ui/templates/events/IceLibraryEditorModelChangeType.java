/*
 * Lists the kinds of change an editor model reports to its listener.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.events;

public enum IceLibraryEditorModelChangeType {
	
	GROUP_ADDED,
	GROUP_DELETED,
	GROUP_MODIFIED,
	DATA_CHANGED,
	ITEM_ADDED,
	ITEM_DELETED
	
}
