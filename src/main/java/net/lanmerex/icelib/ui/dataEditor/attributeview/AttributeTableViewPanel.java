/*
 * Titled panel showing an AttributeTable of the given options, one row per option with the chosen
 * attribute columns plus whether each option is in reachableOptions. It registers itself with the
 * main frame before building its grid, and attaches an ExcelAdapter to the table.
 */
package net.lanmerex.icelib.ui.dataEditor.attributeview;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.ICETitledPanel;
import net.lanmerex.icelib.ui.dataEditor.AttributeTable;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorUtilities;

public class AttributeTableViewPanel extends ICETitledPanel {
	private Vector<String> attribtuesToDisplay;
	private Collection<OptionObject> options;
	private HashSet<OptionObject> reachableOptions;

	public AttributeTableViewPanel(Vector<String> attribtuesToDisplay, Collection<OptionObject> options, HashSet<OptionObject> reachableOptions){
		super("Attributes View");
		this.attribtuesToDisplay = attribtuesToDisplay;
		this.options = options;
		this.reachableOptions = reachableOptions;

		DataEditorMainFrame me = DataEditorMainFrame.getInstance();
		// Without a main frame instance the panel is built but not opened anywhere.
		if(me!=null)me.openPanel(this);

		initialize();
	}

	private void initialize(){
		GridBagLayout gridBagLayout = new GridBagLayout();
		setLayout(gridBagLayout);
		setBackground(Color.decode("#C3D4E8"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// Three-by-three grid with 10-pixel margins; only the middle row and column carry weight,
		// so the table cell takes all extra space.
		int[] columnWidths = { 10, 220, 10 };
		int[] rowHeights = { 10, 220, 10 };
		double[] columnWeights = { 0.0, 1.0, 0.0 };
		double[] rowWeights = { 0.0, 1.0, 0.0 };

		gridBagLayout.columnWeights = columnWeights;
	    gridBagLayout.rowWeights = rowWeights;

		gridBagLayout.rowHeights = rowHeights;
	    gridBagLayout.columnWidths = columnWidths;

	    gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		AttributeTable table = new AttributeTable(new AttributeViewTableModel(attribtuesToDisplay, options, reachableOptions));
		// options is cast to Vector, so callers must pass a Vector or this throws
		// ClassCastException; the adapter is not stored here.
		new ExcelAdapter(table, (Vector<OptionObject>)options, attribtuesToDisplay);
		add(DataEditorUtilities.createTablePanel(table),gridBagConstraints );
	}


}
