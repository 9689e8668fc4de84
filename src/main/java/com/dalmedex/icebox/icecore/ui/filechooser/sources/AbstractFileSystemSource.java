/*
 * Supplies default behaviour for file system sources, so a concrete source only overrides the
 * hooks it needs. In a save dialog, approving a selection asks before overwriting an existing
 * file. Post-approval and cancel always allow the action. The UI-property, accessory,
 * startup-directory, property-change, focus and auxiliary hooks do nothing, and no accessory is
 * created. A subclass that overrides preApproveSelection can call this version first to keep the
 * overwrite prompt, then narrow the result with its own checks.
 */
package com.dalmedex.icebox.icecore.ui.filechooser.sources;

import com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class AbstractFileSystemSource implements FileSystemSource {
	
	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#preApproveSelection(java.awt.event.ActionEvent, java.io.File)
	 */
	@Override
	public boolean preApproveSelection(ActionEvent event, File selectedFile) {
		boolean result = true;
		// The cast assumes the event was fired by a JFileChooser; an event from any other source
		// throws ClassCastException here.
		JFileChooser parent = (JFileChooser)event.getSource();
		if(parent.getDialogType() == JFileChooser.SAVE_DIALOG){
			// Only an existing target in a save dialog triggers the prompt; open dialogs and new
			// file names keep the initial true.
			if(selectedFile.exists()){
				// The chooser is used as the prompt's parent, so the confirm dialog is centred on
				// it and blocks until answered.
				int answer = JOptionPane.showConfirmDialog(parent, "File already exists, are you sure you want to overwrite the file?", "Overwrite Warning", JOptionPane.YES_NO_OPTION);
				switch(answer){
				case JOptionPane.YES_OPTION:
					result = true;
					break;
				case JOptionPane.NO_OPTION:
					result = false;
					break;
				// Closing the confirm dialog without choosing lands here and is treated like No,
				// so the overwrite is refused.
				default:
					result = false;
				}
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#postApproveSelection(java.awt.event.ActionEvent, java.io.File)
	 */
	@Override
	public boolean postApproveSelection(ActionEvent event, File selectedFile) {
		// True lets the approval complete; a subclass can override this to act after the user has
		// approved, for example to remember the chosen location.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#preCancelSelection(java.awt.event.ActionEvent)
	 */
	@Override
	public boolean preCancelSelection(ActionEvent event) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#applyUIManagerProperties(java.util.Map)
	 */
	@Override
	public void applyUIManagerProperties(Map<String, Object> defaults) {
		//do nothing by default
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#createAccessory(javax.swing.JFileChooser)
	 */
	@Override
	public JComponent createAccessory(JFileChooser parent) {
		//the default implementation will not create an accessory
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#initializeStartupDirectory(javax.swing.JFileChooser, com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser.FileChooserContext)
	 */
	@Override
	public void initializeStartupDirectory(JFileChooser parent, MultiFileSystemFileChooser.FileChooserContext context) {
		//for default file system will do nothing
	}

	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		//nothing happens by default
	}

	/**
	 * The focus and auxiliary hooks receive the chooser context but ignore it by default, so
	 * sources without a preview panel need no code for them.
	 */
	@Override
	public void onFocusGained(ItemEvent event, MultiFileSystemFileChooser.FileChooserContext context) {
		//by default nothing happens
	}

	@Override
	public void onFocusLost(ItemEvent event, MultiFileSystemFileChooser.FileChooserContext context) {
		//by default nothing happens
	}

	@Override
	public void onAuxiliaryEvent(ActionEvent event, MultiFileSystemFileChooser.FileChooserContext context) {
		//by default do nothing
	}

}
