/*
 * A titled panel that shows a type's trigger indicators in a GenericTable backed by a
 * TriggerIndicatorViewTableModel. The constructor registers the panel with the main editor frame
 * when one exists, then builds its contents.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorUtilities;

public class TriggerIndicatorViewPanel extends ICETitledPanel
{
	private TypeObject type;
	
	public TriggerIndicatorViewPanel(TypeObject type) 
	{
		super();
		this.type = type;
		DataEditorMainFrame mainFrame = DataEditorMainFrame.getInstance();
		if(mainFrame != null)
		{
			// This call runs before initialize adds the table, so the panel is registered while
			// still empty; with no frame instance it is only built.
			mainFrame.openPanel(this);
		}
		initialize();
	}

	private void initialize()
	{
		GridBagLayout gridBag = new GridBagLayout();
		this.setLayout(gridBag);
		this.setBackground(Color.decode("#C3D4E8"));
		int panelSize = 220;
		int borderSize = 10;
		GridBagConstraints constraints = new GridBagConstraints();
		// A 3 by 3 grid: 10-pixel border rows and columns with weight 0 around a 220-pixel centre
		// with weight 1, which takes all extra space; the table panel fills that centre.
		int[] columnWidths = {borderSize, panelSize, borderSize};
		int[] rowHeights = {borderSize, panelSize, borderSize};
		double[] columnWeights = {0, 1, 0};
		double[] rowWeights = {0, 1, 0};
		gridBag.columnWeights = columnWeights;
		gridBag.rowWeights = rowWeights;
		gridBag.rowHeights = rowHeights;
		gridBag.columnWidths = columnWidths;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		this.add(DataEditorUtilities.createTablePanel(new GenericTable(new TriggerIndicatorViewTableModel(type))), constraints);
	}

	/**
	 * @return the type
	 */
	public TypeObject getType()
	{
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(TypeObject type)
	{
		// Changing the type after construction does not rebuild the table, which keeps the model
		// made from the constructor's type.
		this.type = type;
	}

	
}
