/*
 * Toggles the previously existing flag across the selection. A first pass records whether the
 * selected pre-existable entities are flagged, unflagged or both. A second pass clears the flag on
 * all of them only when every one is already flagged; otherwise it sets the flag on all of them.
 * Other selected objects are left alone.
 */
package net.dalmedex.icebox.actions;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.menus.actions.CommandIceAction;
import net.dalmedex.icecore.basemodule.util.PreExistable;

/**
 * Toggles the previously existing flag of the selected entities.
 */
public class PreviouslyExistingAction extends CommandIceAction {

	public PreviouslyExistingAction(String name, KeyStroke accelerator) {
		super(name, accelerator);
	}

	public PreviouslyExistingAction(String name, String description,
			KeyStroke accelerator) {
		super(name, description, accelerator);
	}

	public PreviouslyExistingAction(String name, String description,
			String longDescription, KeyStroke accelerator) {
		super(name, description, longDescription, accelerator);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.lanmerex.menus.actions.CommandIceAction#commandActionPerformed(net.lanmerex.appviews.AppView)
	 */
	public boolean commandActionPerformed(AppView view) {

		// Set for every selected object, pre-existable or not, so the result is true whenever the
		// selection is not empty.
		boolean actionPerformed = false;
		boolean status;
		boolean prevExists = false;
		boolean foundNonPrevExist = false;
		Vector selection = view.getSolution().getSelectedEntities();

		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object object = iterator.next();

			if (object instanceof PreExistable) {
				status = ((PreExistable) object).isPreviouslyExisting();
				if (status) {
					prevExists = true;
				} else {
					foundNonPrevExist = true;
				}
			}
		}

		// Only if everything selected is previously existing do we deselect
		// everything
		if ((prevExists) && (foundNonPrevExist)) {
			prevExists = false;
		}

		// If no selected object is pre-existable, prevExists stays false, and this pass changes
		// nothing.
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if (object instanceof PreExistable) {
				PreExistable preExistable = (PreExistable) object;

				// If everything is already previously existing this will
				// deselect all
				if (prevExists) {
					preExistable.setPreExistingFalse(true);
				} else {
					preExistable.setPreExistingTrue(true);
				}
			}
			actionPerformed = true;
		}

		return actionPerformed;
	}
}
