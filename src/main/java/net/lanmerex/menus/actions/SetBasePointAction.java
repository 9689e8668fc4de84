/*
 * Command action that asks for a new base point for each selected EntityObject in turn and applies
 * it. It returns true only if at least one entity was changed.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.IceOptionPane;

public class SetBasePointAction extends CommandIceAction {

	public SetBasePointAction(String name, KeyStroke stroke) {
		super(name, stroke);
	}

	public SetBasePointAction(String name, String mnemonic, KeyStroke stroke){
		super(name, mnemonic, stroke);
	}
	
	public SetBasePointAction(String name, String mnemonic, String toolTip, KeyStroke stroke){
		super(name, mnemonic, toolTip, stroke);
	}
	
	@Override
	public boolean commandActionPerformed(AppView appView) {
		boolean isModified = false;
		
		for (EntityObject entity : appView.getSolution().getSelectedEntitiesByClass(EntityObject.class, true)) {
			
			// The dialog starts with the current base point. A null result leaves this entity
			// unchanged.
			String conf = IceOptionPane.showInputDialog(appView.getMainWindow(), "Base Point:", entity.getBasePoint3f());
			
			if (conf != null) {
				// Parentheses are stripped and the text is split on commas, so "(1.5, 2, 0)" gives
				// 1.5, 2 and 0; Float.parseFloat trims the spaces. Fields after the third are
				// ignored.
				conf = conf.replaceAll("\\(", "");
				conf = conf.replaceAll("\\)", "");
				String[] dim = conf.split("\\,");
				
				float xNew, yNew, zNew;
				try {
					xNew = Float.parseFloat(dim[0]);
					yNew = Float.parseFloat(dim[1]);
					zNew = Float.parseFloat(dim[2]);
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// Malformed input skips only this entity.
					continue;
				}
				
				entity.setBasePoint(xNew, yNew, zNew);
				
				entity.setModified(true);
				isModified = true;
				
			}
				
		}
		
		return isModified;
	}
	

}
