/*
 * Records the clicked node and disposes the dialog, which ends the modal wait in selectStamp so
 * that selectStamp can read the node back.
 */
package net.dalmedex.icebox.palette.stampChooser;

import javax.swing.JDialog;

import net.dalmedex.icebox.palette.PaletteNode;

public class SelectStampChooserAction implements PaletteStampChooserAction {
	private PaletteNode selectedPaletteNode;
	private JDialog dialog;
	
	public SelectStampChooserAction(JDialog dialog){
		this.dialog = dialog;
	}
	
	public void performAction(PaletteNode node) {
		selectedPaletteNode = node;
		
		dialog.dispose();
	}
	
	public PaletteNode getSelectedPaletteNode(){
		return selectedPaletteNode;
	}
}
