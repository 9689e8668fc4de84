/*
 * Extends the SwingX pattern model with replacement text and a header-search flag, announced as
 * repText and headerSearch property changes. It also fires a found event when the index is
 * updated, and IceJXFindPanel listens for it.
 */
package net.lanmerex.icelib.ui.icesearch;

import org.jdesktop.swingx.PatternModel;

public class IcePatternModel extends PatternModel{
	
	 public static final String MATCH_HEADER_ACTION_COMMAND =
	        "Header Search";

	private String repText;
	private boolean headerCheck;
	 
	public IcePatternModel() {
		super();
	}
	
    @Override
	public void setFoundIndex(int index) {
		super.setFoundIndex(index);
		// Indices of -2 and above fire found with the old value always given as -1; indices of -3
		// and below fire nothing here.
		if (index >= -2){
			firePropertyChange("found", -1,getFoundIndex());
		}
	}
    
	public boolean isHeaderCheck() {

		return headerCheck;
	}

	public void setHeaderCheck(boolean headerCheck) {
		boolean old = isHeaderCheck();
		this.headerCheck = headerCheck;
		firePropertyChange("headerSearch", old, isHeaderCheck());
	}
	
	
	public String getRepText() {
		return repText;
	}

	
	public void setRepText(String repText) {
		String old = getRepText();
		isEmpty();
		this.repText = repText;
		firePropertyChange("repText", old, getRepText());
	}
	
	
	public boolean isEmptyRpl() {
		return isEmpty(getRepText());
	}
	    
	private boolean isEmpty(String pattern) {
	   return (pattern == null) || (pattern.length() == 0);
	        
	}
	
}
