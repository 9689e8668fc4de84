package net.lanmerex.icelib.ui.dataEditor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphView;
import net.lanmerex.icelib.ui.dataEditor.indicators.OptionIndicatorReporter;
import net.lanmerex.icelib.ui.dataEditor.optionview.TransformAdjustmentMode;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteView;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.PossibleOptionMapper;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.plugin.PluginManager;

import org.apache.log4j.Logger;

/**
 * The data editor window. Its actions are public fields so that menus and toolbars can use the
 * same action objects.
 */
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable {

    public AbstractAction clearBuffer = new AbstractAction("Clear Buffer") {
        @Override
        public void actionPerformed(ActionEvent e) {
            clearBuffer();
        }
    };

    private static final long serialVersionUID = -5641622660839441128L;
    private static Logger logger = Logger.getLogger(DataEditorMainFrame.class);

    private JPanel mainPanel;
    private JMenuItem exitMenuItem;
    private JCheckBoxMenuItem algorithmMarking;
    private JMenuItem selectAll;

    private JToolBar toolBar;
    private JButton btnBack, btnForward, btnTreeView, btnRefresh;

    private DataEditorViewable dataViewable;

    private JPanel dataView;

    private JCheckBoxMenuItem shouldHideAttr;

    private JButton deleteButton;

    private SearchView searchView;

    protected DataEditorGraphView graphView;
    protected QuoteView quoteView;

    /**
     * One shared editor frame, reached through getInstance.
     */
    private static DataEditorMainFrame dataEditor = null;

    private String backButtonPath = Path.ICE_2D_ICONS + "Back_30x30.png";
    private String forwardButtonPath = Path.ICE_2D_ICONS + "Forward_30x30.png";
    private String historyButtonPath = Path.ICE_2D_ICONS + "History_30x30.png";
    private String logButtonPath = Path.ICE_2D_ICONS + "Log_30x30.png";
    private String searchButtonPath = Path.ICE_2D_ICONS + "Search_Flat_30x30.png";
    private String graphObjectPath = Path.ICE_2D_ICONS + "graph_30x30.png";
    private String treeButtonPath = Path.ICE_CAD_CAD_ICONS + "Tree_30x30.png";
    private String refreshObjectPath = Path.ICE_2D_ICONS + "Refresh_30x30.png";
    private String deleteObjectPath = Path.ICE_2D_ICONS + "Delete01_30x30.png";
    private String dbButtonPath = Path.ICE_2D_ICONS + "database_30x30.png";
    private String catButtonPath = Path.ICE_2D_ICONS + "Catalog_30X30.png";

    private Solution solution;


    private Vector<DataEditorViewable> buffer = new Vector<DataEditorViewable>();

    /**
     * New options, types, lightweight types and attributes are created in this database. It starts
     * as "Unknown".
     */
    public static String CURRENT_DATABASE = "Unknown";

    private boolean isAutoAttachSlow;

    protected TextTranslatorContainer sifImportTextTranslator;

    protected CoreDataGroup algorithmIgnores;

    protected HashMap<String, String> sifOptionAttributeIdMapping;

    protected File macroDir;

    private static Vector<String> ImportedOptions = new Vector<String>();

    /**
     * The default transform type is the SVG plan transform.
     */
    public TransformAdjustmentMode.TRANSFORM_TYPE CURRENT_TRANSFORM_TYPE = TransformAdjustmentMode.TRANSFORM_TYPE.SVG_PLAN_TRANSFORM;

    JCheckBoxMenuItem
            SVG_Transform_chkBox = new JCheckBoxMenuItem("SVG Transform");
    JCheckBoxMenuItem
            SVG_Elev_Transform_chkBox = new JCheckBoxMenuItem("SVG Elevation Transform");
    JCheckBoxMenuItem
            CAD_Transform_chkBox = new JCheckBoxMenuItem("CAD Transform");
    JCheckBoxMenuItem
            ASE_Transform_chkBox = new JCheckBoxMenuItem("ASE Trasnform");
    /**
     * The index starts at -1, before the first entry of the history buffer.
     */
    private int bufferPointer = -1;
    /**
     * Number of history entries kept in the buffer.
     */
    private final int BUFFER_SIZE = 10;
    private JButton btnBackList;
    private JButton btnDBList;
    public AbstractAction addKeyAlike = new AbstractAction("Add Key Alike") {
        @Override
        public void actionPerformed(ActionEvent e) {
            Catalog catalog = null;


            Catalog[] catalogs = Solution.getCatalogs().values().toArray(
                    new Catalog[0]);

            // With several catalogs the user picks one, with the first preselected. With exactly
            // one, it is used without asking. With none, an error is shown and catalog stays null,
            // which ends the action.
            if (catalogs.length > 1) {
                catalog = (Catalog) IceOptionPane.showInputDialog(
                        DataEditorMainFrame.this,
                        "Select Catalog that lock kit is in",
                        "Add Key Alike",
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        catalogs,
                        catalogs[0]);

            } else if (catalogs.length == 1) {
                catalog = catalogs[0];
            } else {
                IceOptionPane.showMessageDialog(
                        DataEditorMainFrame.this,
                        "Cannot add key alike, there are no catalogs loaded",
                        "Add Key Alike",
                        JOptionPane.ERROR_MESSAGE);
            }


            // A cancelled catalog choice also leaves catalog null and stops here.
            if (catalog != null) {

                String partId = IceOptionPane.showInputDialog(
                        DataEditorMainFrame.this,
                        "Type in part id",
                        "Add Key Alike",
                        JOptionPane.INFORMATION_MESSAGE);


                // A null part id ends the action without changing any option.
                if (partId != null) {
                    // The key alike is built as manufacturer code, underscore, produce code,
                    // colon, part id. For example, codes "M" and "P" with part "123" give
                    // "M_P:123". An empty part id is not null, so it still goes through as "M_P:".
                    String keyAlike = catalog.getManufacturerCode() + "_" + catalog.getProduceCode() + ":" + partId;

                    // For a type, the key alike goes on every one of its possible options. For an
                    // option, only that option gets it.
                    if (getCurrentView() instanceof TypeObject) {
                        for (OptionObject option : ((TypeObject) getCurrentView()).getPossibleOptionVector()) {
                            addKeyAlike(option, keyAlike);
                        }
                    }

                    if (getCurrentView() instanceof OptionObject) {

                        addKeyAlike(((OptionObject) getCurrentView()), keyAlike);

                    }
                }
            }
        }

        private void addKeyAlike(OptionObject opt, String keyValue) {
            // If adding the attribute returns false, the same key value is written through the set
            // call instead. Either way the option ends up with the Removeable_Lock_Core_Kit value.
            if (!opt.addAttributeFromEditor("Removeable_Lock_Core_Kit", "null_option", keyValue, DataEditorMainFrame.this)) {
                opt.setAttributeValueFromEditor("Removeable_Lock_Core_Kit", null, keyValue, DataEditorMainFrame.this);
            }
        }
    };

    public AbstractAction backButtonAction = new AbstractAction("Back") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Back only runs when there is an entry behind the current one.
            if (isBackActionAvailable()) {
                back();
            }
        }
    };

    public AbstractAction backlistButtonAction = new AbstractAction("History") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The history list opens only when there is somewhere to go, back or forward.
            if (isBackActionAvailable() || isForwardActionAvailable()) {
                backList();
            }
        }
    };
    public AbstractAction dbNameAction = new AbstractAction("Database Name") {
        @Override
        public void actionPerformed(ActionEvent e) {
            databaseList();
        }
    };

    public AbstractAction forwardButtonAction = new AbstractAction("Forward") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Forward only runs when there is an entry ahead of the current one.
            if (isForwardActionAvailable()) {
                forward();
            }
        }
    };

    public AbstractAction refreshButtonAction = new AbstractAction("Refresh") {
        @Override
        public void actionPerformed(ActionEvent e) {
            refreshView();
        }
    };

    public AbstractAction loadCatalogButtonAction = new AbstractAction("Load Catalog") {
        @Override
        public void actionPerformed(ActionEvent e) {

            DataEditorViewable viewable = getCurrentView();

            // An option links only itself to its catalog part. A type links each of its possible
            // options, and the view is refreshed once, after the loop.
            if (viewable instanceof OptionObject) {
                OptionObject opt = (OptionObject) viewable;

                opt.linkToCatalogPart(false);

                refreshView();

            }

            if (viewable instanceof TypeObject) {
                TypeObject type = (TypeObject) viewable;

                Vector<OptionObject> possibles = type.getPossibleOptionVector();

                for (OptionObject pOpt : possibles) {
                    pOpt.linkToCatalogPart(false);
                }


                refreshView();

            }
        }
    };


    private JMenu mapping;
    private JMenu Attributes;
    private JMenu optmod;
    private JMenu impor;
    private JMenu deepClone;
    private JMenu gqueries;
    private JMenu devMenu;
    private JMenu transformsMenu;

    private JMenu lwmod;


    public AbstractAction resolve = new IceEventAction("Resolve") {
        @Override
        public void iceEventActionPerformed(ActionEvent e) {
            // Resolving needs a solution; without one, the action does nothing.
            if (DataEditorMainFrame.this.solution != null) {
                CommandModule cm = CommandModule.getInstance(DataEditorMainFrame.this.solution);
                cm.executeResolveSolution(DataEditorMainFrame.this.solution);
            }
        }
    };

    public AbstractAction showDatabaseDefinedIn = new AbstractAction("Show Database Defined In") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable currentItem = getInstance().getCurrentView();

            // Nothing is shown when there is no current item.
            if (currentItem != null) {
                IceOptionPane.showMessageDialog(getInstance(), currentItem
                        + " defined in " + currentItem.getDatabaseNameDefinedIn() + " database.");
            }
        }
    };

    public AbstractAction showTree = new AbstractAction("Tree") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable dataViewableObject = getCurrentView();

            // With no current item, the tree window is restored from minimised and shown.
            // Otherwise the current item is opened in it.
            if (dataViewableObject == null) {
                DataEditorTreeView dataViewer = DataEditorTreeView
                        .getInstance();
                dataViewer.setState(JFrame.NORMAL);
                dataViewer.setVisible(true);
            } else {
                DataEditorTreeView.getInstance().openView(dataViewableObject);
            }
        }
    };
    public AbstractAction showGraph = new AbstractAction("Graph") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable dataViewableObject = getCurrentView();

            // Other kinds of view are ignored and the graph stays as it was.
            if (dataViewableObject instanceof TypeObject || dataViewableObject instanceof LightWeightTypeObject || dataViewableObject instanceof OptionObject) {
                DataEditorMainFrame.this.graphView.showView(dataViewableObject);
                // Node selection is the inverse of algorithm marking: while marking is on,
                // clicking does not select graph nodes.
                DataEditorMainFrame.this.graphView.getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
            }
        }
    };
    /**
     * Static, so every frame shares this one action.
     */
    public static AbstractAction showLogConsole = new AbstractAction("SQL Log") {
        @Override
        public void actionPerformed(ActionEvent e) {
            QueryLogger.getInstance().showMasterConsole();

        }
    };

    public AbstractAction showQuote = new AbstractAction("Quote") {
        @Override
        public void actionPerformed(ActionEvent e) {
            QuoteView quoteView = DataEditorMainFrame.this.quoteView;
            quoteView.setVisible(true);
        }
    };
    public AbstractAction showCatalog = new AbstractAction("Database") {
        @Override
        public void actionPerformed(ActionEvent e) {
            showDatabaseView();

        }
    };

    public AbstractAction newOptionAction = new AbstractAction("New Option") {
        @Override
        public void actionPerformed(ActionEvent e) {
            OptionObject newOption = OptionObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
            if (newOption != null) {
                DataEditorMainFrame.getInstance().openView(newOption);
            }
        }
    };
    public AbstractAction newTypeAction = new AbstractAction("New Type") {
        @Override
        public void actionPerformed(ActionEvent e) {
            TypeObject newType = TypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
            if (newType != null) {
                DataEditorMainFrame.getInstance().openView(newType);
            }
        }
    };
    public AbstractAction newLWTypeAction = new AbstractAction("New LW Type") {
        @Override
        public void actionPerformed(ActionEvent e) {
            final LightWeightTypeObject lwtype = LightWeightTypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);

            if (lwtype != null) {
                DataEditorMainFrame.getInstance().openView(lwtype);
            }

        }
    };

    public AbstractAction newClassAction = new AbstractAction("New Class") {
        @Override
        public void actionPerformed(ActionEvent e) {
            String className = IceOptionPane.showInputDialog("Enter New Class Name");

            if (className != null) {
                // An existing class name is reported and nothing is added.
                if (Solution.getClassListing().contains(className)) {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class name already exists! Class Name = \""
                            + className + "\"");
                } else {
                    try {
                        // The name is resolved before it is added to the class listing and logged,
                        // so a name that cannot be loaded never reaches either.
                        // NoClassDefFoundError is an Error, not an Exception, so it needs its own
                        // catch.
                        PluginManager.getIceClassInstantiator().forName(className);
                        Solution.getClassListing().add(className);

                        String insertQuery = "INSERT INTO classes VALUES('" + className + "');";

                        QueryLogger.getInstance().log(insertQuery);

                    } catch (ClassNotFoundException ex) {
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class file does not Exist! Class Name = \""
                                + className + "\" must exist as file!");
                    } catch (NoClassDefFoundError noClassDefFound) {
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class Name not supported! Class Name = \""
                                + className + "\"");

                    }
                }
            }
        }
    };
    public AbstractAction copyOptions = new AbstractAction("Copy Options") {
        @Override
        public void actionPerformed(ActionEvent e) {
            TypeObject pickedFrom = null, pickedTo = null;
            Solution.initWorld();
            ConcreteTypeSearchView view = new ConcreteTypeSearchView(Solution.getWorldTypes().values());
            SearchView.showView(view, "Copy From Type...", "*", DataEditorMainFrame.getInstance());
            pickedFrom = view.getTypePicked();
            // Closing the first dialog without a pick stops the copy.
            if (pickedFrom == null) {
                return;
            }
            // The same search view is reused for the second dialog, so the first pick is cleared
            // first. Otherwise the source type could come back again as the target.
            view.clearTypePicked();
            SearchView.showView(view, "Copy To Type...", "*", DataEditorMainFrame.getInstance());
            pickedTo = view.getTypePicked();
            // Closing the second dialog without a pick stops the copy, and nothing is copied.
            if (pickedTo == null) return;
            OptionCopier.getInstance(pickedFrom, pickedTo);
        }
    };

    public AbstractAction dynamicImport = new AbstractAction("Dynamic Import") {
        @Override
        public void actionPerformed(ActionEvent e) {
            IceFileChooser fileChooser = new IceFileChooser();

            fileChooser.setApproveButtonText("Open CSV Import File");
            // One CSV file only, and no directories.
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setFileFilter(new CSVFileFilter());

            // show the file chooser
            int returnVal = fileChooser.showOpenDialog(null);

            // if a file was approved, load dynamic import
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fileChooser.getSelectedFile();

                try {
                    new DynamicImporter(f).importData();
                } catch (IOException e2) {
                    DataEditorMainFrame.logger.error("Could not load dynamic import file", e2);
                }
            }
        }
    };

    public AbstractAction newAttributeProxy = new AbstractAction("New Attribute") {
        @Override
        public void actionPerformed(ActionEvent e) {
            AttributeProxy proxy = AttributeProxy.createNew(DataEditorMainFrame.CURRENT_DATABASE);

            if (proxy != null) {
                DataEditorMainFrame.getInstance().openView(proxy);
            }

        }
    };

    public AbstractAction clearSelection = new AbstractAction("Clear Selection") {

        @Override
        public void actionPerformed(ActionEvent ev) {
            // Without a solution the editor runs stand alone, and this action only shows a
            // warning.
            if (DataEditorMainFrame.this.getSolution() != null) {
                DataEditorViewable currentViewable = DataEditorMainFrame.this.getCurrentView();
                if (currentViewable != null) {

                    DataEditorTreeView.setPlanInstancesSelected(currentViewable, DataEditorMainFrame.this.getSolution());
                }
            } else {
                IceOptionPane.showMessageDialog(getInstance(), "Action is unavailable, probably because editor was started in stand alone mode", "Action Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    };

    public AbstractAction selectAllAction = new AbstractAction("Set All Plan Instances Selected") {

        @Override
        public void actionPerformed(ActionEvent ev) {
            TypeObject createNew = TypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
            if (createNew != null) {
                DataEditorMainFrame.getInstance().openView(createNew);
            }
        }
    };

    public AbstractAction showIndicatorOptionReport = new AbstractAction("Show Possible Option Indicator Report") {
        @Override
        public void actionPerformed(ActionEvent e) {

            OptionIndicatorReporter.testAllTypes();

        }
    };


    public AbstractAction mapPossibleOptionsAction = new AbstractAction("Map Possible Options") {
        @Override
        public void actionPerformed(ActionEvent e) {
            PossibleOptionMapper.printMapPossibleOptionsQueries();
        }
    };

    public AbstractAction refreshFromDB = new AbstractAction("Refresh From Database") {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // The world is reloaded first and the history is cleared after it, so back and forward
            // cannot reach objects from before the reload. The search view is dropped as well.
            Solution.refreshWorldFromDB();
            clearBuffer();
            searchView = null;
            DataEditorMainFrame.getInstance();
        }
    };

    public AbstractAction garbageCollect = new AbstractAction("Garbage Collect") {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Get an instance of the decimal format
            DecimalFormat format = new DecimalFormat();

            // Get the runtime environment
            Runtime runtime = Runtime.getRuntime();

            // Compute the memory values
            int freeMemory = (int) (runtime.freeMemory() / (1024 * 1024));
            int totalMemory = (int) (runtime.totalMemory() / (1024 * 1024));
            int usedMemory = totalMemory - freeMemory;

            // Print the memory statistics before garbage collection
            DataEditorMainFrame.logger.trace("==================== Before Garbage Collecting: " + "====================");
            DataEditorMainFrame.logger.trace("Total Memory : " + format.format(totalMemory) + " MB");
            DataEditorMainFrame.logger.trace("Free Memory  : " + format.format(freeMemory) + " MB");
            DataEditorMainFrame.logger.trace("Used Memory  : " + format.format(usedMemory) + " MB");

            // Run the Java garbage collection utility
            System.runFinalization();
            System.gc();

            // Compute the memory values after gc is done
            totalMemory = (int) (runtime.totalMemory() / (1024 * 1024));
            freeMemory = (int) (runtime.freeMemory() / (1024 * 1024));
            usedMemory = totalMemory - freeMemory;

            // Print the memory statistics after garbage collection
            DataEditorMainFrame.logger.trace("==================== After Garbage Collecting: " + "====================");
            DataEditorMainFrame.logger.trace("Total Memory : " + format.format(totalMemory) + " MB");
            DataEditorMainFrame.logger.trace("Free Memory  : " + format.format(freeMemory) + " MB");
            DataEditorMainFrame.logger.trace("Used Memory  : " + format.format(usedMemory) + " MB");
        }
    };

    public AbstractAction algorithmMarkingButtonAction = new AbstractAction("Algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The editor graph and the main window graph are kept on the same setting.
            DataEditorMainFrame.this.graphView.getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
            MainWindow.getInstance().getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
        }
    };

    public AbstractAction clearAlgorithmMarkingAction = new AbstractAction("Clear algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Only visible graphs are repainted after the ignore set changes. Hidden ones pick up
            // the change when next drawn.
            DataEditorMainFrame.this.algorithmIgnores.clear();
            if (DataEditorMainFrame.this.graphView.isVisible()) {
                DataEditorMainFrame.this.graphView.getGraph().repaint();
            }
            if (MainWindow.getInstance().isVisible()) {
                MainWindow.getInstance().getGraph().repaint();
            }
        }
    };

    public AbstractAction invertAlgorithmMarkingAction = new AbstractAction("Invert algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
            TypeTreeCollector ttc;
            // Only types, options and lightweight types can be inverted. Any other view gets an
            // error and the ignore set is left unchanged.
            if (view instanceof TypeObject) {
                ttc = new TypeTreeCollector((TypeObject) view);
            } else if (view instanceof OptionObject) {
                ttc = new TypeTreeCollector((OptionObject) view);
            } else if (view instanceof LightWeightTypeObject) {
                ttc = new TypeTreeCollector((LightWeightTypeObject) view);
            } else {
                IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The collector has to run before its types, options and lightweight types are read.
            ttc.startCollector();
            // Each collected item is toggled by id. Ids already in the ignore set are removed and
            // the rest are added. If type A was marked and B was not, A ends unmarked and B
            // marked, and running it twice restores the original set.
            for (TypeObject type : ttc.getTypes()) {
                if (DataEditorMainFrame.this.algorithmIgnores.types.containsKey(type.getId())) {
                    DataEditorMainFrame.this.algorithmIgnores.types.remove(type.getId());
                } else {
                    DataEditorMainFrame.this.algorithmIgnores.types.put(type.getId(), type);
                }
            }
            for (OptionObject option : ttc.getOptions()) {
                if (DataEditorMainFrame.this.algorithmIgnores.options.containsKey(option.getId())) {
                    DataEditorMainFrame.this.algorithmIgnores.options.remove(option.getId());
                } else {
                    DataEditorMainFrame.this.algorithmIgnores.options.put(option.getId(), option);
                }
            }
            for (LightWeightTypeObject ltype : ttc.getLightWeightTypes()) {
                if (DataEditorMainFrame.this.algorithmIgnores.LWTypes.containsKey(ltype.getId())) {
                    DataEditorMainFrame.this.algorithmIgnores.LWTypes.remove(ltype.getId());
                } else {
                    DataEditorMainFrame.this.algorithmIgnores.LWTypes.put(ltype.getId(), ltype);
                }
            }
            // Repaint only the graphs that are showing.
            if (DataEditorMainFrame.this.graphView.isVisible()) {
                DataEditorMainFrame.this.graphView.getGraph().repaint();
            }
            if (MainWindow.getInstance().isVisible()) {
                MainWindow.getInstance().getGraph().repaint();
            }
        }
    };
}
