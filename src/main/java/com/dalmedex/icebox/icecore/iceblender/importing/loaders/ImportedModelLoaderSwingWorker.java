/*
 * Loads a user-chosen 3D model file on a background thread, converts it to line data in an
 * ImportedModelContainer, and then either hands the result to the wizard or reports a failure.
 * doInBackground runs three steps in order: it creates the progress listener, loads the model, and
 * builds the container. The listener must come first because loading and conversion report through
 * getChangeListener(). Progress events are published and applied to the Swing widgets in
 * process(). Loading failures set errorMessage and cancel the worker, and done() reads that state
 * to choose between a failure dialog and advancing the wizard. The i3dxFile field, set during
 * loading, decides how handleI3DX builds the container.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.loaders;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelImportPropertyChangedEvent;
import com.dalmedex.icebox.icecore.iceblender.importing.utils.ICE3DModelImportUtils;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelWizard;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.vecmath.Point3d;

import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.utilities.IceResource;

import org.apache.commons.io.FilenameUtils;
import org.xith3d.scenegraph.Group;

public class ImportedModelLoaderSwingWorker extends SwingWorker<Object, Object> {
	private ImportModelEntityWizardModel wizmodel;
	private ImportedModelContainer modelContainer;
	private Group model = null;
	private PropertyChangeListener changeListener;
	private ImportModelProgressBar progressBar;
	private JLabel progressText;
	private JPanel loadingPanel;
	/**
	 * Set by a failing step just before it cancels the worker; done() shows it to the user.
	 */
	protected String errorMessage = null;
	/**
	 * Non-null only when the user's file was itself a successfully loaded i3DX file.
	 */
	private File i3dxFile = null;

	public ImportedModelLoaderSwingWorker(ImportModelEntityWizardModel wizardModel, ImportModelProgressBar progressBar,
			JLabel progressText, JPanel loadingPanel) {
		super();
		this.wizmodel = wizardModel;
		this.progressBar = progressBar;
		this.progressText = progressText;
		this.loadingPanel = loadingPanel;
	}

	@Override
	protected Object doInBackground() throws Exception {
		changeListener = initLoading();
		model = loadModel();
		modelContainer = buildModelContainer(model);
		return null;
	}

	/**
	 * Returns null for a null model, which done() treats as a failure. Otherwise it fills raw line
	 * data and marks the container exploded exactly when layers are not flattened.
	 */
	protected ImportedModelContainer buildModelContainer(Group model) {
		ImportedModelContainer container = null;
		if (model != null) {
			container = new ImportedModelContainer();
			handleI3DX(container, model);
			ArrayList raw = new ArrayList<>();
			boolean flattenLayers = getWizmodel().isFlattenLayers();
			ICE3DModelImportUtils.convert3DModelToLineData(this, changeListener, raw, model, null, flattenLayers, true);
			container.setRawLineData(raw);
			container.setExploded(!flattenLayers);
		}
		return container;
	}

	/**
	 * For any other source format, the model is re-centred and a new I3DX resource is created,
	 * with the centring correction stored as the offset. For an i3DX source, the existing file is
	 * persisted as is, and the negated centre point becomes the offset. For example, a centre at
	 * (2, 0, -1) gives an offset of (-2, 0, 1).
	 */
	private void handleI3DX(ImportedModelContainer container, Group model) {
		if (i3dxFile == null) {
			Point3d fixCentering = ICE3DModelImportUtils.adjustModelCenterPoint(model);
			ICE3DModelImportUtils.createI3DX(container, changeListener, model, this, getWizmodel().getUserFile(),
					getProgressBar());
			container.setOriginalModelOffset(fixCentering);
		} else {
			try {
				File writeTo = PersistentFileManager.getInstance().persistFile(i3dxFile);
				container.setModel3D(new IceResource(writeTo, i3dxFile.getName(), IceResource.Location.attached));
				Point3d calculateModelCenterPoint = ICE3DModelImportUtils.calculateModelCenterPoint(model);
				calculateModelCenterPoint.negate();
				container.setOriginalModelOffset(calculateModelCenterPoint);
			} catch (IOException e) {
				errorMessage = "There was an error importing this i3DX file. The file may be empty, corrupt, or incompatible";
				this.cancel(true);
			}
		}
	}

	/**
	 * Picks a loader by file extension. An extension that matches none of the three branches
	 * returns null without setting errorMessage or cancelling, so done() falls through to its
	 * generic error message.
	 */
	protected Group loadModel() {
		ICE3DModelImportUtils.updateProgress(this, getChangeListener(), "Loading Geometry - reading file...", 0, 100, 0,
				false);
		Group model = null;
		File userFile = getWizmodel().getUserFile();
		String extension = FilenameUtils.getExtension(userFile.getAbsolutePath());

		// strip a trailing "&record" suffix from the extension
		if (extension.contains("&record")) {
			// For example, "model.skp&record" yields the extension "skp&record", which becomes
			// "skp".
			extension = extension.split("&record")[0];
		}
		if (Utility3D.isDWGExtension(extension)) {
			model = Utility3D.loadDWGOrDXFFileInto3D(userFile);
			if (model == null) {
				errorMessage = "There was an error importing this dwg file. The file may be empty, corrupt, or incompatible";
				this.cancel(true);
			}
		} else {
			if (Utility3D.isSketchupExtension(extension)) {
				model = Utility3D.loadSKPFileInto3D(userFile, getWizmodel(), getChangeListener());
				if (model == null) {
					errorMessage = "There was an error importing this sketchup file. The file may be empty, corrupt, or incompatible";
					this.cancel(true);
				}
			} else {
				if (Utility3D.isI3DXExtension(extension)) {
					try {
						// loadI3D takes the parent directory with a trailing separator and the
						// bare file name as separate arguments.
						model = Utility3D.loadI3D(userFile.getParentFile().getAbsolutePath() + File.separator,
								userFile.getName(), null);
					} catch (IOException e) {
						model = null;
					}
					if (model == null) {
						errorMessage = "There was an error importing this i3DX file. The file may be empty, corrupt, or incompatible";
						this.cancel(true);
					} else {
						// Remembering the source file makes handleI3DX persist it instead of
						// generating a new one.
						i3dxFile = userFile;
					}
				}
			}
		}
		return model;
	}

	public PropertyChangeListener getChangeListener() {
		return changeListener;
	}

	/**
	 * Each event reported during loading is passed to publish, so it reaches process() on the
	 * event dispatch thread.
	 */
	protected PropertyChangeListener initLoading() {
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				publish(event);
			}
		};
		return changeListener;
	}

	@Override
	protected void process(List<Object> chunks) {
		// Get the progress value and update the progress bar
		ModelImportPropertyChangedEvent mipPCE = (ModelImportPropertyChangedEvent) chunks.get(chunks.size() - 1);

		ImportModelProgressBar progressBar = getProgressBar();
		if (progressBar != null) {
			progressBar.setMinimum(mipPCE.getMin());
			progressBar.setMaximum(mipPCE.getMax());
			progressBar.setValue(mipPCE.getValue());
			progressBar.setStringPainted(true);
			progressBar.setIndeterminate(mipPCE.isIndeterminate());
			// Indeterminate progress shows a fixed label, and clearing the string restores the
			// bar's own percentage text.
			if (mipPCE.isIndeterminate()) {
				progressBar.setString("Calculating...");
			} else {
				progressBar.setString(null);
			}
		}
		JLabel progressText = getProgressText();
		if (progressText != null) {
			progressText.setText(mipPCE.getProgressText());
		}
		JPanel loadingPanel = getLoadingPanel();
		if (loadingPanel != null) {
			loadingPanel.repaint();
		}
	}

	@Override
	protected void done() {
		// A load failure has already cancelled the worker, so only this dialog runs and the
		// success branch below is skipped.
		if (errorMessage != null) {
			handleWizardFail(errorMessage);
		}
		if (!isCancelled()) {
			// Covers a run that was not cancelled but still produced nothing, such as an
			// unsupported extension.
			if (modelContainer == null || model == null) {
				errorMessage = "There was an error importing this file. The file may be empty, corrupt, or incompatible";
				handleWizardFail(errorMessage);
			} else {
				getWizmodel().setGeometry(modelContainer);
				getWizmodel().setModel(model);
				IceWizard wizard = getWizmodel().getWizard();
				wizard.showNextPage();
			}
		}
	}

	/**
	 * Shows the message over the wizard's dialog. Only the import wizard is flagged as failed
	 * before any wizard is cancelled.
	 */
	public void handleWizardFail(String errorMessage2) {
		IceWizard wizard = getWizmodel().getWizard();
		JOptionPane.showMessageDialog(wizard.getWizardDialog(), errorMessage2);
		if (wizard instanceof ImportModelWizard) {
			ImportModelWizard importModelWizard = (ImportModelWizard) wizard;
			importModelWizard.setFailed(true);
		}
		wizard.cancel();
	}

	public ImportModelEntityWizardModel getWizmodel() {
		return wizmodel;
	}

	public ImportModelProgressBar getProgressBar() {
		return progressBar;
	}

	public JLabel getProgressText() {
		return progressText;
	}

	public JPanel getLoadingPanel() {
		return loadingPanel;
	}
}
