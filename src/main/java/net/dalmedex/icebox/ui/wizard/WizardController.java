/*
 * Turns clicks on the four wizard buttons into calls on the owning IceWizard: previous page, next
 * page, the finish jump and cancel. init builds the listeners during construction, and the getters
 * hand out those same instances, so IceWizard can attach them and later detach them by identity.
 */
package net.dalmedex.icebox.ui.wizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class WizardController {
	
	protected IceWizard wizard;

	protected ActionListener prev;
	protected ActionListener next;
	protected ActionListener finish;
	protected ActionListener cancel;

	/**
	 * @param wizard
	 */
	public WizardController(IceWizard wizard) {
		super();
		this.wizard = wizard;
		init();
	}

	/**
	 * All button listeners are set up here.
	 */
	protected void init() {
		prev = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizard.showPreviousPage();
			}
		};
		next = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizard.showNextPage();
			}
		};
		// Finish does not close directly: showPreLastPanel closes the wizard only on the last page
		// and otherwise moves toward it.
		finish = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizard.showPreLastPanel();
			}
		};
		cancel = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				wizard.cancel();
			}
		};
	}
	
	

	public IceWizard getWizard() {
		return wizard;
	}
	
	public ActionListener getPrev() {
		return prev;
	}

	public ActionListener getNext() {
		return next;
	}

	public ActionListener getFinish() {
		return finish;
	}

	public ActionListener getCancel() {
		return cancel;
	}
	
	
	
	
	
}
