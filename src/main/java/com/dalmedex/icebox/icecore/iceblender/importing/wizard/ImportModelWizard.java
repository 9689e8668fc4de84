/*
 * Extends the base wizard so it can track the outcome of an import. Callers set and query
 * cancelled and failed flags, and the class defines status constants for success, cancellation and
 * failure. Cancelling is decided by the current page, which must be an ImportModelWizardPage.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelWizardPage;

import java.awt.Window;

import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.WizardPage;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;

public class ImportModelWizard extends IceWizard
{
	public static final int IMPORT_WIZARD_SUCCESS = 1;
	public static final int IMPORT_WIZARD_CANCELLED = -1;
	public static final int IMPORT_WIZARD_FAILED = -2;
	
	private boolean cancelled = false;
	private boolean failed = false;
	
	public ImportModelWizard(Window parent, WizardModel model)
	{
		super(parent, model);
	}

	public ImportModelWizard(Window parent, WizardModel model, boolean isModal, boolean resizable)
	{
		super(parent, model, isModal, resizable);
	}

	@Override
	public void cancel() {		
		WizardPage currPage = getCurrentWizardPanel();

		// Cancel does nothing when there is no current page or the page says it cannot cancel.
		// Otherwise the page is cancelled first, then the base wizard. A current page of any other
		// type throws ClassCastException at the cast.
		if (currPage != null) {
			ImportModelWizardPage page = (ImportModelWizardPage) currPage;

			if (page.canCancel()) {
				page.cancel();
				super.cancel();
			}
		}
	}
	
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}
	
	public void setFailed(boolean failed)
	{
		this.failed = failed;
	}
	
	public boolean didImportFail()
	{
		return this.failed;
	}
	
	public boolean wasCancelled()
	{
		return this.cancelled;
	}
}
