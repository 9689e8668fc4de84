/*
 * A wizard step control for the final run in which every override is a no-op: runStep and
 * errorTest report false, statusText gives null, and the setup, update, automatic-run and session
 * load and save hooks do nothing.
 */
package net.dalmedex.icebox.catalogWizard.steps.finalRunStep;

import java.io.BufferedWriter;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;

public class FinalRunStepControl extends AbstractStepControl{

	public FinalRunStepControl(String displayName) {
		super(displayName);
	}

	@Override
	public void setupOnTabSelection() {
	}

	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public void updateInformation() {
	}

	@Override
	public boolean errorTest() {
		return false;
	}

	@Override
	public String statusText() {
		return null;
	}

	@Override
	public void dataSetup() {
	}
	
	@Override
	public void runAutomaticStep(){
	}

	@Override
	public void loadDataToSession(String data) {
	}

	@Override
	public void saveDataFromSession(BufferedWriter bw, int indent) {
	}
}
