/*
 * Callback a FolderChooser runs on each tree selection change.
 */
package net.dalmedex.icebox.palette.ui;

public interface FolderSelectionListener {

	public void folderSelectionChanged();
}
