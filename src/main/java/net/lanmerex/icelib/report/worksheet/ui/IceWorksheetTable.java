/*
 * Displays a worksheet in a JXTable. A cell value that is an IceWorksheetCell supplies its own
 * component in place of the renderer, and only IceEditableWorksheetCell values are editable,
 * receiving edits as strings. Left clicks go to the clicked cell and refresh the frame's swap-item
 * action. Right clicks show the configured popup menu, and left clicks on the header open the sort
 * selection window. packRows sizes each row to its tallest cell.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import net.lanmerex.icelib.report.worksheet.main.IceEditableWorksheetCell;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheetCell;
import net.lanmerex.icelib.report.worksheet.ui.columncontrol.IceSheetCustomColumnControlButton;
import net.lanmerex.icelib.report.worksheet.ui.sorting.SortSelectionFrame;
import net.lanmerex.utilities.IEExpertUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.HighlighterPipeline;

public class IceWorksheetTable extends JXTable
{
    private static Logger logger = Logger.getLogger(IceWorksheetTable.class);
    private IceWorksheetTableModel model;
    private JPopupMenu rightClickMenu;
    private IceWorksheetMainPanel iceWorksheetMainPanel;


    public IceWorksheetTable(IceWorksheet worksheet, IceWorksheetMainPanel mainPanel)
    {
        // The JXTable constructor has already run at this point, with the model field still null,
        // so createDefaultColumnsFromModel must check for null.
        this.model = new IceWorksheetTableModel(this, worksheet);
        this.iceWorksheetMainPanel = mainPanel;
        this.addMouseListener(new TableMouseAdapter());
        initalize();
    }

    /**
     * Starts from the table's default row height, so the result is never smaller than that. For
     * example, with a default of 100, cell heights of 80 and 130, and margin 0, the result is 130.
     */
    public int getPreferredRowHeight(int rowIndex, int margin)
    {
        // Get the current default height for all rows
        int height = getRowHeight();

        // Determine highest cell in the row
        for (int column = 0; column < getColumnCount(); column++)
        {
            Component comp = prepareRenderer(getCellRenderer(rowIndex, column), rowIndex, column);
            int h = comp.getPreferredSize().height + 2 * margin;
            height = Math.max(height, h);
        }
        return height;
    }

    public void packRows(int margin)
    {
        for (int row = 0; row < getRowCount(); row++)
        {
            // Get the preferred height
            int h = getPreferredRowHeight(row, margin);

            // Now set the row height using the preferred height
            if (getRowHeight(row) != h)
            {
                setRowHeight(row, h);
            }
        }
    }

    private void initalize()
    {
        HighlighterPipeline pipeline = new HighlighterPipeline();
        pipeline.addHighlighter(AlternateRowHighlighter.quickSilver);
        setHighlighters(pipeline);

        this.setColumnControlVisible(true);
        // JXTable sorting is turned off, and a header left click opens SortSelectionFrame instead.
        this.setSortable(false);
        this.setCellSelectionEnabled(false);
        this.setRowHeight(100);
        // The model is set last, after the model field is assigned, so the
        // createDefaultColumnsFromModel override can apply the heading defaults.
        this.setModel(model);

        final JTableHeader header = getTableHeader();
        MouseAdapter listMouseListener = new TableHeaderMouseAdapter();
        header.addMouseListener(listMouseListener);
    }

    protected JComponent createDefaultColumnControl(){
        return new IceSheetCustomColumnControlButton(this, iceWorksheetMainPanel.getWorksheet());
    }

    @Override
    public void createDefaultColumnsFromModel()
    {
        super.createDefaultColumnsFromModel();
        if (model != null)
        {
            model.setupHeadingDefautls(getColumns());
        }
    }

    private class TableHeaderMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                // The window is made visible if needed and is always brought to the front.
                SortSelectionFrame frame = SortSelectionFrame.getInstance((IceWorksheetTableModel)getModel());
                if (!frame.isVisible()){
                    frame.setVisible(true);
                }
                frame.toFront();
            }
        }
    }

    protected void redraw()
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                IceWorksheetTable.this.revalidate();
                IceWorksheetTable.this.repaint();
            }
        };

        if (SwingUtilities.isEventDispatchThread())
            runnable.run();
        else
            SwingUtilities.invokeLater(new Thread(runnable, "IceWorksheetTable.redraw"));
    }

    public void destroy(){
        model.destroy();
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int colIndex)
    {
        // Returns null for an empty table, so callers that use the result must handle null.
        if (getRowCount() == 0 || getColumnCount() == 0)
        {
            return null;
        }
        IceWorksheetCell cell = getCellAt(rowIndex, colIndex);
        if (cell != null)
        {
            return cell.getCellComponent();
        }
        return super.prepareRenderer(renderer, rowIndex, colIndex);
    }

    public IceWorksheetCell getCellAt(int row, int col)
    {
        if (getRowCount() == 0 || getColumnCount() == 0)
        {
            return null;
        }
        Object value = getValueAt(row, col);
        if (value instanceof IceWorksheetCell)
        {
            return (IceWorksheetCell)value;
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int column){
        // Only IceEditableWorksheetCell values are editable. setValueAt then passes the edit to
        // the cell as a string instead of storing it in the model, and values of other types are
        // ignored.
        return getValueAt(row, column) instanceof IceEditableWorksheetCell;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column){
        Object value = getValueAt(row, column);
        if(value instanceof IceEditableWorksheetCell){
            ((IceEditableWorksheetCell)value).setValue(aValue.toString());
        }
    }

    public void setRightClickMenu(JPopupMenu rightClickMenu)
    {
        this.rightClickMenu = rightClickMenu;
    }

    /**
     * Mouse listener class for the table
     */
    private class TableMouseAdapter extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                int col = columnAtPoint(e.getPoint());

                int row = rowAtPoint(e.getPoint());
                // rowAtPoint and columnAtPoint return -1 for a point outside the cells.
                if (row != -1 && col != -1)
                {
                    IceWorksheetCell cell = getCellAt(row, col);
                    if(cell!=null){
                        cell.mousePressed(e);
                    }
                }

                // After any left click, the swap-item action is enabled only when a common sort
                // key can be derived from the frame's solution.
                if(iceWorksheetMainPanel != null){
                  IceWorksheetFrame wLFrame = iceWorksheetMainPanel.getIceWorksheetFrame();
                  if(wLFrame!=null){
                    AbstractAction swapItemAction = wLFrame.getSwapItemAction();
                    if(swapItemAction!=null){
                        String key = IEExpertUtilities.getCommonSortKeyFromCatalogParts(wLFrame.getSolution());
                        swapItemAction.setEnabled(key!=null);
                    }
                  }
                }

            }
            else if (e.getButton() == MouseEvent.BUTTON3)
            {
                // The menu is shown at the click point only if one was set through
                // setRightClickMenu.
                if (rightClickMenu != null)
                {
                    rightClickMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        }
    }
}
