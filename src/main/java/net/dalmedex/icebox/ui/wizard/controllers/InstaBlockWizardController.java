/*
 * Binds the InstaBlock wizard's four navigation listeners to IceWizard calls: init assigns the
 * prev, next, finish and cancel fields inherited from WizardController, and each listener makes
 * exactly one call on the wizard.
 */
package net.dalmedex.icebox.ui.wizard.controllers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.dalmedex.icebox.ui.wizard.IceWizard;
import net.dalmedex.icebox.ui.wizard.WizardController;

public class InstaBlockWizardController extends WizardController {

	public InstaBlockWizardController(IceWizard wizard) {
		super(wizard);
	}

	@Override
	protected void init() {
		
		prev = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				wizard.showPreviousPage();
			}
		};
		
		next = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				wizard.showNextPage();
			}
		};
		
		// Finish calls showPreLastPanel instead of a completion or close call on the wizard.
		finish = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				wizard.showPreLastPanel();
				
			}
		};
		
		cancel = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				wizard.cancel();				
			}
		};
	}
}
