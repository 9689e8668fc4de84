/*
 * Opens a Swing tree-table window over one or more SIF files, which are chosen by the user or
 * listed in a developer properties bundle. Each file becomes SL and PN nodes under one shared
 * Root, and each part number is matched to world option objects. Once an AppView is attached, the
 * instance listens to that view's solution. Model changes re-link PN nodes to drawing entities and
 * rebuild the filtered, selected or drawn view while keeping the selection. Popup menus on rows
 * and column headers handle CSV columns, column filters, printing, placing parts into the drawing,
 * and logging SQL that rebuilds quote headings. All tree-table changes are posted to the Swing
 * event thread.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables.verification.SIFVerification;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.report.ReportMainHeading;
import net.lanmerex.icelib.report.ReportSubHeading;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.treetables.CSVKeyTable;
import net.lanmerex.icelib.ui.dataEditor.treetables.SIFUtilities;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableFrame;
import net.lanmerex.icelib.ui.dataEditor.treetables.SimpleTreeTableModel;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.FirstSIFFileFilter;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.OptionRowVerifier;
import net.lanmerex.icelib.ui.dataEditor.treetables.verification.SecondSIFFileFilter;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;

import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.treetable.TreeTableModel;

/**
 * One object is the row mouse listener for the table, the window listener for the frame, and the
 * data-model and selection listener for the attached solution, so all of these paths share the
 * fields below.
 */
public class SIFVerification implements MouseListener, DataModelListener, WindowListener, SelectionListener {
    /**
     * Built only in the constructor, and only when a file list comes back. Almost every action and
     * listener dereferences it.
     */
    private SimpleTreeTableFrame treeTableFrame;
    /**
     * Always the complete tree. Filtered, selected-only and drawn-only views are new trees built
     * from it and set as the model root, while this field keeps pointing at the full tree.
     */
    private Root root;
    /**
     * Extra columns keyed by part number, read from a CSV. This is the only table that the save
     * prompt and the Save CSV action write back.
     */
    private CSVKeyTable csvTable = new CSVKeyTable();
    /**
     * Holds one "PD" column per part number, filled from second SIF files. Its columns come before
     * the CSV columns in getColumnNames.
     */
    private CSVKeyTable secondSIFFileTable = new CSVKeyTable();
    /**
     * Files opened at startup. The first entry seeds the chooser used for second SIF files.
     */
    private File[] lastSIFfiles = null;
    private Solution solution;
    private AppView appView;
    private static SIFVerification instance;
    /**
     * Starts true, so closing the window asks to save even before any edit. It becomes false only
     * when csvTable.save reports success.
     */
    private boolean modified = true;
    /**
     * Set by retrieveFileList from the properties bundle, but only when the file exists. Loaded
     * once, after the frame is built.
     */
    private File autoLoadCSV = null;
    
    /**
     * Created lazily by whichever drawing runnable runs first, then shared by both.
     */
    private EntityPlacer placer = null;

    /**
     * Runs on its own thread. It gathers the options of every selected node into one Vector and
     * hands them to the command module of the app view's solution. The placer is created even when
     * the root has no app view, but the command is then skipped.
     */
    Runnable drawDesignOptions = new Runnable() {
        public void run() {
            if (placer == null) {
                placer = new EntityPlacer(root.getAppView());
            }
            Vector options = new Vector();
            for (SIFNode node : getSelectedNodes()) {
                node.collectOptions(options);
            }
            AppView appView = root.getAppView();
            if(appView != null){
	            CommandModule commandModule = CommandModule.getInstance(appView.getSolution());
	            commandModule.executeOptionPlacerCommand(appView.getSolution(), placer, options);
            }
        }
    };

    /**
     * Runs on its own thread. It gathers catalog parts from the selected nodes, places them all in
     * one call, then returns keyboard focus to the 2D render view. Unlike drawDesignOptions, it
     * has no app-view check.
     */
    Runnable drawCatalogParts = new Runnable() {
        public void run() {
            if (placer == null) {
                placer = new EntityPlacer(root.getAppView());
            }
            Vector parts = new Vector();
            for (SIFNode node : getSelectedNodes()) {
                node.collectCatalogParts(parts);
            }
            placer.placeEntities(parts);
            IceBoxApp.getMainPanel().getRender2D().requestFocus();
        }
    };

    /**
     * Passes true, so each child of the displayed root is a top-level element and its SL children
     * become main headings.
     */
    AbstractAction recompileQuoteHeadingsExtraLevel = new AbstractAction("Recompile quote headings (Extra Level)") {
        public void actionPerformed(ActionEvent e) {
        	Root root = (Root) ((SimpleTreeTableModel) treeTableFrame.getTable().getTreeTableModel()).getRoot();
            SIFVerification.writeQuoteHeadings(root, true);
        }
    };
    /**
     * Passes false, so the displayed root itself is the only top-level element and its direct SL
     * children become main headings.
     */
    AbstractAction recompileQuoteHeadings = new AbstractAction("Recompile quote headings") {
        public void actionPerformed(ActionEvent e) {
        	Root root = (Root) ((SimpleTreeTableModel) treeTableFrame.getTable().getTreeTableModel()).getRoot();//use the tree model's root, since it differs from the full root depending on the selected view.
            SIFVerification.writeQuoteHeadings(root, false);
        }
    };
    AbstractAction saveCSV = new AbstractAction("Save CSV") {
        public void actionPerformed(ActionEvent e) {
            // A failed or cancelled save leaves the window marked as modified.
            modified = !csvTable.save(treeTableFrame);
        }
    };
    AbstractAction loadCSV = new AbstractAction("Load CSV") {
        // If the dialog is cancelled, the selected file is null and loadCSVFile does nothing.
        public void actionPerformed(ActionEvent e) {
        	IceFileChooser csvChooser = new IceFileChooser("H:\\Technology\\ICE Business\\Panel Systems\\Sectioned Parts");
            csvChooser.showOpenDialog(treeTableFrame);
            File selectedFile = csvChooser.getSelectedFile();
            loadCSVFile(selectedFile);
        }
    };

    /**
     * The chooser starts at the first startup file, or at the default directory when none was
     * kept. After loading, the model is rebuilt so the PD column shows up.
     */
    AbstractAction loadSecondSIFFiles = new AbstractAction("Load Second SIF Files for PD") {
        public void actionPerformed(ActionEvent arg0) {
            IceFileChooser chooser = new IceFileChooser(lastSIFfiles == null ? new File("I:\\SIF") : lastSIFfiles[0]);
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileFilter(new SecondSIFFileFilter());
            chooser.showOpenDialog(null);

            File[] files = chooser.getSelectedFiles();
            if (files != null) {
                loadSecondSIFFilesIntoTable(files);
                setTreeTableModel(new SimpleTreeTableModel(root, getColumnNames()));
            }
        }
    };

    AbstractAction printTree = new AbstractAction("Print Tree") {
        public void actionPerformed(ActionEvent arg0) {
            // Prints the displayed tree, which is the model's root, so only the nodes of the
            // current view appear.
            StringBuffer b = new StringBuffer();
            Root r = (Root) ((SimpleTreeTableModel) treeTableFrame.getTable().getTreeTableModel()).getRoot();
            r.printTree(b);
            System.out.println(b);
        }
    };
    AbstractAction printUnimportedOptions = new AbstractAction("Print Un-Imported PNs") {
        public void actionPerformed(ActionEvent arg0) {
            // Works on the displayed root, so a filtered view narrows what is printed.
            Root r = (Root) ((SimpleTreeTableModel) treeTableFrame.getTable().getTreeTableModel()).getRoot();
            r.printUnimportedOptions();
        }
    };

    /**
     * The view mode is remembered, so later data-model and selection changes rebuild this
     * selected-only tree and expand it again.
     */
    AbstractAction showOnlySelected = new AbstractAction("Show only selected") {
        public void actionPerformed(ActionEvent e) {
            currentTreeType = TreeType.ONLY_SELECTED;
            setTreeTableRoot(root.buildSelectedEntitiesTree());
            expandAll();
            repaintTreeTableFrame();
        }
    };

    /**
     * Unlike the selected-only view, this one is not expanded after building.
     */
    AbstractAction showOnlyDrawn = new AbstractAction("Show only drawn") {
        public void actionPerformed(ActionEvent e) {
            currentTreeType = TreeType.ONLY_DRAWN;
            setTreeTableRoot(root.buildDrawnEntitiesTree());
            repaintTreeTableFrame();
        }
    };

    AbstractAction addColumn = new AbstractAction("Add Column") {
        public void actionPerformed(ActionEvent e) {
            String ret = IceOptionPane.showInputDialog("Column:");
            // A cancelled dialog returns null and leaves the model untouched. Otherwise the model
            // is rebuilt from the current column names.
            if (ret != null) {
                setTreeTableModel(new SimpleTreeTableModel(root, getColumnNames()));
            }
        }
    };

    AbstractAction showAll = new AbstractAction("Show All") {
        // Only the model root is reset. Entries in columnFilters stay, so the next data-model
        // change applies them again.
        public void actionPerformed(ActionEvent e) {
            currentTreeType = TreeType.ALL;
            setTreeTableRoot(root);
            repaintTreeTableFrame();
        }
    };

    AbstractAction expandAllAction = new AbstractAction("Expand All") {
        public void actionPerformed(ActionEvent arg0) {
            expandAll();
            repaintTreeTableFrame();
        }
    };

    AbstractAction collapseAllAction = new AbstractAction("Collapse All") {
        public void actionPerformed(ActionEvent arg0) {
            collapseAll();
            repaintTreeTableFrame();
        }
    };
    /**
     * Reads a text file with one part number per line and removes duplicates. It builds a tree of
     * the nodes that contain those parts, drops every part found in that tree, and saves the tree
     * text. Then it prints the part numbers that were never found. Example: lines P1, P2, P1 give
     * two parts; if only P1 has a PN, then "Left over parts: 1" is printed, followed by P2.
     */
    AbstractAction consolidateList = new AbstractAction("consolidate list") {
        public void actionPerformed(ActionEvent arg0) {
            IceFileChooser csvChooser = new IceFileChooser();
            csvChooser.showOpenDialog(null);
            File selectedFile = csvChooser.getSelectedFile();
            if (selectedFile != null) {
                String content = IceFileUtilities.getFileContent(selectedFile);
                String[] parts = content.split("\n");
                TreeSet<String> ts = new TreeSet<String>();
                for (int i = 0; i < parts.length; i++) {
                    // Splitting on the newline alone leaves a carriage return on CRLF files, so it
                    // is stripped before trimming.
                    String p = parts[i].replaceAll("\r", "").replaceAll("\n", "").trim();
                    ts.add(p);
                }
                System.out.println("Total parts: " + ts.size());
                Root r = root.buildContainsPartTree(ts);
                for (PN pn : r.getPNs()) {
                    ts.remove(pn.getPartNumber());
                }
                System.out.println("PN count: " + r.getPNCount());
               
                // Reuses the same chooser, so the save dialog opens where the list was read.
                // Cancelling it skips only the write; the leftover report is still printed.
                csvChooser.showSaveDialog(null);
                File selectedSaveFile = csvChooser.getSelectedFile();
                if(selectedSaveFile != null){
                    StringBuffer b = new StringBuffer();
                    r.printTree(b);
                    IceFileUtilities.writeTextFile(selectedSaveFile.getAbsolutePath(), b.toString());
                }
                System.out.println();
                System.out.println();
                System.out.println("Left over parts: " + ts.size());
                for (String s : ts) {
                    System.out.println(s);
                }
            }
        }
    };

    /**
     * The first call runs the constructor, which shows the file selection and the window.
     * windowClosing clears the field, so the next call starts over.
     */
    public static SIFVerification getInstance() {
        if (instance == null) {
            instance = new SIFVerification();
        }
        return instance;
    }

    public static void main(String[] args) {
        SIFVerification.getInstance();
    }

    /**
     * The order matters. All SIF files are built into the root first, and only then are PNs
     * matched to options. The frame must exist before the auto-loaded CSV is applied, because
     * loadCSVFile posts a model change to it. The frame is shown only after the cached options are
     * refreshed.
     */
    private SIFVerification(){
        File[] files = retrieveFileList(new File[] {});
        if (files != null) {
            lastSIFfiles = files;
            root = new Root(this);
            String title = "";
            for (int i = 0; i < files.length; i++) {
                // Each file's table of contents becomes its own SL built against the shared root.
                // The window title lists the file names, separated by spaces.
                DefaultMutableTreeNode contents = SIFUtilities.loadSifTableOfContentsIntoTree(files[i]);
                SL sl = new SL(root);
                sl.buildTreeFromSIFTree(contents);
                title += files[i].getName() + " ";
            }

            matchUpIceOptions(root.getPNs());

            treeTableFrame = new SimpleTreeTableFrame("SIF Verification - " + title, createTable(root));
            loadCSVFile(autoLoadCSV);
            treeTableFrame.getTable().setTreeCellRenderer(new CellRenderer());
            treeTableFrame.getTable().addMouseListener(this);
            treeTableFrame.getTable().setRootVisible(true);
            treeTableFrame.getTable().getTableHeader().addMouseListener(new ColumnFilter());
            treeTableFrame.addWindowListener(this);

            // The option cache refresh runs on the ICE event queue, and showing the frame is
            // posted back to the Swing thread.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable("SIFVerification Update") {
                public void executeTask() {
                    root.updateCachedIceOptions();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            treeTableFrame.setVisible(true);
                            treeTableFrame.repaint();
                        }
                    });
                }
            });
        }
    }

    /**
     * Expects an empty array. Files come from the bundle named by the developer property when its
     * .properties file can be read from disk; otherwise the user picks them in a chooser. Along
     * the way it may set autoLoadCSV and the chooser's start directory. The properties path is
     * that property value with dots turned into slashes, plus ".properties".
     */
    private final File[] retrieveFileList(File[] files) {
        String lastDir = "I:\\SIF";
        File file = new File(IceBoxApp.getPropertyValue(IceBoxApp.DEBUG_RESOURCE_BUNDLE, "developer.SIFVerificaton").replace('.', '/').concat(".properties"));
        if(file.exists() && file.canRead()){
            ResourceBundle props = ResourceBundle.getBundle(IceBoxApp.DEBUG_RESOURCE_BUNDLE.getString("developer.SIFVerificaton"));
            lastDir = IceBoxApp.getPropertyValue(props, "load.directory");
            // A directory value containing '!' is replaced by the default directory.
            if(lastDir.contains("!")){
                lastDir = "I:\\SIF";
            }
            boolean autoLoad = Boolean.valueOf(IceBoxApp.getPropertyValue(props, "load.autoLoadFiles"));
            if (autoLoad) {
                String field = IceBoxApp.getPropertyValue(props, "load.files");
                // Only a value containing a comma is split. Example: "a.sif, b.sif" gives two
                // trimmed paths, and each one is kept only if it exists and can be read.
                if (field != null && field.contains(",")) {
                    String[] strings = field.split(",");
                    Vector v = new Vector();
                    for (int i = 0; i < strings.length; i++) {
                        File f = new File(strings[i].trim());
                        if (f != null && f.exists() && f.canRead())
                            v.add(f);
                    }
                    // Passing the empty input array makes toArray allocate a new array sized to
                    // the readable files.
                    files = (File[]) v.toArray(files);
                }
            }
            autoLoad = Boolean.valueOf(IceBoxApp.getPropertyValue(props, "load.autoLoadCSV"));
            if (autoLoad) {
                String field = IceBoxApp.getPropertyValue(props, "csv.file");
                if (field != null) {
                    autoLoadCSV = new File(field);
                    if (!autoLoadCSV.exists())
                        autoLoadCSV = null;
                }
            }
        }
        // The chooser appears only when auto-loading produced no files, for example when it is
        // turned off or every listed path was unreadable.
        if (files.length < 1) {
            IceFileChooser sifFileChooser = new IceFileChooser(new File(lastDir));
            sifFileChooser.setMultiSelectionEnabled(true);
            sifFileChooser.setFileFilter(new FirstSIFFileFilter());
            sifFileChooser.showOpenDialog(null);
            files = sifFileChooser.getSelectedFiles();
        }

        if (files.length < 1)
            System.err.println("No files were selected when opening SIF Verification");

        return files;
    }
    
    /**
     * Each file is read and parsed in turn into the shared second-SIF table. A null array is
     * ignored.
     */
    private void loadSecondSIFFilesIntoTable(File[] files){
        if(files != null){
            for(int i = 0; i < files.length; i++){
                loadSecondSIFFilesIntoTable(files[i]);
            }
        }
    }
    /**
     * Pairs each PD= line with the most recent PN= line, then forgets that PN. A second PD without
     * a new PN is reported on stderr. Example: "PN=123" followed by "PD=Desk" stores "Desk" under
     * 123 in the PD column. replaceAll strips every "PN=" or "PD=" in the line, not only the
     * prefix.
     */
    private void loadSecondSIFFilesIntoTable(File file){
        String content = IceFileUtilities.getFileContent(file);
        if(content != null){
            String pn = null;
            String[] lines = content.split("\n");
            for(int i = 0; i < lines.length; i++){
                if(lines[i].startsWith("PN=")){
                    pn = lines[i].replaceAll("PN=", "").trim();
                }else if(lines[i].startsWith("PD=")){
                    if(pn == null){
                        System.err.println("ERROR: PD Defined before PN!!!!!!!!");
                    }else{
                        String pd = lines[i].replaceAll("PD=", "").trim();
                        secondSIFFileTable.addValue(pn, "PD", pd);
                        pn = null;
                    }
                }
            }            
        }
    }

    /**
     * Renderer components are reused from cell to cell, so the foreground is set to black on every
     * other cell. Otherwise red text would carry over from an earlier "Missing" cell.
     */
    private JXTreeTable createTable(final Root root) {
        JXTreeTable table = new JXTreeTable(new SimpleTreeTableModel(root, getColumnNames())) {
            // Highlight cells whose value reports something missing
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                Object val = getValueAt(rowIndex, vColIndex);
                if (val != null && val.toString().contains("Missing")) {
                    c.setForeground(Color.RED);
                } else {
                    c.setForeground(Color.BLACK);
                }
                return c;
            }
        };
        return table;
    }

    public void setAppView(AppView appView) {
        // Needs a non-null app view. The solution is taken from it and listeners are registered.
        this.appView = appView;
        setSolution(appView.getSolution());
    }

    private void setSolution(Solution solution) {
        this.solution = solution;
        // PNs are linked to current entities before the listeners are added, so the first event
        // already sees linked nodes.
        syncronizeOptionsInSolution();
        solution.addDataModelListener(this);
        solution.addSelectionListener(this);
    }

    /**
     * Builds a map from part number to option objects over all world options, then clears and
     * resets every PN. Exactly one match sets that option. No match, or several, leaves the option
     * null. With several, a PN copy is made for each candidate, given that option and the original
     * text. Nothing happens when there are no world options.
     */
    @SuppressWarnings("unchecked")
    private void matchUpIceOptions(Vector<PN> pns) {
    	if(Solution.getWorldOptions() != null){
            // Get all of the option objects in memory
            Map<String,Collection<OptionObject>> optionMap = SIFUtilities.getOptionMap(Solution.getWorldOptions().values());
            //Find matching option objects for the PNs
            for (PN pn : pns) {
            	pn.removeAllChildren();//we are resetting these nodes to match what they have found from the options
            	Collection<OptionObject> collection = optionMap.get(pn.getPartNumber());
            	if (collection != null && collection.size() == 1) {
                    pn.setOption(collection.iterator().next());
                } else {
                	//so collection has no objects, or multiple objects
                	pn.setOption(null);//so don't map to an option, because there is either no option or more than 1 option
                	if (collection != null && collection.size() > 1) {//if we have more than 1...
	                    for (OptionObject option : collection) {
	                        PN tempPn = new PN(pn);
	                        tempPn.setOption(option);
	                        tempPn.text = pn.text;
	                    }
                    }
                }
            }
        }
    }

    /**
     * Only the right button fills the popup. For other buttons it stays empty and is never shown.
     * The node under the cursor may add its own items. Each view switch is offered only when it is
     * not the current view.
     */
    public void mouseClicked(MouseEvent e) {

        JPopupMenu popup = new JPopupMenu();
        TreePath path = ((JXTreeTable) e.getSource()).getPathForLocation(e.getX(), e.getY());
        if (e.getButton() == MouseEvent.BUTTON3) {
            JMenu printMenu = new JMenu("Print Options");
            printMenu.add(printTree);
            printMenu.add(printUnimportedOptions);
            popup.add(printMenu);
            popup.addSeparator();
            popup.add(saveCSV);
            popup.add(loadCSV);
            popup.addSeparator();
            popup.add(addColumn);
            if (path != null) {
                Object o = path.getLastPathComponent();
                if (o != null && o instanceof SIFNode) {
                    ((SIFNode) o).mouseClicked(e, popup, printMenu);
                }
            }
            addRightClickSelectedMenus(e, popup, printMenu);
            popup.addSeparator();
            if (currentTreeType != TreeType.ALL)
                popup.add(showAll);
            
            if (currentTreeType != TreeType.ONLY_SELECTED)
                popup.add(showOnlySelected);
            
            if (currentTreeType != TreeType.ONLY_DRAWN)
                popup.add(showOnlyDrawn);
            
            popup.addSeparator();
            popup.add(expandAllAction);
            popup.add(collapseAllAction);
            popup.addSeparator();
            popup.add(consolidateList);
            popup.addSeparator();
            popup.add(recompileQuoteHeadingsExtraLevel);
            popup.add(recompileQuoteHeadings);
            popup.add(loadSecondSIFFiles);
        }
        if (popup.getComponentCount() > 0) {
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    /**
     * The print items read the selection when they are chosen, not when the menu opens. The
     * per-column count and change menus appear only when the CSV table has columns.
     */
    private void addRightClickSelectedMenus(MouseEvent e, JPopupMenu popup, JMenu printMenu) {
        printMenu.add(new AbstractAction("Print SQL Comment Tree") {
            public void actionPerformed(ActionEvent e) {
                for (SIFNode node : getSelectedNodes()) {
                    node.printSQLCommentTree();
                }
            }
        });
        printMenu.add(new AbstractAction("Print Options") {
            public void actionPerformed(ActionEvent e) {
                for (SIFNode node : getSelectedNodes()) {
                    node.printOptions();
                }
            }
        });
        printMenu.add(new AbstractAction("Print PNs") {
            public void actionPerformed(ActionEvent e) {
                for (SIFNode node : getSelectedNodes()) {
                    node.printPNs();
                }
            }
        });
        printMenu.add(new AbstractAction("Print Summary") {
            public void actionPerformed(ActionEvent e) {
                for (SIFNode node : getSelectedNodes()) {
                    node.printSummary();
                }
            }
        });
        Vector<String> columnNames = getCsvTable().getColumnNames();
        if (!columnNames.isEmpty()) {
            JMenu changeValuesMenu = new JMenu("Change column value");
            
            JMenu printSubMenu = new JMenu("Print column counts");

            for (final String columnName : columnNames) {
                printSubMenu.add(new AbstractAction(columnName) {
                    public void actionPerformed(ActionEvent e) {
                        // The header order comes from the full tree's counts; the LinkedHashMap
                        // keeps the order of discovery. The second row gives the selected nodes'
                        // count for each value, with 0 when absent. Example: full values Red, Blue
                        // and three selected Red nodes print "Red Blue", then "3 0",
                        // tab-separated.
                        HashMap<String, Integer> valuesMap = new LinkedHashMap<String, Integer>();
                        root.gatherCountsForColumn(columnName, valuesMap);
                        HashMap<String, Integer> selectedValuesMap = new HashMap<String, Integer>();
                        for (SIFNode node : getSelectedNodes()) {
                            node.gatherCountsForColumn(columnName, selectedValuesMap);
                        }
                        StringBuffer buf = new StringBuffer();
                        buf.append("\n");
                        for (String key : valuesMap.keySet()) {
                            buf.append(key + "\t");
                        }
                        buf.append("\n");
                        for (String key : valuesMap.keySet()) {
                            Integer value = selectedValuesMap.get(key);
                            if (value == null)
                                value = 0;
                            buf.append(value + "\t");
                        }
                        buf.append("\n");
                        System.out.println(buf);
                    }
                });
                changeValuesMenu.add(new AbstractAction(columnName) {
                    public void actionPerformed(ActionEvent e) {
                        // The editable combo lists the values found in the whole tree, but a new
                        // value can be typed in. The chosen text is applied to every selected
                        // node.
                        if (root != null) {
                            HashMap<String, Integer> values = new HashMap<String, Integer>();
                            root.gatherCountsForColumn(columnName, values);
                            JComboBox jcb = new JComboBox(new Vector(values.keySet()));
                            jcb.setEditable(true);
                            // The dialog blocks until closed, so the combo's item is read after
                            // the user is done.
                            IceOptionPane.showMessageDialog(getTreeTableFrame(), jcb);
                            Object value = jcb.getSelectedItem();
                            if (value != null) {
                                for (SIFNode node : getSelectedNodes()) {
                                    node.applyColumnValue(columnName, value.toString());
                                }
                                repaintTreeTableFrame();
                            }
                        }
                    }
                });
            }
            popup.add(printSubMenu);
            popup.add(changeValuesMenu);
            popup.addSeparator();
        }
        // The drawing work runs on a new thread instead of the Swing event thread.
        popup.add(new AbstractAction("Draw Design Options") {
            public void actionPerformed(ActionEvent arg0) {
                new Thread(drawDesignOptions).start();
            }
        });
        popup.add(new AbstractAction("Draw Catalog Parts") {

            public void actionPerformed(ActionEvent e) {
                new Thread(drawCatalogParts).start();
            }
        });

    }

    /**
     * A null file is ignored. Rebuilding the model adds the CSV columns and sets the model root
     * back to the full tree.
     */
    private void loadCSVFile(File file) {
        if (file != null) {
            csvTable.load(file);
            setTreeTableModel(new SimpleTreeTableModel(root, getColumnNames()));
        }
    }

    /**
     * Maps each main heading description to its id. If two headings share a description, the later
     * id wins and both ids are logged.
     */
    private static Map<String, Integer> compileQuoteMainHeadingMap() {
        Map<String, Integer> quoteHeadingIds = new HashMap();
        for (ReportMainHeading mainHeading : Solution.getMainHeading()) {
        	Integer duplicateID = quoteHeadingIds.put(mainHeading.description, mainHeading.mainheadingid);
        	if (duplicateID != null) {
        		System.err.println("Duplicate Main Heading: " + duplicateID + " and " + mainHeading.mainheadingid);
        	}
        }
        return quoteHeadingIds;
    }

    /**
     * The key joins the description and the parent main heading's id. Example: "Chairs" under main
     * heading 4 is "Chairs-4". This lets the same subheading name exist under different main
     * headings.
     */
    private static Map<String, Integer> compileQuoteSubHeadingMap() {
        Map<String, Integer> quoteSubHeadingIds = new HashMap();
        for (ReportSubHeading quoteSubHeading : Solution.getSubHeading()) {
            Integer duplicateID = quoteSubHeadingIds.put(quoteSubHeading.description + "-" + quoteSubHeading.mainheading.mainheadingid, quoteSubHeading.id);
            if (duplicateID != null)
                System.err.println("Duplicate subHeading for mainHeading: " + quoteSubHeading.mainheading.description + " " + duplicateID + " and "
                                + quoteSubHeading.id);
        }
        return quoteSubHeadingIds;
    }

    /**
     * Logs deletes for all heading tables, then walks SL children that have PNs. A main heading is
     * reused when its description is already known; otherwise a new id from mainid is inserted.
     * Subheadings work the same way, keyed by name and main id. Example: a new "Seating" gets main
     * 0 at position 0. Its new child "Task" gets sub 0 at position 0. Each PN with an option under
     * it gets a sort row at positions 0, 1 and so on. Both counters then become 1.
     */
    public static void writeQuoteHeadings(SIFNode rootNode, boolean showIceSifCategories) {
        Map<String, Integer> quoteHeadingIds = compileQuoteMainHeadingMap();
        Map<String, Integer> quoteSubHeadingIds = compileQuoteSubHeadingMap();
        int mainid = 0;
        int subid = 0;
        int subposition = 0;
        writeClearHeadings();

        Collection<SIFNode> topLevelElements;
        if (showIceSifCategories)
            topLevelElements = rootNode.getChildren();
        else {
            topLevelElements = new Vector<SIFNode>();
            topLevelElements.add(rootNode);
        }
        for (Iterator iterator = topLevelElements.iterator(); iterator.hasNext();) {
            Object topLevelElement = iterator.next();
            SIFNode sifNode = (SIFNode) topLevelElement;
            for (Iterator iterator2 = sifNode.getChildren().iterator(); iterator2.hasNext();) {
                Object sifNodeChild = iterator2.next();
                if (sifNodeChild instanceof SL && ((SL) sifNodeChild).getPNCount() != 0) {
                    SL sl = (SL) sifNodeChild;
                    String mainHeading = sl.getFolderName();
                    Integer mid = quoteHeadingIds.get(mainHeading);
                    if (mid == null) {
                        SIFVerification.writeMainQuoteHeading(mainid, mainid, mainHeading);
                        quoteHeadingIds.put(mainHeading, mainid);
                    } else {
                        System.err.println("Reusing heading " + mainHeading + " ID: " + mid);
                    }
                    // Subheading positions restart at 0 for each main heading, while subid keeps
                    // counting across all main headings.
                    subposition = 0;
                    Vector sub = sl.getChildren();
                    if (sub != null) {
                        for (Iterator subiterator = sub.iterator(); subiterator.hasNext();) {
                            SIFNode subNode = (SIFNode) subiterator.next();
                            if (subNode instanceof SL && ((SL) subNode).getPNCount() != 0) {
                                String subHeading = ((SL) subNode).getFolderName();
                                // The key uses the existing main id when the main heading was
                                // reused, or the id just assigned otherwise.
                                Integer mid2 = quoteSubHeadingIds.get(subHeading + "-" + (mid == null ? mainid : mid));
                                if (mid2 == null) {
                                    SIFVerification.writeSubQuoteHeading(mid == null ? mainid : mid, subid, subposition, subHeading);
                                    quoteSubHeadingIds.put(subHeading + "-" + (mid == null ? mainid : mid), subid);
                                } else {
                                    System.err.println("Reusing subHeading: " + subHeading + " ID: " + mid2 + " for main heading: " + mainHeading + " ID:"
                                            + mainid);
                                }
                                int partposition = 0;
                                // The depth-first walk reaches PNs at any depth below the
                                // subheading SL, so nested levels are flattened into one ordered
                                // list.
                                Iterator enumeration = new EnumerationIterator(subNode.depthFirstEnumeration());
                                while (enumeration.hasNext()) {
                                    Object object = enumeration.next();
                                    if (object instanceof PN) {
                                        OptionObject option = ((PN) object).getOption();
                                        if (option != null) {
                                            // Sort rows point at the reused subheading id when
                                            // there is one, otherwise at the id just inserted.
                                            SIFVerification.writeSortLookUp(mid2 == null ? subid : mid2, partposition, option.getId());
                                            partposition++;
                                        }
                                    }
                                }
                                // The counters advance only when a new heading row was written, so
                                // new ids run without gaps.
                                if (mid2 == null)
                                    subid++;
                                subposition++;
                            }
                        }
                    }
                    if (mid == null)
                        mainid++;
                }
            }
        }
        // Shows the logged statements in the QueryLogger master console.
        QueryLogger.getInstance().showMasterConsole();
    }

    /**
     * Sort lookup rows refer to subheadings, and subheadings refer to main headings, so rows are
     * deleted in that order.
     */
    public static void writeClearHeadings() {
        QueryLogger.getInstance().logMaster("delete from report_sort_lookup;");
        QueryLogger.getInstance().logMaster("delete from report_subheading;");
        QueryLogger.getInstance().logMaster("delete from report_main_heading;");
    }

    public static void writeMainQuoteHeading(int id, int position, String description) {
        // Single quotes in the text are escaped with a backslash. Every heading is written as
        // enabled, with the position equal to the id.
        description = description.replace("'", "\\'");
        int enabled = 1;
        QueryLogger.getInstance().logMaster("insert into report_main_heading values ('" + id + "','" + enabled + "','" + description + "','" + position + "');");
    }

    public static void writeSubQuoteHeading(int mainId, int subId, int position, String description) {
        int enabled = 1;
        description = description.replace("'", "\\'");
        QueryLogger.getInstance().logMaster("insert into report_subheading values ('" + subId + "','" + enabled + "','" + mainId + "','" + description + "','"
                        + position + "');");
    }

    public static void writeSortLookUp(int subid, int position, String optionid) {
        QueryLogger.getInstance().logMaster("insert into report_sort_lookup values ('" + optionid + "','" + subid + "','" + position + "');");
    }

    /**
     * Column order is verifier columns, then second-SIF columns, then CSV columns. Header filters
     * and filter actions address columns by index in this order.
     */
    public Vector<String> getColumnNames() {
        Vector<String> colNames = new Vector<String>();
        String[] names = OptionRowVerifier.getColumns();
        for (int j = 0; j < names.length; j++) {
            colNames.add(names[j]);
        }
        colNames.addAll(secondSIFFileTable.getColumnNames());
        colNames.addAll(csvTable.getColumnNames());
        return colNames;
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Re-links PNs to entities, then applies every column filter in turn to the full tree. It then
     * sets the root for the current view; an unfiltered "all" view keeps its model. The previous
     * selection is read before any change. Every node in the filtered tree whose trimmed text
     * equals a selected node's text is then selected, so repeated names all become selected.
     */
    @SuppressWarnings("unchecked")
    public void dataModelChanged(DataModelChangedEvent event) {
        modified = true;
        syncronizeOptionsInSolution();
        
        Root root = this.root;
        boolean filtered = false;
        //we need to get the paths before we change the tree.
        TreePath[] selectedPaths = treeTableFrame.getTable().getTreeSelectionModel().getSelectionPaths();

        for (String columnName : columnFilters.keySet()) {
            root = root.buildColumnFilteredTree(columnName, columnFilters.get(columnName));
            filtered = true;
        }
        if (currentTreeType == TreeType.ONLY_DRAWN) {
            setTreeTableRoot(root.buildDrawnEntitiesTree());
        } else if (currentTreeType == TreeType.ONLY_SELECTED) {
            setTreeTableRoot(root.buildSelectedEntitiesTree());
            expandAll();
        } else if (filtered) {
            setTreeTableRoot(root);
        }
        
        //re-select the previously selected paths in the rebuilt tree.
        Enumeration e = root.breadthFirstEnumeration();
        while (e.hasMoreElements() && selectedPaths != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            for (TreePath path : selectedPaths) {
                if (((DefaultMutableTreeNode) path.getLastPathComponent()).toString().trim().equals(node.toString().trim())) {
                    TreeNode[] paths = node.getPath();
                    if (paths != null) {
                        addTreeSelectionPath(new TreePath(paths));
                    }
                }
            }
        }
        
        repaintTreeTableFrame();
    }

    /**
     * Under the solution's read lock, builds a map from part number to entities across the
     * solution tree and gives each PN its Vector. A PN with no entity gets null. The lock is
     * released in finally even if the mapping throws. Nothing happens before a solution is
     * attached.
     */
    void syncronizeOptionsInSolution() {
        if (solution != null && root != null) {
        	try {
        		solution.getReadLock();
        		// Get all of the entity objects in memory
        		Map entityMap = SIFUtilities.getEntityMap(new EnumerationIterator<>(solution.breadthFirstEnumeration()));
        		// Sync the PNs to any existing entities
        		for (PN pn : root.getPNs()) {
        			pn.setEntities((Vector) entityMap.get(pn.getPartNumber()));
        		}
	        } finally {
	    		solution.releaseReadLock();
	    	}
    	}
    }

    /**
     * Stores the id passed to setListenerId; -1 until then.
     */
    private int listenerID = -1;

    public int getListenerId() {
        return listenerID;
    }

    public void setListenerId(int id) {
        listenerID = id;

    }

    public int getStage() {
        return 1;
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Asks to save only when modified. A failed save keeps the flag set. Listeners are removed and
     * the singleton is cleared, so getInstance builds a fresh window next time.
     */
    public void windowClosing(WindowEvent e) {
        if (modified && IceOptionPane.showConfirmDialog(getTreeTableFrame(), "Do you want to save changes to the .CSV file", "SIF Verification", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)
            modified = !csvTable.save(treeTableFrame);
        if (solution != null) {
            solution.removeDataModelListener(this);
            solution.removeSelectionListener(this);
        }
        instance = null;
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Rebuilds the selected-only view at once when it is active. The option cache refresh is
     * queued on the ICE event queue, and the repaint is then posted to the Swing thread.
     */
    public void selectionChanged(SelectionEvent se) {
        if (currentTreeType == TreeType.ONLY_SELECTED) {
            setTreeTableRoot(root.buildSelectedEntitiesTree());
            expandAll();
        }
        ICEEventQueue.scheduleEvent(new IceQueueExecutable("SIFVerification Update") {
            public void executeTask() {
                root.updateCachedIceOptions();
                repaintTreeTableFrame();
            }
        });
    }

    public void expandAll() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // The row count is read again on every pass, so rows revealed by expanding a
                // parent are visited and expanded too.
                for (int i = 0; i < treeTableFrame.getTable().getRowCount(); i++) {
                    treeTableFrame.getTable().expandRow(i);
                }
            }
        });
    }

    public void collapseAll() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Collapsing runs from the last row up, so rows that disappear under a collapsed
                // parent do not shift the rows still to be visited.
                for (int i = treeTableFrame.getTable().getRowCount() - 1; i >= 0; i--) {
                    treeTableFrame.getTable().collapseRow(i);
                }
            }
        });
    }

    public SimpleTreeTableFrame getTreeTableFrame() {
        return treeTableFrame;
    }

    public CSVKeyTable getCsvTable() {
        return csvTable;
    }

    public CSVKeyTable getSecondSIFFileTable() {
        return secondSIFFileTable;
    }
    
    public AppView getAppView(){
        return appView;
    }

    /**
     * Which tree the model root shows: the full or filtered tree, the selected entities, or the
     * drawn entities.
     */
    enum TreeType {
        ALL, ONLY_SELECTED, ONLY_DRAWN;
    }

    private TreeType currentTreeType = TreeType.ALL;

    /**
     * Header popup item that drops this column's filter. It rebuilds from the full tree with the
     * remaining filters in map order, switches to the "all" view and puts back the plain column
     * name.
     */
    class RemoveColumnFilterAction extends AbstractAction {
        private int columnIndex;
        private String columnName;

        RemoveColumnFilterAction(int columnIndex, String columnName) {
            super("All");
            this.columnIndex = columnIndex;
            this.columnName = columnName;
        }

        public void actionPerformed(ActionEvent e) {
            columnFilters.remove(columnName);
            currentTreeType = TreeType.ALL;
            Root root = SIFVerification.this.root;
            for (String columnName : columnFilters.keySet()) {
                root = root.buildColumnFilteredTree(columnName, columnFilters.get(columnName));
            }
            setTreeTableRoot(root);
            setTreeTableHeaderText(columnIndex, columnName);
            repaintTreeTableFrame();
        }
    }

    /**
     * Header popup item that adds or replaces this column's filter. Because the map holds one
     * value per column, picking a new value replaces the old one. The header then reads, for
     * example, "Finish --> Oak".
     */
    class AddColumnFilterAction extends AbstractAction {
        private int columnIndex;
        private String columnName;
        private String columnValue;

        AddColumnFilterAction(int columnIndex, String columnName, String columnValue) {
            super(columnValue);
            this.columnIndex = columnIndex;
            this.columnName = columnName;
            this.columnValue = columnValue;
        }

        public void actionPerformed(ActionEvent e) {
            columnFilters.put(columnName, columnValue);
            currentTreeType = TreeType.ALL;
            Root root = SIFVerification.this.root;
            for (String columnName : columnFilters.keySet()) {
                root = root.buildColumnFilteredTree(columnName, columnFilters.get(columnName));
            }
            setTreeTableRoot(root);
            setTreeTableHeaderText(columnIndex, columnName + " --> " + columnValue);
            repaintTreeTableFrame();
        }
    }

    /**
     * Opens on any click on the header. The view column is converted to a model index, so moved
     * columns still filter the right one. Values are counted on the full tree, so the popup can
     * offer values missing from the current filtered view.
     */
    class ColumnFilter implements MouseListener {
        public void mouseClicked(MouseEvent e) {
            JXTreeTable table = treeTableFrame.getTable();
            int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
            JPopupMenu popup = new JPopupMenu();
            final String columnName = table.getTreeTableModel().getColumnName(col);
            HashMap<String, Integer> columnCount = new HashMap<String, Integer>();
            root.gatherCountsForColumn(columnName, columnCount);
            popup.add(new RemoveColumnFilterAction(col, columnName));
            for (String columnValue : columnCount.keySet()) {
                popup.add(new AddColumnFilterAction(col, columnName, columnValue));
            }
            if (popup.getComponentCount() > 0) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

    }

    /**
     * Maps a column name to its required value, at most one per column. All entries are applied in
     * turn on every rebuild.
     */
    private Map<String, String> columnFilters = new HashMap<String, String>();

    /**
     * Paths ending in something other than a SIFNode are skipped. With no selection the result is
     * empty, and the actions then do nothing.
     */
    public Collection<SIFNode> getSelectedNodes() {
        Collection<SIFNode> nodes = new Vector<SIFNode>();
        TreePath[] selectionPaths = treeTableFrame.getTable().getTreeSelectionModel().getSelectionPaths();
        if (selectionPaths != null) {
            for (TreePath path : selectionPaths) {
                Object component = path.getLastPathComponent();
                if (component instanceof SIFNode) {
                    nodes.add((SIFNode) component);
                }
            }
        }
        return nodes;
    }

    /**
     * Posted to the Swing thread, so it can be called from the ICE queue or from worker threads.
     */
    private void repaintTreeTableFrame() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getTreeTableFrame().repaint();
            }
        });
    }

    /**
     * Replaces only the root of the current model, keeping its columns. Posted to the Swing
     * thread.
     */
    private void setTreeTableRoot(final TreeNode root) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((SimpleTreeTableModel) treeTableFrame.getTable().getTreeTableModel()).setRoot(root);
            }
        });
    }

    /**
     * Index is in model order. The header is resized and repainted so the new text is shown.
     */
    private void setTreeTableHeaderText(final int index, final String filterText) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeTableFrame.getTable().getColumnModel().getColumn(index).setHeaderValue(filterText);
                treeTableFrame.getTable().getTableHeader().resizeAndRepaint();
            }
        });
    }
    
    /**
     * Replaces the whole model. It is used when the column set changes, and it also resets the
     * shown root to whatever the new model holds.
     */
    private void setTreeTableModel(final TreeTableModel model){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeTableFrame.getTable().setTreeTableModel(model);
            }
        });
    }

    /**
     * Adds to the selection rather than replacing it, so each match found in dataModelChanged is
     * kept. Posted to the Swing thread.
     */
    private void addTreeSelectionPath(final TreePath treePath){
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeTableFrame.getTable().getTreeSelectionModel().addSelectionPath(treePath);
            }
        });
    }
    
    /**
     * The default tree renderer builds the component first, then each SIFNode adjusts or replaces
     * it through its own render method. Other values use the default component.
     */
    class CellRenderer extends DefaultTreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            if (value instanceof SIFNode) {
                return ((SIFNode) value).render(tree, c, sel, expanded, leaf, row, hasFocus);
            }
            return c;
        }
    }
}
