/*
 * A JTable that gives every odd-numbered row a caller-supplied background in columns whose class
 * is String, while selected rows keep the selection colours. The inner renderer lets
 * DefaultTableCellRenderer build the cell component, then hands it back to the table's protected
 * overload, which recolours it by row.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

public class AlternateColumnShadedTable extends JTable
{
	private static final long serialVersionUID = 3282514091197800116L;
	private Color shadingColor;

	public AlternateColumnShadedTable(TableModel dm, Color shadingColor)
	{
        super(dm);
        this.shadingColor = shadingColor;
        // Only columns that report String.class use this renderer; other column classes keep the
        // table's default renderers.
        this.setDefaultRenderer(String.class, new AlternateColumnShadedCellRenderer());
    }
	
	protected Component getTableCellRendererComponent(Component comp, Object obj, boolean selected, boolean hasFocus, int row, int column) 
	{
		// Checks the table's selection model, not the selected flag passed in. Row 3 unselected
		// gets shadingColor because 3 % 2 = 1; row 4 gets the table background.
		if (isRowSelected(row))
		{
			 comp.setBackground(getSelectionBackground());
			 comp.setForeground(getSelectionForeground());
		}
		else if (row % 2 != 0) 
		{	
	        	//set odd row background
	       comp.setBackground(shadingColor);
	       comp.setForeground(super.getForeground());
		}
		else
		{
			//set regular cell
			comp.setBackground(super.getBackground());
			comp.setForeground(super.getForeground());
		}
		return comp;
	}
	
	private class AlternateColumnShadedCellRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 6939324298890546603L;
		
		@Override
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
	         Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	         // The cast holds because the constructor installs this renderer only on an
	         // AlternateColumnShadedTable.
	         return ((AlternateColumnShadedTable)table).getTableCellRendererComponent(comp, value, isSelected, hasFocus, row, column);
	    }
	}
}
