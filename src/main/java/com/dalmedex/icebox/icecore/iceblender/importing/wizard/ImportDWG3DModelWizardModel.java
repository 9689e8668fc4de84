/*
 * Sets up the wizard for importing a 3D DWG file that the user picks. After the base load resets
 * the filename property, it adds pages for file selection, geometry loading through the generic
 * loader, shading and finish, all with the DWG side image. The import work itself runs through the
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

public class ImportDWG3DModelWizardModel extends ImportModelEntityWizardModel
{

	public ImportDWG3DModelWizardModel(ImportModelEntityCommand modelLoadCommand)
	{
		super(modelLoadCommand);
	}

	@Override
	public void load()
	{
		// This runs before any page is added, so the filename property is an empty string when the
		// selection page is created.
		super.load();

		addWizardPage(new ImportModelFileSelectPage("Select a 3D DWG File", this, "Select a 3D DWG File", Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));
		addWizardPage(new ImportModelLoadPage("Loading DWG Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));
		addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));
		addWizardPage(new ImportModelFinishPage("Finish", this,    Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));
	}

	@Override
	public String getEmptyFileMessage()
	{
		// Replaces the base default text with a prompt that names the DWG format.
		return "Choose a 3D DWG file...";
	}
}
