package net.dalmedex.icebox.catalogWizard.steps.levelStep;

import javax.swing.JPanel;

import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/*
 * Abstract window for the steps. Sets the look and feel, then builds and adds the components.
 */
public abstract class AbstractStepWindow extends JPanel {

	private static final long serialVersionUID = 327225947738306231L;

	/**
	 * Calls the overridable build and add hooks in that order, so subclass overrides run before
	 * the subclass's own field initializers.
	 */
	public AbstractStepWindow() {
		WizardUtility.setLookAndFeel();
		buildComponents();
		addComponents();
	}
	
	protected void buildComponents() {
	}
	protected void addComponents() {
	}
}
