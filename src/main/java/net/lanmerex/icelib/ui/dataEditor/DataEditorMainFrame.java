/*
 * Swing main window of a data editor for types, light weight types, options and attribute proxies.
 * It shows one viewable at a time in a central panel and keeps a back/forward history of opened
 * viewables. Every tool is a public AbstractAction that menus and toolbar share. Most actions read
 * the current view from the history buffer, build a collector, mutator or query generator for the
 * tree under it, then either log SQL through QueryLogger or reopen option views so they resync.
 * One lazily created instance is reached through getInstance, and the algorithmIgnores group of
 * marked nodes is shared by the graph views, the marking actions and every tree operation. SIF
 * import code creates or clones options, types and light weight types from the SIF worker held by
 * MainWindow and links them into Solution's world maps.
 */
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
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.Collection;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.SampleSolutionCreator;
import net.lanmerex.icebox.com.COMWindow;
import net.lanmerex.icelib.ui.dataEditor.macro.AddLightWeightTypeType;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.ImportOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.transformhelper.TransformHelperWindow;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.RemovalTypeTreeCollector;
import net.lanmerex.icelib.ui.dataEditor.utility.TextReplacer;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import org.apache.log4j.PropertyConfigurator;
import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icelib.ui.dataEditor.optionview.OptionViewable;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.dataimport.SIFWorker;
import net.lanmerex.icelib.filehandling.FileFilters.GenericFileFilter;
import net.lanmerex.icelib.ui.TransferListBoxes;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeMappingDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.TransferListBoxesDialog;
import net.lanmerex.icelib.ui.dataEditor.macro.CompositeMacro;
import net.lanmerex.icelib.ui.dataEditor.macro.Macro;
import net.lanmerex.icelib.ui.dataEditor.macro.MacroReader;
import net.lanmerex.icelib.ui.dataEditor.macro.MacroWriter;
import net.lanmerex.icelib.ui.dataEditor.texttranslatordialog.DeepCloneTextTranslatorDialog;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeMappingWriter;
import net.lanmerex.icelib.ui.dataEditor.utility.FinishOptionReparenter;
import net.lanmerex.icelib.ui.dataEditor.utility.TextPrefixer;
import net.lanmerex.icelib.ui.dataEditor.utility.resources.ResourceValidationUtility;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icebox.dataimport.ice.ICEImport;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeAddDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeRemoveDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeValueCopyDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.BasicLevelDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.IndicatorAddDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.TriggerAttributeCopyDialog;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeAdd;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeRemove;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeValueChange;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeValueCopy;
import net.lanmerex.icelib.ui.dataEditor.macro.TriggerAttributeValueCopy;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeMappingReader;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeRemover;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueChanger;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueCopier;
import net.lanmerex.icelib.ui.dataEditor.utility.IndicatorAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.LightWeightTypeMigrator;
import net.lanmerex.icelib.ui.dataEditor.utility.TriggerAttributeCopier;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AssetTypeDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeCombineDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AutoAttachDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.LWTypeToTypeAdderDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ModifyOptionsDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.OptionReparentDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.OptionSelectorDialog;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeCombine;
import net.lanmerex.icelib.ui.dataEditor.macro.OptionReparent;
import net.lanmerex.icelib.ui.dataEditor.utility.AssetVerifier;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeCombiner;
import net.lanmerex.icelib.ui.dataEditor.utility.LWTypeToTypeAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.OptionReparenter;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icebox.utilities.OptionEditor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Map;
import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphNode;
import net.lanmerex.icelib.ui.dataEditor.texttranslatordialog.TextTranslatorDialog;
import net.lanmerex.icelib.ui.dataEditor.utility.ExtraAssetFinder;
import java.awt.dnd.DropTargetDragEvent;
import java.util.Set;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.ui.dataEditor.DnD.DataEditorViewableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.DnD.OptionObjectCollectionTransferable;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteHeading;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteOption;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteSubHeading;
import java.awt.Window;
import java.util.Properties;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.ui.dataEditor.databaseEditor.DatabaseEditor;
import net.lanmerex.icelib.ui.dataEditor.utility.UniqueAttributeIdFilter;

/**
 * The data editor window. Its actions are public fields so that menus and toolbars can use the
 * same action objects.
 *
 * DataEditor main frame
 * 
 *
 * Main frame of the data editor. It holds the toolbar, the menus, back/forward navigation over
 * views and the solution being edited.
 */
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable {

    /**
     * Developer-menu action that empties the history through clearBuffer. The pointer goes back to
     * -1, so getCurrentView returns null and the back, forward and history buttons stay disabled
     * until another view is opened.
     */
    public AbstractAction clearBuffer = new AbstractAction("Clear Buffer") {
        @Override
        public void actionPerformed(ActionEvent e) {
            clearBuffer();
        }
    };
	
	/**
	 * Dumps the history buffer, the pointer and the back/forward availability to the trace log; no
	 * editor state is changed.
	 */
	public AbstractAction bufferDebug = new AbstractAction("Buffer Debug") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.bufferDebug();
		}
	};
	
	// popup and quote stuff
	private JPopupMenu popup;

	/**
	 * Database chooser popup; databaseList builds a new menu into this field on every click, so it
	 * always lists the current database index.
	 */
	private JPopupMenu dbPopUp;

    /**
     * Number of SIF options handled by addSIFOption during an auto-attach run. It is static, set
     * to zero by runAutoAttachSifOptions and drives the progress bar, and importSIFOptions reads
     * it to decide whether finish options get extended.
     */
    private static int countComplete;
	
	/**
	 * Destroys the current QueryLogger singleton and asks for a new one right away, so later log
	 * calls go to a newly built instance.
	 */
	public AbstractAction createNewQueryLogger = new AbstractAction("Create New Query Log") {
		public void actionPerformed(ActionEvent ae) {
			QueryLogger.destroyQueryLogger();
			QueryLogger.getInstance();
		}
	};
	
	/**
	 * Developer-menu action that fills the world with generated benchmark types, options and light
	 * weight types through createBenchMarkData.
	 */
	public AbstractAction createDummyData = new AbstractAction("Create Dummy Data Bench Mark") {
		public void actionPerformed(ActionEvent ae) {
			createBenchMarkData();
		}
		
		// With the constants below this makes 3000 types with 55 options each, so 165000 options,
		// plus one light weight type per type. numberOfAttribute is 0, so neither attribute loop
		// runs and no attribute proxies are created.
		private void createBenchMarkData() {
			int numberOfAttribute = 0;
			int numberOfOption = 55;
			int numerOfType = 3000;
			// When true, every option of type T(i-1) is given the light weight type of T(i) as a
			// required type, which links the 3000 types into one long chain.
			boolean chain = true;
			
			for(int iA = 0; iA < numberOfAttribute; iA++){
				String attributeID = "A"+iA;
				AttributeProxy.createNewFromEditor(attributeID, "net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy", "TEST");
			}
			for(int i = 0; i < numerOfType; i++){
				for(int iO = 0; iO < numberOfOption; iO++){
					// Option ids encode option index and type index, e.g. option 7 of type 12 is
					// "O7T12"; the lookups further down rebuild ids in exactly this shape.
					String optionID = "O" + iO + "T" + i;
					OptionObject oo = OptionObject.createNew(optionID);
					for(int ao = 0; ao < numberOfAttribute; ao++){
						String aID = "A"+ao;
						oo.addAttributeFromEditor(aID, null, "TestValue", null);
					}
				}
				String id = "T"+i;
				String name = "Type Test Desc";
				String proxy = "net.lanmerex.icelib.main.TransformableEntity";
				// The option id handed to createNewTypeFromEditor is always option 1 of this type,
				// e.g. "O1T5" for type 5, which the loop above has already created.
				String optionID = "O1T"+i;
				
				TypeObject t= TypeObject.createNewTypeFromEditor(id, name, proxy, optionID, "Test");
				for(int sO = 0; sO < numberOfOption; sO++){
					// t.getId() is "T"+i, so "O"+sO+t.getId() rebuilds the ids created above, e.g.
					// "O3"+"T5" gives "O3T5".
					OptionObject oo = Solution.getWorldOptions().get("O"+sO + t.getId());
					t.addPossibleOptionFromEditor(oo);
				}
				
				// Light weight type id is "LW" plus the type id, e.g. "LWT5"; this is the object
				// the chain step below attaches to the previous type's options.
				LightWeightTypeObject lwt = LightWeightTypeObject.createNew("LW"+t.getId(), t.getId(), "Test");
				
				HashMap worldOptions = Solution.getWorldOptions();
				// Skipped for i == 0 since there is no previous type; for i == 5 every option
				// O0T4..O54T4 gets LWT5 as a required type with the arguments 1, 1, 0.
				if(i>0 && chain){
					for(int rO = 0; rO < numberOfOption; rO++){
						OptionObject oo = (OptionObject) worldOptions.get("O"+ rO + "T" + (i-1));
						oo.addRequiredTypeFromEditor(lwt, 1, 1, 0, "Test");
					}
				}
			}
		}
	};

    private static final long serialVersionUID = -5641622660839441128L;
    private static Logger logger = Logger.getLogger(DataEditorMainFrame.class);

    //<editor-fold defaultstate="collapsed" desc=" UI Variables ">
    private JPanel mainPanel;
    private JMenuItem exitMenuItem;
    /**
     * "Mark algorithm stops" check box. When selected, graph clicks toggle membership in
     * algorithmIgnores instead of collapsing or opening nodes, and generateQueries and auto-attach
     * skip the marked nodes.
     */
    private JCheckBoxMenuItem algorithmMarking;
    /**
     * File-menu item wired to clearSelection; setSolution enables it only while a Solution is
     * attached.
     */
    private JMenuItem selectAll;

    private JToolBar toolBar;
	private JButton										btnBack;

	private JButton										btnForward;

	private JButton										btnTreeView;

	private JButton										btnRefresh;

    /**
     * Viewable whose panel is currently in mainPanel. openView compares a request against it to
     * decide whether a refresh is enough; the window listeners null it so the next open rebuilds
     * the panel.
     */
    private DataEditorViewable dataViewable;

    /**
     * Editor panel of dataViewable as placed in mainPanel; the refresh shortcut in openView needs
     * it to be an OptionViewable.
     */
    private JPanel dataView;

    /**
     * Options-menu toggle read through shouldHideAttr(); that accessor returns false while this
     * field is still null.
     */
    private JCheckBoxMenuItem shouldHideAttr;

    /**
     * Toolbar delete button; updateButtons sets its tooltip to the text that isDeletableFromEditor
     * wrote when deletion is refused.
     */
    private JButton deleteButton;

    /**
     * Search dialog built lazily by searchViewAction and reused afterwards; refreshFromDB sets it
     * back to null so the next search builds it again.
     */
    private SearchView searchView;

    /**
     * Graph window over types, light weight types and options; it holds the same algorithmIgnores
     * group, so marks toggled here show when it repaints.
     */
    protected DataEditorGraphView graphView;
    /**
     * Quote ordering window; its drag and drop events arrive at the QuoteSubHeading overloads of
     * dropOnNode, dragEnterNode and dragExitNode.
     */
    protected QuoteView quoteView;

	/**
	 * Singleton returned by getInstance. The Exit menu item disposes the frame and sets this to
	 * null, so the next getInstance builds and shows a new frame.
	 */
	private static DataEditorMainFrame	dataEditor;

    /**
     * Icon file paths for the toolbar buttons; initializeToolBar loads each with
     * Toolkit.createImage.
     */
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

    /**
     * Solution being edited, or null when the editor runs on its own. Resolve, clear selection and
     * reDrawAction check it and do nothing or warn when it is null.
     */
    private Solution solution;


   /**
    * History of opened viewables indexed by bufferPointer. updateBuffer inserts after the pointer
    * instead of cutting off what lies ahead, so entries ahead of the pointer stay reachable with
    * forward.
    */
   private Vector<DataEditorViewable> buffer = new Vector<DataEditorViewable>(); //Vector of viewable objects that can be viewed

    //</editor-fold>
    public static String CURRENT_DATABASE = "Unknown";

    /**
     * Set through setAutoAttachSlowMode. When true, an option missing from the SIF worker's map
     * makes autoAttachSIFOptions(OptionObject) descend into the types behind its light weight
     * types instead of stopping there.
     */
    private boolean isAutoAttachSlow;

    //</editor-fold>
    protected TextTranslatorContainer sifImportTextTranslator;

    //</editor-fold>
    protected CoreDataGroup algorithmIgnores;

    //</editor-fold>
    protected HashMap<String, String> sifOptionAttributeIdMapping;

	/**
	 * Folder the macro choosers open in; starts as the working directory and is updated after each
	 * approved macro or mapping file choice.
	 */
	protected File macroDir;

    /**
     * Ids of options that addSIFOption created during SIF import. Static, so it survives between
     * calls; importSIFOptions clears it after extending finish options.
     */
    private static Vector<String> ImportedOptions = new Vector<String>();

    /**
     * Transform mode used by option views; the four Transforms check boxes set it and refresh the
     * view. It starts as SVG plan transform to match the pre-ticked SVG box.
     */
    public TransformAdjustmentMode.TRANSFORM_TYPE CURRENT_TRANSFORM_TYPE = TransformAdjustmentMode.TRANSFORM_TYPE.SVG_PLAN_TRANSFORM;

    /**
     * The four transform check boxes act as one exclusive group: each listener in initializeMenu
     * ticks its own box and unticks the other three by hand, since no ButtonGroup joins them.
     */
    JCheckBoxMenuItem
            SVG_Transform_chkBox = new JCheckBoxMenuItem("SVG Transform");
    JCheckBoxMenuItem
            SVG_Elev_Transform_chkBox = new JCheckBoxMenuItem("SVG Elevation Transform");
    JCheckBoxMenuItem
            CAD_Transform_chkBox = new JCheckBoxMenuItem("CAD Transform");
    JCheckBoxMenuItem
            ASE_Transform_chkBox = new JCheckBoxMenuItem("ASE Trasnform");
   /**
    * Index of the current view in buffer; -1 means nothing has been opened. getCurrentView, back,
    * forward, updateBuffer and both availability checks all read it.
    */
   private int bufferPointer = -1;
    private final int BUFFER_SIZE = 10;
    /**
     * History button; backList anchors its popup of earlier views to it.
     */
    private JButton btnBackList;
    /**
     * Current database button; databaseList anchors its popup of database names to it.
     */
    private JButton btnDBList;
    /**
     * Adds a key-alike lock core kit value to the current option, or to every possible option of
     * the current type, after asking for a catalog and a part id.
     */
    public AbstractAction addKeyAlike = new AbstractAction("Add Key Alike") {
        @Override
        public void actionPerformed(ActionEvent e) {
            Catalog catalog = null;


            // Catalog choice: more than one catalog asks the user, exactly one is used directly,
            // and none shows an error and leaves catalog null so the rest is skipped.
            Catalog[] catalogs = Solution.getCatalogs().values().toArray(
                    new Catalog[0]);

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


            if (catalog != null) {

                String partId = IceOptionPane.showInputDialog(
                        DataEditorMainFrame.this,
                        "Type in part id",
                        "Add Key Alike",
                        JOptionPane.INFORMATION_MESSAGE);


                if (partId != null) {
                    // Key value has the form manufacturer_product:part, e.g. codes "AB" and "CD"
                    // with part "123" give "AB_CD:123". A cancelled part prompt returns null and
                    // nothing is written.
                    String keyAlike = catalog.getManufacturerCode() + "_" + catalog.getProduceCode() + ":" + partId;

                    // A type writes the key into each possible option and an option only into
                    // itself; any other view is left untouched.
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

        // Tries to add Removeable_Lock_Core_Kit with the key value; when addAttributeFromEditor
        // returns false it falls back to setAttributeValueFromEditor, so a second run overwrites
        // the value instead of stopping.
        private void addKeyAlike(OptionObject opt, String keyValue) {
            if (!opt.addAttributeFromEditor("Removeable_Lock_Core_Kit", "null_option", keyValue, DataEditorMainFrame.this)) {
                opt.setAttributeValueFromEditor("Removeable_Lock_Core_Kit", null, keyValue, DataEditorMainFrame.this);
            }
        }
    };

	/**
	 * back() reads the entry before the pointer, so the guard keeps a click at pointer 0 or -1
	 * from doing anything.
	 */
	public AbstractAction backButtonAction = new AbstractAction("Back") {
		public void actionPerformed(ActionEvent e) {
			if (isBackActionAvailable()) {
				back();
			}
		}
	};

    /**
     * The popup opens only when there is an entry to go to, matching the enabled state
     * updateButtons gives the history button.
     */
    public AbstractAction backlistButtonAction = new AbstractAction("History") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (isBackActionAvailable() || isForwardActionAvailable()) {
                backList();
            }
        }
    };
    /**
     * Shows the popup of database names that decides which database new objects and deep clones go
     * into.
     */
    public AbstractAction dbNameAction = new AbstractAction("Database Name") {
        @Override
        public void actionPerformed(ActionEvent e) {
            databaseList();
        }
    };

    /**
     * forward() reads the entry after the pointer, so the guard keeps a click without one from
     * doing anything.
     */
    public AbstractAction forwardButtonAction = new AbstractAction("Forward") {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (isForwardActionAvailable()) {
                forward();
            }
        }
    };

    /**
     * Asks the current viewable to refresh its panel in place; history is not touched.
     */
    public AbstractAction refreshButtonAction = new AbstractAction("Refresh") {
        @Override
        public void actionPerformed(ActionEvent e) {
            refreshView();
        }
    };

    /**
     * Links the current option, or each possible option of the current type, to its catalog part
     * with linkToCatalogPart(false), then refreshes so the panel shows the result. Other views do
     * nothing.
     */
    public AbstractAction loadCatalogButtonAction = new AbstractAction("Load Catalog") {
        @Override
        public void actionPerformed(ActionEvent e) {

            DataEditorViewable viewable = getCurrentView();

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
    //</editor-fold>
    private JMenu deepClone;
	
	/**
	 * Creates a macro by running one operation on the current view and saving its record to an XML
	 * file; see createMacro.
	 */
	public AbstractAction macroCreate = new AbstractAction("Create") {

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.createMacro();
		}
	};
	
	/**
	 * Runs a saved macro on the current view only.
	 */
	public AbstractAction macroExecute = new AbstractAction("Execute") {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Without a current view there is nothing to run the macro on.
			if(DataEditorMainFrame.this.getCurrentView() == null) {
				IceOptionPane.showMessageDialog
				(DataEditorMainFrame.getInstance(), "There is nothing being viewed", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The macro gets a one-element list; macroOptionSelect is the path that runs a macro
			// on several options at once.
			Vector<DataEditorViewable> input = new Vector<DataEditorViewable>();
			input.add(DataEditorMainFrame.this.getCurrentView());
			
			DataEditorMainFrame.this.executeMacro(input);
			
			// Option panels are reopened without a history update so they show changes made by the
			// macro; other views keep their panel.
			if((DataEditorMainFrame.this.getCurrentView()) instanceof OptionObject) {
				DataEditorMainFrame.this.openView(DataEditorMainFrame.this.getCurrentView(), false);
			}
		}
	};
	
	/**
	 * Lets the user pick options from the current tree and runs a macro on each of them.
	 */
	public AbstractAction macroSelectOptions = new AbstractAction("Select Options") {

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.macroOptionSelect();
		}
	};
	
	/**
	 * The four deep clone actions differ only in the DeepCloneConfiguration flags: the
	 * trigger-indicators variant passes true first, the trigger-spaces variant true second, the
	 * combined variant both, and this plain one neither.
	 */
	public AbstractAction deepCloneCurrentView = new AbstractAction("Deep clone") {
		public void actionPerformed(ActionEvent e) { 
			DataEditorMainFrame.this.deepClone(new DeepCloneConfiguration(false, false));
		}
	};

	public AbstractAction deepCloneCurrentViewWithTriggerSpaces = new AbstractAction("Deep clone & copy trigger spaces") {
		public void actionPerformed(ActionEvent e) { 
			DataEditorMainFrame.this.deepClone(new DeepCloneConfiguration(false, true));
		}
	};
	
	public AbstractAction deepCloneCurrentViewWithTriggerIndicators = new AbstractAction("Deep clone & copy trigger indicators") {
		public void actionPerformed(ActionEvent e) { 
			DataEditorMainFrame.this.deepClone(new DeepCloneConfiguration(true, false));
		}
	};
	
	public AbstractAction deepCloneCurrentViewWithTriggerSpacesAndTriggerIndicators = new AbstractAction("Deep clone & copy trigger spaces and trigger indicators") {
		public void actionPerformed(ActionEvent e) { 
			DataEditorMainFrame.this.deepClone(new DeepCloneConfiguration(true, true));
		}
	};
	
	/**
	 * Opens the SIF import window and shows the current tree in it; see openSifImporter.
	 */
	public AbstractAction openSIFImporter = new AbstractAction("SIF Importer") {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.openSifImporter();
		}
	};
    
 
    /**
     * Menu entry added only when catalog names are loaded; hands the current tree to ICEImport.
     */
    public AbstractAction openCatalogImporter = new AbstractAction("Catalog Importer")
    {
        public void actionPerformed(ActionEvent e) 
        {
            openCatalogImporter();
        }
    };    

    // The actions which can be performed

    public AbstractAction generateQueries = new AbstractAction("Generate Queries")
    {
        // Logs the creation queries for the tree under the current view; see generateQueries().
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.generateQueries();
        }
    };
	
	/**
	 * Logs removal queries for the tree under the current view, one per distinct query.
	 */
	public AbstractAction generateRemovalQueries = new AbstractAction("Generate Removal Queries") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
			Vector<String> queries = null;
			
			// Each view kind gets its own RemovalTypeTreeCollector, built and queried with the
			// same algorithmIgnores so marked nodes are left out of the result.
			if(view instanceof TypeObject) {
				RemovalTypeTreeCollector collector = new RemovalTypeTreeCollector((TypeObject)view, true, DataEditorMainFrame.this.algorithmIgnores);
				queries = collector.generateQueries((TypeObject)view, DataEditorMainFrame.this.algorithmIgnores);
			} else if(view instanceof LightWeightTypeObject) {
				RemovalTypeTreeCollector collector = new RemovalTypeTreeCollector((LightWeightTypeObject)view, true, DataEditorMainFrame.this.algorithmIgnores);
				queries = collector.generateQueries((LightWeightTypeObject)view, DataEditorMainFrame.this.algorithmIgnores);
			} else if(view instanceof OptionObject){
				RemovalTypeTreeCollector collector = new RemovalTypeTreeCollector((OptionObject)view, true, DataEditorMainFrame.this.algorithmIgnores);
				queries = collector.generateQueries((OptionObject)view, DataEditorMainFrame.this.algorithmIgnores);
			}
			
			// Nothing is logged when the view is not a type, light weight type or option, or when
			// the collector returned no queries.
			if(queries == null || queries.size() == 0) {
				return;
			}
			
			// Drops repeated queries while keeping first-occurrence order, e.g. [q1, q2, q1] logs
			// q1 then q2; contains makes the pass quadratic in the number of queries.
			Vector<String> uniqueQueries = new Vector<String>(queries.size());
			for(String query : queries) {
				if(!uniqueQueries.contains(query)) {
					uniqueQueries.add(query);
				}
			}
			for(String query : uniqueQueries) {
				QueryLogger.getInstance().log(query);
			}
		}
	};
	
	/**
	 * Edits the text translator used to rename items during SIF import.
	 */
	public AbstractAction SIFImportName = new AbstractAction("SIF Import Name") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.setupSifImportTranslator();
		}
	};
	
	/**
	 * Edits the mapping from SIF attribute names to attribute ids used when SIF options become
	 * world options.
	 */
	public AbstractAction sifAttrMapping = new AbstractAction("SIF Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.setupAttributeIdMapper();
		}
	};
	
	/**
	 * Saves the SIF attribute mapping as XML.
	 */
	public AbstractAction saveAttrMapping = new AbstractAction("Save Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.saveAttributeMapping();
		}
	};
	
	/**
	 * Loads a SIF attribute mapping from XML, replacing the current one.
	 */
	public AbstractAction loadAttrMapping = new AbstractAction("Load Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.loadAttributeMapping();
		}
	};
	
	/**
	 * Passing null puts attributeAdd in current-view mode; the macro record it returns is not kept
	 * here. The actions below call their helpers the same way.
	 */
	public AbstractAction attrAdd = new AbstractAction("Attribute Add") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeAdd(null);
		}
	};
	
	/**
	 * Copies each possible option's own id into an attribute; only acts on a type view.
	 */
	public AbstractAction optionIdCopy = new AbstractAction("Copy Option ID Into Att") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeOptionCopy();
		}
	};
	
	/**
	 * Moves required light weight types down the tree under the current view.
	 */
	public AbstractAction migrateLwTypesDown = new AbstractAction("Migrate LW Types Down") {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.migrateRequiredTypesDown(null);
		}
	};

    /**
     * Adds an indicator for a chosen entity class across the current tree.
     */
    public AbstractAction indAdd = new AbstractAction("Indicator Add") {
        @Override
        public void actionPerformed(ActionEvent ae) {
            indAdd( null );
        }
    };
	
	/**
	 * Removes one attribute across the current tree, down to a chosen level.
	 */
	public AbstractAction attrRemove = new AbstractAction("Attribute Remove") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeRemove(null);
		}
	};
	
	/**
	 * Rewrites one attribute's values across the current tree with a text translator.
	 */
	public AbstractAction attrValueChanger = new AbstractAction("Attribute Value Changer") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeChange(null);
		}
	};
	
	/**
	 * Copies the value of one attribute into another across the current tree.
	 */
	public AbstractAction attrValueCopy = new AbstractAction("Attribute Value Copy") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeCopy(null);
		}
	};
	
	/**
	 * Copies an attribute value keyed by a trigger across the current tree.
	 */
	public AbstractAction triggerAttrCopy = new AbstractAction("Trigger Attribute Copy") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.triggerAttributeCopy(null);
		}
	};

    /**
     * Combines two attributes into a third across the current tree.
     */
    public AbstractAction attributeCombine = new AbstractAction("Attribute Combine")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.attributeCombine(null);
        }
    };
	
	/**
	 * Gives options in the current tree a new parent option.
	 */
	public AbstractAction optionReparent = new AbstractAction("Reparent Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.reparentOptions(null);
		}
	};

    /**
     * Adds a light weight type to types in the current tree at a given side and position.
     */
    public AbstractAction AddLightWeightTypeType = new AbstractAction("Add Light Weight Type To Type")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.AddLightWeightTypeType(null);
        }
    };
	
	/**
	 * Runs auto-attach of SIF options and, when any were counted, extends finish options to the
	 * template.
	 */
	public AbstractAction importSIFOptions = new AbstractAction("Import SIF options"){

		@Override
		public void actionPerformed(ActionEvent e) {	
			// Opens the auto-attach dialog. countComplete is read right after this call, so finish
			// options are extended only if options were counted by the time it returns.
			DataEditorMainFrame.this.autoAttachSifOptions();
			
			if(countComplete > 0){
				// Finish options go to the template classes, then the imported-id list is emptied
				// for the next import.
				DataEditorMainFrame.this.extendFinishOptionsToTemplate();
				ImportedOptions.clear();
				}
		}
	};

    /**
     * Opens an OptionEditor.
     */
    public AbstractAction optionEditor = new AbstractAction("Option editor")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.optionEditor();
        }
    };

    /**
     * Runs one bulk operation on options picked globally or from the current tree; see
     * modifyOptions.
     */
    public AbstractAction modifyOptions = new AbstractAction("Modify options")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.modifyOptions();
        }
    };
	
	/**
	 * Builds a sample solution only when the main application is running; otherwise the click does
	 * nothing.
	 */
	public AbstractAction loadSampleSolution = new AbstractAction("Create sample solution") {
		public void actionPerformed(ActionEvent ae) {
			if (IceApp.isBoxRunning())
				new SampleSolutionCreator(DataEditorMainFrame.this, "Create Sample Solution", new Solution(), false);
		}
	};

    /**
     * Merges structurally alike options under the current type; see collapseOptions.
     */
    public AbstractAction collapseOptions = new AbstractAction("Collapse Options")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.collapseOptions();
        }
    };
	
	/**
	 * Imports a fake SIF option cloned from a chosen possible option of the current type.
	 */
	public AbstractAction dummySIFImport = new AbstractAction("Dummy SIF Import") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.dummySifImport();
		}
	};
	
	/**
	 * Opens the COM utility window in the in-application mode.
	 */
	public AbstractAction COMUtility = new AbstractAction("COM Utility") {
		// Window kept by this action instance between clicks.
		COMWindow window;

		public void actionPerformed(ActionEvent ae) {
			// The first click builds the window; later clicks make the existing one visible again.
			if (window == null)
				window = new COMWindow(COMWindow.InteractionMode.IN_ICE);
			else
				window.setVisible(true);
		}
	};

	/**
	 * Opens the transform helper for the current option, deferred to the Swing event queue.
	 */
	public AbstractAction transformHelper=new AbstractAction ("Transform Helper"){
		public void actionPerformed(ActionEvent ae) {
		// View captured at click time; the deferred task uses this value even if the current view
		// changes before it runs.
		final DataEditorViewable ecurr=DataEditorMainFrame.this.getCurrentView();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Only an option can be handled; anything else, null included, shows a message.
				if(ecurr!=null&&ecurr instanceof OptionObject){
					OptionObject optionObj = (OptionObject)ecurr;
					
					// The solution passed comes from IceBoxApp's main panel, not from this frame's
					// solution field.
					TransformHelperWindow window=new TransformHelperWindow(dataEditor,IceBoxApp.getMainPanel().getSolution(),optionObj);
					window.launch(dataEditor);

				}else{				
					JOptionPane.showMessageDialog(dataEditor, "No option opened!");
				}	
			}
		});			
		}
	};

    /**
     * Reports missing asset files for the current tree or the whole world; see findMissingAssets.
     */
    public AbstractAction findMissingAssets = new AbstractAction("Find Missing Assets")
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            DataEditorMainFrame.this.findMissingAssets();
        }
    };
	
	/**
	 * Reports extra assets for the current tree; see findExtraAssets.
	 */
	public AbstractAction findExtraAssets = new AbstractAction("Find Extra Assets") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findExtraAssets();
		}
	};
	
	/**
	 * Lists world options that no type lists as possible.
	 */
	public AbstractAction findOrphanedOptions = new AbstractAction("Find Orphaned Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedOptions();
		}
	};
	
	/**
	 * Lists options with a given id prefix that have price data but no report heading.
	 */
	public AbstractAction findMissingSortOptions = new AbstractAction("Find Orphaned Sorting Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedSortingOptions();
		}
	};
	
	/**
	 * Lists options with a given id prefix that have a base SKU and price data but no
	 * Price_Currency.
	 */
	public AbstractAction findMissingExchangeOptions = new AbstractAction("Find Orphaned Exchange Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedExachangeOptions();
		}
	};
	
	/**
	 * Logs options that have visible attributes but no property editor category.
	 */
	public AbstractAction findMissingPropertyEditorCategories = new AbstractAction("Find Missing Categories for Property Editor") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findMissingAECategories();
		}
	};
	
	/**
	 * Collects resource locations referenced by attributes across the solution.
	 */
	public AbstractAction findUsedResourcesFromDatabase = new AbstractAction("Find Used Resources From Databases") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findUsedResourcesFromDBs();
		}
	};
	
	/**
	 * Deletes the current view through its own deleteFromEditor. updateButtons enables this action
	 * only when isDeletableFromEditor allowed it; a null view is ignored.
	 */
	public AbstractAction deleteAction = new AbstractAction("Delete"){

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
			// nothing is being viewed
			if(view == null) {
				return;
			}
			view.deleteFromEditor();
		}
	};
	
	/**
	 * Opens the search dialog over light weight types, types, options, import options and
	 * attributes; bound to Ctrl+F.
	 */
	public AbstractAction searchViewAction = new AbstractAction("Search"){

		@Override
		public void actionPerformed(ActionEvent e) {
	
			// Five search views are built on every call, each opening its picked item in this
			// frame as a new history entry.
			Collection c = new Vector();
			OptionSearchView ov = new OptionSearchView(){

				@Override
				public void optionPicked(OptionObject option) {
					DataEditorMainFrame.getInstance().openView(option);
					
				}
			};
			ImportOptionSearchView iov = new ImportOptionSearchView(){

				@Override
				public void importOptionPicked(OptionObject option) {
					DataEditorMainFrame.getInstance().openView(option);
					
				}
			};
			TypeSearchView tv = new TypeSearchView(){

				@Override
				public void typePicked(TypeObject type) {
					DataEditorMainFrame.getInstance().openView(type);
					
				}
			};
			LWTypeSearchView lw = new LWTypeSearchView(){

				@Override
				public void lwTypePicked(LightWeightTypeObject type) {
					DataEditorMainFrame.getInstance().openView(type);
					
				}
			};
			AttributesSearchView av = new AttributesSearchView(){

				@Override
				public void attributePicked(AttributeProxy attribute) {
					DataEditorMainFrame.getInstance().openView(attribute);
					
				}
			};
			
			// Order of addition is the order handed to SearchView: light weight types, types,
			// options, import options, attributes.
			c.add(lw);
			c.add(tv);
			c.add(ov);
			c.add(iov);
			c.add(av);
			
			// The dialog is built once and set up again with the new views on later calls, keeping
			// one window between searches.
			if(DataEditorMainFrame.this.searchView == null){
				DataEditorMainFrame.this.searchView = new SearchView(c, "Search", "*", getMe(), true);
			}else{
				DataEditorMainFrame.this.searchView.setup(c, "Search", true);
			}
			DataEditorMainFrame.this.searchView.setVisible(true);
		}
		
	};
    private JMenu gqueries;
    private JMenu devMenu;
    private JMenu transformsMenu;

    private JMenu lwmod;


    /**
     * Resolves the attached solution through its CommandModule and does nothing when solution is
     * null; bound to F5 in initializeToolBar.
     */
    public AbstractAction resolve = new IceEventAction("Resolve") {
        @Override
        public void iceEventActionPerformed(ActionEvent e) {
            if (DataEditorMainFrame.this.solution != null) {
                CommandModule cm = CommandModule.getInstance(DataEditorMainFrame.this.solution);
                cm.executeResolveSolution(DataEditorMainFrame.this.solution);
            }
        }
    };

    /**
     * Shows which database the current view was defined in; nothing happens with no current view.
     */
    public AbstractAction showDatabaseDefinedIn = new AbstractAction("Show Database Defined In") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable currentItem = getInstance().getCurrentView();

            if (currentItem != null) {
                IceOptionPane.showMessageDialog(getInstance(), currentItem
                        + " defined in " + currentItem.getDatabaseNameDefinedIn() + " database.");
            }
        }
    };

    /**
     * Opens the tree window, showing the current view in it when there is one.
     */
    public AbstractAction showTree = new AbstractAction("Tree") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable dataViewableObject = getCurrentView();

            // With no current view the tree window is just restored from minimised and shown.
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
    /**
     * Shows the current tree in the graph window, using the marking mode of the check box.
     */
    public AbstractAction showGraph = new AbstractAction("Graph") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable dataViewableObject = getCurrentView();

            // Only types, light weight types and options have a graph; other views are ignored.
            if (dataViewableObject instanceof TypeObject || dataViewableObject instanceof LightWeightTypeObject || dataViewableObject instanceof OptionObject) {
                DataEditorMainFrame.this.graphView.showView(dataViewableObject);
                DataEditorMainFrame.this.graphView.getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
            }
        }
    };
	/**
	 * Static, so it exists before any frame is built; bound to Ctrl+L and to the log button.
	 */
	public static AbstractAction showLogConsole = new AbstractAction("SQL Log") {
		public void actionPerformed(ActionEvent e) {
			QueryLogger.getInstance().showMasterConsole();
		}
	};

    /**
     * Shows the quote ordering window built in the constructor.
     */
    public AbstractAction showQuote = new AbstractAction("Quote") {
        @Override
        public void actionPerformed(ActionEvent e) {
            QuoteView quoteView = DataEditorMainFrame.this.quoteView;
            quoteView.setVisible(true);
        }
    };
    /**
     * Puts the database editor into the main panel; see showDatabaseView.
     */
    public AbstractAction showCatalog = new AbstractAction("Database") {
        @Override
        public void actionPerformed(ActionEvent e) {
            showDatabaseView();

        }
    };

    /**
     * New objects are created in CURRENT_DATABASE; a null return opens nothing. The type, light
     * weight type and attribute actions below follow the same pattern.
     */
    public AbstractAction newOptionAction = new AbstractAction("New Option") {
        @Override
        public void actionPerformed(ActionEvent e) {
            OptionObject newOption = OptionObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
            if (newOption != null) {
                DataEditorMainFrame.getInstance().openView(newOption);
            }
        }
    };
    /**
     * Creates a type in CURRENT_DATABASE and opens it as a new history entry.
     */
    public AbstractAction newTypeAction = new AbstractAction("New Type") {
        @Override
        public void actionPerformed(ActionEvent e) {
            TypeObject newType = TypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);
            if (newType != null) {
                DataEditorMainFrame.getInstance().openView(newType);
            }
        }
    };
    /**
     * Creates a light weight type in CURRENT_DATABASE and opens it as a new history entry.
     */
    public AbstractAction newLWTypeAction = new AbstractAction("New LW Type") {
        @Override
        public void actionPerformed(ActionEvent e) {
            final LightWeightTypeObject lwtype = LightWeightTypeObject.createNew(DataEditorMainFrame.CURRENT_DATABASE);

            if (lwtype != null) {
                DataEditorMainFrame.getInstance().openView(lwtype);
            }

        }
    };

    /**
     * Registers a new entity class name after checking it is not listed yet and can be loaded.
     */
    public AbstractAction newClassAction = new AbstractAction("New Class") {
        @Override
        public void actionPerformed(ActionEvent e) {
            String className = IceOptionPane.showInputDialog("Enter New Class Name");

            if (className != null) {
                // Duplicate names are refused before any class loading is attempted.
                if (Solution.getClassListing().contains(className)) {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class name already exists! Class Name = \""
                            + className + "\"");
                } else {
                    try {
                        // forName only checks that the class can be loaded through the plugin
                        // class instantiator; on success the name joins the class listing and an
                        // INSERT into classes is logged for the database.
                        PluginManager.getIceClassInstantiator().forName(className);
                        Solution.getClassListing().add(className);

                        String insertQuery = "INSERT INTO classes VALUES('" + className + "');";

                        QueryLogger.getInstance().log(insertQuery);

                    } catch (ClassNotFoundException ex) {
                        // A class that cannot be found is reported as a missing class file.
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class file does not Exist! Class Name = \""
                                + className + "\" must exist as file!");
                    } catch (NoClassDefFoundError noClassDefFound) {
                        // A NoClassDefFoundError while loading is reported separately as an
                        // unsupported class name.
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Class Name not supported! Class Name = \""
                                + className + "\"");

                    }
                }
            }
        }
    };
    /**
     * Picks a source and a target type in two searches and hands both to OptionCopier.
     */
    public AbstractAction copyOptions = new AbstractAction("Copy Options") {
        @Override
        public void actionPerformed(ActionEvent e) {
            TypeObject pickedFrom = null, pickedTo = null;
            // The world is initialised first so the type list shown in the search comes from it.
            Solution.initWorld();
            // One search view is shown twice; clearTypePicked between the two dialogs keeps the
            // first pick from being read back as the second.
            ConcreteTypeSearchView view = new ConcreteTypeSearchView(Solution.getWorldTypes().values());
            SearchView.showView(view, "Copy From Type...", "*", DataEditorMainFrame.getInstance());
            pickedFrom = view.getTypePicked();
            // Cancelling either dialog leaves the pick null and stops without copying.
            if (pickedFrom == null) {
                return;
            }
            view.clearTypePicked();
            SearchView.showView(view, "Copy To Type...", "*", DataEditorMainFrame.getInstance());
            pickedTo = view.getTypePicked();
            if (pickedTo == null) return;
            OptionCopier.getInstance(pickedFrom, pickedTo);
        }
    };

    /**
     * Loads a CSV file chosen by the user into a DynamicImporter.
     */
    public AbstractAction dynamicImport = new AbstractAction("Dynamic Import") {
        @Override
        public void actionPerformed(ActionEvent e) {
            IceFileChooser fileChooser = new IceFileChooser();

            fileChooser.setApproveButtonText("Open CSV Import File");
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // Single-file selection filtered to CSV files.
            fileChooser.setFileFilter(new CSVFileFilter());

            // show the file chooser
            int returnVal = fileChooser.showOpenDialog(null);

            // if a file was approved, load dynamic import
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File f = fileChooser.getSelectedFile();

                try {
                    // An IOException from the import is logged and not shown to the user.
                    new DynamicImporter(f).importData();
                } catch (IOException e2) {
                    DataEditorMainFrame.logger.error("Could not load dynamic import file", e2);
                }
            }
        }
    };

    /**
     * Creates an attribute proxy in CURRENT_DATABASE and opens it.
     */
    public AbstractAction newAttributeProxy = new AbstractAction("New Attribute") {
        @Override
        public void actionPerformed(ActionEvent e) {
            AttributeProxy proxy = AttributeProxy.createNew(DataEditorMainFrame.CURRENT_DATABASE);

            if (proxy != null) {
                DataEditorMainFrame.getInstance().openView(proxy);
            }

        }
    };

    /**
     * Needs an attached solution; in stand-alone mode a warning is shown instead. Bound to Escape
     * and to the select-all menu item.
     */
    public AbstractAction clearSelection = new AbstractAction("Clear Selection") {

        @Override
        public void actionPerformed(ActionEvent ev) {
            if (DataEditorMainFrame.this.getSolution() != null) {
                DataEditorViewable currentViewable = DataEditorMainFrame.this.getCurrentView();
                if (currentViewable != null) {

                    // Passes the current viewable and the solution to
                    // DataEditorTreeView.setPlanInstancesSelected.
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

    /**
     * Runs the option indicator report over all types.
     */
    public AbstractAction showIndicatorOptionReport = new AbstractAction("Show Possible Option Indicator Report") {
        @Override
        public void actionPerformed(ActionEvent e) {

            OptionIndicatorReporter.testAllTypes();

        }
    };


    /**
     * Prints queries that map possible options.
     */
    public AbstractAction mapPossibleOptionsAction = new AbstractAction("Map Possible Options") {
        @Override
        public void actionPerformed(ActionEvent e) {
            PossibleOptionMapper.printMapPossibleOptionsQueries();
        }
    };

    /**
     * Reloads the world from the database and resets editor state that points at objects loaded
     * before.
     */
    public AbstractAction refreshFromDB = new AbstractAction("Refresh From Database") {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // History is emptied so back and forward cannot return to objects from before the
            // refresh, the search dialog is dropped so it is rebuilt, and getInstance recreates
            // the frame if it was closed.
            Solution.refreshWorldFromDB();
            clearBuffer();
            searchView = null;
            DataEditorMainFrame.getInstance();
        }
    };

    /**
     * Logs memory figures before and after asking the JVM to collect garbage, at trace level only.
     */
    public AbstractAction garbageCollect = new AbstractAction("Garbage Collect") {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Get an instance of the decimal format
            DecimalFormat format = new DecimalFormat();

            // Get the runtime environment
            Runtime runtime = Runtime.getRuntime();

            // Compute the memory values
            int freeMemory = (int) (runtime.freeMemory() / (1024 * 1024));
            // Byte counts are divided by 1024*1024 and truncated to whole megabytes, e.g.
            // 268435456 bytes gives 256; used memory is total minus free.
            int totalMemory = (int) (runtime.totalMemory() / (1024 * 1024));
            int usedMemory = totalMemory - freeMemory;

            // Print the memory statistics before garbage collection
            DataEditorMainFrame.logger.trace("==================== Before Garbage Collecting: " + "====================");
            DataEditorMainFrame.logger.trace("Total Memory : " + format.format(totalMemory) + " MB");
            DataEditorMainFrame.logger.trace("Free Memory  : " + format.format(freeMemory) + " MB");
            DataEditorMainFrame.logger.trace("Used Memory  : " + format.format(usedMemory) + " MB");

            // Run the Java garbage collection utility
            System.runFinalization();
            // runFinalization and gc are only requests to the JVM; the after figures show whatever
            // it actually freed.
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

    /**
     * Both this frame's graph and MainWindow's graph get the negation of the check box through
     * setSelectionSelectsNode, so the two stay in the same mode.
     */
    public AbstractAction algorithmMarkingButtonAction = new AbstractAction("Algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorMainFrame.this.graphView.getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
            MainWindow.getInstance().getGraph().setSelectionSelectsNode(!DataEditorMainFrame.this.algorithmMarking.isSelected());
        }
    };

    /**
     * Empties every marked type, option and light weight type, then repaints whichever graph
     * windows are visible so the marks disappear.
     */
    public AbstractAction clearAlgorithmMarkingAction = new AbstractAction("Clear algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorMainFrame.this.algorithmIgnores.clear();
            if (DataEditorMainFrame.this.graphView.isVisible()) {
                DataEditorMainFrame.this.graphView.getGraph().repaint();
            }
            if (MainWindow.getInstance().isVisible()) {
                MainWindow.getInstance().getGraph().repaint();
            }
        }
    };

    /**
     * Toggles the marking of every node in the current tree.
     */
    public AbstractAction invertAlgorithmMarkingAction = new AbstractAction("Invert algorithm marking") {
        @Override
        public void actionPerformed(ActionEvent e) {
            DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
            TypeTreeCollector ttc;
            // Other views have no tree to collect, so they get an error and nothing changes.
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
            // Collects every type, option and light weight type reachable from the view and
            // toggles each in algorithmIgnores by id: with A marked and B not, A ends unmarked and
            // B marked. Visible graphs are repainted afterwards.
            ttc.startCollector();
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
            if (DataEditorMainFrame.this.graphView.isVisible()) {
                DataEditorMainFrame.this.graphView.getGraph().repaint();
            }
            if (MainWindow.getInstance().isVisible()) {
                MainWindow.getInstance().getGraph().repaint();
            }
        }
    };
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {
		
		// Logging and look and feel are set before any Swing component exists.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		GUILoaderUtilities.setLookAndFeel();
		// actual logic and init happens here
		try {
			// Authorisation and world initialisation come before the frame is built, since
			// building the toolbar reads Solution's database index.
			AuthorizationProxy.performAuthorization();
			Solution.initWorld();
			// getInstance builds and shows the frame; closing it then ends the JVM.
			DataEditorMainFrame.getInstance().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch(Exception e) {
			// Any startup failure is only printed.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Private constructor of DataEditor main frame
	 */
	private DataEditorMainFrame() { 
		
		// The SIF translator starts with one TextReplacer set up with "Template_" and an empty
		// string; setupSifImportTranslator can replace the whole container later.
		sifImportTextTranslator = new TextTranslatorContainer();
		sifImportTextTranslator.addOperation(new TextReplacer("Template_", ""));
		sifOptionAttributeIdMapping = new HashMap<String, String>();
		// One CoreDataGroup of marked nodes is shared with the graph view and every tree operation
		// for the life of the frame; actions clear or toggle it but never replace it.
		algorithmIgnores = new CoreDataGroup();
		
		macroDir = new File(".");
		
		getContentPane().setLayout(new GridLayout(1, 0));
		getContentPane().setBackground(Color.GRAY);
		this.setName("mainFrame");
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setTitle("Ice Sculptor");
		setBounds(100, 100, 862, 713);
		setMinimumSize(new Dimension(0, 0));
		this.addWindowListener(this);
		// Field initialisers, including every action and the transform check boxes, have run
		// before this point. The menu is built before the toolbar, and with no solution yet the
		// select-all item starts disabled.
		setJMenuBar(initializeMenu());
		
		GridBagLayout layout = new GridBagLayout();
		getContentPane().setLayout(layout); 
		GridBagConstraints gbc = new GridBagConstraints();

		// Two rows: a 40-pixel toolbar row with weight 0 that keeps its height, and a 673-pixel
		// row with weight 1 that takes all extra space on resize; 40+673 matches the 713-pixel
		// frame height and 862 its width.
		int[] columnWidths = { 862 };
		int[] rowHeights = {40, 673 };
		double[] columnWeights = {1.0 };
		double[] rowWeights = { 0,1.0 };
		
		layout.columnWeights = columnWeights;
		layout.rowWeights = rowWeights;
		layout.rowHeights = rowHeights;
		layout.columnWidths = columnWidths;
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;;
		// initializeToolBar also sets CURRENT_DATABASE from the database index.
		initializeToolBar();
		getContentPane().add(toolBar, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		
		
		
		// mainPanel holds one child at a time; openView, openPanel and showDatabaseView remove
		// everything and add the new panel.
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 0));
		
		getContentPane().add(mainPanel, gbc);
		
		/*************************Graph******************************/
		graphView = new DataEditorGraphView(algorithmIgnores);
		// The frame listens to its own graph, so node clicks, selections, drops and drag events
		// arrive at the DataEditorGraphNode methods below.
		graphView.getGraph().addDataEditorGraphListener(this);
		graphView.getGraph().setBackground(Color.decode("#C3D4E8"));
		/************************************************************/
		
		/************************QuoteView***************************/	
		quoteView = new QuoteView();
		// Drops on quote sub headings arrive at this frame's QuoteSubHeading methods.
		quoteView.addQuoteViewListener(this);		
		quoteView.setTitle("Quote ordering");
		quoteView.setSize(400, 600);
		quoteView.setLocationRelativeTo(null);
		/************************************************************/
		
		WindowProperties.register(this);
		// The constructor shows the frame itself, so getInstance on a new editor always makes it
		// visible.
		setVisible(true);
	}

	/**
	 * Builds the toolbar with navigation, log, search, graph, tree, delete and database buttons,
	 * the keyboard shortcuts, and a catalog button when catalogs are loaded.
	 */
	private void initializeToolBar() {

		toolBar = new JToolBar();
		// Shortcuts use WHEN_IN_FOCUSED_WINDOW so they work whichever child has focus: Ctrl+F
		// search, Ctrl+L SQL log, Escape clear selection, F5 resolve.
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "search");
		toolBar.getActionMap().put("search", searchViewAction);
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK), "log");
		toolBar.getActionMap().put("log", showLogConsole);
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke('\u001b'), "clearSelection");
		toolBar.getActionMap().put("clearSelection", clearSelection);
		toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F5"), "Resolve");
		toolBar.getActionMap().put("Resolve", resolve);
		toolBar.setBorder(new IncompleteBorder(true, false, true, false));
		toolBar.setFloatable(false);

		btnBack = new JButton();
		btnBackList = new JButton();
		btnDBList = new JButton();
		
		Image backImage = Toolkit.getDefaultToolkit().createImage(backButtonPath);
		Image forwardImage = Toolkit.getDefaultToolkit().createImage(forwardButtonPath);
		Image hisImage = Toolkit.getDefaultToolkit().createImage(historyButtonPath);
		Image undoImage = Toolkit.getDefaultToolkit().createImage(logButtonPath);
		Image searchImage = Toolkit.getDefaultToolkit().createImage(searchButtonPath);
		Image graphImage = Toolkit.getDefaultToolkit().createImage(graphObjectPath);
		Image treeImage = Toolkit.getDefaultToolkit().createImage(treeButtonPath);
		Image refreshImage = Toolkit.getDefaultToolkit().createImage(refreshObjectPath);
		Image deleteImage = Toolkit.getDefaultToolkit().createImage(deleteObjectPath);
		Image dbImage = Toolkit.getDefaultToolkit().createImage(dbButtonPath);
		Image catImage = Toolkit.getDefaultToolkit().createImage(catButtonPath);

		// First add the Back Button.
		btnBack = new JButton();
		// bufferPointer is still -1 here, so back, forward and history all start disabled;
		// updateButtons keeps them current afterwards.
		if (isBackActionAvailable()) {
			btnBack.setEnabled(true);
		} else {
			btnBack.setEnabled(false);
		}
		btnBack.setToolTipText("Back");
		btnBack.addActionListener(backButtonAction);
		
		btnBackList.setToolTipText("History");
		btnBackList.addActionListener(backlistButtonAction);
		btnBackList.setIcon(new ImageIcon(hisImage, "History"));
		if (isBackActionAvailable() || isForwardActionAvailable()) {
			btnBackList.setEnabled(true);
		} else {
			btnBackList.setEnabled(false);
		}
		
		// When no image object is returned the button falls back to a text label.
		if (backImage != null) {
			btnBack.setIcon(new ImageIcon(backImage, "Back"));
		}
		else {
			btnBack.setText("Back");
		}
		toolBar.add(btnBack);
		toolBar.add(btnBackList);

		// Next add the Forward Button.
		btnForward = new JButton();
		if (isForwardActionAvailable()) {
			btnForward.setEnabled(true);
		} else {
			btnForward.setEnabled(false);
		}
		btnForward.setToolTipText("Forward");
		btnForward.addActionListener(forwardButtonAction);
		if (forwardImage != null) {
			btnForward.setIcon(new ImageIcon(forwardImage, "Forward"));
		}
		else {
			btnForward.setText("Forward");
		}
		toolBar.add(btnForward);
		
		// Next add the Refresh Button.
		btnRefresh = new JButton();
		btnRefresh.setToolTipText("Refresh");
		btnRefresh.addActionListener(refreshButtonAction);
		if (forwardImage != null) {
			btnRefresh.setIcon(new ImageIcon(refreshImage, "Refresh"));
		}
		else {
			btnRefresh.setText("Refresh");
		}
		toolBar.add(btnRefresh);	

		// Next add the Log button.
		JButton logButton = new JButton();
		logButton.setToolTipText("Open Log File");
		logButton.setIcon(new ImageIcon(undoImage, "Log"));
		logButton.addActionListener(showLogConsole);
		toolBar.add(logButton);
		
		// Next add the Search button.
		JButton searchButton = new JButton();
		searchButton.setToolTipText("Search");
		searchButton.setIcon(new ImageIcon(searchImage, "Search"));
		searchButton.addActionListener(searchViewAction);
		toolBar.add(searchButton);
		
		JButton graphButton = new JButton();
		graphButton.setToolTipText("Graph");
		graphButton.setIcon(new ImageIcon(graphImage, "Graph"));
		graphButton.addActionListener(showGraph);
		toolBar.add(graphButton);
		
		// Next add the Tree button.
		btnTreeView = new JButton();
		btnTreeView.setToolTipText("Open in tree view");
		btnTreeView.addActionListener(showTree);
		if (treeImage != null) {
			btnTreeView.setIcon(new ImageIcon(treeImage, "Tree"));
		}
		else {
			btnTreeView.setText("Tree");
		}
		toolBar.add(btnTreeView);
		
		//Next add the delete button 
		deleteButton = new JButton();
		deleteButton.setToolTipText("Delete");
		deleteButton.addActionListener(deleteAction);
		deleteButton.setIcon(new ImageIcon(deleteImage, "Delete"));
		// The delete action starts disabled; updateButtons enables it once a deletable view is
		// opened.
		deleteAction.setEnabled(false);
		toolBar.add(deleteButton);

		//next add database name button
		btnDBList.setToolTipText("Current Database");
		btnDBList.addActionListener(dbNameAction);
		btnDBList.setIcon(new ImageIcon(dbImage, "Database"));
		// The database at index 0 of Solution's index becomes the initial target for new objects;
		// a null entry leaves "Unknown".
		String currenDb = Solution.getDatabasesIndex().get(0);
		if (currenDb == null) {
			currenDb = "Unknown";
		}
		CURRENT_DATABASE = currenDb;
		
		toolBar.add(btnDBList);

		// The catalog button appears only when catalog names are loaded, matching the Catalog
		// Importer menu entry.
		if (EnvironmentUtilities.hasAnyCatalogsNamesLoaded())
		{
			JButton catButton = new JButton(loadCatalogButtonAction);
			catButton.setText("");
			catButton.setToolTipText("Load Catalog Part");
			catButton.setIcon(new ImageIcon(catImage, "Load Catalog"));
			toolBar.add(catButton);
		}		
	}


	/**
	 * Asks the current viewable to refresh its own panel without touching history; option views
	 * also update their transform actions so a new transform type takes effect.
	 */
	public void refreshView() {
		DataEditorViewable view = getCurrentView();
		if (view != null) {
			view.refreshFromEditor();
			if (view instanceof OptionViewable) {
				((OptionViewable) view).updateTransformActions();
			}
		}
	}

	/**
	 * Builds the File, View, Options, Macros, Tools, Validation, Help and Developer menus from the
	 * action fields, which already exist because field initialisers run before the constructor
	 * body.
	 */
	private JMenuBar initializeMenu() {
		JMenuBar mb = new JMenuBar();

		JMenu fileMenu = new JMenu("File");
		mb.add(fileMenu);
		exitMenuItem = new JMenuItem("Exit");
		// Exit disposes the frame and clears the singleton, so a later getInstance builds a new
		// frame instead of returning a disposed one.
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				getInstance().dispose();
				dataEditor = null;
			}
		});
		// The item labelled Type runs newTypeAction and the one labelled LW Type runs
		// newLWTypeAction.
		JMenu newTypeMenu = new JMenu("New");
		JMenuItem newLWTypeItem = new JMenuItem("Type");
		newLWTypeItem.addActionListener(newTypeAction);
		JMenuItem newOptionItem = new JMenuItem("Option");
		newOptionItem.addActionListener(newOptionAction);
		JMenuItem newLWItem = new JMenuItem("LW Type");
		newLWItem.addActionListener(newLWTypeAction);
		JMenuItem newAttributeItem = new JMenuItem("Attribute");
		newAttributeItem.addActionListener(newAttributeProxy);
		JMenuItem newClassItem = new JMenuItem("Class");
		newClassItem.addActionListener(newClassAction);
		newTypeMenu.add(newLWItem);
		newTypeMenu.add(newLWTypeItem);
		newTypeMenu.add(newOptionItem);
		newTypeMenu.add(newAttributeItem);
		newTypeMenu.add(newClassItem);

		selectAll = new JMenuItem("Set All Plan Instances Selected");
		// Stays disabled until setSolution receives a non-null solution.
		if (getSolution() == null) {
			selectAll.setEnabled(false);
		}
		selectAll.addActionListener(clearSelection);

		JMenuItem copyOptionsItem = new JMenuItem("Copy Options");
		copyOptionsItem.addActionListener(copyOptions);
		
		JMenuItem dynamicImporter = new JMenuItem("Dynamic Importer");
		dynamicImporter.addActionListener(dynamicImport);
		
		fileMenu.add(newTypeMenu);
		fileMenu.add(selectAll);
		fileMenu.add(copyOptionsItem);
		fileMenu.add(dynamicImporter);
		fileMenu.add(exitMenuItem);
		
		JMenu viewMenu = new JMenu("View");
		mb.add(viewMenu);
		viewMenu.add(showTree);
		viewMenu.add(showGraph);		
		viewMenu.add(searchViewAction);
		viewMenu.add(showLogConsole);
		viewMenu.add(showQuote);
		viewMenu.add(showCatalog);
		
		JMenu optionsMenu = new JMenu("Options");
		mb.add(optionsMenu);
		// The check box drives algorithmMarkingButtonAction, which changes node selection on both
		// graphs.
		algorithmMarking = new JCheckBoxMenuItem("Mark algorithm stops");
		algorithmMarking.addActionListener(algorithmMarkingButtonAction);
		optionsMenu.add(algorithmMarking);
		optionsMenu.add(clearAlgorithmMarkingAction);
		optionsMenu.add(invertAlgorithmMarkingAction);

		shouldHideAttr = new JCheckBoxMenuItem("Hide Attributes");
		shouldHideAttr.setSelected(false);
		
		optionsMenu.add(new JSeparator());
		optionsMenu.add(shouldHideAttr);

		JMenu macrosMenu = new JMenu("Macros");
		mb.add(macrosMenu);
		macrosMenu.add(macroCreate);
		macrosMenu.add(macroExecute);
		macrosMenu.add(macroSelectOptions);
		
		JMenu toolsMenu = new JMenu("Tools");
		mb.add(toolsMenu);
		toolsMenu.add(COMUtility);
		toolsMenu.add(transformHelper);
		
		JMenu validationMenu = new JMenu("Validation");
		mb.add(validationMenu);
		validationMenu.add(findMissingAssets);
		validationMenu.add(findExtraAssets);
		validationMenu.add(findOrphanedOptions);
		validationMenu.add(findMissingSortOptions);
		validationMenu.add(findMissingExchangeOptions);		
		validationMenu.add(findMissingPropertyEditorCategories);
		validationMenu.add(findUsedResourcesFromDatabase);
		
		JMenu helpMenu = new JMenu("Help");
		mb.add(helpMenu);

		// Developer menu holds the bulk editing, import, query and debug tools; most entries are
		// the public actions declared above.
		devMenu = new JMenu("Developer");
		devMenu.add(resolve);
		devMenu.add(clearBuffer);
		devMenu.add(bufferDebug);
		devMenu.add(refreshFromDB);
		devMenu.add(loadSampleSolution);
		devMenu.add(createNewQueryLogger);
		devMenu.add(createDummyData);
		devMenu.add(garbageCollect);
		devMenu.add(showDatabaseDefinedIn);
		
		
		devMenu.add(new JSeparator());
		
		transformsMenu = new JMenu("Transforms");
		// Each listener makes its own box the only ticked one, stores the matching transform type
		// and refreshes so an open option view uses it.
		SVG_Transform_chkBox.setSelected(true);
		SVG_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(true);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.SVG_PLAN_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(SVG_Transform_chkBox);
		SVG_Elev_Transform_chkBox.setSelected(false);
		SVG_Elev_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(true);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.SVG_ELEVATION_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(SVG_Elev_Transform_chkBox);
		ASE_Transform_chkBox.setSelected(false);
		ASE_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(true);
				CAD_Transform_chkBox.setSelected(false);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.ASE_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(ASE_Transform_chkBox);
		CAD_Transform_chkBox.setSelected(false);
		CAD_Transform_chkBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				SVG_Transform_chkBox.setSelected(false);
				SVG_Elev_Transform_chkBox.setSelected(false);
				ASE_Transform_chkBox.setSelected(false);
				CAD_Transform_chkBox.setSelected(true);
				setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE.CAD_TRANSFORM);
				refreshView();
			}
		});
		transformsMenu.add(CAD_Transform_chkBox);
		
		devMenu.add(transformsMenu);
		
		devMenu.add(new JSeparator());
		impor = new JMenu("SIF Import");
		impor.add(openSIFImporter);
		// Catalog Importer is offered only when catalog names are loaded.
		if (EnvironmentUtilities.hasAnyCatalogsNamesLoaded())
		{
			impor.add(openCatalogImporter);
		}
		impor.add(SIFImportName);

		impor.add(importSIFOptions);
		impor.add(dummySIFImport);

		// Deep Clone is a submenu of SIF Import.
		deepClone = new JMenu("Deep Clone");
		deepClone.add(deepCloneCurrentView);
		deepClone.add(deepCloneCurrentViewWithTriggerIndicators);
		deepClone.add(deepCloneCurrentViewWithTriggerSpaces);
		deepClone.add(deepCloneCurrentViewWithTriggerSpacesAndTriggerIndicators);
		impor.add(deepClone);
		devMenu.add(impor);

		

		optmod = new JMenu("Options");
		optmod.add(optionEditor);
		optmod.add(modifyOptions);
		optmod.add(optionReparent);

		lwmod = new JMenu("LW Types");
		lwmod.add(new JMenuItem(AddLightWeightTypeType));
		lwmod.add(new JMenuItem(migrateLwTypesDown));
	

		Attributes = new JMenu("Attributes");
		Attributes.add(attrAdd);
		Attributes.add(optionIdCopy);
		Attributes.add(attrRemove);
		Attributes.add(attrValueCopy);
		Attributes.add(attrValueChanger);
		Attributes.add(attributeCombine);
		Attributes.add(triggerAttrCopy);
		// Collapse Options goes into the Options submenu, after the Attributes submenu has been
		// filled.
		optmod.add(collapseOptions);
		
		devMenu.add(optmod);
		devMenu.add(Attributes);

		
		gqueries = new JMenu("Queries");
		gqueries.add(generateQueries);
		gqueries.add(generateRemovalQueries);
		devMenu.add(gqueries);

		mapping = new JMenu("Mapping");
		mapping.add(sifAttrMapping);
		mapping.add(saveAttrMapping);
		mapping.add(loadAttrMapping);
		mapping.add(addKeyAlike);
		devMenu.add(mapping);

		devMenu.add(lwmod);
		devMenu.add(new JSeparator());
		devMenu.add(indAdd);
		devMenu.add(new JSeparator());
		devMenu.add(showIndicatorOptionReport);
		devMenu.add(mapPossibleOptionsAction);
		mb.add(devMenu);

		// The About item has no listener attached.
		JMenuItem aboutItem = new JMenuItem();
		aboutItem.setText("About");
		helpMenu.add(aboutItem);

		return mb;
	}

	/**
	 * Only with an attached solution: transforms of all assets are recalculated first, the
	 * solution is marked dirty for redraw, then model events are fired so listeners redraw with
	 * the new transforms.
	 */
	public void reDrawAction() {
		if (solution != null) {
			getSolution().recalculateAllAssetsTransforms(null);
			getSolution().setDirtyForSolutionRedraw();
			getSolution().fireModelEvents();
		}
	}
    
 
    /**
     * Reparents finish options after a SIF import in two passes: one over the SIF worker's finish
     * options, one over the tree under the current view.
     */
    private void extendFinishOptionsToTemplate(){
        SIFWorker sifWorker = MainWindow.getInstance().getSifWorker();
        
        // find all the finish options from the world finish buckets
        Vector<String> allFinishes = new Vector<String>();
        // Finish options come from the SIF worker's buckets; the empty vector made above is
        // replaced.
        allFinishes = sifWorker.getBucketsFinishOptions();
        
        // make the finish style class
        String finishClassId = sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish";
        FinishOptionReparenter finishReparenter = new FinishOptionReparenter(allFinishes, finishClassId);
        finishReparenter.setFinishClassName(sifWorker.getFinishClassName());
        finishReparenter.setOne(1);
        // The first pass runs over the finish list with setOne(1); the second pass below works on
        // the current tree with setCount(2) and the id ending in _Template_Finish_Type.
        finishReparenter.execute();
        
        // make the finish type classes
        if (getCurrentView() instanceof TypeObject){
            TypeObject tempExtender = (TypeObject) getCurrentView();
            FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                               sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                               algorithmIgnores);
            typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
            typeReparenter.setCount(2);
            typeReparenter.execute();
        } else {
            if (getCurrentView() instanceof OptionObject){
                OptionObject tempExtender = (OptionObject) getCurrentView();
                FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                                   sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                                   algorithmIgnores);
                typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
                typeReparenter.setCount(2);
                typeReparenter.execute();
            } else {
                if (getCurrentView() instanceof LightWeightTypeObject){
                    LightWeightTypeObject tempExtender = (LightWeightTypeObject) getCurrentView();
                    FinishOptionReparenter typeReparenter = new FinishOptionReparenter(tempExtender, 
                                                                                       sifWorker.getManufacturerCode()+"_"+sifWorker.getProductLineCode()+"_Template_Finish_Type", 
                                                                                       algorithmIgnores);
                    typeReparenter.setFinishClassName(sifWorker.getFinishClassName());
                    typeReparenter.setCount(2);
                    typeReparenter.execute();
                }
            }
        }
    }
    
    
    /**
     * Collects resource locations for each pair of path and file attribute names across the
     * solution; where the first argument is null only a file attribute name is passed. Proxy
     * resources are then handled by getResourceFromProxies.
     */
    private void findUsedResourcesFromDBs(){
        Collection<String> usedResources = ResourceValidationUtility.getResourcesLocations("ASE_Path","ASE_File",solution);
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("CAD_Path","CAD_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"CursorFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"CutlistImageFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Finish_Texture_Path","Finish_Texture_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_CAD_Icon_Path","Option_CAD_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_Icon_Path","Option_Large_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Option_Icon_Path","Option_Small_Icon_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"SkyImage",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"SVGFilename",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("SVG_Elevation_Path","SVG_Elevation_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("SVG_Path","SVG_File",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations("Texture3DPath","Texture3DFile",solution));
        usedResources.addAll(ResourceValidationUtility.getResourcesLocations(null,"ThreeDModelFilename",solution));
        ResourceValidationUtility.getResourceFromProxies(solution);
    }
    
    // <editor-fold defaultstate="collapsed" desc=" Window Listeners ">
    public void windowOpened(WindowEvent e)
    {
    }

    /**
     * Closing forgets the shown panel and viewable, so opening the same viewable later rebuilds
     * its panel instead of only refreshing it.
     */
    public void windowClosing(WindowEvent e)
    {
        dataView=null;
        dataViewable = null;
    }

    public void windowClosed(WindowEvent e)
    {
        dataView=null;
        dataViewable = null;
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Accessors ">
    public static DataEditorMainFrame getInstance()
    {
        // Creates the frame on first use; construction builds menus and toolbar and shows it.
        if (dataEditor == null)
        {
            dataEditor = new DataEditorMainFrame();
        }
        return dataEditor;
    }
    
    /**
     * Like getInstance, but always stores the solution, which also enables the select-all item and
     * passes the solution to the tree view.
     */
    public static DataEditorMainFrame getInstance(Solution solution)
    {
        if (dataEditor == null){
            dataEditor = new DataEditorMainFrame();
        }
        dataEditor.setSolution(solution);
        return dataEditor;
    }
    
    /**
     * Null is ignored; a non-null view opens as a new history entry.
     */
    public void openView(DataEditorViewable incView)
    {
        if (incView != null)
        {
            openView(incView, true);
        }
    }

    /**
     * updateBuffer false is used by back, forward and reloads after edits so the history pointer
     * does not move.
     */
    public void openView(DataEditorViewable incView, boolean updateBuffer)
    {
        openView(incView, updateBuffer, false);
    }

    /**
     * Fast path: when the frame is visible, the shown panel is an OptionViewable and the same
     * viewable is requested without rebuild, that panel just refreshes and history is left alone.
     * Otherwise the panel swap is queued on the Swing event thread.
     */
    public void openView(final DataEditorViewable incView, final boolean updateBuffer, final boolean rebuild)
    {
        if (rebuild == false && isVisible() && dataView instanceof OptionViewable && incView == dataViewable)
        {
            ((OptionViewable) dataView).refreshView();
        } else
        {
            // Everything below runs later on the event thread, so getCurrentView called right
            // after openView still returns the previous view until this task has run.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    // SelectionFactory's models are cleared before the old panel is removed.
                    SelectionFactory.getInstance().clearModels();
                    mainPanel.removeAll();
                    
                    dataViewable = incView;
                    // The viewable is asked for its editor panel on every open.
                    dataView = dataViewable.getEditorPanel();
                    mainPanel.add(dataView);
                    
                    // History is updated before updateButtons so the button states reflect the new
                    // pointer.
                    if (updateBuffer == true)
                    {
                        updateBuffer(incView);
                    }
                    
                    updateButtons();
                    
                    // repaint and revalidate are needed after removeAll and add so the new child
                    // is laid out and drawn.
                    mainPanel.repaint();
                    mainPanel.revalidate();
                    if (isVisible() == false)
                    {
                        setVisible(true);
                    }
                    toFront();
                }
            });
        }
    }
    
    /**
     * Shows any panel without touching history, so getCurrentView and the back and forward buttons
     * still refer to the last opened viewable.
     */
    public void openPanel(final JPanel incPanel)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                SelectionFactory.getInstance().clearModels();
                mainPanel.removeAll();
                mainPanel.add(incPanel);
                updateButtons();
                mainPanel.repaint();
                mainPanel.revalidate();
                if (isVisible() == false)
                {
                    setVisible(true);
                }
                toFront();
            }
        });
    }

    public JPanel getMainPanel()
    {
        return mainPanel;
    }

    /**
     * Only replaces the reference; the panel already in the content pane stays there.
     */
    public void setMainPanel(JPanel p)
    {
        mainPanel = p;
    }

    /**
     * Gives the frame as owner for dialogs built inside anonymous actions, where this means the
     * action itself.
     */
    public JFrame getMe()
    {
        return this;
    }
    // </editor-fold>

    
    
    // <editor-fold defaultstate="collapsed" desc=" Macros ">
    public void createMacro()
    {
        // Each choice calls the same helper the Developer menu uses with null ids, so creating a
        // macro also runs the operation on the current view at once; the record the helper returns
        // is what gets saved.
        String[] macroOpts = new String[] { "Attribute Add", "Attribute Remove", "Attribute Value Change", "Attribute Value Copy", "Trigger Attribute Copy", "Attribute Combine", "Reparent Options", "Composite Macro" };
        
        String opt = (String) IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Select the macro to create", "Select macro", JOptionPane.PLAIN_MESSAGE, null, macroOpts, macroOpts[0]);
        
        if (opt != null)
        {
            // A zero-length choice is ignored like a cancel.
            if (opt.length() != 0)
            {
                // select and create the desired macro                
                Macro macro = null;
                if (opt.equals("Attribute Add") == true)
                {
                    macro = attributeAdd(null);
                } else if (opt.equals("Attribute Remove") == true)
                {
                    macro = attributeRemove(null);
                } else if (opt.equals("Attribute Value Change") == true)
                {
                    macro = attributeChange(null);
                } else if (opt.equals("Attribute Value Copy") == true)
                {
                    macro = attributeCopy(null);
                } else if (opt.equals("Trigger Attribute Copy") == true)
                {
                    macro = triggerAttributeCopy(null);
                } else if (opt.equals("Attribute Combine") == true)
                {
                    macro = attributeCombine(null);
                } else if (opt.equals("Reparent Options") == true)
                {
                    macro = reparentOptions(null);
                } else if (opt.equals("Composite Macro") == true)
                {
                    macro = createCompositeMacro();
                } else
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Invalid macro type", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                // Every helper returns null before it runs its operation, so a null here means
                // nothing was changed.
                if (macro == null)
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "A macro could not be created", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                // now write the file out
                IceFileChooser choose = new IceFileChooser();
                // The chooser opens in the last macro folder.
                choose.setCurrentDirectory(macroDir);
                choose.setDialogTitle("Save location");
                choose.setAcceptAllFileFilterUsed(true);
                
                GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
                choose.setFileFilter(xmlFilter);
                
                if (choose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                {
                    // The path passed through appendExtension with ".xml" is the file written, and
                    // its folder becomes macroDir.
                    String path = IceFileUtilities.appendExtension(choose.getSelectedFile().getPath(), ".xml");
                    File macroFile = new File(path);
                    macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(path));
                    
                    // write the file out
                    MacroWriter writer = new MacroWriter(macro);
                    if (writer.write(macroFile) == false)
                    {
                        IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error writing out the macro file.", "Error", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }
    
    /**
     * Asks for a macro file, loads it with MacroReader and runs it on each given view in order,
     * passing algorithmIgnores so marked nodes are skipped. The first failing view stops the loop
     * with an error, leaving the views before it already changed.
     */
    public void executeMacro(Vector<DataEditorViewable> views)
    {
        IceFileChooser choose = new IceFileChooser();
        choose.setCurrentDirectory(macroDir);
        choose.setDialogTitle("Select macro to exeucte");
        choose.setAcceptAllFileFilterUsed(true);
        
        GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
        choose.setFileFilter(xmlFilter);
        
        if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            File macroFile = choose.getSelectedFile();
            macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(macroFile.getAbsolutePath()));
            
            // read in the file and create the macro
            boolean failed = false;
            
            MacroReader reader = new MacroReader();
            // A failed read and a null macro are treated alike and end with one error message.
            if (reader.read(macroFile) == false)
            {
                failed = true;
            }
            
            Macro macro = reader.getMacro();
            if (macro == null)
            {
                failed = true;
            }
            
            if (failed == true)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error reading in the macro file.", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // iterate over the views and execute the macro for each of them
            for (DataEditorViewable view : views)
            {
                // Each view is executed in place; there is no undo of earlier views when a later
                // one fails.
                if (macro.execute(view, algorithmIgnores) == false)
                {
                    IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error executing the macro.", "Error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }
    }
    
    /**
     * Lets the user pick options from the current tree in a transfer list and runs a macro on each
     * of them.
     */
    protected void macroOptionSelect()
    {
        // first get the available options from the tree node, the options must be 
        // children of the current tree node being displayed
        DataEditorViewable dev = getCurrentView();
        TypeTreeCollector ttc = null;
        if (dev instanceof TypeObject)
        {
            ttc = new TypeTreeCollector((TypeObject) dev);
        } else if (dev instanceof OptionObject)
        {
            ttc = new TypeTreeCollector((OptionObject) dev);
        } else if (dev instanceof LightWeightTypeObject)
        {
            ttc = new TypeTreeCollector((LightWeightTypeObject) dev);
        } else
        {
            // With no type, option or light weight type view, the collector is built without a
            // root.
            ttc = new TypeTreeCollector();
        }
        
        ttc.startCollector();
        
        // use the ids as the list values for the dialog
        Vector<String> possibleValues = new Vector<String>(ttc.getOptions().size());
        for (OptionObject o : ttc.getOptions())
        {
            possibleValues.add(o.getId());
        }
        
        Vector<String> selectedValues = new Vector<String>();
        
        TransferListBoxes tlb = new TransferListBoxes(possibleValues, selectedValues);
        tlb.setLabelsText("Possible Options", "Selected Options");
        
        TransferListBoxesDialog dialog = new TransferListBoxesDialog(DataEditorMainFrame.getInstance(), "Select Options", tlb);
        dialog.setSize(480, 400);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        
        if (dialog.isOkSelected() == false)
        {
            return;
        }
        
        // RIGHT is the selected side. Ids with no world option are dropped, so a selection of only
        // unknown ids runs nothing.
        Vector<String> selectedOptionNames = tlb.getData(TransferListBoxes.Side.RIGHT);
        if (selectedOptionNames.size() == 0)
        {
            return;
        }
        
        // need to get the options from the world and build up a list of them
        Vector<DataEditorViewable> options = new Vector<DataEditorViewable>();
        HashMap<String, OptionObject> world = Solution.getWorldOptions();
        for (String id : selectedOptionNames)
        {
            OptionObject oo = world.get(id);
            if (oo != null)
            {
                options.add(oo);
            }
        }
        
        // now call the macro executor
        if (options.size() > 0)
        {
            executeMacro(options);
        }
    }
    
    /**
     * Loops file choosers until the user answers No; a cancelled chooser adds nothing but still
     * asks whether to continue. The composite only records file locations; the macros in them are
     * not read here.
     */
    protected CompositeMacro createCompositeMacro()
    {
        // need to get the file locations of the macros here
        Vector<File> locations = new Vector<File>();
        
        boolean end = false;
        while (end == false)
        {
            IceFileChooser choose = new IceFileChooser();
            choose.setCurrentDirectory(macroDir);
            choose.setDialogTitle("Select macro");
            choose.setAcceptAllFileFilterUsed(true);
            
            GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
            choose.setFileFilter(xmlFilter);
            
            if (choose.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                File macroFile = choose.getSelectedFile();
                macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(macroFile.getAbsolutePath()));
                
                locations.add(macroFile);
            }
            
            int response = IceOptionPane.showConfirmDialog(this, "Added another macro?", "More macros?", JOptionPane.YES_NO_OPTION);
            if (response != JOptionPane.YES_OPTION)
            {
                end = true;
            }
        }
        
        CompositeMacro macro = new CompositeMacro();
        
        for (File location : locations)
        {
            macro.addLocation(location);
        }
        
        return macro;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Deep Clone ">
    protected void deepClone(DeepCloneConfiguration config)
    {
        // Needs a current view that implements DeepClonable; otherwise an error is shown and
        // nothing else happens.
        DataEditorViewable view = getCurrentView();
        if (view == null)
        {
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot deep clone because nothing is selected", "Error", JOptionPane.ERROR_MESSAGE);
        } else if (view instanceof DeepClonable == false)
        {
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot deep clone objects of this type", "Error", JOptionPane.ERROR_MESSAGE);
        } else
        {
            // setup the default text translator
            TextTranslatorContainer currTranslator = new TextTranslatorContainer();
            // The dialog is prefilled with a TextPrefixer for "Deep_Clone_"; the user may edit it,
            // but an empty list of operations is refused below.
            TextPrefixer prefixer = new TextPrefixer("Deep_Clone_");
            currTranslator.addOperation(prefixer);
            
            // create the dialog for the text translator
            DeepCloneTextTranslatorDialog dialog = new DeepCloneTextTranslatorDialog(DataEditorMainFrame.getInstance(), "Deep clone text translator setup");
            dialog.setSize(480, 320);
            dialog.setLocationRelativeTo(null);
            dialog.setContainer(currTranslator);
            dialog.setVisible(true);
            
            if (dialog.isOkSelected() == false)
            {
                return;
            }
            
            TextTranslatorContainer container = dialog.getTranslator();
            // useThisTreeAsParent comes from the dialog and goes straight to deepCopyBranch.
            boolean useThisTreeAsParent = dialog.useThisTreeAsParent();
            
            if (container.getNumOperations() == 0)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "At least one translation must be entered", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // now do the deep clone
            CoreDataGroup context = new CoreDataGroup();
            // Each clone gets a new CoreDataGroup context while algorithmIgnores keeps marked
            // nodes out; the copies go into CURRENT_DATABASE.
            DeepClonable dco = (DeepClonable) view;
            dco.deepCopyBranch(container, context, algorithmIgnores, useThisTreeAsParent, CURRENT_DATABASE, config);
            
            IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Deep clone complete", "Complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Import/Export ">
    protected void openSifImporter()
    {
        // Shows the SIF import window with this frame listening to its graph and the same marking
        // mode, then displays the current tree there when it is a type, light weight type or
        // option.
        DataEditorViewable view = getCurrentView();
        MainWindow.getInstance().getGraph().addDataEditorGraphListener(dataEditor);
        MainWindow.getInstance().getGraph().setSelectionSelectsNode(algorithmMarking.isSelected() == false);
        MainWindow.getInstance().setVisible(true);
        
        if (view instanceof TypeObject || view instanceof LightWeightTypeObject || view instanceof OptionObject)
        {
            MainWindow.getInstance().showView(view, algorithmIgnores);
        }
    }
    
    protected void openCatalogImporter()
    {
        // Only tree views are handed to ICEImport together with the marked nodes; other views do
        // nothing.
        DataEditorViewable view = getCurrentView();
        if (view instanceof TypeObject || view instanceof LightWeightTypeObject || view instanceof OptionObject)
        {
            new ICEImport(view, algorithmIgnores);
        }
    }
    
    protected void generateQueries()
    {
        // Collects creation queries for the current tree: with marking on, marked nodes are
        // excluded through algorithmIgnores; otherwise an empty CoreDataGroup excludes nothing.
        Vector<String> queries = null;
        
        if (algorithmMarking.isSelected())
        {
            DataEditorViewable oo = getCurrentView();
            if (oo instanceof TypeObject)
            {
                queries = ((TypeObject) oo).persistToDatabase(algorithmIgnores);
            } else if (oo instanceof LightWeightTypeObject)
            {
                queries = ((LightWeightTypeObject) oo).persistToDatabase(algorithmIgnores);
            } else if (oo instanceof OptionObject)
            {
                queries = ((OptionObject) oo).persistToDatabase(algorithmIgnores);
            }
        } else
        {
            DataEditorViewable oo = getCurrentView();
            if (oo instanceof TypeObject)
            {
                queries = ((TypeObject) oo).persistToDatabase(new CoreDataGroup());
            } else if (oo instanceof LightWeightTypeObject)
            {
                queries = ((LightWeightTypeObject) oo).persistToDatabase(new CoreDataGroup());
            } else if (oo instanceof OptionObject)
            {
                queries = ((OptionObject) oo).persistToDatabase(new CoreDataGroup());
            }
        }
                
        if (queries == null || queries.size() == 0)
        {
            return;
        }
        
        // Drops repeated queries keeping first-occurrence order, then logs each once.
        Vector<String> tempQueries = new Vector<String>(queries.size());
        for (String query : queries)
        {
            if (tempQueries.contains(query) == false)
            {
                tempQueries.add(query);
            }
        }
        
        for (String query : tempQueries)
        {
            QueryLogger.getInstance().log(query);
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Configurers ">
    protected void setupSifImportTranslator()
    {
        // The dialog starts from the current SIF translator; cancel or an empty list keeps the old
        // one.
        TextTranslatorContainer ttc = createTextTranslator(sifImportTextTranslator);
        if (ttc != null)
        {
            sifImportTextTranslator = ttc;
        }
    }
    
    protected void setupAttributeIdMapper()
    {
        // collect the names of all the attributes in all of the options
        NoDuplicateVector<String> names = new NoDuplicateVector<String>();
        
        // Every attribute name across all SIF options, without repeats, becomes a choice in the
        // mapping dialog.
        SIFWorker worker = MainWindow.getInstance().getSifWorker();
        Iterator iterator = worker.getOptions().values().iterator();
        while (iterator.hasNext())
        {
            Option option = (Option) iterator.next();
            for (String name : option.getAttributes().keySet())
            {
                names.add(name);
            }
        }
        
        AttributeMappingDialog dialog = new AttributeMappingDialog(DataEditorMainFrame.getInstance(), "Select Attribute Mapping", names);
        dialog.setSize(480, 320);
        dialog.setLocationRelativeTo(null);
        // The dialog starts from the current mapping; cancelling keeps it unchanged.
        dialog.setMapping(sifOptionAttributeIdMapping);
        dialog.setVisible(true);
        
        if (dialog.isOkSelected() == false)
        {
            return;
        }
        
        // get the new mapping
        sifOptionAttributeIdMapping = dialog.getMapping();
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Exporters ">
    protected void saveAttributeMapping()
    {
        // Writes sifOptionAttributeIdMapping to an XML file chosen by the user, with an error
        // message when writing fails.
        IceFileChooser choose = new IceFileChooser();
        choose.setDialogTitle("Save location");
        choose.setAcceptAllFileFilterUsed(true);
        
        GenericFileFilter xmlFilter = new GenericFileFilter("xml", "XML files");
        choose.setFileFilter(xmlFilter);
        
        if (choose.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            String path = IceFileUtilities.appendExtension(choose.getSelectedFile().getPath(), ".xml");
            File mapping = new File(path);
            // Saving also moves macroDir, so the next macro chooser opens in this folder.
            macroDir = new File(IceFileUtilities.parsePathNoFileNameFromPath(path));
            
            // write the file out
            AttributeMappingWriter writer = new AttributeMappingWriter(sifOptionAttributeIdMapping);
            if (writer.write(mapping) == false)
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "There was an error writing out the attribute mapping file.", "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Writes each possible option's own id as the value of the attribute id entered in the add
     * dialog; other dialog fields are not used. Only a type view is processed; other views do
     * nothing.
     */
    protected void attributeOptionCopy()
    {
        AttributeAddDialog dialog = new AttributeAddDialog(getInstance(), "Setup Attribute");
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return;

        String attrId = dialog.getAttrId();
        if (getCurrentView() instanceof TypeObject) {
            Vector<OptionObject> possibleOptionList = ((TypeObject) getCurrentView()).getPossibleOptionVector();
            Iterator<OptionObject> itr = possibleOptionList.iterator();
            while (itr.hasNext()) {
                OptionObject opt = itr.next();
                opt.addAttributeFromEditor(attrId, "null_option", opt.getId(), null);
            }
        }
    }

    /**
     * Two modes share one dialog: with cursorsIds null the current view must be a tree type and an
     * AttributeAdder runs over it down to the entered level; with option ids it runs over those
     * options and the level is only validated. Returns a record for macro saving, or null before
     * any change.
     */
    protected AttributeAdd attributeAdd(Vector<String> cursorsIds) {
    	
    	DataEditorViewable view = null;
    	
        if (cursorsIds == null) {
            view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
		}

        AttributeAddDialog dialog = new AttributeAddDialog(getInstance(), "Setup Attribute");
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected()) {
            return null;
        }

        String attrId = dialog.getAttrId();
        String attrValue = dialog.getAttrValue();
        String levelStr = dialog.getLevel();

        // The attribute is built from id and value before the level is parsed, so an unusable
        // value is reported first.
        Attribute attr = Attribute.createAttributeObject(attrId, attrValue);
        if (attr == null) {
            IceOptionPane.showMessageDialog(getInstance(), "Could not create an attribute from the data entered", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        // The level must parse as an int, e.g. "2"; "two" shows an error and stops before any
        // change.
        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        AttributeAdder adder;
        
        if(view == null) {
        	adder = new AttributeAdder(cursorsIds, attr);
        } else if (view instanceof TypeObject) {
            adder = new AttributeAdder((TypeObject) view, attr, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
            adder = new AttributeAdder((OptionObject)view, attr, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
            adder = new AttributeAdder((LightWeightTypeObject) view, attr, algorithmIgnores, level);
        } else {
        	return(null);
        }

        adder.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return( new AttributeAdd(attrId, attrValue, level));
    }


    /**
     * Offers only the attribute ids runUniqueAttributeIdFilter finds over the current tree or the
     * given option ids; with none there is nothing to remove.
     */
    protected AttributeRemove attributeRemove(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;

    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no attributes to remove", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        AttributeRemoveDialog dialog = new AttributeRemoveDialog(getInstance(), "Setup Attribute", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String attrId = dialog.getAttrId();
        String levelStr = dialog.getLevel();

        // An empty id from the dialog ends quietly without an error.
        if ((attrId == null) || (attrId.length() == 0)) {
            return( null );
        }

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        
        AttributeRemover remover;
        
        if(view == null) {
        	remover = new AttributeRemover(cursorsIds, attrId);	
        } else if (view instanceof TypeObject) {
        	remover = new AttributeRemover((TypeObject) view, attrId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	remover = new AttributeRemover((OptionObject)view, attrId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	remover = new AttributeRemover((LightWeightTypeObject) view, attrId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        remover.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new AttributeRemove(attrId, level));
    }

    /**
     * Moves required light weight types down with LightWeightTypeMigrator and returns no macro
     * record. With ids the migrator runs on them without a level dialog; an empty id list does
     * nothing.
     */
    protected void migrateRequiredTypesDown(Vector<String> cursorsIds) {

    	LightWeightTypeMigrator migrator = null;
        // -1 is only the initial value; the current-view path always replaces it from the dialog.
        int level = -1;
        
        DataEditorViewable view = null;
        //may be null
        
    	if(cursorsIds == null) {
	    	view = getCurrentView();
			if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
				IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
    	}
		
    	if(view != null) {

    		TypeTreeCollector typeTreeCollector = null;
    		
    		if (view instanceof TypeObject) {
    			typeTreeCollector = new TypeTreeCollector((TypeObject) view);
    		} else if (view instanceof OptionObject) {
    			typeTreeCollector = new TypeTreeCollector((OptionObject) view);
    		} else if (view instanceof LightWeightTypeObject) {
    			typeTreeCollector = new TypeTreeCollector((LightWeightTypeObject) view);
    		} else {
    			return;
    		}
        
    		if (typeTreeCollector != null) {
    			//collect all descendants
    			typeTreeCollector.startCollector();
    		}

    		BasicLevelDialog dialog = new BasicLevelDialog(getInstance(), "Select Level to Perform Operation on");
    		dialog.setSize(300, 150);
    		dialog.setLocationRelativeTo(null);
    		dialog.setVisible(true);
    		if (!dialog.isOkSelected())
    			return;

    		String levelStr = dialog.getLevel();

    		try {
    			level = Integer.parseInt(levelStr);
    		} catch (NumberFormatException e) {
    			IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
    			return;
    		}
    		
    		if (view instanceof TypeObject) {
    			migrator = new LightWeightTypeMigrator((TypeObject) view, algorithmIgnores, level);
    		} else if (view instanceof OptionObject) {
    			migrator = new LightWeightTypeMigrator((OptionObject) view, algorithmIgnores, level);
    		} else if (view instanceof LightWeightTypeObject) {
    			migrator = new LightWeightTypeMigrator((LightWeightTypeObject) view, algorithmIgnores, level);
    		} else {
    			return;
    		}
		
    	} else if (cursorsIds != null) {
    		if(cursorsIds.size() > 0) {
    			migrator = new LightWeightTypeMigrator(cursorsIds, algorithmIgnores);
    		}
    	}
    	
    	if(migrator != null) {
    		migrator.execute();
    	}
	}

    /**
     * Adds an indicator for a chosen entity class across the current tree. Only the current-view
     * path acts: with ids, view stays null and the method returns without change.
     */
    protected void indAdd(Vector<String> cursorsIds) {

        Vector<String> classNames = new Vector<String>();

		int level = -1;
		
		DataEditorViewable view = null;
        
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return;
	        }
    	}
        
    	if(view != null) {

	        TypeTreeCollector typeTreeCollector = null;
	
	        if (view instanceof TypeObject) {
	            typeTreeCollector = new TypeTreeCollector((TypeObject) view);
	        } else if (view instanceof OptionObject) {
	            typeTreeCollector = new TypeTreeCollector((OptionObject) view);
	        } else if (view instanceof LightWeightTypeObject) {
	            typeTreeCollector = new TypeTreeCollector((LightWeightTypeObject) view);
	        } else {
	            return;
	        }
	
	        if (typeTreeCollector != null) {
	            typeTreeCollector.startCollector();
	            // Class choices are the distinct entity class names of all collected types, e.g.
	            // three types of two classes give two entries.
	            if (typeTreeCollector.getTypes() != null) {
	            	classNames = new Vector<String>();
	            	Vector<TypeObject> typeVector = typeTreeCollector.getTypes();
	                Iterator<TypeObject> typeVectorIterator = typeVector.iterator();
	                while (typeVectorIterator.hasNext()) {
	                    TypeObject t = typeVectorIterator.next();
	                    if (!classNames.contains(t.getEntityClass().getName()))
	                    	classNames.add(t.getEntityClass().getName());
	                }
	            }
	        }      
	
	        IndicatorAddDialog dialog = new IndicatorAddDialog(getInstance(), "Select Class to add Indicator to", classNames);
	        dialog.setSize(300, 150);
	        dialog.setLocationRelativeTo(null);
	        dialog.setVisible(true);
	        if (!dialog.isOkSelected())
	            return;
	
	        String classname = dialog.getClassname();
	        String levelStr = dialog.getLevel();
	
	        if ((classname == null) || (classname.length() == 0))
	            return;
	
	        level = 0;
	        try {
	            level = Integer.parseInt(levelStr);
	        } catch (NumberFormatException e) {
	            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
	            return;
	        }
	
	        IndicatorAdder adder;
	        
	        if (view instanceof TypeObject) {
	            adder = new IndicatorAdder((TypeObject) view, classname, algorithmIgnores, level);
	        } else if (view instanceof OptionObject) {
	            adder = new IndicatorAdder((OptionObject)view, classname, algorithmIgnores, level);
	        } else if (view instanceof LightWeightTypeObject) {
	            adder = new IndicatorAdder((LightWeightTypeObject) view, classname, algorithmIgnores, level);
	        } else {
	        	return;
	        }
	
	        adder.execute();
    	}
    	
    }

    /**
     * Reads a mapping file into sifOptionAttributeIdMapping. The field is assigned from the reader
     * before the error check, so after a failed read it holds whatever the reader returned.
     */
    protected void loadAttributeMapping() {
        IceFileChooser fc = new IceFileChooser();
        fc.setDialogTitle("Select load location");
        fc.setAcceptAllFileFilterUsed(true);
        fc.setFileFilter(new GenericFileFilter("xml", "XML files"));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = fc.getSelectedFile();
        boolean error = false;
        AttributeMappingReader reader = new AttributeMappingReader();
        if (!reader.read(file))
            error = true;

        sifOptionAttributeIdMapping = reader.getMapping();
        if (sifOptionAttributeIdMapping == null)
            error = true;

        if (error) {
            IceOptionPane.showMessageDialog(getInstance(), "There was an error reading in the mapping file.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Picks one attribute with the remove dialog, then asks for a text translator with no preset;
     * the values of that attribute are rewritten by the translator over the tree or the given ids.
     */
    protected AttributeValueChange attributeChange(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no attributes to change", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        AttributeRemoveDialog dialog = new AttributeRemoveDialog(getInstance(), "Select attribute to change", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String attrId = dialog.getAttrId();
        String levelStr = dialog.getLevel();

        if ((attrId == null) || (attrId.length() == 0)) {
            return( null );
        }

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        
        AttributeValueChanger changer;
        
        // Cancelling the translator dialog or entering no operations ends here, before any change.
        TextTranslatorContainer textTranslatorContainer = createTextTranslator(null);
        if (textTranslatorContainer == null) return (null);
        
        if(view == null) {
        	changer = new AttributeValueChanger(cursorsIds, attrId, textTranslatorContainer);	
        } else if (view instanceof TypeObject) {
        	changer = new AttributeValueChanger((TypeObject) view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	changer = new AttributeValueChanger((OptionObject)view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	changer = new AttributeValueChanger((LightWeightTypeObject) view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        changer.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }
        
        return (new AttributeValueChange(attrId, level, textTranslatorContainer));
    }

    /**
     * Copies one attribute's value into another, so the scope must offer at least two attribute
     * ids.
     */
    protected AttributeValueCopy attributeCopy(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        // A scope with a single attribute, e.g. only Width, cannot copy and stops with a message.
        if (attrIds.size() < 2) {
            IceOptionPane.showMessageDialog(getInstance(), "There are not enough attributes to do a copy", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        AttributeValueCopyDialog dialog = new AttributeValueCopyDialog(getInstance(), "Setup Copy", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);

        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String firstAttrId = dialog.getFirstAttrId();
        String secondAttrId = dialog.getSecondAttrId();
        String levelStr = dialog.getLevel();

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        AttributeValueCopier copier;
        
        if(view == null) {
        	copier = new AttributeValueCopier(cursorsIds, firstAttrId, secondAttrId);	
        } else if (view instanceof TypeObject) {
        	copier = new AttributeValueCopier((TypeObject) view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	copier = new AttributeValueCopier((OptionObject)view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	copier = new AttributeValueCopier((LightWeightTypeObject) view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        copier.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new AttributeValueCopy(firstAttrId, secondAttrId, level));
    }

    /**
     * Reads the value attribute, the trigger attribute, the trigger id and the level from the
     * dialog and passes them to TriggerAttributeCopier in that order.
     */
    protected TriggerAttributeValueCopy triggerAttributeCopy(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
    	
	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        // One attribute is enough here, unlike attributeCopy's minimum of two.
        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are not enough attributes to do a copy", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        TriggerAttributeCopyDialog dialog = new TriggerAttributeCopyDialog(getInstance(), "Setup Copy", attrIds);
        dialog.setSize(300, 190);
        dialog.setLocationRelativeTo(null);

        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String valueAttrId = dialog.getAttrId();
        String attrId = dialog.getTriggerAttrId();
        String triggerId = dialog.getTriggerId();
        String levelStr = dialog.getLevel();

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        TriggerAttributeCopier copier;
        
        if(view == null) {
        	copier = new TriggerAttributeCopier(cursorsIds, valueAttrId, attrId, triggerId);	
        } else if (view instanceof TypeObject) {
        	copier = new TriggerAttributeCopier((TypeObject) view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	copier = new TriggerAttributeCopier((OptionObject)view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	copier = new TriggerAttributeCopier((LightWeightTypeObject) view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        copier.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new TriggerAttributeValueCopy(valueAttrId, attrId, triggerId, level));
    }

    /**
     * Combines two attributes into a result attribute over the current tree or the given ids, and
     * returns an AttributeCombine record with the three ids and the level.
     */
    protected AttributeCombine attributeCombine(  Vector<String> rightInventory  )
    {
        DataEditorViewable currentView = null;
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "This operation cannot be performed on this view", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the available attributes in the search scope
        Vector attributes = runUniqueAttributeIdFilter(rightInventory, currentView);
        if (attributes.size() == 0)
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are not enough attributes to do a copy", "No Attributes",
                IceOptionPane.INFORMATION_MESSAGE);
            return null;
        }

        // Determine the attributes and values
        AttributeCombineDialog dlg = new AttributeCombineDialog(getInstance(), "Setup Combine", attributes);
        dlg.setSize(300, 190);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String firstId = dlg.getFirstAttrId();
        String secondId = dlg.getSecondAttrId();
        String resultId = dlg.getResultAttrId();
        String levelText = dlg.getLevel();
        int level = 0;
        try
        {
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        AttributeCombiner combiner;
        if (currentView == null)
        {
            combiner = new AttributeCombiner(rightInventory, firstId, secondId, resultId);
        }
        else if (currentView instanceof TypeObject)
        {
            combiner = new AttributeCombiner((TypeObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            combiner = new AttributeCombiner((OptionObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            combiner = new AttributeCombiner((LightWeightTypeObject) currentView, firstId, secondId, resultId, this.algorithmIgnores, level);
        }
        else
        {
            return null;
        }
        combiner.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            this.openView(currentView, false);
        }

        // Generate the action container
        AttributeCombine actionOptions = new AttributeCombine(firstId, secondId, resultId, level);
        return actionOptions;
    }

    /**
     * Side, position and level are parsed separately, each with its own error message. In id mode
     * only side and position reach LWTypeToTypeAdder, while the returned record keeps the id list
     * as well.
     */
    protected AddLightWeightTypeType AddLightWeightTypeType(Vector<String>  rightInventory)
    {
        DataEditorViewable currentView = null;
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                        getInstance(), "This operation cannot be performed on this view", "Error",
                        IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the attributes and values
        LWTypeToTypeAdderDialog dlg = new LWTypeToTypeAdderDialog(getInstance(), "Setup Combine");
        dlg.setSize(300, 250);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String side = dlg.getSide();
        String position = dlg.getPosition();
        String levelText = dlg.getLevel();
        int iSide = 0;
        int iPos = 0;
        try
        {
            iSide = Integer.parseInt(side);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The side specified is invalid", "Error", IceOptionPane.ERROR_MESSAGE);
            return null;
        }
        try
        {
            iPos = Integer.parseInt(position);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The position specified is invalid", "Error", IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        int level = 0;
        try
        {
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                    IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        LWTypeToTypeAdder adder;
        if (currentView == null)
        {
            adder = new LWTypeToTypeAdder(rightInventory, iSide, iPos);
        }
        else if (currentView instanceof TypeObject)
        {
            adder = new LWTypeToTypeAdder((TypeObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            adder = new LWTypeToTypeAdder((OptionObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            adder = new LWTypeToTypeAdder((LightWeightTypeObject) currentView, iSide, iPos, this.algorithmIgnores, level);
        }
        else
        {
            return null;
        }
        adder.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            this.openView(currentView, false);
        }

        // Generate the action container
        AddLightWeightTypeType actionOptions = new AddLightWeightTypeType(rightInventory, iSide, iPos, level);
        return actionOptions;
    }

    /**
     * The new parent is looked up in the world options by id; an unknown id is an error before any
     * change.
     */
    protected OptionReparent reparentOptions(  Vector<String> rightInventory  )
    {
        DataEditorViewable currentView = null;
        if (rightInventory == null)
        {
            currentView = getCurrentView();
            if (!(currentView instanceof TypeObject) && !(currentView instanceof OptionObject) && !(currentView instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "This operation cannot be performed on this view", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        // Determine the attributes and values
        OptionReparentDialog dlg = new OptionReparentDialog(getInstance(), "Setup Combine");
        dlg.setSize(300, 150);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return null;
        }

        String id = dlg.getOptionId();
        String levelText = dlg.getLevel();
        OptionObject _option = Solution.getWorldOptions().get(id);
        if (_option == null)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The option specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        int level = 0;
        try
        {
            level = Integer.parseInt(levelText);
        }
        catch (NumberFormatException e)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return null;
        }

        // Determine and perform the operation
        OptionReparenter reparenter;
        if (currentView == null)
        {
            reparenter = new OptionReparenter(rightInventory, id);
        }
        else if (currentView instanceof TypeObject)
        {
            reparenter = new OptionReparenter((TypeObject) currentView, id, this.algorithmIgnores, level);
        }
        else if (currentView instanceof OptionObject)
        {
            reparenter = new OptionReparenter((OptionObject) currentView, id, this.algorithmIgnores, level);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            reparenter = new OptionReparenter((LightWeightTypeObject) currentView, id, this.algorithmIgnores, level);
        }
        else
        {
            return null;
        }
        reparenter.execute();

        //OptionObject handling.
        if (currentView instanceof OptionObject)
        {
            this.openView(currentView, false);
        }

        // Generate the action container
        OptionReparent actionOptions = new OptionReparent(id, level);
        return actionOptions;
    }

    protected void reparentSIFOptions(Vector rightInventory)
    {
        // TODO: implement this.
    }

    /**
     * Only opens the auto-attach dialog with this frame; the attaching is done in
     * runAutoAttachSifOptions.
     */
    protected void autoAttachSifOptions()
    {
        AutoAttachDialog dialog = new AutoAttachDialog(this);
    }

    /**
     * Sets the shared counter to zero, attaches SIF options under the current view and marks the
     * progress bar Done at 100. A light weight type view is handled through its type.
     */
    public void runAutoAttachSifOptions(AutoAttachDialog dialog)
    {
        HashMap paths = MainWindow.getInstance().getSifWorker().getOptions();

        countComplete = 0;

        if(AutoAttachDialog.progressbar != null && paths != null) {
            AutoAttachDialog.progressbar.setToolTipText("Waiting");
            // countComplete was just set to 0, so this puts the bar at 0 whatever the option
            // count.
            AutoAttachDialog.progressbar.setValue(countComplete/ paths.entrySet().size());
        }

        //Check for light weight type object.
        DataEditorViewable curView = this.getCurrentView();
        if (curView instanceof LightWeightTypeObject)
            this.autoAttachSIFOptions(((LightWeightTypeObject) curView).getType());

        //Check for type object.
        if (curView instanceof TypeObject)
            this.autoAttachSIFOptions((TypeObject) curView);

        //Check for Option object.
        if (curView instanceof OptionObject)
            this.autoAttachSIFOptions((OptionObject) curView);

        // The options map is fetched again only to test it for null before the final progress
        // update.
        paths = MainWindow.getInstance().getSifWorker().getOptions();

        if (AutoAttachDialog.progressbar != null && paths != null)
        {
            AutoAttachDialog.progressbar.setToolTipText("Done");
            AutoAttachDialog.progressbar.setValue(100);
        }
    }

    /**
     * Constructs an OptionEditor; what it shows is up to that class.
     */
    protected void optionEditor()
    {
        OptionEditor<?> editor = new OptionEditor<>();
    }


    /**
     * Runs one bulk operation on option ids chosen in OptionSelectorDialog. A first dialog picks
     * the operation and a scope; the id-mode helpers then run on the picked options.
     */
    protected void modifyOptions()
    {
        DataEditorViewable inspector = null;

        // Determine the scope of the operation
        ModifyOptionsDialog dlg = new ModifyOptionsDialog(getInstance(), "Select Operation");
        dlg.setSize(250, 130);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }
        // final so the anonymous listener below can read it.
        final String operation = dlg.getOperation();
        String optionValue = dlg.getOptionScope();
        // "Global" passes null to the selector; "Current Tree" passes the current view, which must
        // be a type, option or light weight type; any other value is an error.
        if (optionValue.equals("Global"))
        {
            inspector = null;
        }
        else if (optionValue.equals("Current Tree"))
        {
            inspector = getCurrentView();
            if (!(inspector instanceof TypeObject) && !(inspector instanceof OptionObject) && !(inspector instanceof LightWeightTypeObject))
            {
                IceOptionPane.showMessageDialog(
                    getInstance(), "The current view cannot be used as a data tree", "Error",
                    IceOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "Could not understand the option value selected", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // Runs when OK is pressed in the selector. An empty selection does nothing; each operation
        // name maps to its id-mode helper, and the macro records they return are dropped.
        OptionSelectorDialogListener listener = new OptionSelectorDialogListener()
        {
            @Override
            public void okPressed(OptionSelectorDialog inventoryDialog)
            {
                Vector rightInventory = inventoryDialog.getOptionIds();
                if (rightInventory.size() == 0)
                {
                    return;
                }
                if (operation.equals("Attribute Add"))
                {
                    attributeAdd(rightInventory);
                }
                else if (operation.equals("Attribute Remove"))
                {
                    attributeRemove(rightInventory);
                }
                else if (operation.equals("Attribute Value Change"))
                {
                    attributeChange(rightInventory);
                }
                else if (operation.equals("Attribute Value Copy"))
                {
                    attributeCopy(rightInventory);
                }
                else if(operation.equals("Trigger Attribute Copy"))
                {
                    triggerAttributeCopy(rightInventory);
                }
                else if (operation.equals("Attribute Combine"))
                {
                    attributeCombine(rightInventory);
                }
                else if (operation.equals("Reparent Options"))
                {
                    reparentOptions(rightInventory);
                }
                else if (operation.equals("Generate Queries"))
                {
                    generateQueries(rightInventory);
                }
                else if (operation.equals("Generate Removal Queries"))
                {
                    generateRemovalQueries(rightInventory);
                }
                else if (operation.equals("Migrate Light Weight Types Down"))
                {
                    migrateRequiredTypesDown(rightInventory);
                }
                else
                {
                    IceOptionPane.showMessageDialog(getInstance(), "Could not understand the operation value selected", "Error",
                        IceOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        };
        OptionSelectorDialog selector = new OptionSelectorDialog(getInstance(), "Select Options", inspector, listener);
        selector.setSize(600, 400);
        selector.setLocationRelativeTo(null);
        selector.setVisible(true);
    }

    /**
     * Id-mode removal queries: each id with a world option gets its own RemovalTypeTreeCollector,
     * the outputs are joined, repeats are dropped keeping first order, and the rest are logged. A
     * null list does nothing.
     */
    private void generateRemovalQueries(Vector<String> rightInventory)
    {
        Vector output = new Vector();

        if (rightInventory != null)
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = Solution.getWorldOptions().get(optionId);

                if (root != null)
                {
                    RemovalTypeTreeCollector removalTypeTreeCollector = null;

                    removalTypeTreeCollector = new RemovalTypeTreeCollector(root, false, algorithmIgnores);

                    Vector optionLines = removalTypeTreeCollector.generateQueries(root, algorithmIgnores);
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }
                }
            }

            if (output == null || output.size() == 0)
            {
                return;
            }

            // Filter the non-unique queries.
            Vector uniqueQueries = new Vector(output.size());
            for (String query : (Vector<String>) output)
            {
                if (!uniqueQueries.contains(query))
                {
                    uniqueQueries.add(query);
                }
            }

            for (String query : (Vector<String>) uniqueQueries)
            {
                QueryLogger.getInstance().log(query);
            }
        }
    }

    /**
     * Id-mode creation queries: persistToDatabase runs on each id with a world option, with
     * algorithmIgnores when marking is on and an empty group otherwise; the output is joined,
     * deduplicated and logged.
     */
    private void generateQueries(Vector<String> rightInventory)
    {
        Vector output = new Vector();

        if (this.algorithmMarking.isSelected())
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = Solution.getWorldOptions().get(optionId);

                if (root != null)
                {
                    Vector optionLines = root.persistToDatabase(this.algorithmIgnores);
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }
                }
            }
        }
        else
        {
            for (String optionId : rightInventory)
            {
                OptionObject root = Solution.getWorldOptions().get(optionId);
                if (root != null)
                {
                    Vector optionLines = root.persistToDatabase(new CoreDataGroup());
                    if (optionLines != null)
                    {
                        output.addAll(optionLines);
                    }

                }
            }
        }

        if (output == null || output.size() == 0)
        {
            return;
        }

        // Filter the non-unique queries.
        Vector uniqueQueries = new Vector(output.size());
        for (String query : (Vector<String>) output)
        {
            if (!uniqueQueries.contains(query))
            {
                uniqueQueries.add(query);
            }
        }

        for (String query : (Vector<String>) uniqueQueries)
        {
            QueryLogger.getInstance().log(query);
        }
    }


    protected void collapseOptions()
    {
        // Get the current view - must be type
        DataEditorViewable obj = getCurrentView();
        // Only a type has possible options to merge, so other views get an error.
        if (!(obj instanceof TypeObject))
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "This operation can only be performed on types", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // Determine the available attributes
        Vector attrs = runUniqueAttributeIdFilter(null, obj);

        // Get selected values
        TransferListBoxes box = new TransferListBoxes(attrs, new Vector<String>());
        box.setLabelsText("Possible Attributes", "Selected Attributes");
        TransferListBoxesDialog dlg = new TransferListBoxesDialog(getInstance(), "Select Attributes", box);
        dlg.setSize(480, 400);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }
        // The selected attribute ids become the keys that removeRedundancies turns into lookup
        // attributes.
        Vector attributes = box.getData(TransferListBoxes.Side.RIGHT);

        // Do the operations
        this.removeRedundancies((TypeObject) obj, attributes);
    }

    protected void dummySifImport()
    {
        // Get the current view - must be type
        DataEditorViewable obj = getCurrentView();
        if (!(obj instanceof TypeObject))
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "This operation can only be performed on types", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // A type without possible options has no parent to offer.
        if (((TypeObject) obj).getPossibleOptionVector().isEmpty())
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are no possible options for this type.", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // Determine the parent
        Vector possibleOptions = ((TypeObject)obj).getPossibleOptionVector();
        String[] strPossibleOptions = new String[possibleOptions.size()];
        for (int i = 0; i < strPossibleOptions.length; i++)
        {
            strPossibleOptions[i] = ((OptionObject) possibleOptions.get(i)).getId();
        }
        // The parent is chosen from the type's possible option ids with the first one preselected;
        // cancel stops.
        String optionId = (String) IceOptionPane.showInputDialog(
            getInstance(), "Select the parent option", "Parent ID", IceOptionPane.PLAIN_MESSAGE, null,
            strPossibleOptions, strPossibleOptions[0]);
        if (optionId == null || optionId.length() == 0)
        {
            return;
        }
        OptionObject parent = null;
        // The chosen id is matched back to its object by a linear search over the same vector.
        for (OptionObject possObject : ((TypeObject)obj).getPossibleOptionVector())
        {
            if(possObject.getId().equals(optionId))
            {
                parent = possObject;
                break;
            }
        }
        if (parent == null)
        {
            IceOptionPane.showMessageDialog(getInstance(), "The parent selected is invalid", "Error",
                IceOptionPane.ERROR_MESSAGE);
            return;
        }

        // The fake SIF option gets the parent's id passed through the SIF import translator, and
        // the parent's description; importSifOption then clones the parent for it.
        Option sifOpt = new Option(this.sifImportTextTranslator.translateText(parent.getId()), null, 0, "");
        sifOpt.setDescription(parent.getDescription());

        importSifOption(parent, sifOpt);
    }

    /**
     * Checks the asset kinds ticked in AssetTypeDialog for the current tree, or for every world
     * option when no tree view is open, and prints each missing asset as "id: detail" to a new
     * LogConsole.
     */
    protected void findMissingAssets()
    {
        DataEditorViewable currentView = getCurrentView();
        // Determine the asset types
        AssetTypeDialog dlg = new AssetTypeDialog(getInstance(), "Select Asset Types");
        dlg.setSize(240, 275);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        if (!dlg.isOkSelected())
        {
            return;
        }

        // Instantiate a verifier
        AssetVerifier verifier;
        if (currentView instanceof TypeObject)
        {
            verifier = new AssetVerifier((TypeObject) currentView, this.algorithmIgnores);
        }
        else if (currentView instanceof OptionObject)
        {
            verifier = new AssetVerifier((OptionObject) currentView, this.algorithmIgnores);
        }
        else if (currentView instanceof LightWeightTypeObject)
        {
            verifier = new AssetVerifier((LightWeightTypeObject) currentView, this.algorithmIgnores);
        }
        else
        {
            // A null option root puts the verifier in world mode; execute receives all world
            // options explicitly below.
            verifier = new AssetVerifier((OptionObject) null, this.algorithmIgnores);
        }

        // Configure and do the verification
        verifier.setAseChecked(dlg.isASEOn());
        verifier.setCadChecked(dlg.isCADOn());
        verifier.setSvgChecked(dlg.isSVGOn());
        verifier.setSmallIconChecked(dlg.isSmallIconOn());
        verifier.setLargeIconChecked(dlg.isLargeIconOn());
        verifier.setQuoteChecked(dlg.isQuoteImageOn());
        verifier.setFileAloneChecked(dlg.isFileAloneOn());
        verifier.setHideMissingPathsChecked(dlg.isHideMissingPathsOn());
        if (currentView == null)
        {
            verifier.execute(Solution.getWorldOptions().values());
        }
        else
        {
            verifier.execute();
        }

        // Check for results
        Vector results = verifier.getMissingAssets();
        if (results.size() == 0)
        {
            IceOptionPane.showMessageDialog(
                getInstance(), "There are no missing assets.", "Nothing missing", IceOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            LogConsole console = new LogConsole();
            // Each result pairs the option with a text detail.
            for (Pair p: (Vector<Pair>)results)
            {
                console.print(((OptionObject) p.first).getId());
                console.print(": ");
                console.print((String) p.second);
                console.print("\n");
            }
        }
    }

   
   /**
    * Runs ExtraAssetFinder over the current tree and lists each extra asset on its own line; other
    * views get an error.
    */
   protected void findExtraAssets() {
      DataEditorViewable view = getCurrentView();
      if(view instanceof TypeObject||view instanceof OptionObject||view instanceof LightWeightTypeObject) {	  
         ExtraAssetFinder finder = null;
         if(view instanceof TypeObject) {
            TypeObject to = (TypeObject)view;
            finder = new ExtraAssetFinder(to, algorithmIgnores);
         }
         else if(view instanceof OptionObject) {
            OptionObject oo = (OptionObject)view;
            finder = new ExtraAssetFinder(oo, algorithmIgnores);
         }
         else if(view instanceof LightWeightTypeObject) {
            LightWeightTypeObject lwo = (LightWeightTypeObject)view;
            finder = new ExtraAssetFinder(lwo, algorithmIgnores);
         }
         else {
            return;
         }
         
         finder.execute();
         Vector<String> extras = finder.getExtraAssets();
         if(extras.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no extra assets.", "Nothing extra", JOptionPane.INFORMATION_MESSAGE);
         }
         else {
            LogConsole lc = new LogConsole();
            for(String str : extras) {
               lc.print(str);
               lc.print("\n");
            }
         }
      }
      else {
         IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * An orphan is a world option for which getAllPossibleTypesForOption is empty; ids are printed
    * sorted.
    */
   protected void findOrphanedOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      for(OptionObject oo : Solution.getWorldOptions().values()) {
         if(oo.getAllPossibleTypesForOption().size() == 0) {
            orphans.add(oo);
         }
      }
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
      
   }
   
   /**
    * Among options whose id starts with the entered prefix, reports those without a report main
    * heading that have a PD or a Price attribute key. Cancelling the prompt stops; an empty prefix
    * matches every option.
    */
   protected void findOrphanedSortingOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      String prefix=IceOptionPane.showInputDialog(null, "Enter Manufuctuer Prefix");
      if(prefix == null) {
         return;
      }
      for(OptionObject oo : Solution.getWorldOptions().values()) {
    	 if(oo.getId().startsWith(prefix))
    	 {  
         if(oo.getAttributeObject("Base_SKU") != null && oo.getReportMainHeading() == null && oo.containsAttributeKey("PD")){
        	orphans.add(oo);
         }
         else if(oo.getReportMainHeading() == null && oo.containsAttributeKey("PD"))
         {
        	 orphans.add(oo);
         }
         else if(oo.getReportMainHeading() == null && oo.containsAttributeKey("Price"))
         {
        	 orphans.add(oo);
         }
      }}
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
      
   }
   
   /**
    * Same prefix filter; an option is reported when it has Base_SKU, lacks Price_Currency and has
    * both PD and Price keys.
    */
   protected void findOrphanedExachangeOptions() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      String prefix=IceOptionPane.showInputDialog(null, "Enter Manufuctuer Prefix");
      if(prefix == null) {
         return;
      }
      for(OptionObject oo : Solution.getWorldOptions().values()) {
    	 if(oo.getId().startsWith(prefix)){  
          if(oo.getAttributeObject("Base_SKU") != null && oo.getAttributeObject("Price_Currency") == null && oo.containsAttributeKey("PD") && oo.containsAttributeKey("Price")){
        	 orphans.add(oo);
          }
      }}
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
            lc.print(option.getId());
            lc.print("\n");
         }
      }
   }

   /**
    * Links every world option to its catalog part and collects those whose part is unavailable but
    * which have Product_Manufacturer or a non-catalog QuoteReportLevel attribute; only the ones
    * with Product_Manufacturer are printed, with that value after the id.
    */
   protected void auditQuote() {
      Vector<OptionObject> orphans = new Vector<OptionObject>();
      // Iteration runs over a shallow copy of the world map, so entries added or removed while
      // linking do not disturb it.
      Collection<OptionObject> options = (Collection<OptionObject>)((Map)Solution.getWorldOptions().clone()).values();
      Iterator<OptionObject> itm = options.iterator();
      while(itm.hasNext()) {
    	 OptionObject oo=itm.next();
         oo.linkToCatalogPart(false);
         if(oo.isPartAvailable() == false){
            if(oo.containsAttributeKey("Product_Manufacturer") || oo.getNonCatalogAttributeObject("QuoteReportLevel", false) != null ) {
               orphans.add(oo);
            }
         }
         
         }
      if(orphans.size() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "There are no orphaned options.", "No orphans", JOptionPane.INFORMATION_MESSAGE);
      }
      else {
         orphans = OptionObject.sortById(orphans);
         LogConsole lc = new LogConsole();
         for(OptionObject option : orphans) {
        	if(option.containsAttributeKey("Product_Manufacturer"))
            {lc.print(option.getId()+" "+option.getAttributeValueAsString("Product_Manufacturer"));
            lc.print("\n");
            }
         }
      }
   }

   
   /**
    * Shows the translator dialog, prefilled when a container is given, and returns the edited
    * container. Returns null on cancel and, after an error message, when no operations were
    * entered.
    */
   protected TextTranslatorContainer createTextTranslator(TextTranslatorContainer defaultLWTranslator) {
      TextTranslatorDialog ttd = new TextTranslatorDialog(getInstance(),"Text translator setup");
      ttd.setSize(480,320);
      ttd.setLocationRelativeTo(null);
      if(defaultLWTranslator != null) {
        ttd.setContainer(defaultLWTranslator);
      }
      ttd.setVisible(true);
      if(ttd.isOkSelected() == false) {
         return null;
      }
      
      TextTranslatorContainer lwTranslator = ttd.getTranslator();
      if(lwTranslator.getNumOperations() == 0) {
         IceOptionPane.showMessageDialog(getInstance(), "At least one translation must be entered", "Error", JOptionPane.ERROR_MESSAGE);
         return null;
      }
      return lwTranslator;
   }
   
   /**
    * Back needs an entry before the pointer, so the pointer must be 1 or more; at 0 there is one
    * entry and nothing before it.
    */
   public boolean isBackActionAvailable() {
      if(bufferPointer > 0) {
         return true;
      }
      else {
         return false;
      }
   }
   
   
   /**
    * Forward needs the pointer below 10 and an entry after it, e.g. size 3 with pointer 1 gives
    * true and pointer 2 false.
    */
   public boolean isForwardActionAvailable() {		
      boolean isAvailable = false;
      if(bufferPointer < 10) {
         if(buffer.size()-1 > bufferPointer ) {
            isAvailable = true;
         }
      }
      return isAvailable;
   }

   /**
    * Builds a popup of distinct buffered views other than the current one, in buffer order;
    * picking one opens it as a new history entry instead of moving the pointer.
    */
   public void backList() {
      popup = new JPopupMenu();
      Vector<DataEditorViewable> views = new Vector<DataEditorViewable>();
      for(DataEditorViewable view : buffer) {
         if(!views.contains(view) && !view.equals(getCurrentView())) {
            views.add(view);
         }
      }
      for(DataEditorViewable view : views) {
         // Labels show the kind and id; any other viewable is listed as (Unknown).
         String label = "(Unknown)";
         if(view instanceof TypeObject) {
            label = "Type: " + ((TypeObject)view).getId();
         }
         else if(view instanceof LightWeightTypeObject) {
            label = "LWType: " + ((LightWeightTypeObject)view).getId();
         }
         else if(view instanceof OptionObject) {
            label = "Option: " + ((OptionObject)view).getId();
         }
         else if(view instanceof AttributeProxy) {
            label = "Attribute: " + ((AttributeProxy)view).getKey();
         }
         JMenuItem item = new JMenuItem(label);
         // The local class keeps the view of each item, so each menu item opens its own entry.
         class ListListener implements ActionListener {
            private DataEditorViewable view;

            public ListListener(DataEditorViewable view) {
               this.view = view;
            }

            public void actionPerformed(ActionEvent arg0) {
               openView(view);
            }
         }
         item.addActionListener(new ListListener(view));
         popup.add(item);
      }
      popup.show(btnBackList, btnBackList.getLocation().x, btnBackList.getLocation().y);
   }

   /**
    * Lists the database names from Solution's index as check boxes, ticking the one equal to
    * CURRENT_DATABASE; choosing one only sets CURRENT_DATABASE, which new objects and deep clones
    * then use.
    */
   public void databaseList() {
      dbPopUp = new JPopupMenu();
      Iterator iterator = Solution.getDatabasesIndex().keySet().iterator();
      while(iterator.hasNext()) {
         Integer index = (Integer)iterator.next();
         String dbName = Solution.getDatabasesIndex().get(index);
         // Index keys with a null name get no menu item.
         if(dbName != null) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(dbName);
            class ListListener implements ActionListener {
               private String dbName;

               public ListListener(String dbName) {
                  this.dbName = dbName;
               }

               public void actionPerformed(ActionEvent arg0) {
                  CURRENT_DATABASE = dbName;
               }
            }
            item.addActionListener(new ListListener(dbName));
            if(CURRENT_DATABASE.compareTo(dbName) == 0) {
               item.setSelected(true);
            }
            dbPopUp.add(item);
         }
      }
      dbPopUp.show(btnDBList, btnDBList.getLocation().x, btnDBList.getLocation().y);
   }

   /**
    * Moves the pointer one step back and reopens that entry without buffering it again. Callers
    * check isBackActionAvailable first, since elementAt with a negative index throws.
    */
   public void back() {
      DataEditorViewable view = buffer.elementAt(bufferPointer-1);
      bufferPointer--;
      openView(view, false);
      
   }


    /**
     * Moves the pointer one step forward and reopens that entry without buffering it again;
     * isForwardActionAvailable guards the call.
     */
    public void forward() {
      DataEditorViewable view = buffer.elementAt(bufferPointer+1);
      bufferPointer++;
      openView(view, false);
   }
   
   /**
    * Inserts the new view right after the pointer and advances it, e.g. [A,B] with pointer 1
    * becomes [A,B,C] with pointer 2; after going back to A (pointer 0), opening C gives [A,C,B]
    * with pointer 1.
    */
   public void updateBuffer(DataEditorViewable sifViewable) {
      // once the pointer reaches the last slot, the oldest entry is dropped
      if(bufferPointer == 10) {
         buffer.remove(0);
         // After remove(0) every index shifts down one, so the previous current view moves to 9
         // and the new view is placed at 10; the pointer stays 10.
         buffer.add(10, sifViewable);
      }
      else {
         buffer.add(++bufferPointer, sifViewable);
      }  
   }

   /**
    * Brings the back, forward, history and delete controls in line with the pointer and the
    * current view, then repaints the toolbar.
    */
   public void updateButtons() {
      if(isBackActionAvailable()) {
         btnBack.setEnabled(true);
      }
      else {
         btnBack.setEnabled(false);
      }
      if(isForwardActionAvailable()) {
         btnForward.setEnabled(true);
      }
      else {
         btnForward.setEnabled(false);
      }
      if(isBackActionAvailable() || isForwardActionAvailable()){
         btnBackList.setEnabled(true);
      }
      else{
         btnBackList.setEnabled(false);
      }
      
      // isDeletableFromEditor decides the delete state and may write text into this buffer, which
      // becomes the tooltip when deletion is refused; with no view the tooltip says Nothing to
      // Delete.
      StringBuffer toolTip = new StringBuffer();
      boolean delete = false;
      deleteButton.setToolTipText("Nothing to Delete");
      if(getCurrentView() != null) {
         delete = getCurrentView().isDeletableFromEditor(toolTip);
      }
      if(delete) {
         deleteAction.setEnabled(true);
         deleteButton.setToolTipText("Delete");
      }
      else {
         deleteAction.setEnabled(false);
         deleteButton.setToolTipText(toolTip.toString());
      }
      toolBar.repaint();
      toolBar.revalidate();
   }

   /**
    * Logs one line per entry with index and kind, e.g. "2. Option: O1"; attribute proxies fall
    * into the last branch and are logged by class.
    */
   private void bufferDebug() {
      Object obj;
      logger.trace("");
      logger.trace("Buffer Size: " + buffer.size());
      logger.trace("Buffer Pointer: " + bufferPointer);
      logger.trace("Is Back Available: " + isBackActionAvailable());
      logger.trace("Is Forward Available: " + isForwardActionAvailable());
      for(int i=0; i<buffer.size(); i++) {
         obj = buffer.elementAt(i);
         if(obj instanceof OptionObject) {
            OptionObject oo = (OptionObject)obj;
            logger.trace(i + ". Option: " + oo.getId());
         }
         else if(obj instanceof TypeObject) {
            TypeObject to = (TypeObject)obj;
            logger.trace(i + ". Type: " + to.getId());
         }
         else if(obj instanceof LightWeightTypeObject) {
            LightWeightTypeObject lw = (LightWeightTypeObject)obj;
            logger.trace(i + ". LW_Type: " + lw.getId());
         }
         else { //not known type
            logger.trace(i + ". Can't figure out type of object: " + obj.getClass());
         }
      }
      logger.trace("");
   }
   
   /**
    * Empties the history and resets the pointer to -1 so getCurrentView returns null, then updates
    * the buttons.
    */
   private void clearBuffer() {
      buffer.clear();
      bufferPointer = -1;
      updateButtons();
      
   }

   /**
    * The current view is what buffer holds at the pointer, not what mainPanel shows; openPanel and
    * showDatabaseView change the panel without changing this.
    */
   public DataEditorViewable getCurrentView() {
      if(bufferPointer != -1) {
         return buffer.elementAt(bufferPointer);
      }
      else {
         return null;
      }
   }   

   public Solution getSolution() {
      return solution;
   }

   /**
    * Enables the select-all item only for a non-null solution and passes the solution to the tree
    * view.
    */
   public void setSolution(Solution solution) {
      this.solution = solution;
      selectAll.setEnabled(solution != null);
      DataEditorTreeView.getInstance().setSolution(solution);
   }

   /**
    * Without marking, a click toggles the node's collapsed state and redraws the graph after
    * asking for new positions. With marking, the node's type, option or light weight type is
    * toggled in algorithmIgnores by id; other node kinds get an error.
    */
   public void nodeClicked(DataEditorGraphNode dgn) {
      if(algorithmMarking.isSelected() == false) {
         dgn.setCollapsed(!dgn.isCollapsed());
         graphView.getGraph().setNeedToCalcPosition(true);
         // paint is called at once with the graph's Graphics instead of scheduling a repaint.
         graphView.getGraph().paint(graphView.getGraph().getGraphics());
      }
      else {
         if(dgn.getViewable() instanceof TypeObject) {
            TypeObject to = (TypeObject)dgn.getViewable();
            if(algorithmIgnores.types.containsKey(to.getId())) {
               algorithmIgnores.types.remove(to.getId());
            }
            else {
               algorithmIgnores.types.put(to.getId(), to);
            }
            
         }
         else if(dgn.getViewable() instanceof OptionObject) {
            OptionObject oo = (OptionObject)dgn.getViewable();
            if(algorithmIgnores.options.containsKey(oo.getId())) {
               algorithmIgnores.options.remove(oo.getId());
            }
            else {
               algorithmIgnores.options.put(oo.getId(), oo);
            }
         }
         else if(dgn.getViewable() instanceof LightWeightTypeObject) {
            LightWeightTypeObject lw = (LightWeightTypeObject) dgn.getViewable();
            if(algorithmIgnores.LWTypes.containsKey(lw.getId())) {
               algorithmIgnores.LWTypes.remove(lw.getId());
            }
            else {
               algorithmIgnores.LWTypes.put(lw.getId(), lw);
            }
         }
         else {
            IceOptionPane.showMessageDialog(getInstance(), "Marking not supported on nodes of this type", "Invalid", JOptionPane.ERROR_MESSAGE);
         }
      }
   }
   
   /**
    * Opens the node's viewable as a new history entry, but only when marking is off.
    */
   public void nodeSelected(DataEditorGraphNode dgn) {
      if(algorithmMarking.isSelected() == false) {
         openView(dgn.getViewable());
      }
      
   }
   
   /**
    * Imports dropped SIF importables into the option under the graph node; other nodes ignore
    * drops.
    */
   public void dropOnNode(DataEditorGraphNode dgn, DropTargetDropEvent evt) {
      //only options accept drops
      if(dgn.getViewable() instanceof OptionObject == false) {
         return;
      }

      // IO and flavor errors while reading the transfer data end the method without completing or
      // rejecting the drop.
      try {
         // Ok, get the dropped object and try to figure out what it is
         Transferable tr = evt.getTransferable();
         DataFlavor[] flavors = tr.getTransferDataFlavors();

         // Support is tested for the SIF flavor itself, independent of i, so the first pass
         // decides: accept, import every item into the option, complete. If unsupported, the loop
         // ends and the drop is rejected.
         for (int i = 0; i < flavors.length; i++) 
         {
            // Check for SIF importables specifically
            if (tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)) 
            {
               // Accept the drop and import the entries into the option
               evt.acceptDrop (evt.getDropAction());
               Vector<SIFImportable> vec = (Vector<SIFImportable>)tr.getTransferData(flavors[i]);
               for(SIFImportable sif : vec) {
                  importSifOption((OptionObject)dgn.getViewable(), sif);
               }
               
               evt.dropComplete(true);
               return;
            }
         }
         // Not really much we can do with it, but reject the drag
         evt.rejectDrop();
      } 
      catch (IOException io) 
      {}
      catch (UnsupportedFlavorException ufe) {}
      
      
   }

   /**
    * Enables the drag cursor on the SIF window's tree only while over an option node.
    */
   public void dragEnterNode(DataEditorGraphNode dgn) {
      if(dgn.getViewable() instanceof OptionObject == false) {
         return;
      }
      MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(true);
   }

   /**
    * Leaving any node turns the SIF window's drag cursor off again.
    */
   public void dragExitNode(DataEditorGraphNode dgn) {
      MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(false);
   }


    /**
     * Places dropped options under a quote sub heading. Option collections, SIF importables and
     * data editor viewables are accepted; an option is placed only when it has neither heading
     * yet, getting the sub heading, the parent's main heading and a new sort index before
     * insertion into the quote tree.
     */
    @Override
    public void dropOnNode(QuoteSubHeading treeNode, DropTargetDropEvent dtde)
    {
        try
        {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    // Expanded paths and selection are saved before inserting so reloadModel can
                    // restore them, leaving the tree as the user had it.
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();

                    boolean updated = false;
                    Collection<OptionObject> ooc = (Collection<OptionObject>) tr.getTransferData(flavors[i]);
                    for (OptionObject option : ooc)
                    {
                        // Options already in the quote are skipped without a message for this
                        // flavor, unlike the other two flavors.
                        if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                        {
                            option.setReportSubHeading(treeNode.getSubHeading());
                            // The main heading is set only when the sub heading sits under a
                            // QuoteHeading.
                            if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                            {
                                option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                            }
                            option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                            quoteView.insertOption(treeNode, new QuoteOption(option));
                            updated = true;
                        }
                    }
                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);

                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;

                } else if (tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE))
                {
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();
                    boolean updated = false;
                    Vector<SIFImportable> options = (Vector<SIFImportable>) tr.getTransferData(flavors[i]);
                    for (SIFImportable dto : options)
                    {
                        // Importables are matched to world options by id; one not imported yet is
                        // reported and skipped while the rest are still processed.
                        OptionObject option = Solution.getWorldOptions().get(dto.getId());
                        if (option == null)
                        {
                            IceOptionPane.showMessageDialog(getInstance(), "The option " + dto.getId() + " has not been imported yet", "Invalid", JOptionPane.ERROR_MESSAGE);
                            continue;
                        }
                        if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                        {
                            option.setReportSubHeading(treeNode.getSubHeading());
                            if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                            {
                                option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                            }
                            option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                            quoteView.insertOption(treeNode, new QuoteOption(option));
                            updated = true;
                        } else
                        {
                            IceOptionPane.showMessageDialog(getInstance(), "The option " + dto.getId() + " is already part of the quote", "Invalid", JOptionPane.ERROR_MESSAGE);
                        }
                    }

                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);
                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets
                    // it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector oldExpandedModes = quoteView.getExpandedPaths();
                    TreePath selectedPath = quoteView.getSelectedPath();

                    boolean updated = false;
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dto : dataEditorViewables)
                    {
                        if (dto instanceof OptionObject)
                        {
                            OptionObject option = Solution.getWorldOptions().get(((OptionObject) dto).getId());
                            if (option.getReportSubHeading() == null && option.getReportMainHeading() == null)
                            {
                                option.setReportSubHeading(treeNode.getSubHeading());
                                if (treeNode.getParent() != null && treeNode.getParent() instanceof QuoteHeading)
                                {
                                    option.setReportMainHeading(((QuoteHeading) (treeNode.getParent())).getHeading());
                                }
                                option.setReportItemSortIndex(treeNode.getNewOptionIndex());
                                quoteView.insertOption(treeNode, new QuoteOption(option));
                                updated = true;
                            } else {
                                IceOptionPane.showMessageDialog(getInstance(), "The option " + option.getId() + " is already part of the quote", "Invalid", JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                    if (updated)
                    {
                        quoteView.reloadModel(oldExpandedModes, selectedPath);
                        if (MainWindow.getInstance().getTOCTree() != null)
                        {
                            MainWindow.getInstance().getTOCTree().repaint();
                        }
                    }

                    // Call appropriate drop method & tell the system that lets it know how the drag was handled.
                    dtde.acceptDrop(dtde.getDropAction());
                    dtde.dropComplete(true);
                    return;

                }
            }

            // None of the offered flavors is supported.
            dtde.rejectDrop();
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }

    /**
     * Turns on drag feedback: the TOC tree cursor always, GenericTableModel's gesture flag for
     * option collections, and the tree view's drag cursor once the dragged viewables include an
     * option known to the world. dragExitNode mirrors each step with false.
     */
    @Override
    public void dragEnterNode(QuoteSubHeading treeNode, DropTargetDragEvent dtde)
    {
        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(true);
        }
        try
        {
            OptionObject option = null;
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                // Scanning stops as soon as one option is found.
                if (option != null)
                {
                    break;
                }

                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    GenericTableModel.isDnDGestureAllowed = true;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dataEditorViewable : dataEditorViewables)
                    {
                        if (dataEditorViewable instanceof OptionObject)
                        {
                            OptionObject dto = (OptionObject) dataEditorViewable;
                            option = Solution.getWorldOptions().get(dto.getId());
                            break;
                        }
                    }
                }
            }
            if (option != null)
            {
                DataEditorTreeView.getInstance().getTree().getTreeDragSource().setDragCursorEnabled(true);
            }
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }

    @Override
    public void dragExitNode(QuoteSubHeading treeNode, DropTargetDragEvent dtde)
    {
        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().getTreeDragSource().setDragCursorEnabled(false);
        }
        try
        {
            OptionObject option = null;
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (option != null)
                {
                    break;
                }

                if (tr.isDataFlavorSupported(OptionObjectCollectionTransferable.OBJECT_OBJECT_COLLECTION))
                {
                    GenericTableModel.isDnDGestureAllowed = false;
                } else if (tr.isDataFlavorSupported(DataEditorViewableTransferableTreeNode.DATA_EDITOR_VIEWABLE))
                {
                    Vector<DataEditorViewable> dataEditorViewables = (Vector<DataEditorViewable>) tr.getTransferData(flavors[i]);
                    for (DataEditorViewable dataEditorViewable : dataEditorViewables)
                    {
                        if (dataEditorViewable instanceof OptionObject)
                        {
                            OptionObject dto = (OptionObject) dataEditorViewable;
                            option = Solution.getWorldOptions().get(dto.getId());
                            break;
                        }
                    }
                }
            }
            if (option != null)
            {
                DataEditorTreeView.getInstance().getTree().getTreeDragSource().setDragCursorEnabled(false);
            }
        } catch (IOException io)
        {
        } catch (UnsupportedFlavorException ufe)
        {
        }
    }
    
 
    
    /**
     * Imports one SIF item under mainOption. It is refused with a message when any world type
     * already lists an option with the same id; otherwise mainOption is cloned for it with the
     * attribute mapping, each of mainOption's possible types is cloned with the SIF translator,
     * and the clone is linked for every type that produced a clone.
     */
    public void importSifOption(OptionObject mainOption, SIFImportable sifOptObject)
    {
        boolean isValid = true;

        /* Lets see if this option is already imported.*/
        Vector<OptionObject> pv;
        // The duplicate check scans every possible option of every world type and stops at the
        // first match.
        Iterator typeIterator = Solution.getWorldTypes().values().iterator();
        while (typeIterator.hasNext())
        {
            TypeObject possibleType = (TypeObject) typeIterator.next();
            pv = possibleType.getPossibleOptionVector();
            for (OptionObject option : pv)
            {
                if (option.getId().equals(sifOptObject.getId()))
                {
                    isValid = false;
                    IceOptionPane.showMessageDialog(getInstance(), "The sif option '" + sifOptObject.getId() + "' has already been imported", "Invalid", JOptionPane.ERROR_MESSAGE);
                    break;
                }
            }
            if (!isValid)
            {
                break;
            }
        }
        if (isValid)
        {
            OptionObject clonedOption = mainOption.cloneBaseOption(sifOptObject, sifOptionAttributeIdMapping);
            Vector<TypeObject> ptv = mainOption.getAllPossibleTypesForOption();
            for (TypeObject possibleType : ptv)
            {
                TypeObject clonedType = possibleType.cloneBaseType(clonedOption,sifImportTextTranslator);
                if (clonedType != null)
                {
                    clonedOption.linkOptionToClonedOptions(possibleType, mainOption, sifImportTextTranslator);
                }
            }
            // The SIF window's TOC tree is repainted so the new option shows.
            if (MainWindow.getInstance().getTOCTree() != null)
            {
                MainWindow.getInstance().getTOCTree().repaint();
            }
        }
    }

    /**
     * Relinks clones to their source options across a tree: world options whose super option lies
     * in the tree are gathered, then for each tree option its clones are linked once per possible
     * type, e.g. option P with clones C1 and C2 and two types gives four link calls.
     */
    public void patchSifOption(DataEditorViewable dev)
    {

        TypeTreeCollector collector = null;

        if (dev instanceof TypeObject)
        {
            collector = new TypeTreeCollector((TypeObject) dev);
        } else if (dev instanceof LightWeightTypeObject)
        {
            collector = new TypeTreeCollector((LightWeightTypeObject) dev);
        } else if (dev instanceof OptionObject)
        {
            collector = new TypeTreeCollector((OptionObject) dev);
        }

        if (collector != null)
        {
            Set entries = Solution.getWorldOptions().entrySet();
            Map.Entry entry = null;
            OptionObject oo = null;
            collector.startCollector();
            Vector<OptionObject> baseOptions = new Vector<OptionObject>();

            for (Iterator it = entries.iterator(); it.hasNext();)
            {
                entry = (Map.Entry) it.next();
                oo = (OptionObject) entry.getValue();
                if (oo != null && oo.getSuperOption() != null && collector.getOptions().contains(oo.getSuperOption()))
                {
                    baseOptions.add(oo);
                }
            }

            for (OptionObject option : collector.getOptions())
            {
                Vector<OptionObject> clonedOptions = new Vector<OptionObject>();

                for (OptionObject baseOption : baseOptions)
                {
                    if (baseOption != null && baseOption.getSuperOption() != null && baseOption.getSuperOption().equals(option))
                    {
                        clonedOptions.add(baseOption);
                    }
                }

                Vector<TypeObject> types = option.getAllPossibleTypesForOption();

                for (TypeObject type : types)
                {
                    for (OptionObject clonedOption : clonedOptions)
                    {
                        clonedOption.linkOptionToClonedOptions(type, option,sifImportTextTranslator);
                    }
                }
            }
        }

        if (MainWindow.getInstance().getTOCTree() != null)
        {
            MainWindow.getInstance().getTOCTree().repaint();
        }

    }

    /**
     * Attaches SIF data for each possible option of the type. With marking on, an ignored type is
     * skipped entirely and ignored options one by one; nothing happens while MainWindow has no SIF
     * worker.
     */
    public void autoAttachSIFOptions(TypeObject typeObject)
    {
        if (MainWindow.getInstance().getSifWorker() != null)
        {
            if (algorithmMarking.isSelected())
            {
                if (!algorithmIgnores.types.containsValue(typeObject))
                {
                    Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
                    for (OptionObject option : pv)
                    {
                        if (!algorithmIgnores.options.containsValue(option))
                        {
                            this.autoAttachSIFOptions(option);
                        }
                    }
                }
            } else
            {
                Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
                for (OptionObject option : pv)
                {
                    this.autoAttachSIFOptions(option);
                }
            }
        }
    }

    /**
     * When the SIF worker holds an option with this id it is added through addSIFOption;
     * otherwise, in slow mode only, the search descends into the types behind the option's light
     * weight types. With marking on an ignored option is skipped.
     */
    public void autoAttachSIFOptions(OptionObject optionObject)
    {
        if (MainWindow.getInstance().getSifWorker() != null)
        {
            if (algorithmMarking.isSelected())
            {
                if (!algorithmIgnores.options.containsValue(optionObject))
                {
                    HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
                    if (sifOptions.containsKey(optionObject.getId()))
                    {
                        this.addSIFOption(sifOptions.get(optionObject.getId()));
                    } else
                    {
                        if (this.isAutoAttachSlowMode())
                        {
                            // The world entry for this id supplies the light weight type list that
                            // is descended into.
                            Object obj = Solution.getWorldOptions().get(optionObject.getId());
                            if (obj != null && obj instanceof OptionObject)
                            {
                                OptionObject oo = (OptionObject) obj;
                                Vector<LightWeightTypeObject> types = oo.getTypeList();
                                if (types != null)
                                {
                                    for (LightWeightTypeObject lwto : types)
                                    {
                                        if (lwto != null && lwto.getType() != null)
                                        {
                                            TypeObject type = lwto.getType();
                                            autoAttachSIFOptions(type);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else
            {
                HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
                if (sifOptions.containsKey(optionObject.getId()))
                {
                    this.addSIFOption(sifOptions.get(optionObject.getId()));
                } else
                {
                    if (this.isAutoAttachSlowMode())
                    {
                        Object obj = Solution.getWorldOptions().get(optionObject.getId());
                        if (obj != null && obj instanceof OptionObject)
                        {
                            OptionObject oo = (OptionObject) obj;
                            Vector<LightWeightTypeObject> types = oo.getTypeList();
                            if (types != null)
                            {
                                for (LightWeightTypeObject lwto : types)
                                {
                                    if (lwto != null && lwto.getType() != null)
                                    {
                                        TypeObject type = lwto.getType();
                                        autoAttachSIFOptions(type);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isAutoAttachSlowMode()
    {
        return this.isAutoAttachSlow;
    }

    /**
     * Takes a Boolean; unboxing means a null argument throws NullPointerException.
     */
    public void setAutoAttachSlowMode(Boolean aBool)
    {
        this.isAutoAttachSlow = aBool;
    }

    /**
     * Counts the option, then reuses the world option with the SIF id or creates one from the SIF
     * data with the attribute mapping, registers it and records its id; every SIF child type is
     * then added under it.
     */
    protected OptionObject addSIFOption(Option sifOption)
    {
        countComplete++;
        if (AutoAttachDialog.progressbar != null)
        {
            HashMap<String, Option> sifOptions = MainWindow.getInstance().getSifWorker().getOptions();
            if (sifOptions != null)
            {
                // Progress is the count per quarter of the SIF option total, e.g. 40 options give
                // loopCount 10 and 25 handled options show 2; with fewer than 4 options loopCount
                // is 0 and the bar is left alone.
                int loopCount = sifOptions.entrySet().size() / 4;
                if (loopCount > 0)
                {
                    AutoAttachDialog.progressbar.setValue(countComplete / loopCount);
                }
            }

        }
        OptionObject newOption = Solution.getWorldOptions().get(sifOption.getId());
        if (newOption == null)
        {
            newOption = new OptionObject(sifOption, this.sifOptionAttributeIdMapping);
            Solution.getWorldOptions().put(newOption.getId(), newOption);
            DataEditorMainFrame.ImportedOptions.add(newOption.getId());
        }

        for (int i = 0; i < sifOption.getChildCount(); i++)
        {
            // Together with addSIFType this recursion walks the whole SIF subtree.
            this.addSIFType(newOption, (net.lanmerex.icelib.dataimport.Type) sifOption.getChildAt(i));
        }

        return newOption;
    }

    /**
     * Makes sure a world type exists for the SIF type and that parent requires a light weight type
     * with the same id. Only a newly created type gets its SIF child options added.
     */
    protected void addSIFType(OptionObject parent, net.lanmerex.icelib.dataimport.Type sifType)
    {
        boolean created = false;
        TypeObject newType = Solution.getWorldTypes().get(sifType.getId());
        if (newType == null)
        {
            created = true;
            // New types start with one zero cost and no possible options, with TypeableEntity as
            // entity class.
            Vector<Float> cost = new Vector<Float>();
            cost.add(0.0f);
            newType = new TypeObject(sifType.getId(), sifType.getDescription(), new OptionObject[] {}, cost, "net.lanmerex.icelib.main.TypeableEntity");
            Solution.getWorldTypes().put(newType.getId(), newType);
            // Single quotes are doubled so the values stay inside their SQL literals.
            String query2 = "insert into types values ('" + String.valueOf(newType.getId()).replace("'", "''") + "','" + String.valueOf(newType.getDescription()).replace("'", "''") + "','" + newType.getEntityClass().getName() + "');";

            QueryLogger.getInstance().log(query2);

        }
        RequiredChildTypeContainer ktc = null;
        // A requirement on parent whose light weight type id equals the SIF type id is reused.
        // Without one, the world light weight type of that id is reused or created with zero
        // points and its creation query logged, then required by parent with 1, 1, 0 in parent's
        // database.
        for (RequiredChildTypeContainer key : parent.getTypeKeyList())
        {
            if (key.getLwTypeId().equals(sifType.getId()))
            {
                ktc = key;
                break;
            }
        }
        if (ktc == null)
        {
            LightWeightTypeObject lwtExisting = Solution.getWorldLightWeightTypes().get(sifType.getId());
            if (lwtExisting == null)
            {
                lwtExisting = new LightWeightTypeObject(sifType.getId(), "", new Point3f(0, 0, 0), new Point3f(0, 0, 0), new Point3f(0, 0, 0), newType);
                Solution.getWorldLightWeightTypes().put(lwtExisting.getId(), lwtExisting);
                QueryLogger.getInstance().log(lwtExisting.generateCreationQuery());
            }
            parent.addRequiredTypeFromEditor(lwtExisting, 1, 1, 0, Solution.getDatabasesIndex().get(parent.getDatabaseIndex()));

        }
        if (!created)
        {
            /* The type already existed, so its options are not added again. */
            return;
        }

        for (int j = 0; j < sifType.getChildCount(); j++)
        {
            // Each child option is added, then made a possible option unless the type already
            // lists that id.
            OptionObject childOption = this.addSIFOption((Option) sifType.getChildAt(j));
            boolean alreadyExist = false;
            for (OptionObject pOption : newType.getPossibleOptionVector())
            {
                if (pOption.getId().equals(childOption.getId()))
                {
                    alreadyExist = true;
                    break;
                }
            }
            if (!alreadyExist)
            {
                newType.addPossibleOptionFromEditor(childOption);
            }
        }
    }


    /**
     * Continues the walk from an option into the types of its required light weight types.
     */
    protected void collectSimularOptions(OptionObject optionObject, Vector<Vector<OptionObject>> simOptions)
    {
        for (RequiredChildTypeContainer lwtc : optionObject.getTypeKeyList())
        {
            this.collectSimularOptions(lwtc.getLwType().getType(), simOptions);
        }
    }
  
    /**
     * Recurses into the whole subtree first, then groups this type's possible options: an option
     * joins the first group whose first member isSimularInStructure with it, unless its id is
     * already there; otherwise it starts a new group. E.g. A and B alike, C not: [A, B] and [C].
     */
    protected void collectSimularOptions(TypeObject typeObject, Vector<Vector<OptionObject>> simOptions)
    {
        boolean foundGroup;
        boolean alreadyExist;
        Vector<OptionObject> group;
        Vector<OptionObject> pv = typeObject.getPossibleOptionVector();
        for (OptionObject possibleOption : pv)
        {
            this.collectSimularOptions(possibleOption, simOptions);
        }
        for (OptionObject og : pv)
        {   
            foundGroup = false;
            for (Iterator it = simOptions.iterator(); it.hasNext();)
            {
                group = (Vector<OptionObject>) it.next();
                // Empty groups have no first member to compare against.
                if (group.size() == 0)
                {
                    continue;
                }
                if ((group.elementAt(0)).isSimularInStructure(og))
                {
                    foundGroup = true;
                    alreadyExist = false;
                    for (OptionObject optionInGroup : group)
                    {   
                        if (optionInGroup.getId().equals(og.getId()))
                        {
                            alreadyExist = true;
                            break;
                        }
                    }
                    if (!alreadyExist)
                    {   
                        group.add(og);
                        break;
                    }
                }
            }
            if (!foundGroup)
            {
                group = new Vector<OptionObject>();
                group.add(og);
                simOptions.add(group);
            }
        }
    }
    
    /**
     * Keeps only groups with two or more members, e.g. [A, B] stays and [C] is dropped.
     */
    protected Vector<Vector<OptionObject>> collectAndTrimSimularOptions(TypeObject type)
    {
        Vector<Vector<OptionObject>> options = new Vector<Vector<OptionObject>>();
        this.collectSimularOptions(type, options);

        Vector<Vector<OptionObject>> trimmedOptions = new Vector<Vector<OptionObject>>();
        for (int i = 0; i < options.size(); i++)
        {
            if ((options.elementAt(i)).size() > 1)
            {
                trimmedOptions.add(options.elementAt(i));
            }
        }
        return trimmedOptions;
    }

	/**
	 * Merges structurally alike options under the type: the chosen attributes become lookup
	 * attributes, group members share their lookup attributes, and attribute-less duplicates in
	 * world types are replaced by each group's first option.
	 */
	protected void removeRedundancies(TypeObject typeIn, Vector<String> Descriptor_UDF_Keys)
	{
		// First, find the options that have the exact same descriptor values.
		Vector<Vector<OptionObject>> setsOfSimularOptions = collectAndTrimSimularOptions(typeIn);
		// Convert the attributes named by Descriptor_UDF_Keys into lookup attributes.
		for (int i = 0; i < setsOfSimularOptions.size(); i++)
		{
			for (int k = 0; k < setsOfSimularOptions.elementAt(i).size(); k++)
			{
				OptionObject option = setsOfSimularOptions.elementAt(i).elementAt(k);
				turnAttributesIntoLookupAttributes(option, Descriptor_UDF_Keys);
			}
		}
		// Now that everything is lookup attributes, make all candidate equivalent options copy each other's lookup attributes
		// until every set shares the same lookup attribute keys.
		boolean doneWithDataCopy = false;
		// Repeats until every group's members have identical lookup key sets; e.g. A with {w} and
		// B with {h} both end with {w, h} after one pass.
		while (!doneWithDataCopy)
		{
			for (int i = 0; i < setsOfSimularOptions.size(); i++)
			{
				for (int k = 0; k < setsOfSimularOptions.elementAt(i).size() - 1; k++)
				{
					OptionObject optionA = setsOfSimularOptions.elementAt(i).elementAt(k);
					for (int j = k + 1; j < setsOfSimularOptions.elementAt(i).size(); j++)
					{
						OptionObject optionB = setsOfSimularOptions.elementAt(i).elementAt(j);
						optionA.copyLookupAttributesFromEditor(optionB);
						optionB.copyLookupAttributesFromEditor(optionA);
					}
				}
			}
			// Groups are rebuilt from scratch after each copying pass before the keys are
			// compared.
			setsOfSimularOptions = collectAndTrimSimularOptions(typeIn);
			boolean allTypesSpirituallyMatch = true;
			for (int z = 0; z < setsOfSimularOptions.size(); z++)
			{
				// Each member's keys are compared both ways with the first member's, so the sets
				// must be equal, not just overlapping.
				Set<AttributeKey> atKeysA = setsOfSimularOptions.elementAt(z).elementAt(0).getLookupAttributeListKeys();
				for (int u = 1; u < setsOfSimularOptions.elementAt(z).size(); u++)
				{
					Set<AttributeKey> atKeysB = setsOfSimularOptions.elementAt(z).elementAt(u).getLookupAttributeListKeys();
					for (AttributeKey atKey : atKeysB)
					{
						if (!atKeysA.contains(atKey))
						{
							allTypesSpirituallyMatch = false;
							break;
						}
					}
					if (!allTypesSpirituallyMatch) break;
					for (AttributeKey atKey : atKeysA)
					{
						if (!atKeysB.contains(atKey))
						{
							allTypesSpirituallyMatch = false;
							break;
						}
					}
					if (!allTypesSpirituallyMatch) break;
				}
				if (!allTypesSpirituallyMatch) break;
			}
			if (allTypesSpirituallyMatch)
			{
				doneWithDataCopy = true;
			}
		}
		// Replace every attribute-less duplicate option in the world types by the first option of its set.

		for (TypeObject type : Solution.getWorldTypes().values())
		{
			type.getPossibleOptionVector();
			// Only options with no attribute keys are replaced, and only when they are a non-first
			// member of a group; they are swapped for the group's first option.
			for (OptionObject option : type.getPossibleOptionVector())
			{
				if (option.getAttributeListKeys().size() != 0) continue;
				for (int i = 0; i < setsOfSimularOptions.size(); i++)
				{
					for (int k = 1; k < setsOfSimularOptions.elementAt(i).size(); k++)
					{
						if (option.getId().equals(setsOfSimularOptions.elementAt(i).elementAt(k).getId()))
						{
							type.deletePossibleOptionFromEditor(option);
							type.addPossibleOptionFromEditor(setsOfSimularOptions.elementAt(i).elementAt(0));
						}
					}
				}
			}
		}
	}

	/**
	 * Converts each named attribute found on the option into a lookup attribute that refers to the
	 * option's base SIF option. The base is looked up at the first attribute found, before any
	 * conversion, so when there is none the method returns with nothing changed.
	 */
	protected void turnAttributesIntoLookupAttributes(OptionObject option, Vector<String> Descriptor_UDF_Keys)
	{
		OptionObject sifParent = null;
		// Replace the option's attributes for these keys with lookup attributes.
		for (String descriptorKey : Descriptor_UDF_Keys)
		{
			Attribute att = option.getAttributeObject(descriptorKey);
			if (att == null) continue;
			if (sifParent == null)
			{
				sifParent = findBaseSifOption(option);
				if (sifParent == null)
				{
					return;
				}
			}
			option.changeAttributeIntoLookupFromEditor(att, sifParent.getId());
		}
	}

	/**
	 * Finds the topmost SIF option above this one through required light weight types; null when
	 * there is no SIF worker, the id is not a SIF id, or no loaded SIF option lists it.
	 */
	protected OptionObject findBaseSifOption(OptionObject option)
	{
		if (MainWindow.getInstance().getSifWorker() == null) return null;
		HashMap sifOptionKeySet = MainWindow.getInstance().getSifWorker().getOptions();
		if (!sifOptionKeySet.containsKey(option.getId()))
		{
			return null;
		}
		// Check whether any of the other options points to this option as a possible option.
		for (String optionID : (Set<String>) sifOptionKeySet.keySet())
		{
			OptionObject tryOption = Solution.getWorldOptions().get(optionID);
			if (tryOption == null) continue;// in sif but not loaded; skip it
			for (Iterator iterator = tryOption.getTypeKeyList().iterator(); iterator.hasNext();)
			{
				RequiredChildTypeContainer requiredType = (RequiredChildTypeContainer)iterator.next();
				for (OptionObject possOption : requiredType.getLwType().getType().getPossibleOptionVector())
				{
					if (possOption.getId().equals(option.getId()))
					{
						// The option that directly references us is the parent we reference as well;
						// recurse to find its own base parent.
						OptionObject superParent = findBaseSifOption(tryOption);
						// E.g. C under B under A: findBaseSifOption(C) finds B, B's call finds A,
						// A's call finds no parent and returns null, so B's call returns A and C's
						// call returns A.
						if (superParent != null) return superParent;
						return tryOption;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the distinct attribute ids in scope: a non-null id list wins over the view;
	 * otherwise a type, option or light weight type tree is scanned; any other view gives an empty
	 * vector.
	 */
	protected Vector<String> runUniqueAttributeIdFilter(Vector<String> attributeIdFilter, DataEditorViewable objectToFilter)
	{
		UniqueAttributeIdFilter filter = null;
		if (attributeIdFilter != null)
		{
			filter = new UniqueAttributeIdFilter(attributeIdFilter);
		}
		else if (objectToFilter instanceof TypeObject)
		{
			filter = new UniqueAttributeIdFilter((TypeObject)objectToFilter);
		}
		else if (objectToFilter instanceof OptionObject)
		{
			filter = new UniqueAttributeIdFilter((OptionObject)objectToFilter);
		}
		else if (objectToFilter instanceof LightWeightTypeObject)
		{
			filter = new UniqueAttributeIdFilter((LightWeightTypeObject)objectToFilter);
		}
		else
		{
			return new Vector<String>();
		}
		filter.startFilter();
		return filter.getAttributeIds();
	}

	public TransformAdjustmentMode.TRANSFORM_TYPE getCURRENT_TRANSFORM_TYPE()
	{
		return CURRENT_TRANSFORM_TYPE;
	}

	public void setCURRENT_TRANSFORM_TYPE(TransformAdjustmentMode.TRANSFORM_TYPE cURRENT_TRANSFORM_TYPE)
	{
		CURRENT_TRANSFORM_TYPE = cURRENT_TRANSFORM_TYPE;
	}

	/**
	 * False until the Options menu has created the check box.
	 */
	public boolean shouldHideAttr()
	{
		if (shouldHideAttr != null) return shouldHideAttr.isSelected();
		return false;
	}

	/**
	 * Logs at trace level every world option with at least one visible attribute but no
	 * Property_Editor_Category attribute, as |description|id|.
	 */
	private void findMissingAECategories()
	{
		Solution solution = this.solution;
		@SuppressWarnings("unchecked")
		HashMap<String, OptionObject> allOptions = Solution.getWorldOptions();

		// Log every option that has visible attributes but no property editor category.
		for (String optionKey : allOptions.keySet())
		{
			OptionObject option = allOptions.get(optionKey);
			if (option == null) continue;
			if (!hasVisibleAttributes(option)) continue;// doesn't have any visible attributes.
			if (hasAECategoryAttribute(option)) continue;// it has a property category
			logger.trace("|" + option.getDescription() + "|" + option.getId() + "|");
		}
	}

	/**
	 * True at the first non-null visible attribute; a null option or no visible attribute gives
	 * false.
	 */
	public boolean hasVisibleAttributes(OptionObject option)
	{
		if (option != null)
		{
			for (Iterator<Attribute> i = option.getAttributeList().values().iterator(); i.hasNext();)
			{
				Attribute a = i.next();
				if (a != null)
				{
					if (a.isVisible()) return true;
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * True when the option has a Property_Editor_Category attribute; a null option gives false.
	 */
	public boolean hasAECategoryAttribute(OptionObject option)
	{
		if (option != null)
		{
			Attribute attr = option.getAttributeObject("Property_Editor_Category");
			return (attr != null);
		}
		return false;
	}

	public TextTranslatorContainer getSifImportTextTranslator()
	{
		return sifImportTextTranslator;
	}

	/**
	 * Puts the database editor into the main panel on the calling thread, without going through
	 * history; getCurrentView keeps returning the last opened viewable, which updateButtons uses
	 * for the delete state.
	 */
	private void showDatabaseView()
	{
		mainPanel.removeAll();
		mainPanel.add(DatabaseEditor.getDatabaseEditor());
		updateButtons();
		mainPanel.repaint();
		mainPanel.revalidate();
		if (!isVisible()) setVisible(true);
		toFront();
	}

	/**
	 * Window configuration hooks: both apply methods do nothing, getCustomProperties returns null,
	 * and the frame is identified by the key and property file returned below.
	 */
	@Override
	public void applyCustomProperties(Properties prop)
	{


	}

	@Override
	public void applyDefaultProperties(Window window)
	{

	}

	/**
	 * Key under which the window's stored properties are looked up.
	 */
	@Override
	public String getConfigurableKey()
	{
		return "iceSculptor";
	}

	@Override
	public HashMap<String, String> getCustomProperties()
	{
		return null;
	}

	@Override
	public String getPropertyFileLocation()
	{
		return "Property_Files/WindowConfiguration.properties";
	}

	@Override
	public java.awt.Window getWindow()
	{
		return this;
	}
    // </editor-fold>
}
