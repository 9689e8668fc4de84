/*
 * Shows a report's CSV output in a read-only table window, with one frame per caller-supplied key
 * kept in a static map so that getInstance reuses and refreshes an existing frame instead of
 * opening another. The frame registers itself as the report's event listener: tree-change events
 * reload the table while it is visible, and close events dispose it. Closing the window removes
 * that listener and releases the report. Reloads go through CSVReportTableModel, which rebuilds
 * headings and rows from the report and applies them on the Swing event thread. Both exports write
 * to a user-chosen file on the application's event queue, one with '|' and one with ',' as
 * separator.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.DIRTTCSVFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.events.ReportClosedEvent;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.events.ReportTreeChangedEvent;
import net.lanmerex.icelib.report.filter.CSVFilter;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.industry.walls.utilities.PricingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.HighlighterPipeline;
import org.jdesktop.swingx.decorator.PatternHighlighter;

public class CSVReportFrame
extends JFrame
implements ReportEventListener, WindowListener, PropertyChangeListener
{

    private static final Logger logger = Logger.getLogger(CSVReportFrame.class);
    private JXTable csvTable;
    private Report report;
    /**
     * One frame per key given to getInstance; a repeated key returns the same frame object rather
     * than building a new one.
     */
    private static Map<String, CSVReportFrame> instances = new HashMap<String, CSVReportFrame>();
    /**
     * Given to the table model and to both exports, so the table and the exported files use the
     * same filter; may be null.
     */
    private CSVFilter filter = null;
    /**
     * When set, both exports first require the solution to have a MAS reference number, prompting
     * through PricingUtilities if it is missing, and the export is abandoned if that setup fails.
     */
    private boolean requiresMAS = false;
    /**
     * Copied onto the report with setSummaryOn just before each export is queued.
     */
    private boolean requiresSummary = true;

    // Menus
    JMenuBar mainMenu = new JMenuBar();
    JMenu mnuFile = new JMenu("File");
    JMenu mnuActions = new JMenu("Actions");
    JMenu mnuHelp = new JMenu("Help");
    JMenuItem mniExit = new JMenuItem("Exit");
    JMenuItem mniExport = new JMenuItem("Export LANMEREX CSV (PSV)");
    JMenuItem mniExportCSV = new JMenuItem("Export CSV");
    JMenuItem mniAbout = new JMenuItem("About");

    /**
     * Holds column widths under keys of the form "<header>_width", read from and written to
     * fileLocation.
     */
    private Properties tableProperties = new Properties();

    /**
     * Non-null exactly while the orange banner is in the content pane, which lets
     * handleReconfigurationState add the banner once and remove it once.
     */
    private Label reconfigLabel;

    /**
     * Flips the model's comments flag; the model reloads only when the flag actually changes, so
     * each toggle causes one partial reload.
     */
    AbstractAction showCommentsAction = new IceEventAction("Show Report Comments")
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void iceEventActionPerformed(ActionEvent ae)
        {
            if (csvTable != null)
            {
                TableModel model = csvTable.getModel();
                // Only CSVReportTableModel supports comments, so with any other model the action
                // does nothing.
                if (model instanceof CSVReportTableModel)
                {
                    CSVReportTableModel csvModel = (CSVReportTableModel)model;
                    csvModel.setCommentsVisible(!csvModel.areCommentsVisible());
                }
            }
        }
    };

    /**
     * Uses reloadFull, so columns are rebuilt as well as rows.
     */
    AbstractAction refreshAction = new IceEventAction("Refresh Report")
    {

        private static final long serialVersionUID = 1L;

        @Override
        public void iceEventActionPerformed(ActionEvent ae)
        {
            reloadFull();
        }

    };

    /**
     * Returns the frame for the key, creating it on first use. The report comes from the solution,
     * is built uncompiled if the solution does not have it yet, and is unsuspended if suspended.
     * An existing frame switches to a different report object and reloads, or does a full reload
     * when the report is the same object.
     */
    public static CSVReportFrame getInstance(String key,
            Solution currentSolution, int reportID, CSVFilter filter)
    {
        CSVReportFrame instance = instances.get(key);

        /*
         * If the report already exists in our current solution,
         * just update the record and present it.
         */
        Report report = currentSolution.getReport(reportID);
        if (report == null)
        {
            // not in the solution yet, so build it.
            report = currentSolution.buildUnCompiledReport(reportID);
        }
        else if (report.isSuspended())
        {
            report.setSuspended(false);
        }

        if (instance == null) // if the reference does not exist yet... make a
        // new one.
        {
            // The title is set only here, from the key and the solution description, so later
            // calls with another report keep the first title.
            String title = key + " - "
            + report.getSolution().getDescription();
            instance = new CSVReportFrame(title, report, filter);
            instances.put(key, instance);
        }
        else
        {
            // you have to refresh the model/frame.
            if (instance.report != report)
            {
                // the report changed, so switch to the new one
                instance.setReport(report);
                // setReport has already triggered a full model reload; this extra reload also
                // restores the selection and updates the reconfiguration banner.
                instance.reload();
            }
            else
            {
                // some changes happened... you just have to reload full.
                instance.reloadFull();
            }
        }

        return instance;
    }

    /**
     * Shows an orange "Reconfiguration" banner at the top while the application's current
     * solution, not necessarily this frame's report, is a reconfiguration file, and removes it
     * otherwise. The validate calls make the layout reflect the add or remove.
     */
    private void handleReconfigurationState()
    {
        if (IceApp.getCurrentSolution().isReconfigurationFile())
        {
            if (reconfigLabel == null)
            {
                reconfigLabel = new Label("Reconfiguration", Label.CENTER);
                reconfigLabel.setBackground(Color.ORANGE);
                getContentPane().add(reconfigLabel, BorderLayout.NORTH);
                getContentPane().validate();
            }
        }
        else if (reconfigLabel != null)
        {
            getContentPane().remove(reconfigLabel);
            getContentPane().validate();
            reconfigLabel = null;
        }
    }

    /**
     * On Windows Vista, replaces the table header with a new one built on the
     * same column model.
     */
    public static void checkWindowsVistaIssues(JTable table)
    {
        if (table == null)
        {
            return;
        }

        if (System.getProperty("os.name").equals("Windows Vista"))
        {
            // The new header is built on the existing column model, so the columns and their
            // widths carry over.
            TableColumnModel columnModel = table.getTableHeader().getColumnModel();
            JTableHeader tableHeader = new JTableHeader(columnModel);
            table.setTableHeader(tableHeader);
        }
    }


    /**
     * Moves the listener registration from the old report to the new one and points the table
     * model at it, which performs a full reload. A null report is logged with a stack dump and
     * ignored, so the current report stays in place.
     */
    private void setReport(Report report)
    {
        if (report == null)
        {
            logger.trace("CSVReportFrame.setReport() is getting a null report.");
            Thread.dumpStack();
            return;
        }

        if (this.report != null)
        {
            this.report.removeReportEventListener(this);
        }
        this.report = report;
        this.report.addReportChangedEvent(this);

        if (csvTable != null)
        {
            TableModel model = csvTable.getModel();
            if (model instanceof CSVReportTableModel)
            {
                ((CSVReportTableModel)model).setReport(this.report);
            }
        }
    }

    public JFrame getFrame()
    {
        return this;
    }

    /**
     * Builds the menus, table, popup and highlighters, then attaches the report last. The order
     * matters: setReport only hands the report to the model once csvTable exists, so that step
     * triggers the first load.
     */
    private CSVReportFrame(String title, Report report, CSVFilter filter)
    {
        this.filter = filter;

        this.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
        this.setTitle(title);

        // Swing does nothing on close so that windowClosing can route through handleClose, which
        // also detaches from and releases the report.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        setSize(1000, 800);

        JPanel contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        // Build menus
        mainMenu.add(mnuFile);
        mnuFile.add(mniExit);
        mniExit.addActionListener(new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                handleClose();
            }
        });
        mainMenu.add(mnuActions);
        mnuActions.add(refreshAction);
        mnuActions.add(mniExport);
        mnuActions.add(mniExportCSV);
        mnuActions.addSeparator();
        mnuActions.add(showCommentsAction);
        mniExport.addActionListener(new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                exportCSV();
            }
        });

        mniExportCSV.addActionListener(new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                exportProperCSV();
            }
        });
        mainMenu.add(mnuHelp);
        mnuHelp.add(mniAbout);
        mniAbout.addActionListener(new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                // The About box shows the filter's simple class name, or the text "null" when the
                // frame has no filter.
                String filterClass = "null";
                if (getFilter() != null)
                {
                    filterClass = getFilter().getClass().getSimpleName();
                }
                IceOptionPane.showMessageDialog(getFrame(), "CSV Report Frame" +
                    "\nversion 1.0" +
                    "\n\n" +
                    "Report: " + report.getName() +
                    "\nFilter: " + filterClass);
            }
        });
        setJMenuBar(mainMenu);

        // The model starts without a report and therefore with no data; rows arrive when setReport
        // runs at the end of the constructor.
        CSVReportTableModel model = new CSVReportTableModel(filter);
        csvTable = new JXTable(model);

        MouseAdapter ma = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                int row = csvTable.rowAtPoint(e.getPoint());
                // The popup appears only on a right-click over a row, and only when model
                // column 98 holds a String; null or other values show nothing.
                if (row != -1 && e.getButton() == MouseEvent.BUTTON3)
                {
                    int colModelIndex = 98;
                    if (csvTable.getColumnCount() > colModelIndex)
                    {
                        // The view row is converted to a model row, so that a sorted table still
                        // reads the record that was clicked.
                        Object val = csvTable.getModel().getValueAt(csvTable.convertRowIndexToModel(row), colModelIndex);
                        if (val instanceof String)
                        {
                            // Kept final so the popup action can look the option up by this name
                            // when it is chosen.
                            final String optionID = (String)val;

                            JPopupMenu item = new JPopupMenu("CSV_ROW");
                            AbstractAction aa = new AbstractAction("'" + val + "' - Open in Sculptor")
                            {
                                public void actionPerformed(ActionEvent arg0)
                                {
                                    DataEditorMainFrame.getInstance().openView(Solution.optionObjectByName(optionID));
                                }
                            };
                            item.add(aa);
                            item.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            }
        };
        csvTable.addMouseListener(ma);

        // This may replace the header, so it has to run before the reordering setting; otherwise
        // that setting would go to a header the table no longer uses.
        checkWindowsVistaIssues(csvTable);
        csvTable.getTableHeader().setReorderingAllowed(false);

        HighlighterPipeline pipeline = new HighlighterPipeline();
        // The report supplies a raw collection whose elements are cast one by one, so any element
        // that is not a PatternHighlighter throws ClassCastException here.
        Collection highlighters = report.getCsvHighlighters();
        if (highlighters != null)
        {
            for (Iterator cit = highlighters.iterator(); cit.hasNext();)
            {
                PatternHighlighter ph = (PatternHighlighter)cit.next();
                pipeline.addHighlighter(ph);
            }
        }
        csvTable.setHighlighters(pipeline);
        csvTable.setColumnControlVisible(true);
        // Columns keep their own widths and the scroll pane scrolls sideways; reloadFull may later
        // switch this to resizing all columns.
        csvTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        JScrollPane scrollPane = new JScrollPane(csvTable);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        contentPane.add(scrollPane, BorderLayout.CENTER);

        getContentPane().add(contentPane, BorderLayout.CENTER);


        setReport(report);
    }

    public CSVFilter getFilter()
    {
        return filter;
    }

    /**
     * Exports with '|' separators to a file chosen through DIRTTCSVFileFilter. The write is queued
     * on ICEEventQueue, so this method returns before the file is written. Nothing happens when
     * there is no report, when the dialog is cancelled, or when MAS setup is required and fails.
     */
    protected void exportCSV()
    {
        if (report != null)
        {
            // Because of short-circuit evaluation, the setup prompt runs only when a MAS number is
            // required and is missing.
            if (requiresMAS()
                    && report.getSolution().getMASReferenceNumber() == null
                    && !PricingUtilities.setupMASReferenceNumber(report.getSolution()))
            {
                return;
            }

            File fileName;
            if ((fileName = IceFileUtilities.saveFile(new DIRTTCSVFileFilter(),
                    getFrame(), "csv")) != null)
            {
                // Set before the write is queued, so the flag is already on the report when the
                // task runs.
                report.setSummaryOn(requiresSummary());
                final File fileToSave = fileName;
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Export CSV")
                {
                    public void executeTask()
                    {
                        // '|' is the same separator the table model asks the report for when it
                        // fills the table.
                        report.writeCSVToFile(fileToSave, -1, filter, '|');
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as exportCSV, but uses the plain CSVFileFilter and ',' as separator.
     */
    protected void exportProperCSV()
    {
        if (report != null)
        {
            if (requiresMAS()
                    && report.getSolution().getMASReferenceNumber() == null
                    && !PricingUtilities.setupMASReferenceNumber(report.getSolution()))
            {
                return;
            }

            final File fileToSave;
            if ((fileToSave = IceFileUtilities.saveFile(new CSVFileFilter(),
                    getFrame(), "csv")) != null)
            {
                report.setSummaryOn(requiresSummary());
                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Export CSV")
                {
                    public void executeTask()
                    {
                        report.writeCSVToFile(fileToSave, -1, filter, ',');
                    }
                });
            }
        }
    }

    /**
     * Requests a partial reload, then reselects the previously selected view indexes and updates
     * the reconfiguration banner. Selection is restored by position, not by record, so if rows
     * have moved the same positions are selected.
     */
    public void reload()
    {
        TableModel model = csvTable.getModel();
        // A model that is not Reloadable is left untouched, and the banner is not updated in that
        // case either.
        if (model != null && model instanceof Reloadable)
        {
            int selectedRows[] = csvTable.getSelectedRows();
            ((Reloadable)model).reload();

            for (int row : selectedRows)
            {
                try
                {
                    csvTable.getSelectionModel().addSelectionInterval(row, row);
                }
                catch (Exception ex)
                {
                    System.out.println("Automatically Generated Exception Log(CSVReportFrame.java,448)[" + ex.getClass()
                            + "]: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            handleReconfigurationState();
        }
    }

    /**
     * Rebuilds the table with a structure change, and switches to resizing all columns if the
     * report asks for it. Unlike reload, it restores no selection and does not update the banner.
     */
    public void reloadFull()
    {
        TableModel model = csvTable.getModel();

        // is the model a reloadable one
        if (model != null && model instanceof net.lanmerex.icelib.ui.dataEditor.Reloadable)
        {
            ((net.lanmerex.icelib.ui.dataEditor.Reloadable)model).reloadFull();
            if (report.autoResizeCSVColumns())
            {
                csvTable.setAutoResizeMode(JXTable.AUTO_RESIZE_ALL_COLUMNS);
            }
        }
    }

    /*************************
     * WINDOW LISTENER
     *************************/

    public void windowOpened(WindowEvent we)
    {

        report.addReportChangedEvent(this);
    }

    public void windowClosing(WindowEvent we)
    {
        // Both closing the window and the Exit menu item go through handleClose.
        handleClose();
    }

    public void windowClosed(WindowEvent we)
    {

    }

    public void windowIconified(WindowEvent we)
    {

    }

    public void windowDeiconified(WindowEvent we)
    {

    }

    public void windowActivated(WindowEvent we)
    {

    }

    public void windowDeactivated(WindowEvent we)
    {

    }

    /**
     * Records each current column's width under "<header>_width" and writes the whole property set
     * to disk; entries for columns not in the table are kept as they are.
     */
    private void saveTable()
    {
        for (int i = 0; i < csvTable.getColumnCount(); i++)
        {
            TableColumn column = csvTable.getColumn(i);
            String name = column.getHeaderValue().toString();
            tableProperties.setProperty(name + "_width", column.getWidth() + "");
        }
        saveStates();
    }

    /**
     * Reads the saved widths and applies them as preferred widths to columns whose header has an
     * entry; other columns keep their width. It also registers this frame on each column, so later
     * column property changes are saved through propertyChange.
     */
    private void loadTable()
    {
        load();
        for (int i = 0; i < csvTable.getColumnCount(); i++)
        {
            TableColumn column = csvTable.getColumn(i);
            String name = column.getHeaderValue().toString();
            String property = tableProperties.getProperty(name + "_width");
            if (property != null)
            {
                column.setPreferredWidth(Integer.parseInt(property));
            }
            column.addPropertyChangeListener(this);
        }
    }

    private void saveStates()
    {
        try
        {
            // A failed write is printed and otherwise ignored.
            tableProperties.store(new FileOutputStream(fileLocation), "CSV MSGR Properties");
        }
        catch (Exception ex)
        {
            System.out.println("Automatically Generated Exception Log(CSVReportFrame.java,588)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void load()
    {
        try
        {
            // A missing or unreadable file is printed and ignored, which leaves the in-memory
            // properties unchanged.
            tableProperties.load(new FileInputStream(fileLocation));
        }
        catch (Exception ex)
        {
            System.out.println("Automatically Generated Exception Log(CSVReportFrame.java,600)[" + ex.getClass() + "]: "
                    + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Static, so every frame uses the same properties file whatever its key.
     */
    private static final File fileLocation = new File(FileUtilities.getUserRegistrationDirectory()
            + "CSVMSGRTable.properties");

    /**
     * Any property change on a column registered by loadTable, not only a width change, rewrites
     * the whole file.
     */
    public void propertyChange(PropertyChangeEvent ev)
    {
        saveTable();
    }

    public void reportTreeEventFired(ReportEvent event)
    {
        if (event instanceof ReportTreeChangedEvent)
        {
            // reload and set the found row.
            if (isVisible())
            {
                reload();
            }

        }
        else if (event instanceof ReportClosedEvent)
        {
            // dispose of the frame.
            dispose();
        }
    }

    public boolean requiresMAS()
    {
        return requiresMAS;
    }

    public void setRequiresMAS(boolean requiresMAS)
    {
        this.requiresMAS = requiresMAS;
    }

    public boolean requiresSummary()
    {
        return requiresSummary;
    }

    public void setRequiresSummary(boolean requiresSummary)
    {
        this.requiresSummary = requiresSummary;
    }

    /**
     * Disposes the window, then detaches the frame from the report and releases the report. The
     * frame keeps its entry in instances, so a later getInstance with the same key returns this
     * object again.
     */
    private void handleClose()
    {
        getFrame().dispose();
        /*
         * Need to remove the reference to the report.
         */
        report.removeReportEventListener(this);
        report.release();
    }
}
