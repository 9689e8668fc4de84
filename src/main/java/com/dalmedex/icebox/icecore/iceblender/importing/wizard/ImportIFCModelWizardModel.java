/*
 * Sets up the wizard for importing an IFC file that the user picks. After the base load resets the
 * filename property, it adds pages for file selection, loading through the IFC loader rather than
 * the generic one, shading and finish, all with the IFC side image. The import work runs through
 * the command handed to the base class.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.ifc.IFCWizardModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFileSelectPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFinishPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelLoadPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ShadeModelPage;

import net.dalmedex.icebox.utilities.Path;

public class ImportIFCModelWizardModel extends ImportModelEntityWizardModel
{

	public ImportIFCModelWizardModel(ImportModelEntityCommand modelLoadCommand)
	{
		super(modelLoadCommand);
	}

	@Override
	public void load()
	{
		// This runs before any page is added, so the filename property is an empty string when the
		// selection page is created.
		super.load();

		addWizardPage(new ImportModelFileSelectPage("Select an IFC File", this, "Select an IFC File", Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
		addWizardPage(new ImportModelLoadPage("Loading IFC Geometry...", this, new IFCWizardModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
		addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
		addWizardPage(new ImportModelFinishPage("Finish", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
	}

	@Override
	public String getEmptyFileMessage()
	{
		// Replaces the base default text with a prompt that names the IFC format.
		return "Choose an IFC file...";
	}
}
