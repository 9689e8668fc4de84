/*
 * Command action that asks for a rotation vector for each selected TransformableEntity in turn and
 * applies it. It returns true only if at least one entity was changed.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.IceOptionPane;

public class SetRotationVectorAction extends CommandIceAction {

	public SetRotationVectorAction(String name, KeyStroke stroke) {
		super(name, stroke);
	}

	public SetRotationVectorAction(String name, String mnemonic, KeyStroke stroke){
		super(name, mnemonic, stroke);
	}
	
	public SetRotationVectorAction(String name, String mnemonic, String toolTip, KeyStroke stroke){
		super(name, mnemonic, toolTip, stroke);
	}
	
	@Override
	public boolean commandActionPerformed(AppView appView) {
	boolean isModified = false;
		
		for (TransformableEntity entity : appView.getSolution().getSelectedEntitiesByClass(TransformableEntity.class, true)) {
			
			// The dialog starts with the entity's current vector. Cancelling leaves this entity as
			// it is.
			String conf = IceOptionPane.showInputDialog(appView.getMainWindow(), "Rotation Vector:", entity.getRotationVector3f());
			
			if (conf != null) {
				// Brackets are removed and the text is split at commas, so "(0, 90, 0)" gives 0,
				// 90 and 0, with spaces trimmed by Float.parseFloat. Values beyond the third are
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
					// Input that does not give three numbers skips only this entity.
					continue;
				}
				
				entity.setRotationVector(xNew, yNew, zNew);
				
				entity.setModified(true);
				isModified = true;
				
			}
				
		}
		
		return isModified;
	}

}
