/*
 * Gives ImportObject implementations neutral defaults: no text, name or images, and empty detail
 * lists. Subclasses override only what they display.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

public abstract class BaseImportObject implements ImportObject{

	public String getDisplayText(){
		return null;
	}

	public String getName(){
		return null;
	}
	
	public List<String> getDetails(){
		return Collections.emptyList();
	}

	public ImageIcon getImageIcon() {
		return null;
	}

	public String getNewNameOnConflict() {
		return null;
	}

	@Override
	public ImageIcon getExistingImage() {
		return null;
	}

	@Override
	public List<String> getExistingDetails() {
		return Collections.emptyList();
	}

	/**
	 * Conflict details fall back to getDetails, so a subclass overriding getDetails changes both.
	 */
	@Override
	public List<String> getNewDetailsOnConflict() {
		return getDetails();
	}

}
