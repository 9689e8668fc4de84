/*
 * Command action that pastes clipboard data, parsed as CSV, into the current option's attributes
 * of each selected typeable entity, and marks each changed entity modified.
 */
package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;

public class PasteAttributesFromDataEditorAction extends CommandIceAction
{
	public PasteAttributesFromDataEditorAction(String name, KeyStroke stroke){
		super(name, stroke);
	}
	
	public PasteAttributesFromDataEditorAction(String name, String mnemonic, KeyStroke stroke){
		super(name, mnemonic, stroke);
	}
	
	public PasteAttributesFromDataEditorAction(String name, String mnemonic, String toolTip, KeyStroke stroke){
		super(name, mnemonic, toolTip, stroke);
	}
	
	@Override
	public boolean commandActionPerformed(AppView appView)
	{
		for (Object selectable : appView.getSolution().getSelectedEntities()) {
			if (selectable instanceof TypeableEntity) {
				
				// A new factory is built for each selected typeable entity.
				ImportCSVFactory importCSV = new ImportCSVFactory(GenericTableModel.CLIPBOARD);
				
				// Only two-column data is imported. Any other column count shows the header
				// warning once per entity and leaves that entity unchanged.
				if(importCSV.getAllColumnTitles().size() == 2)
				{
					((TypeableEntity) selectable).getCurrentOption().importAttributes(importCSV.getAllRows(), importCSV.getAllColumnTitles(), true);
					((TypeableEntity) selectable).setModified(true);
				}
				else
				{
					importCSV.displayHeaderWarningMessage();
				}
			}
		}
		
		// Returns true whether or not anything was imported.
		return true;
	}
}
