package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.table.JTableHeader;

import net.lanmerex.icelib.ui.dataEditor.GenericTable;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;

/**
 * Table showing the triggers of an option.
 * <p>
 * Also note that it is optional to assign a JLabel to TriggerIndicatorViewTable. If a JLabel is
 * provided, the table will automatically update the tip text of the label whenever the table is
 * updated. The label is not passed in the constructor. See: setTipLabel();
 * 
 * @see #setTipLabel(JLabel)
 *
 */
public class TriggerIndicatorViewTable extends GenericTable implements MouseMotionListener
{
    private JLabel tipLabel;
    public TriggerIndicatorViewTable(GenericTableModel model)
    {
        super(model);
        JTableHeader header = this.getTableHeader();
        
        header.addMouseListener(this);
        header.addMouseMotionListener(this);
    }
    
    public String getRowToolTipText(int row)
    {
        // Every row in the model must be a TriggerRow.
        TriggerIndicatorViewTableModel.TriggerRow rowData = (TriggerIndicatorViewTableModel.TriggerRow) this.getRowAt(row);
        return rowData.ti.getDebugStatement();
    }
    
    public String getSummaryDescription()
    {
        String head = "<html>Tips: Option is valid if ";            
        GenericTableModel dataModel = this.getDataModel();
        
        // With no rows the result is "<html></html>", without the "Tips" prefix.
        if(dataModel.getRowCount() == 0)
        {
            head = "<html>";
        }
        for(int i = 0; i < dataModel.getRowCount(); i++)
        {
            TriggerIndicatorViewTableModel.TriggerRow rowData = (TriggerIndicatorViewTableModel.TriggerRow) this.getRowAt(i);
            head += rowData.ti.getDebugStatement();
            // The " & " separator goes only between rows, e.g. three rows give "a & b & c".
            if(i != dataModel.getRowCount() - 1){
                head += " & ";
            }
        }
        
        head += "</html>";
        
        return head;
    }
    
    @Override
    protected String getToolTipText(int row, Component desc, DataCell cell)
    {
        String tip = getRowToolTipText(row);
        
        String info = "<html>Value:" + cell.getToolTipText() + "<br>";
        // When the cell has no tooltip, the Value line is dropped and only the trigger statement
        // is shown.
        if(cell.getToolTipText() == null || cell.getToolTipText().equals(""))
        {
            info = "<html>";
        }
        StringBuilder bdr = new StringBuilder(info);
        bdr.append(tip + "</html>");
        
        return bdr.toString();
    }
    
    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        int columnIndexAtX = this.getColumnModel().getColumnIndexAtX(e.getX());
        int convertColumnIndexToModel = this.convertColumnIndexToModel(columnIndexAtX);
        // Past the last column this is -1, and the previous header tooltip stays.
        if(convertColumnIndexToModel != -1)
        {
            TriggerIndicatorViewTableModel dataModel = (TriggerIndicatorViewTableModel) this.getDataModel();
            this.getTableHeader().setToolTipText(dataModel.getToolTipByIndex(convertColumnIndexToModel));
        }
    }
    
    @Override
    public void updateTable()
    {
        super.updateTable();
        
        if(tipLabel != null)
        {
            tipLabel.setText(getSummaryDescription());
            
            Font font = this.getFont();
            int fontHeight = this.getFontMetrics(font).getHeight();
            // Text width includes the HTML tags and is divided by the table width with integer
            // division, so the floor only drops the remainder. For example, 950 px of text over a
            // 300 px table gives 3 lines.
            int tableWidth = this.getWidth();
            int numberOfLine = tableWidth > 0 ? (int) Math.floor(this.getFontMetrics(font).stringWidth(tipLabel.getText())/ tableWidth) : 0;
            // Two extra lines are added as a margin, so the result is never below 2.
            numberOfLine = Math.max(1,numberOfLine + 2);
            // The height of the label is set from its text, and the width is fixed at
            // 100.
            tipLabel.setPreferredSize(new Dimension(100, numberOfLine*(fontHeight+2)));
            tipLabel.revalidate();
        }
    }
    
    /**
     * Will assign aTipLabel to the table. Note that you must create the tip label. Its text is
     * then refreshed whenever the table is updated.
     * 
     * @param aTipLabel
     *            assigned label to house the tip of this table.
     */
    public void setTipLabel(JLabel aTipLabel)
    {
        tipLabel = aTipLabel;
    }
}
