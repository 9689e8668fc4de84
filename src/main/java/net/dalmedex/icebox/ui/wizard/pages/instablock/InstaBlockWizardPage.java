/*
 * Base for the Instablock wizard pages: it keeps the model typed as the Instablock SIF model. On
 * load it gives each page the shared title, description and side image, and hides the previous and
 * next buttons and the step counter.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

import java.io.IOException;

import net.dalmedex.icebox.ui.wizard.WizardPage;
import net.dalmedex.icebox.ui.wizard.model.InstaBlockSIFWizardModel;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

public abstract class InstaBlockWizardPage extends WizardPage {

    InstaBlockSIFWizardModel wizmodel;

    public InstaBlockWizardPage(String title, WizardModel model) {
        super(title, model);
        // The cast throws ClassCastException if a page is built with any other kind of model.
        wizmodel = (InstaBlockSIFWizardModel) model;
    }

    @Override
    protected void load() {
        setTitle("Instablock Wizard");
        getDescriptionLabel().setText("<html>The Instablock Wizard reads the information in a CAD block, then looks in the catalogs in use for matching elements.</html>");
        // If the image fails to load, backGroundImage is left as it was and the page still opens.
        try {
            backGroundImage = ImagePool.getImagePool().getImage(Path.IMAGES_WIZARDS_INSTASIF_SIDEIMAGE, true);
        } catch (IOException e) {
            // its ok, no image
        }
        setPrevButtonVisible(false);
        setNextButtonVisible(false);
        setStepCounterVisible(false);
    }

}
