/*
 * Carries the kind of change in an editor model event; subclasses add the affected groups or items
 * to it.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.events;

public class IceLibraryEditorModelChangeEventArguments {

	private final IceLibraryEditorModelChangeType changeType;

	public IceLibraryEditorModelChangeEventArguments(IceLibraryEditorModelChangeType changeType) {
		this.changeType = changeType;
	}

	public IceLibraryEditorModelChangeType getChangeType() {
		return changeType;
	}
	
}
