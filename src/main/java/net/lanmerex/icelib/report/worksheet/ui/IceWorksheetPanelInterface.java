/*
 * Defines the panel operations a worksheet frame uses: access to the frame, worksheet and table, a
 * right-click menu, row height, choosing which total rows to show, and teardown.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import javax.swing.JPopupMenu;

import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;

public interface IceWorksheetPanelInterface
{
    public abstract IceWorksheetFrame getIceWorksheetFrame();

    public abstract void setRightClickMenu(JPopupMenu rightClickMenu);

    public abstract IceWorksheet getWorksheet();

    public abstract void destroy();

    /**
     * Rebuilds the totals area so that only the rows whose flags are true are shown.
     */
    public abstract void fixTotals(boolean showListGrandTotal, boolean showSellGrandTotal, boolean showPurchaseGrandTotal,
                   boolean showLocationGrandTotal);

    public abstract int getRowHeight();

    public abstract void setRowHeight(int i);

    public abstract IceWorksheetTable getTable();

}
