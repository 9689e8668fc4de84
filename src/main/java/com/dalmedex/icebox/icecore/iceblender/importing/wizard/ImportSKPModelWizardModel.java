/*
 * Sets up the wizard for importing a SketchUp file that the user picks. After the base load resets
 * the filename property, it adds pages for file selection, geometry loading through the generic
 * loader, shading and finish, all with the SKP side image. The import work runs through the
 * command handed to the base class.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.Generic3DModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFileSelectPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFinishPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelLoadPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ShadeModelPage;

import net.dalmedex.icebox.utilities.Path;

public class ImportSKPModelWizardModel extends ImportModelEntityWizardModel
{

	public ImportSKPModelWizardModel(ImportModelEntityCommand modelLoadCommand)
	{
		super(modelLoadCommand);
	}

	@Override
	public void load()
	{
		// This runs before any page is added, so the filename property is an empty string when the
		// selection page is created.
		super.load();

		addWizardPage(new ImportModelFileSelectPage("Select an SKP File", this, "Select an SKP File", Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		addWizardPage(new ImportModelLoadPage("Loading SKP Geometry...", this, 
				new Generic3DModelLoader(this), 
				Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		addWizardPage(new ShadeModelPage("Shade Model", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		addWizardPage(new ImportModelFinishPage("Finish", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
	}

	@Override
	public String getEmptyFileMessage()
	{
		// Replaces the base default text with a prompt that names the SKP format.
		return "Choose a SKP file...";
	}
}
