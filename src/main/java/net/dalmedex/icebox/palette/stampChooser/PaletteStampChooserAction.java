/*
 * Callback run with the PaletteNode of the clicked tool button.
 */
package net.dalmedex.icebox.palette.stampChooser;

import net.dalmedex.icebox.palette.PaletteNode;

public interface PaletteStampChooserAction {
	public void performAction(PaletteNode node);
}
