/*
 * Holds the option search table in a scroll pane that fills a single GridBag cell. The table lives
 * in a static field shared by every panel. setHashMap builds a new table and model from the given
 * map and swaps in a new scroll pane, while the add methods and the width accessors work on
 * whichever table is current. MatrixViewFrame calls setHashMap after each search.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

public class MatrixViewPanel extends JPanel
{
	private static final long serialVersionUID = -1440880723577798281L;
	/**
	 * Static, so a second panel or a reinitialize reuses the existing table; only createMatrixData
	 * replaces it.
	 */
	private static MatrixSearchTable matrixTable;
	private Map<String, OptionObject> searchOptionMap;
    private JScrollPane scrollPane = null;
    /**
     * Kept from initialize so that refresh can add its new scroll pane with the same cell
     * constraints; refresh therefore needs initialize to have run.
     */
    GridBagConstraints gbc;
    
	public MatrixViewPanel(Map<String, OptionObject> searchOptionMap)
	{
		this.searchOptionMap = searchOptionMap;
		initialize();
	}

	protected void reinitialize()
	{
		// initialize adds a new scroll pane, so the old one goes first, as in refresh().
		this.remove(scrollPane);
		initialize();
		revalidate();
	}
	
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		this.setBackground(Color.decode("#C3D4E8"));
		if (matrixTable == null)
		{
			matrixTable = new MatrixSearchTable(new MatrixSearchTableModel(searchOptionMap));
		}
				
		GridBagLayout gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		// One cell with a minimum size of 862 by 673, and weights of 1 so that all extra space
		// goes to it.
		int[] columnWidths = { 862};
		int[] rowHeights = { 673};
		double[] columnWeights = { 1.0};
		double[] rowWeights = { 1.0};
		gbl.columnWeights = columnWeights;
		gbl.rowWeights = rowWeights;
		gbl.rowHeights = rowHeights;
		gbl.columnWidths = columnWidths;
		this.setLayout(gbl);
		
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		
		scrollPane = new JScrollPane(matrixTable);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, gbc);
	}
	
	public void setHashMap(Map<String, OptionObject> searchOptionMap )
	{
		this.searchOptionMap = searchOptionMap;
		createMatrixData();
	}
	
	/**
	 * Always makes a new table, and only tables built here get the column groups and
	 * AUTO_RESIZE_OFF; the table made in initialize gets neither.
	 */
	private void createMatrixData()
	{
		matrixTable = new MatrixSearchTable(new MatrixSearchTableModel(searchOptionMap));
		matrixTable.getDataModel().mappingColumnGroup(matrixTable);
		matrixTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		refresh();
	}
	
	protected void newParentSelected(OptionObject selectedParent)
	{
		if (selectedParent.getId().equals("null_option"))
		{
			selectedParent = null;
		}
		this.reinitialize();
	}
	
	public void refreshView()
	{
		matrixTable.getDataModel().fireTableDataChanged();
	}
	
	public void refresh()
	{
		this.remove(scrollPane);
		
		// The replacement scroll pane uses the default scroll-bar policies, not the ones set in
		// initialize.
		scrollPane = new JScrollPane(matrixTable);
		
		add(scrollPane, gbc);
		revalidate();
	}
	
	public void addAttributeProxy(AttributeProxy proxy)
	{
		// Relies on the table model being a MatrixSearchTableModel; otherwise the cast throws
		// ClassCastException.
		MatrixSearchTableModel model = (MatrixSearchTableModel) matrixTable.getModel();
		model.addAttributeProxytoColumn(proxy);
		matrixTable.reloadTable();
	}
	
	public void addOptionObejct(OptionObject optionObject)
	{
		MatrixSearchTableModel model = (MatrixSearchTableModel) matrixTable.getModel();
		// Keyed by option id, so an option whose id is already present replaces the old entry.
		model.getOptionMap().put(optionObject.getId(), optionObject);
		matrixTable.reloadTable();
	}

	public Map<String, OptionObject> getOptionMap()
	{
		Map<String, OptionObject> result = null;
		
		MatrixSearchTableModel model = (MatrixSearchTableModel) matrixTable.getModel();
		result = model.getOptionMap();
		
		return result;
	}

	public void setTableColumnModelWidth(int toWidth)
	{
		// With auto-resize off, as on tables built by createMatrixData, the preferred width is the
		// width each column gets.
		for (int i = 0; i < matrixTable.getColumnCount(); i++)
        {
        	matrixTable.getColumn(i).setPreferredWidth(toWidth);
        }
	}
	
	public int getTableColumnModelWidth()
	{
		// Returning 0 for a table without columns still gives the width dialog a default.
		if (matrixTable.getColumnCount() < 1)
		{
			return 0;
		}
		return matrixTable.getColumn(0).getPreferredWidth();
	}
	
}
