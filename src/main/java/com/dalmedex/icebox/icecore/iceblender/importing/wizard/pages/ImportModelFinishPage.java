/*
 * Final import page that runs the import as soon as it becomes visible and then closes the dialog.
 * doImport runs to completion on the calling thread before closeDialog. The pre-visible and
 * pre-hide hooks do nothing.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;

@SuppressWarnings("serial")
public class ImportModelFinishPage extends ImportModelWizardPage
{
    public ImportModelFinishPage(String pageName, ImportModelEntityWizardModel wizmodel, String imageFilePath)
    {
        super(pageName, wizmodel, imageFilePath);
    }

    public void runPreVisibleAction()
    {
    }

    public void runPostVisibleAction()
    {
        this.getWizardModel().doImport();
        this.getWizardModel().closeDialog();
    }

    public void runPreHideAction()
    {
    }

}
