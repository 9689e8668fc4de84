/*
 * A step window whose build and add hooks are empty, so no components are created or placed on it;
 * it declares one run-all button field.
 */
package net.dalmedex.icebox.catalogWizard.steps.finalRunStep;

import javax.swing.JButton;

import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;

public class FinalRunStepWindow extends AbstractStepWindow{

	private static final long serialVersionUID = 1214975344381903036L;
	
	JButton runAllStepsButton;
	
	@Override
	protected void buildComponents() {
	}

	@Override
	protected void addComponents() {
	}
}
