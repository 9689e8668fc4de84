/*
 * Sets up a SketchUp import wizard with no file-selection or shading page. It adds a direct load
 * page that uses the generic loader and a finish page, then brings the main application frame to
 * the front. It also holds a Skp3dWarehouseCEF reference that callers set and read.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.Generic3DModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.skp.Skp3dWarehouseCEF;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelDirectLoadPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFinishPage;

import net.lanmerex.icebox.IceBoxApp;
import net.dalmedex.icebox.utilities.Path;

public class ImportSKP3DWarehouselWizardModel extends ImportModelEntityWizardModel
{
	/**
	 * Stays null until setSkp3dWarehouse is called, and nothing in this class sets it otherwise.
	 */
	private Skp3dWarehouseCEF skp3dWarehouse = null;
	
	public ImportSKP3DWarehouselWizardModel(ImportModelEntityCommand modelLoadCommand)
	{
		super(modelLoadCommand);
	}

	@Override
	public void load()
	{
		super.load();
		
		addWizardPage(new ImportModelDirectLoadPage("Loading SKP Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		addWizardPage(new ImportModelFinishPage("Finish", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		
		IceBoxApp.getAAppFrame().toFront();
	}

	@Override
	public String getEmptyFileMessage()
	{
		// Returns an empty message instead of the base default, since this wizard has no
		// file-selection page.
		return "";
	}

	public Skp3dWarehouseCEF getSkp3dWarehouse()
	{
		return skp3dWarehouse;
	}

	public void setSkp3dWarehouse(Skp3dWarehouseCEF opener)
	{
		this.skp3dWarehouse = opener;
	}
}
