/*
 * Command action that lets the user override the option of selected entities that support it. Each
 * such entity, in selection order, gets a dialog listing its type's possible options. The first
 * entity whose chosen option differs from its current override is updated and marked modified, and
 * the action stops there with true.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.OptionObject;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.OptionOverrideDialog;

public class OptionOverrideAction extends CommandIceAction {

	public OptionOverrideAction(String name, KeyStroke stroke) {
		super(name, stroke);
	}

	public OptionOverrideAction(String name, String mnemonic, KeyStroke stroke){
		super(name, mnemonic, stroke);
	}
	
	public OptionOverrideAction(String name, String mnemonic, String toolTip, KeyStroke stroke){
		super(name, mnemonic, toolTip, stroke);
	}

	@Override
	public boolean commandActionPerformed(AppView appView) {
		for (Selectable selectable : appView.getSolution().getSelectedEntities()) {
			if (selectable instanceof OptionOverrideEntity) {
				OptionOverrideEntity overrideEntity = (OptionOverrideEntity) selectable;
				// The last argument tells the dialog whether an override is already set.
				OptionOverrideDialog dialog = new OptionOverrideDialog(appView.getMainFrame(), overrideEntity.getDescription(), overrideEntity.getCurrentType().getPossibleOptionVector(), overrideEntity.getCurrentOption(), overrideEntity.getOverrideOption() != null);	
				if (!dialog.wasCanceled()) {
					OptionObject overrideOption = dialog.getSelectedOption();
					// A reference comparison. Cancelling or picking the same override moves on to
					// the next entity, and false is returned if none changes.
					if (overrideOption != overrideEntity.getOverrideOption()) {
						overrideEntity.setOverrideOption(overrideOption);
						overrideEntity.setModified(true);
						return true;
					}
				}
			}			
		}
		return false;
	}

}
