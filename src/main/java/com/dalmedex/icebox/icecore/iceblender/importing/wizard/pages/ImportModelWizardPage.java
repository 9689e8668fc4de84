package com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;

import java.io.IOException;

import net.dalmedex.icebox.ui.wizard.WizardPage;
import net.dalmedex.icebox.utilities.ImagePool;

@SuppressWarnings("serial")
public abstract class ImportModelWizardPage extends WizardPage
{

	private ImportModelEntityWizardModel wizmodel;
	private String sideBarImagePath;

	public ImportModelWizardPage(String pageName, ImportModelEntityWizardModel pmodel, String sideBarImagePath)
	{
		super(pageName, pmodel);
		wizmodel = pmodel;
		setStepCounterVisible(false);
		this.sideBarImagePath = sideBarImagePath;
		// The image is read once, here. A later setSideBarImage changes only the stored path until
		// loadSideBarImage is called again.
		loadSideBarImage();
	}

	protected void load()
	{
		// Clears the inherited title and description. Subclasses call super.load() first and set
		// their own title in runPreVisibleAction.
		setTitle("");
		getDescriptionLabel().setText("");
	};

	/**
	 * loads the side Bar image for this page
	 */
	public void loadSideBarImage()
	{
		try
		{
			// If the image fails to load, the IOException is dropped and backGroundImage keeps its
			// previous value.
			super.backGroundImage = ImagePool.getImagePool().getImage(sideBarImagePath, true);
		}
		catch (IOException e)
		{

		}
	}

	/**
	 * whether the import may be cancelled from this page; derived classes may
	 * override this
	 */
	public boolean canCancel()
	{
		return true;
	}

	public void cancel()
	{
		// a derived class might want to override this
	}

	@Override
	public ImportModelEntityWizardModel getWizardModel()
	{
		return wizmodel;
	}

	public void setSideBarImage(String string)
	{
		this.sideBarImagePath = string;
	}

}
