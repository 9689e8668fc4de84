/*
 * Provides a lazily created, shared Chrome-based browser window for the SketchUp 3D warehouse. It
 * turns a downloaded model file into a SketchUp import wizard run. getInstance creates the window
 * on first use, with off-screen rendering enabled only on Linux. Closing the window hides it
 * instead of discarding it, so later calls reuse the same browser. executeTask builds an SKP
 * import command for the given file path and passes the display filename through the wizard
 * model's properties. It then starts the wizard and hides the browser.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.skp;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelEntityCommand;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportModelType;
import com.dalmedex.icebox.icecore.iceblender.importing.javacef.chrome.Skp3dWarehouseChromeBrowser;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelEntityWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelWizard;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportSKP3DWarehouselWizardModel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;

import org.cef.OS;

public class Skp3dWarehouseCEF extends Skp3dWarehouseChromeBrowser {

	private static final long serialVersionUID = -1010740539936204128L;
	private static Skp3dWarehouseCEF skp3dwarehouseCef;

	public Skp3dWarehouseCEF(boolean useOSR, boolean isTransparent, String startURL, String[] args) {
		super(useOSR, isTransparent, startURL, args);
	}

	protected void executeTask(String path, String filename) {
		System.out.println("execute: Skp3dWarehouseCEF.executeTask");
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		TypeObject itemTypeByName = Solution.typeObjectByName("KingMakerCustomItem_Type");
		ImportModelEntityCommand importModelEntityCommand = new ImportModelEntityCommand(
				mainPanel.getCommandIteractor(), mainPanel, ImportModelType.SKP, itemTypeByName);
		importModelEntityCommand.setUserFile(new File(path));
		// The wizard model keeps a reference back to this browser.
		ImportModelEntityWizardModel wizardModel = new ImportSKP3DWarehouselWizardModel(importModelEntityCommand);
		((ImportSKP3DWarehouselWizardModel) wizardModel).setSkp3dWarehouse(this);
		// The name given to the wizard can differ from the last segment of the path.
		wizardModel.getProperties().put("filename", filename);
		ImportModelWizard importWizard = new ImportModelWizard(IceApp.getAAppFrame(), wizardModel, true, true);
		// The wizard is started before the browser is hidden.
		importWizard.startWizard();
		setVisible(false);
	}

	/**
	 * Creates the directory when it is absent. The mkdirs result is not checked, so the returned
	 * path may not exist.
	 */
	public String getTempImportLocation() {
		String tempLocation = System.getProperty("java.io.tmpdir");
		// Resolved as a child of the temp directory, whether or not the property ends with a
		// separator.
		File ret = new File(tempLocation, "tempImportLocation");
		if (!ret.exists()) {
			ret.mkdirs();
		} 
		return ret.getAbsolutePath();
	}

	private static void initiateInstance() {
		boolean useOSR = OS.isLinux();
		skp3dwarehouseCef = new Skp3dWarehouseCEF(useOSR, false, "", new String[0]);
		// Hiding on close keeps the single instance alive for reuse by getInstance.
		skp3dwarehouseCef.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				skp3dwarehouseCef.setVisible(false);
			}
		});
	}

	public static Skp3dWarehouseCEF getInstance() {
		if (skp3dwarehouseCef == null) {
			initiateInstance();
		}
		return skp3dwarehouseCef;
	}

	/**
	 * Acts on the shared static instance rather than on this, so getInstance must already have
	 * created it.
	 */
	public void openSkp3DWarehouse() {
		skp3dwarehouseCef.setSize(1000, 800);
		skp3dwarehouseCef.setVisible(true);
	}

	public static void main(String[] args) {
		getInstance().openSkp3DWarehouse();
	}

}
