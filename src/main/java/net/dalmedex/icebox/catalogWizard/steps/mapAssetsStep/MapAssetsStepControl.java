/*
 * Wires the asset-mapping wizard step to a new MapAssetsStepWindow and marks the step
 * non-runnable. Its error test and run both return false and its status text is null. Every setup,
 * update and session load/save hook has an empty body.
 */
package net.dalmedex.icebox.catalogWizard.steps.mapAssetsStep;

import java.io.BufferedWriter;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;

public class MapAssetsStepControl extends AbstractStepControl {
	
	/**
	 * Constructor
	 * @param name - The name of step
	 */
	public MapAssetsStepControl(String name) {
		super(name);

		this.window = new MapAssetsStepWindow();
		setIsRunnableStep(false);
	}
	

	public boolean errorTest() {
		return false;
	}

	
	public boolean runStep() {
		return false;
	}


	public String statusText() {
		return null;
	}


	public void updateInformation() {
	}
	
	public void setupOnTabSelection()	{
	}

	public void runAutomaticStep() {
	}	
	
	public void dataSetup() {
	}


	@Override
	public void loadDataToSession(String xml) {
	}
	@Override
	public void saveDataFromSession(BufferedWriter bw, int indentLevel) {
	}

}
