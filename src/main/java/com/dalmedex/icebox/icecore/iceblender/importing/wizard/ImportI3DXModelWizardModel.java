/*
 * Sets up the wizard for importing an i3Dx file that the user picks. After the base load resets
 * the filename property, it adds pages for file selection, geometry loading through the generic
 * loader, shading and finish, all with the i3Dx side image. The import work runs through the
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

public class ImportI3DXModelWizardModel extends ImportModelEntityWizardModel
{

	public ImportI3DXModelWizardModel(ImportModelEntityCommand modelLoadCommand)
	{
		super(modelLoadCommand);
	}

	@Override
	public void load()
	{
		// This runs before any page is added, so the filename property is an empty string when the
		// selection page is created.
		super.load();

		addWizardPage(new ImportModelFileSelectPage("Select an i3Dx File", this, "Select an i3Dx File", Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
		addWizardPage(new ImportModelLoadPage("Loading i3Dx Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
		addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
		addWizardPage(new ImportModelFinishPage("Finish", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
	}

	@Override
	public String getEmptyFileMessage()
	{
		// Replaces the base default text with a prompt that names the i3Dx format.
		return "Choose an i3Dx file...";
	}
}
