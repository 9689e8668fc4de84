/*
 * Loading page for imports whose file name comes from the wizard model's properties instead of a
 * chosen user file. It keeps the parent's progress display and background loader and changes only
 * the title, the button states and the name shown.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.Imported3DModelLoader;

@SuppressWarnings("serial")
public class ImportModelDirectLoadPage extends ImportModelLoadPage
{
    public ImportModelDirectLoadPage(String pageName, ImportModelEntityWizardModel wizmodel, Imported3DModelLoader modelLoader, String sideBarImagePath)
    {
        super(pageName, wizmodel, modelLoader, sideBarImagePath);
    }

    /**
     * Replaces the parent's version without calling it, so no user file has to be set before this
     * page is shown.
     */
    @Override
    public void runPreVisibleAction()
    {
        setTitle("Importing Model");
        setFinishButtonEnabled(false);
        this.getWizardModel().getWizard().processPageButtonStates();
    }

    @Override
    public void runPostVisibleAction()
    {
        // Takes the name from the properties map under the "filename" key; the parent takes it
        // from the model's user file.
        this.loadingText.setText("Importing File: " + this.model.getProperties().get("filename"));
        model.refreshPage();
        super.runPostVisibleAction();
    }

}
