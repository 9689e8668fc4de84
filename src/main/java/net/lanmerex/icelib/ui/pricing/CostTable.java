package net.lanmerex.icelib.ui.pricing;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.lanmerex.icelib.ui.dataEditor.cell.ClickableCell;
import net.lanmerex.icelib.ui.dataEditor.cell.FormattableCell;

/**
 * JTable that is associated with a CostTableModel - really just exposes the
 * table model with a nice getter
 *
 * @see CostTableModel
 *
 */
public class CostTable extends JTable {
	/**
	 * the model created for use with this table
	 */
    private CostTableModel model;

    /**
     * Constructs a generic CostTable
     */
    public CostTable() {
        super();
        // This constructor leaves model null, so getDataModel returns null even though JTable
        // supplies its own model.
        this.addMouseListener(new CellMouseListener(this));
    }

    /**
     * Constructs a CostTable using the provided CostTableModel
     *
     * @param pModel
     */
    public CostTable(CostTableModel pModel) {
        super(pModel);
        this.addMouseListener(new CellMouseListener(this));
        this.model = pModel;
    }

    /**
     * Returns a component used for a cell editor of a particular column. For
     * now the default editor is always accepted.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // The editor component is passed back unchanged.
        Component view = super.prepareEditor(editor, row, column);

        if (dataModel instanceof CostTableModel) {
        }

        return view;
    }

    /**
     * Returns a renderer component for the given cell - if the value is of
     * class FormattableCell, it is told to format the component.
     */
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component view = super.prepareRenderer(renderer, row, column);
        Object value = getValueAt(row, column);
        if (dataModel instanceof CostTableModel) {
            // Cells the model reports as not editable get a tinted background and editable ones
            // white, so users can see what they may change.
            if (!dataModel.isCellEditable(row, column)) {
                view.setForeground(Color.black);
                view.setBackground(Color.decode("#eeeee2"));
            } else {
                view.setForeground(Color.black);
                view.setBackground(Color.white);
            }
            // formatView may return a different component. A JLabel paints its background only
            // when opaque, so setOpaque keeps the colours set above visible.
            if (value instanceof FormattableCell) {
                view = ((FormattableCell) value).formatView(view);
                if (view instanceof JLabel) {
                    ((JLabel) view).setOpaque(true);
                }
            }
        }
        return view;
    }

    /**
     * Returns the model used by the table
     *
     * @return CostTableModel associated to this table
     */
    public CostTableModel getDataModel() {
        return this.model;
    }

    /**
     * MouseListener that allows the table to launch link objects that have been
     * assigned to a cell
     */
    class CellMouseListener implements MouseListener {
        private CostTable table;

        /**
         * creates a new CellMouseListener and assigns it to the table passed
         * in
         *
         * @param cellTable
         */
        public CellMouseListener(CostTable cellTable) {
            table = cellTable;
        }

        public void mouseClicked(MouseEvent e) {
            getDataModel();

            // Get the column and row nearest to the point where the click occurred.
            int column = table.columnAtPoint(e.getPoint());
            int row = table.rowAtPoint(e.getPoint());

            // columnAtPoint and rowAtPoint return -1 for a point outside the table. The bounds
            // check keeps getValueAt from being called with such indices.
            if (column < table.getColumnCount() && row < table.getRowCount() && column >= 0 && row >= 0) {
              Object value = table.getValueAt(row, column);
              // Only ClickableCell values react to a click; other cell values ignore it.
              if(value instanceof ClickableCell){
                ((ClickableCell)value).cellClicked(e);
              }
            }
        }

        /**
         * MouseListener requires these methods; no action is taken on these events.
         */
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {

        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

    }

}
