/*
 * Shows one type's trigger spaces as a table that fills a panel with a fixed 10-pixel margin, and
 * registers the panel with the main editor frame when one exists. Changing the type with setType
 * after construction does not rebuild the table.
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

public class TriggerSpaceViewPanel extends ICETitledPanel
{
	private TypeObject type;
		
	public TypeObject getType()
	{
		return type;
	}

	public void setType(TypeObject type)
	{
		this.type = type;
	}

	public TriggerSpaceViewPanel(TypeObject type)
	{
		super();
		this.type = type;		
		DataEditorMainFrame frame = DataEditorMainFrame.getInstance();
		// Without a main frame the panel is still built but not opened anywhere.
		if (frame != null)
		{
			frame.openPanel(this);
		}
		initialize();
	}
		
	private void initialize()
	{
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		setBackground(Color.decode("#C3D4E8"));
		GridBagConstraints gbc = new GridBagConstraints();

		// Three columns and rows: fixed 10-pixel margins around a centre cell that takes all extra
		// space through weight 1.0.
		int[] columnWidths =
		{ 10, 220, 10 };
		int[] rowHeights =
		{ 10, 220, 10 };
		double[] columnWeights =
		{ 0.0, 1.0, 0.0 };
		double[] rowWeights =
		{ 0.0, 1.0, 0.0 };
		gbl.columnWeights = columnWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights = rowHeights;
		gbl.columnWidths = columnWidths;

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;

		// Uses TriggerSpaceViewTableModel for the type given to the constructor.
		add(DataEditorUtilities.createTablePanel(new GenericTable(new TriggerSpaceViewTableModel(type))), gbc);
		
	}
}
