/*
 * Shows a file chooser and returns the chosen file, or null if none.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui.displayComponents;

import java.io.File;

public interface FileSelectionFileChooserAction {
	File showFileChooser();
}
