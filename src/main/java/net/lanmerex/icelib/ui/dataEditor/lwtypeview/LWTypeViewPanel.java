package net.lanmerex.icelib.ui.dataEditor.lwtypeview;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorUtilities;

/**
 * 
 * 	@Title: LW Type View Panel
 *  @Description: Displays the LW type's parent options and values in two tables.
 */
public class LWTypeViewPanel extends ICETitledPanel {
	private LightWeightTypeObject lwType;

	public LWTypeViewPanel(LightWeightTypeObject lwtypeIn) {
		// lwtypeIn must be non-null, since its id is read for the title before anything else.
		super("LW Type: " + lwtypeIn.getId());

		this.lwType = lwtypeIn;

		composePanel();
	}

	/**
	 * Two equal columns: parent options on the left, the LW type's values on the right. The panel
	 * and both table panels share one background color.
	 */
	private void composePanel() {
		//panel specs
		setLayout(new GridLayout(1,2));
		setBackground(Color.decode("#C3D4E8"));
		
		//create the required types panel
		JPanel requiredTypesPanel = DataEditorUtilities.createTablePanel("Parent Options:",new GenericTable(new LWTypeRequiredTypesTableModel(lwType)));
		requiredTypesPanel.setBackground(Color.decode("#C3D4E8"));
		add(requiredTypesPanel);
		
		//create the main lw type panel
		JPanel lwTypePanel = DataEditorUtilities.createTablePanel("LW Type:",new GenericTable(new LWTypeTableModel(lwType)));
		lwTypePanel.setBackground(Color.decode("#C3D4E8"));
		add(lwTypePanel);
	}
	
}
