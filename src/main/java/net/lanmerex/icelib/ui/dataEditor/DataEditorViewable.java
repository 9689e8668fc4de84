package net.lanmerex.icelib.ui.dataEditor;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * Something the data editor can show and edit: a type, an option, a lightweight type, an
 * attribute proxy... It gives the panel that edits it, its place in the editor's tree, and how it
 * is refreshed and deleted.
 */
public interface DataEditorViewable {

	/**
	 * @return the panel the editor shows for this item
	 */
	JPanel getEditorPanel();

	/**
	 * @return the icon the item is shown with
	 */
	Icon getIcon();

	/**
	 * Adds the item's node (and, as the properties ask, its children) under the given tree node.
	 */
	void createTreeViewBranch(DefaultMutableTreeNode parentNode, TreeViewProperties properties);

	/**
	 * @return the plan entities that use this item
	 */
	Collection<IceEntity> getAllImplementingEntities(Solution solution);

	/**
	 * @return true when the item may be deleted
	 */
	boolean isDeletableFromEditor();

	/**
	 * @param errorMessage gets the reasons the item may not be deleted
	 * @return true when the item may be deleted
	 */
	boolean isDeletableFromEditor(StringBuffer errorMessage);

	/**
	 * Deletes the item.
	 */
	void deleteFromEditor();

	/**
	 * Reloads the item after it was changed in the editor.
	 */
	void refreshFromEditor();

	/**
	 * @return the name of the database the item comes from
	 */
	String getDatabaseNameDefinedIn();
}
