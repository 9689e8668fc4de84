/*
 * Pins every selected entity that can be pinned. If the selection holds no such entity, the action
 * instead keeps asking the user to pick points and runs an add-pin command for each point until no
 * point is returned.
 */
package net.dalmedex.icebox.actions;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;
import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.menus.actions.CommandIceAction;
import net.dalmedex.icecore.basemodule.util.Pinnable;

public class AddPinAction extends CommandIceAction {

	public AddPinAction(String name, KeyStroke accelerator) {
		super(name, accelerator);
	}

	public AddPinAction(String name, String description, KeyStroke accelerator) {
		super(name, description, accelerator);
	}

	public AddPinAction(String name, String description, String longDescription, KeyStroke accelerator) {
		super(name, description, longDescription, accelerator);
	}

	/* (non-Javadoc)
	 * @see net.lanmerex.menus.actions.CommandIceAction#commandActionPerformed(net.lanmerex.appviews.AppView)
	 */
	public boolean commandActionPerformed(AppView view) {
		// Becomes true only when an entity in the selection was pinned directly.
		boolean actionPerformed = false;
		Vector selection = view.getSolution().getSelectedEntities();
		for (Iterator iterator = selection.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof Pinnable) {
				((Pinnable)object).addPin();
				actionPerformed = true;
			}
		}
		
		// The point-picking loop runs only when the selection pinned nothing. A null point from
		// getPoint ends it, and each picked point goes to the command module as a separate
		// command.
		if(!actionPerformed){
			Point3f firstPoint = null;
			firstPoint = new Point3f();
			firstPoint = view.getPlanInteractor().getPoint("Select Item To Pin", CursorConstants.cursorTack);
			while(firstPoint != null) {			
				CommandModule.getInstance().executeAddPinCommand(view.getCommandIteractor(), firstPoint);
	
				firstPoint = view.getPlanInteractor().getPoint("Select Item To Pin", CursorConstants.cursorTack);
			}
		}
		
		// Returns false after the point-picking path, even when pins were added through commands.
		return actionPerformed;
	}

}
