/*
 * Variant of the details comparison button whose imported column shows the item's own name and
 * getDetails list rather than the replacement name and conflict details; layout, trimming and
 * updates all come from the parent.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

import java.util.List;

public class MultiImportWithDetailsReplaceDisplayButton extends MultiImportWithDetailsDisplayButton {

	public MultiImportWithDetailsReplaceDisplayButton(
			ImportDialog importDialog, ImportObject importObject,
			String buttonText, String buttonDescription,
			ImportOperation importOperation) {
		
		super(importDialog, importObject, buttonText, buttonDescription,
				importOperation);
	}

	private static final long serialVersionUID = 1L;
	
	@Override
	protected String getImportItemName() {
		return getImportObject().getName();
	}

	@Override
	protected List<String> getDetailsList() {
		return getImportObject().getDetails();
	}

}
