package com.dalmedex.icebox.icecore.iceblender.importing.ifc;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.Generic3DModelLoader;
import com.dalmedex.icebox.icecore.iceblender.importing.loaders.IFCModelLoaderSwingWorker;
import com.dalmedex.icebox.icecore.iceblender.importing.loaders.ImportedModelLoaderSwingWorker;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Will create a IFCModelLoaderSwingWorker and return it. This class will
 * override {@link #buildWorker(JLabel, JPanel, ImportModelProgressBar)} in
 * order to return the IFCModelLoaderSwingWorker.
 */
public class IFCWizardModelLoader extends Generic3DModelLoader {
	
	/**
	 * @param ImportModelEntityWizardModel
	 *            model
	 */
	public IFCWizardModelLoader(ImportModelEntityWizardModel model) {
		super( model );
	}
	
	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.iceblender.importing.generic.Generic3DModelLoader#buildWorker(javax.swing.JLabel, javax.swing.JPanel, com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar)
	 */
	@Override
	protected ImportedModelLoaderSwingWorker buildWorker(JLabel label, JPanel panel, ImportModelProgressBar progressBar) {
		// The wizard model comes from this loader; the progress bar, label and panel are passed on
		// in a different order than buildWorker receives them.
		return new IFCModelLoaderSwingWorker( this.getWizardModel(), progressBar, label, panel );
	}

}
