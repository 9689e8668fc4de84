package net.lanmerex.icelib.ui.materials;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The extension of JTable for the Material List.  Shades cells that cannot be edited.
 */
public class MaterialListTable extends JTable
{
    /**
     * Standard Constructor.
     */
    public MaterialListTable()
    {
        super();
    }// end constructor

    /**
     * Constructor to specify a model.
     */
    public MaterialListTable(MaterialListTableModel mltm)
    {
        super(mltm);
    }// end constructor

    /**
     * Called when about to edit a cell.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int col)
    {
        Component editorComponent = super.prepareEditor(editor, row, col);

        if (dataModel instanceof MaterialListTableModel)
        {
        }// end if

        return editorComponent;
    }// end method

    /**
     * Called when about to render a cell.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
    {
        Component rendererComponent = super.prepareRenderer(renderer, row, col);

        if (dataModel instanceof MaterialListTableModel)
        {
            // The view column is passed as is; the model maps it to the full column index itself.
            if (! dataModel.isCellEditable(row,col))
            {
            	rendererComponent.setForeground(Color.black);
                rendererComponent.setBackground(Color.decode("#eeeee2"));
            }
            else
            {
            	rendererComponent.setForeground(Color.black);
                rendererComponent.setBackground(Color.white);
            }
        }// end if

        return rendererComponent;
    }// end method
}// end class
