package com.dalmedex.icebox.icecore.libraries.system.ui.templates.views;

import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.IceLibraryEditorItemsGroupModel;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.views.list.renderers.IceLibraryEditorItemGroupListCellRenderer;

/**
 * A GUI panel with a list of item groups in the library manager.
 */
public class IceLibraryEditorItemGroupsPanel extends IceLibraryEditorGenericItemsListPanel<IceLibraryEditorItemsGroupModel> {
	private static final long serialVersionUID = 1L;

	public IceLibraryEditorItemGroupsPanel() {
		// Only the renderer differs, so this list has no Add or Remove buttons.
		super(new IceLibraryEditorItemGroupListCellRenderer());
	}
}
