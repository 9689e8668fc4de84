/*
 * Shows a worksheet as a table above a totals area with up to four rows: list, sell, location and
 * purchase. Each row has a scrollable strip of per-key subtotals and a grand-total label. The
 * panel registers itself as a listener on the worksheet. On each dataChanged it reads the
 * subtotals and grand totals on the calling thread, then applies them to the labels and strips on
 * the event dispatch thread. fixTotals rebuilds the whole layout with a chosen set of rows.
 * Subclasses can hook in through createWorksheetTable, addTotalsPanels, createTotalsPanel and
 * updateLocation.
 */
package net.lanmerex.icelib.report.worksheet.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.NumberFormat;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.lanmerex.icelib.report.worksheet.listeners.IceWorksheetListener;
import net.lanmerex.icelib.report.worksheet.main.GeneralQuoteIceWorksheetInterface;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralQuoteWorksheet;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.utilities.GuiUtilities;

public class IceWorksheetMainPanel extends JPanel
                                   implements IceWorksheetListener, IceWorksheetPanelInterface
{
    private IceWorksheetTable table;

    private IceWorksheet worksheet;

    protected JLabel listGrandTotalLabel;
    protected JLabel sellGrandTotalLabel;
    protected JLabel purchaseGrandTotalLabel;
    protected JLabel locationGrandTotalLabel;

    protected JPanel listSubTotalsPanel;
    protected JPanel sellSubTotalsPanel;
    protected JPanel purchaseSubTotalsPanel;
    protected JPanel locationSubTotalsPanel;

    protected IceWorksheetFrame worksheetFrame;

    protected GridBagConstraints gbc;
    JPanel totalsPanel;

    protected int totalsPanelRightInsetSpace = 4;

    public IceWorksheetMainPanel(final IceWorksheet worksheet, final IceWorksheetFrame frame)
    {
        this.worksheet = worksheet;
        // This overridable factory is called from the constructor, so an override runs before the
        // subclass's own field initializers have executed.
        this.table = createWorksheetTable(worksheet, this);
        CSVReportFrame.checkWindowsVistaIssues(this.table);

        worksheet.addWorksheetListener(this);

        // The labels are created before initialize because createTotalsPanel places these same
        // instances, and later updates only change their text.
        listGrandTotalLabel = new JLabel("List Total: " + worksheet.getListGrandTotal());
        sellGrandTotalLabel = new JLabel("Sell Total: " + worksheet.getSellGrandTotal());
        locationGrandTotalLabel = new JLabel("Location Total: " + worksheet.getLocationGrandTotal());
        purchaseGrandTotalLabel = new JLabel("Purchase Total: " + worksheet.getPurchaseGrandTotal());

        this.worksheetFrame = frame;

        initialize(table);
    }

    protected IceWorksheetTable createWorksheetTable(IceWorksheet worksheet, IceWorksheetMainPanel mainPanel){
        return new IceWorksheetTable(worksheet, mainPanel);
    }

    /**
     * The parameter named worksheet is the table. The table goes in row 0 of the main grid and the
     * totals panel in row 1, reusing the constraints returned by setupMainLayout and kept in the
     * gbc field.
     */
    protected void initialize(IceWorksheetTable worksheet)
    {
        gbc = setupMainLayout();
        gbc.gridy = 0;
        add(createTablePanel(worksheet), gbc);
        gbc.gridy = 1;

        addTotalsPanels(gbc);
    }

    protected void addTotalsPanels( GridBagConstraints gridBagConstraints) {
        // The worksheet's defaults are passed in createTotalsPanel's parameter order: list, sell,
        // purchase, location.
        add(createTotalsPanel(
            worksheet.showListTotalByDefault(),
            worksheet.showSellTotalByDefault(),
            worksheet.showPurchaseTotalByDefault(),
            worksheet.showLocationTotalByDefault()),
        gridBagConstraints);
    }


    private JPanel createTablePanel(IceWorksheetTable table)
    {
        JPanel panel = new JPanel();
        GuiUtilities.setupTablePanel(panel, table);
        panel.setBorder(new EmptyBorder(0, 0, 10, 0));
        return panel;
    }

    /**
     * Each shown kind takes a fixed grid row: list 0, sell 1, location 2, purchase 3. Column 0
     * holds a freshly created subtotal strip with the right inset, and column 1 holds the
     * grand-total label with no inset. A hidden kind leaves its row empty and is sized to 0 by
     * setupTotalsLayout.
     */
    protected JPanel createTotalsPanel(boolean showList, boolean showSell, boolean showPurchase, boolean showLocation)
    {
        totalsPanel = new JPanel();
        GridBagConstraints gbc = setupTotalsLayout(totalsPanel, showList, showSell, showPurchase, showLocation);
        if (showList)
        {
            gbc.gridy = 0;
            gbc.gridx = 0;
            listSubTotalsPanel = new JPanel();
            // GridBagLayout clones the constraints, including insets, on each add, so changing gbc
            // between adds does not move components already placed.
            gbc.insets.right = totalsPanelRightInsetSpace;
            totalsPanel.add(createSubtotalsPanel(listSubTotalsPanel), gbc);
            gbc.gridx = 1;
            gbc.insets.right = 0;
            totalsPanel.add(listGrandTotalLabel, gbc);
        }
        if (showSell)
        {
            gbc.gridy = 1;
            gbc.gridx = 0;
            gbc.insets.right = totalsPanelRightInsetSpace;
            sellSubTotalsPanel = new JPanel();
            totalsPanel.add(createSubtotalsPanel(sellSubTotalsPanel), gbc);
            gbc.gridx = 1;
            gbc.insets.right = 0;
            totalsPanel.add(sellGrandTotalLabel, gbc);
        }
        if (showLocation)
        {
            gbc.gridy = 2;
            gbc.gridx = 0;
            gbc.insets.right = totalsPanelRightInsetSpace;
            locationSubTotalsPanel = new JPanel();
            totalsPanel.add(createSubtotalsPanel(locationSubTotalsPanel), gbc);
            gbc.gridx = 1;
            gbc.insets.right = 0;
            totalsPanel.add(locationGrandTotalLabel, gbc);
        }
        if (showPurchase)
        {
            gbc.gridy = 3;
            gbc.gridx = 0;
            gbc.insets.right = totalsPanelRightInsetSpace;
            purchaseSubTotalsPanel = new JPanel();
            totalsPanel.add(createSubtotalsPanel(purchaseSubTotalsPanel), gbc);
            gbc.gridx = 1;
            gbc.insets.right = 0;
            totalsPanel.add(purchaseGrandTotalLabel, gbc);
        }
        // This fills the new strips and labels with current values. Because dataChanged defers
        // through invokeLater, the values appear only after the current event finishes.
        dataChanged(worksheet);
        return totalsPanel;
    }

    @Override
    public void destroy(){
       table.destroy();
    }

    @Override
    public int getRowHeight()
    {
        return table.getRowHeight();
    }

    @Override
    public void setRowHeight(int height)
    {
        // The uniform height is set first and then redraw revalidates and repaints on the event
        // dispatch thread.
        table.setRowHeight(height);
        table.redraw();
    }

    /**
     * Builds a single-column grid with a minimum width of 330. Row 0 has a minimum of 1000 and
     * weight 1, so it takes all extra height. Row 1 has a minimum of 20 and weight 0. Returns
     * fill-both constraints at (0,0); callers change gridy.
     */
    private GridBagConstraints setupMainLayout()
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        int[] columnWidths = {330};
        int[] rowHeights = new int[]{1000, 20};
        double[] columnWeights = new double[]{1.0};
        double[] rowWeights = new double[]{1.0, 0.0};
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWidths = columnWidths;
        setLayout(gridBagLayout);

        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 0;
        gbc_scrollPane.gridheight = 1;
        gbc_scrollPane.gridwidth = 1;
        gbc_scrollPane.fill = GridBagConstraints.BOTH;
        return gbc_scrollPane;
    }

    private GridBagConstraints setupTotalsLayout(JPanel panel, boolean showList, boolean showSell,
        boolean showPurchase, boolean showLocation)
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gbc_totalsPanel = new GridBagConstraints();
        // Column 0 (subtotal strips) gets all extra width; column 1 (grand totals) keeps a minimum
        // of 200. The rowHeights order is list, sell, location, purchase, which matches the gridy
        // values used in createTotalsPanel rather than the parameter order.
        int[] columnWidths = {330, 200};
        int[] rowHeights =
            new int[]{showList ? 40 : 0, showSell ? 40 : 0, showLocation ? 40 : 0, showPurchase ? 40 : 0};
        double[] columnWeights = new double[]{1.0, 0.0};
        double[] rowWeights = new double[]{1.0, 1.0, 1.0, 1.0};
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWidths = columnWidths;
        panel.setLayout(gridBagLayout);

        gbc_totalsPanel.gridx = 0;
        gbc_totalsPanel.gridy = 0;
        gbc_totalsPanel.gridheight = 1;
        gbc_totalsPanel.gridwidth = 1;
        gbc_totalsPanel.fill = GridBagConstraints.BOTH;
        return gbc_totalsPanel;
    }

    /**
     * Uses itemCount item columns of minimum width 0 and weight 0, plus one trailing filler column
     * of width 1 and weight 1. The filler absorbs spare width so the labels pack to the left. For
     * 3 subtotals this gives widths {0,0,0,1} and weights {0,0,0,1.0}.
     */
    protected GridBagConstraints setupSubTotalsLayout(JPanel panel, int itemCount)
    {
        GridBagLayout gridBagLayout = new GridBagLayout();
        GridBagConstraints gbc_totalsPanel = new GridBagConstraints();
        int[] columnWidths = new int[itemCount + 1];
        columnWidths[itemCount] = 1;
        double[] columnWeights = new double[itemCount + 1];
        columnWeights[itemCount] = 1.0;
        int[] rowHeights = new int[]{20};
        double[] rowWeights = new double[]{1.0};
        gridBagLayout.columnWeights = columnWeights;
        gridBagLayout.rowWeights = rowWeights;
        gridBagLayout.rowHeights = rowHeights;
        gridBagLayout.columnWidths = columnWidths;
        panel.setLayout(gridBagLayout);

        gbc_totalsPanel.gridx = 0;
        gbc_totalsPanel.gridy = 0;
        gbc_totalsPanel.gridheight = 1;
        gbc_totalsPanel.gridwidth = 1;
        gbc_totalsPanel.fill = GridBagConstraints.BOTH;
        return gbc_totalsPanel;
    }

    private JScrollPane createSubtotalsPanel(JPanel panel)
    {
        // The strip scrolls when its labels exceed the space the totals grid gives column 0.
        JScrollPane tablePanel = new JScrollPane(panel);
        tablePanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        tablePanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        return tablePanel;
    }

    /**
     * Does nothing if either the map or the panel is null. Otherwise the strip is cleared and
     * re-laid out with one column per entry. Labels are placed left to right in TreeMap ascending
     * key order, each formatted with the default locale's currency format. For example, under a US
     * default locale the entry "Chairs" mapped to 1200.5 becomes "Chairs: $1,200.50 ".
     */
    protected void buildSubtotalsPanel(JPanel subTotalPanel, IceWorksheet worksheet, TreeMap<String, Float> subTotals)
    {
        if (subTotals != null)
        {
            if (subTotalPanel != null)
            {
                subTotalPanel.removeAll();

                int itemCount = 0;
                GridBagConstraints constraints = setupSubTotalsLayout(subTotalPanel, subTotals.size());

                JLabel subtotalListLabel;
                for (Map.Entry<String, Float> entry : subTotals.entrySet())
                {
                    subtotalListLabel =
                        new JLabel(entry.getKey() + ": " + NumberFormat.getCurrencyInstance().format(entry.getValue())
                            + " ");
                    constraints.gridx = itemCount++;
                    subTotalPanel.add(subtotalListLabel, constraints);
                }
            }
        }
    }

    /**
     * Removes every child and re-adds a new table panel and a totals panel built from the given
     * flags, then revalidates. The totals row is built directly with createTotalsPanel, not
     * through addTotalsPanels.
     */
    public void fixTotals(boolean showList, boolean showSell, boolean showPurchase, boolean showLocation){
        GridBagConstraints gbc = setupMainLayout();
        this.removeAll();
        gbc.gridy = 0;
        add(createTablePanel(table), gbc);
        gbc.gridy = 1;
        add(createTotalsPanel(showList, showSell,
                                    showPurchase, showLocation),
            gbc);
        this.revalidate();
    }

    /**
     * Worksheets that are not a GeneralQuoteIceWorksheetInterface are ignored, so their labels
     * keep their constructor text. No location subtotals are read here; location is refreshed only
     * through the updateLocation hook.
     */
    @Override
    public void dataChanged(IceWorksheet worksheet)
    {
        if (worksheet instanceof GeneralQuoteIceWorksheetInterface)
        {
            final TreeMap<String, Float> listSubTotals =
                ((GeneralQuoteIceWorksheetInterface)worksheet).getListSubTotals();
            final TreeMap<String, Float> sellSubTotals =
                ((GeneralQuoteIceWorksheetInterface)worksheet).getSellSubTotals();
            final TreeMap<String, Float> purchaseSubTotals =
                ((GeneralQuoteIceWorksheetInterface)worksheet).getPurchaseSubTotals();

            final String listGrandTotal = worksheet.getListGrandTotal();
            final String sellGrandTotal = worksheet.getSellGrandTotal();
            final String purchaseGrandTotal = worksheet.getPurchaseGrandTotal();

            // The values were read above on the calling thread, and only the Swing updates are
            // posted to the event dispatch thread.
            SwingUtilities.invokeLater(new Runnable()
             {
                @Override
                public void run()
                {
                    updateWorksheetFromDataChanged(listSubTotals, sellSubTotals,
                        purchaseSubTotals, listGrandTotal, sellGrandTotal,
                        purchaseGrandTotal);
                }
            });
        }
    }

    /**
     * Runs on the event dispatch thread. Updates happen in the order list, sell, location hook,
     * purchase. Each step sets the label text, rebuilds the strip and revalidates it. Strips that
     * were never created stay null and are skipped.
     */
    private void updateWorksheetFromDataChanged(TreeMap<String, Float> listSubTotals,
        TreeMap<String, Float> sellSubTotals, TreeMap<String, Float> purchaseSubTotals,
        String listGrandTotal, String sellGrandTotal, String purchaseGrandTotal)
    {
        listGrandTotalLabel.setText("List Total: " + listGrandTotal);
        listGrandTotalLabel.repaint();
        buildSubtotalsPanel(listSubTotalsPanel, worksheet, listSubTotals);
        if (listSubTotalsPanel != null)
        {
            listSubTotalsPanel.revalidate();
            listSubTotalsPanel.repaint();
        }

        sellGrandTotalLabel.setText("Sell Total: " + sellGrandTotal);
        sellGrandTotalLabel.repaint();
        buildSubtotalsPanel(sellSubTotalsPanel, worksheet, sellSubTotals);
        if (sellSubTotalsPanel != null)
        {
            sellSubTotalsPanel.revalidate();
            sellSubTotalsPanel.repaint();
        }
        updateLocation(worksheet);
        purchaseGrandTotalLabel.setText("Purchase Total: " + purchaseGrandTotal);
        purchaseGrandTotalLabel.repaint();
        buildSubtotalsPanel(purchaseSubTotalsPanel, worksheet, purchaseSubTotals);
        if (purchaseSubTotalsPanel != null)
        {
            purchaseSubTotalsPanel.revalidate();
            purchaseSubTotalsPanel.repaint();
        }
        // With margin 0, each row is resized to its tallest cell component and never drops below
        // the table's default row height.
        table.packRows(0);
    }
    
    /**
     * Empty in this class, so after construction the location label changes only when a subclass
     * overrides this hook. It is called on the event dispatch thread between the sell and purchase
     * updates.
     */
    protected void updateLocation(IceWorksheet worksheet) { }

    @Override
    public void worksheetDestroyed(GeneralQuoteWorksheet worksheet)
    {

    }

    @Override
    public void viewChanged(IceWorksheet worksheet)
    {

    }

    @Override
    public void setRightClickMenu(JPopupMenu rightClickMenu)
    {
        table.setRightClickMenu(rightClickMenu);
    }

    @Override
    public IceWorksheetFrame getIceWorksheetFrame()
    {
        return worksheetFrame;
    }

    @Override
    public IceWorksheet getWorksheet()
    {
        return worksheet;
    }

    @Override
    public IceWorksheetTable getTable()
    {
        return table;
    }
}
