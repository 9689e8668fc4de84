/*
 * Loads an IFC file as a scene-graph group, as a loader variant that swaps in its own
 * model-loading step and leaves the shared worker's container building, progress relay and wizard
 * hand-off unchanged. It sets the progress text, then imports the geometry with a fixed scale
 * factor.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.loaders;

import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.utilities.Utility3D;

import org.xith3d.scenegraph.Group;

public class IFCModelLoaderSwingWorker extends ImportedModelLoaderSwingWorker {

	public IFCModelLoaderSwingWorker(ImportModelEntityWizardModel wizardModel, ImportModelProgressBar progressBar,
			JLabel progressText, JPanel loadingPanel) {
		super(wizardModel, progressBar, progressText, loadingPanel);
	}

	@Override
	protected Group loadModel() {
		Group model = null;
		// A worker cancelled before it starts skips the import and returns null.
		if (!isCancelled()) {
			ICE3DModelImportUtils.updateProgress(this, getChangeListener(), "Loading IFC Geometry - parsing file...",
					0, 100, 0, false);
			double scaleFactor = getMeterScaleFactor();
			model = Utility3D.importIFCGeometry(getWizmodel().getUserFile().getAbsolutePath(), scaleFactor,
					getChangeListener());
			// A null import sets the message that done() shows, then cancels so done() skips the
			// success path.
			if (model == null) {
				errorMessage = "There was an error importing this ifc file. The file may contain no geometry or is corrupt";
				this.cancel(true);
			}
		}
		return model;
	}

	/**
	 * Constant factor passed to the IFC import as its scale for every file.
	 */
	private double getMeterScaleFactor() {
		return 39.3701;
	}

}
