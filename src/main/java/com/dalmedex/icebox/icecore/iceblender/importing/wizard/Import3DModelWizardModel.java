/*
 * Builds an import wizard for a model file that is already known, so no file-selection page is
 * added. The constructor picks load, optional shade and finish pages by the file extension.
 * launchFileChooser and getUserFile both return the given file. Loaded geometry goes into the
 * given container entity instead of a command. The base class gets a null command, and every base
 * method that would use that command is overridden here; doImport, setModel and setLayerName are
 * overridden with empty bodies.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.wizard;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.Generic3DModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.ifc.IFCWizardModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelFinishPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelLoadPage;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ShadeModelPage;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;

import java.io.File;

import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;

import org.xith3d.scenegraph.Group;

public class Import3DModelWizardModel extends ImportModelEntityWizardModel {
	private File modelFile;
	private ImportedModelContainerEntity entity;

	public Import3DModelWizardModel(File theModelFile, ImportedModelContainerEntity entity, String extension, boolean autoShadeModel) {
		super(null);
		this.modelFile = theModelFile;
		this.entity = entity;

		// Extensions are tested in the order DWG, SketchUp, IFC, i3Dx. An extension that matches
		// none of them leaves the wizard with no pages. IFC gets its own loader, and the other
		// three share the generic loader.
		if (Utility3D.isDWGExtension(extension)) {
			addWizardPage(new ImportModelLoadPage("Loading DWG Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));

			// When autoShadeModel is true the shade page is skipped, so a DWG import goes straight
			// from load to finish.
			if(!autoShadeModel)
				addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));

			addWizardPage(new ImportModelFinishPage("Finish", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_DWG3D_SIDEIMAGE));
		} else if (Utility3D.isSketchupExtension(extension)) {
			addWizardPage(new ImportModelLoadPage("Loading SKP Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));

			if(!autoShadeModel)
				addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
			
			addWizardPage(new ImportModelFinishPage("Finish", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_SKP_SIDEIMAGE));
		}else if (Utility3D.isIFCExtension(extension)) {
			addWizardPage(new ImportModelLoadPage("Loading IFC Geometry...", this, new IFCWizardModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
			
			if(!autoShadeModel)
				addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
			
			addWizardPage(new ImportModelFinishPage("Finish", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_IFC_SIDEIMAGE));
		}else if (Utility3D.isI3DXExtension(extension)) {
			addWizardPage(new ImportModelLoadPage("Loading i3Dx Geometry...", this, new Generic3DModelLoader(this), Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
			
			if(!autoShadeModel)
				addWizardPage(new ShadeModelPage("Shade Model", this, Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
			
			addWizardPage(new ImportModelFinishPage("Finish", this,  Path.IMAGES_WIZARDS_BLENDER_IMPORT_I3DX_SIDEIMAGE));
		}
	}

	@Override
	public File launchFileChooser() {
		return this.modelFile;
	}

	@Override
	public void doImport() {

	}

	@Override
	public File getUserFile() {
		return this.modelFile;
	}

	@Override
	public void setGeometry(ImportedModelContainer geometry) {
		// The loader's container is cloned into a new container, and the new one is stored on the
		// entity.
		ImportedModelContainer geo = new ImportedModelContainer();
		geometry.cloneContainer(geo);

		entity.setModelContainer(geo);
	}

	@Override
	public void setModel(Group model) {
		
	}

	@Override
	public void setLayerName(String layerName) {
		
	}

	@Override
	public IceEntity getNewEntity() {
		// Returns the entity passed to the constructor, the same one that setGeometry fills.
		return this.entity;
	}
}
