/*
 * Shared base for the DXF/DWG import pages. It keeps the model as the import-specific model and
 * hides the step counter, and its load sets the common title, description and side image, which
 * subclasses get by calling super.load() first.
 */
package net.dalmedex.icebox.ui.wizard.pages.dxfimport;

import java.io.IOException;

import net.dalmedex.icebox.ui.wizard.WizardPage;
import net.dalmedex.icebox.ui.wizard.model.DXFImportWizardModel;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

public abstract class DXFImportWizardPage extends WizardPage
{

	DXFImportWizardModel wizmodel;
	
	public DXFImportWizardPage(String title, WizardModel wizmodel)
	{
		super(title, wizmodel);
		// This cast throws ClassCastException if a different model type is passed in.
		this.wizmodel = (DXFImportWizardModel) wizmodel;
		setStepCounterVisible(false);
	}

	@Override
	protected void load()
	{
		setTitle("Import DXF/DWG");
		getDescriptionLabel().setText("<html>Import a DXF or DWG file to use as a floor plan or convert to ICE objects later</html>");
		try
		{
			backGroundImage = ImagePool.getImagePool().getImage(Path.IMAGES_WIZARDS_DXF_IMPORT_SIDEIMAGE, true);
		}
		catch (IOException e)
		{
			// the page is shown without the side image
		}
	}
}
