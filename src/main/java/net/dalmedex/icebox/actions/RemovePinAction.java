/*
 * Removes the pin from each selected entity that is pinnable and currently pinned. It returns true
 * only if at least one pin was removed; unpinned entities and other objects are skipped.
 */
package net.dalmedex.icebox.actions;

import java.util.Iterator;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.menus.actions.CommandIceAction;
import net.dalmedex.icecore.basemodule.util.Pinnable;

public class RemovePinAction extends CommandIceAction {

	public RemovePinAction(String name, KeyStroke accelerator) {
		super(name, accelerator);
	}

	public RemovePinAction(String name, String description, KeyStroke accelerator) {
		super(name, description, accelerator);
	}

	public RemovePinAction(String name, String description, String longDescription, KeyStroke accelerator) {
		super(name, description, longDescription, accelerator);
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.menus.actions.CommandIceAction#commandActionPerformed(net.lanmerex.appviews.AppView)
	 */
	public boolean commandActionPerformed(AppView view) {
		boolean actionPerformed = false;
		
		for (Iterator iterator = view.getSolution().getSelectedEntities().iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof Pinnable) {
				Pinnable pinnable = (Pinnable)object;
				// Checking isPinned first means removePin is called only on pinned entities and
				// does not set the result for unpinned ones.
				if(pinnable.isPinned()) {
					pinnable.removePin();
					actionPerformed = true;
				}
			}
		}

		return actionPerformed;
	}

}
