/*
 * Holds the settings for one choice button in the import dialog: its purpose and details text,
 * which ImportButtonType layout to build, and the ImportOperation passed to that button.
 * ImportDialog reads these values only while building its buttons, so changing them through the
 * setters afterwards does not alter a dialog that already exists.
 */
package com.dalmedex.icebox.icecore.ui.importUI;

public class ImportButtonParameter {

	private String purpose;

	private String details;

	private ImportButtonType buttonType;

	private ImportOperation importOperation;

	public ImportButtonParameter(String purpose, String details, ImportButtonType buttonType, ImportOperation importOperation) {
		super();
		this.purpose = purpose;
		this.details = details;
		this.buttonType = buttonType;
		this.importOperation = importOperation;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public ImportButtonType getButtonType() {
		return buttonType;
	}

	public void setButtonType(ImportButtonType buttonType) {
		this.buttonType = buttonType;
	}

	public ImportOperation getImportOperation() {
		return importOperation;
	}

	public void setImportOperation(ImportOperation importOperation) {
		this.importOperation = importOperation;
	}
}
