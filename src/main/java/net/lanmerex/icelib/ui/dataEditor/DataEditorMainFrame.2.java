package net.lanmerex.icelib.ui.dataEditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.lanmerex.AuthorizationProxy;
import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.SampleSolutionCreator;
import net.lanmerex.icebox.com.COMWindow;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphView;
import net.lanmerex.icelib.ui.dataEditor.macro.AddLightWeightTypeType;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteView;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.ImportOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.transformhelper.TransformHelperWindow;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.RemovalTypeTreeCollector;
import net.lanmerex.icelib.ui.dataEditor.utility.TextReplacer;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;
import org.apache.log4j.PropertyConfigurator;

/**
 * DataEditor main frame
 * 
 */
@SuppressWarnings("rawtypes")
public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable {

	private JPanel mainPanel;

	private JToolBar toolBar;
	private SearchView searchView;
	protected DataEditorGraphView graphView;
	protected QuoteView quoteView;
	/**
	 * The constructor is private, so every instance is created inside this class.
	 */
	private static DataEditorMainFrame dataEditor;
	
	// transform text used to translate names into SIF
	protected TextTranslatorContainer sifImportTextTranslator;
	// list of attribute ids that should be ignored when finding data dependencies
	protected CoreDataGroup algorithmIgnores;
	// attribute ids that will be mapped when importing a SIF
	protected HashMap<String, String> sifOptionAttributeIdMapping;
	
	/**
	 * Macro files are looked up relative to the working directory until changed.
	 */
	protected File macroDir;
	
	/**
	 * We need to keep track of selected options from attached sif
	 */
	private static Vector<String> ImportedOptions = new Vector<String>(); 

	private JMenu deepClone;
	
	public AbstractAction macroCreate = new AbstractAction("Create") {

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.createMacro();
		}
	};
	
	public AbstractAction macroExecute = new AbstractAction("Execute") {

		@Override
		public void actionPerformed(ActionEvent e) {
			if(DataEditorMainFrame.this.getCurrentView() == null) {
				IceOptionPane.showMessageDialog
				(DataEditorMainFrame.getInstance(), "There is nothing being viewed", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// The macro always runs on a one-element list holding the current view.
			Vector<DataEditorViewable> input = new Vector<DataEditorViewable>();
			input.add(DataEditorMainFrame.this.getCurrentView());
			
			DataEditorMainFrame.this.executeMacro(input);
			
			// The current view is read again after the macro instead of reusing the earlier value;
			// only an OptionObject view is reopened.
			if((DataEditorMainFrame.this.getCurrentView()) instanceof OptionObject) {
				DataEditorMainFrame.this.openView(DataEditorMainFrame.this.getCurrentView(), false);
			}
		}
	};
	
	public AbstractAction macroSelectOptions = new AbstractAction("Select Options") {

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.macroOptionSelect();
		}
	};
	
	public AbstractAction deepCloneCurrentView = new AbstractAction("Deep clone") {
		public void actionPerformed(ActionEvent e) { 
			// Going by the four labels, the first flag copies trigger indicators and the second
			// copies trigger spaces.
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
	
	public AbstractAction openSIFImporter = new AbstractAction("SIF Importer") {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.openSifImporter();
		}
	};
	
	public AbstractAction openCatalogImporter = new AbstractAction("Catalog Importer"){

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.openCatalogImporter();
		}
	};
	
	public AbstractAction generateQueries = new AbstractAction("Generate Queries") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.generateQueries();
		}
	};
	
	public AbstractAction generateRemovalQueries = new AbstractAction("Generate Removal Queries") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
			Vector<String> queries = null;
			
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
			
			// queries stays null when nothing is viewed or the view is not a type, light weight
			// type or option; an empty result also logs nothing.
			if(queries == null || queries.size() == 0) {
				return;
			}
			
			// Duplicates are dropped while keeping first-seen order, so each query is logged once,
			// in the order the collector produced it. The contains check scans the list, so the
			// cost grows with the square of the query count.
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
	
	public AbstractAction SIFImportName = new AbstractAction("SIF Import Name") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.setupSifImportTranslator();
		}
	};
	
	public AbstractAction sifAttrMapping = new AbstractAction("SIF Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.setupAttributeIdMapper();
		}
	};
	
	public AbstractAction saveAttrMapping = new AbstractAction("Save Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.saveAttributeMapping();
		}
	};
	
	public AbstractAction loadAttrMapping = new AbstractAction("Load Attribute Mapping") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.loadAttributeMapping();
		}
	};
	
	public AbstractAction attrAdd = new AbstractAction("Attribute Add") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeAdd(null);
		}
	};
	
	public AbstractAction optionIdCopy = new AbstractAction("Copy Option ID Into Att") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeOptionCopy();
		}
	};
	
	public AbstractAction migrateLwTypesDown = new AbstractAction("Migrate LW Types Down") {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.migrateRequiredTypesDown(null);
		}
	};
	
	public AbstractAction indAdd = new AbstractAction("Indicator Add") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.indAdd(null);
		}
	};
	
	public AbstractAction attrRemove = new AbstractAction("Attribute Remove") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeRemove(null);
		}
	};
	
	public AbstractAction attrValueChanger = new AbstractAction("Attribute Value Changer") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeChange(null);
		}
	};
	
	public AbstractAction attrValueCopy = new AbstractAction("Attribute Value Copy") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeCopy(null);
		}
	};
	
	public AbstractAction triggerAttrCopy = new AbstractAction("Trigger Attribute Copy") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.triggerAttributeCopy(null);
		}
	};
	
	public AbstractAction attributeCombine = new AbstractAction("Attribute Combine") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.attributeCombine(null);
		}
	};
	
	public AbstractAction optionReparent = new AbstractAction("Reparent Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.reparentOptions(null);
		}
	};

	public AbstractAction AddLightWeightTypeType = new AbstractAction("Add Light Weight Type To Type"){

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.AddLightWeightTypeType(null);
		}
	};
	
	public AbstractAction importSIFOptions = new AbstractAction("Import SIF options"){

		@Override
		public void actionPerformed(ActionEvent e) {	
			DataEditorMainFrame.this.autoAttachSifOptions();
			
			// countComplete is static and read right after the attach step. Only when it is above
			// zero are finish options extended and ImportedOptions cleared; otherwise the
			// collected options stay for the next run.
			if(countComplete > 0){
				DataEditorMainFrame.this.extendFinishOptionsToTemplate();
				// Cleared only after the extend step has used it, so the next import starts from
				// an empty list.
				ImportedOptions.clear();
				}
		}
	};
	
	public AbstractAction optionEditor = new AbstractAction("Option editor"){

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.optionEditor();
		}
	};
	
	public AbstractAction modifyOptions = new AbstractAction("Modify options"){
		
		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorMainFrame.this.modifyOptions();
		}
	};
	
	public AbstractAction loadSampleSolution = new AbstractAction("Create sample solution") {
		public void actionPerformed(ActionEvent ae) {
			// Nothing happens when the box is not running.
			if (IceApp.isBoxRunning())
				new SampleSolutionCreator(DataEditorMainFrame.this, "Create Sample Solution", new Solution(), false);
		}
	};
	
	public AbstractAction collapseOptions = new AbstractAction("Collapse Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.collapseOptions();
		}
	};
	
	public AbstractAction dummySIFImport = new AbstractAction("Dummy SIF Import") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.dummySifImport();
		}
	};
	
	public AbstractAction COMUtility = new AbstractAction("COM Utility") {
		COMWindow window;

		public void actionPerformed(ActionEvent ae) {
			// The first click only constructs the window. Later clicks reuse that one instance and
			// make it visible again.
			if (window == null)
				window = new COMWindow(COMWindow.InteractionMode.IN_ICE);
			else
				window.setVisible(true);
		}
	};
	public AbstractAction transformHelper=new AbstractAction ("Transform Helper"){
		public void actionPerformed(ActionEvent ae) {
		// The view is captured at click time, so the deferred task works on that view even if
		// another is opened before it runs.
		final DataEditorViewable ecurr=DataEditorMainFrame.this.getCurrentView();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(ecurr!=null&&ecurr instanceof OptionObject){
					OptionObject optionObj = (OptionObject)ecurr;
					
					// The static dataEditor instance, not this anonymous action, is the parent of
					// the helper window.
					TransformHelperWindow window=new TransformHelperWindow(dataEditor,IceBoxApp.getMainPanel().getSolution(),optionObj);
					window.launch(dataEditor);

				}else{				
					JOptionPane.showMessageDialog(dataEditor, "No option opened!");
				}	
			}
		});			
		}
	};
	
	public AbstractAction findMissingAssets = new AbstractAction("Find Missing Assets") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findMissingAssets();
		}
	};
	
	public AbstractAction findExtraAssets = new AbstractAction("Find Extra Assets") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findExtraAssets();
		}
	};
	
	public AbstractAction findOrphanedOptions = new AbstractAction("Find Orphaned Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedOptions();
		}
	};
	
	public AbstractAction findMissingSortOptions = new AbstractAction("Find Orphaned Sorting Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedSortingOptions();
		}
	};
	
	public AbstractAction findMissingExchangeOptions = new AbstractAction("Find Orphaned Exchange Options") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findOrphanedExachangeOptions();
		}
	};
	
	public AbstractAction findMissingPropertyEditorCategories = new AbstractAction("Find Missing Categories for Property Editor") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findMissingAECategories();
		}
	};
	
	public AbstractAction findUsedResourcesFromDatabase = new AbstractAction("Find Used Resources From Databases") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.findUsedResourcesFromDBs();
		}
	};
	
	public AbstractAction deleteAction = new AbstractAction("Delete"){

		@Override
		public void actionPerformed(ActionEvent e) {
			DataEditorViewable view = DataEditorMainFrame.this.getCurrentView();
			// nothing is being viewed
			if(view == null) {
				// With no view open there is nothing to delete and the action does nothing.
				return;
			}
			view.deleteFromEditor();
		}
	};
	
	public AbstractAction searchViewAction = new AbstractAction("Search"){

		@Override
		public void actionPerformed(ActionEvent e) {
	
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
			
			c.add(lw);
			c.add(tv);
			c.add(ov);
			c.add(iov);
			c.add(av);
			
			// The search dialog is built once and reused; each search hands it five newly created
			// views through setup.
			if(DataEditorMainFrame.this.searchView == null){
				DataEditorMainFrame.this.searchView = new SearchView(c, "Search", "*", getMe(), true);
			}else{
				DataEditorMainFrame.this.searchView.setup(c, "Search", true);
			}
			DataEditorMainFrame.this.searchView.setVisible(true);
		}
		
	};
	
	public AbstractAction clearBuffer = new AbstractAction("Clear Buffer") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.clearBuffer();
		}
	};
	
	public AbstractAction bufferDebug = new AbstractAction("Buffer Debug") {
		public void actionPerformed(ActionEvent ae) {
			DataEditorMainFrame.this.bufferDebug();
		}
	};
	
	// popup and quote stuff
	private JPopupMenu popup;
	private JPopupMenu dbPopUp;
	private static int countComplete;
	
	public AbstractAction createNewQueryLogger = new AbstractAction("Create New Query Log") {
		public void actionPerformed(ActionEvent ae) {
			// Destroy must come first: getInstance then creates a fresh logger instead of
			// returning the old one.
			QueryLogger.destroyQueryLogger();
			QueryLogger.getInstance();
		}
	};
	
	public AbstractAction createDummyData = new AbstractAction("Create Dummy Data Bench Mark") {
		public void actionPerformed(ActionEvent ae) {
			createBenchMarkData();
		}
		
		private void createBenchMarkData() {
			// With zero attributes, the attribute creation loop and the per-option attribute loop
			// do nothing.
			int numberOfAttribute = 0;
			int numberOfOption = 55;
			// 3000 types with 55 options each create 165,000 options, plus one light weight type
			// per type.
			int numerOfType = 3000;
			boolean chain = true;
			
			for(int iA = 0; iA < numberOfAttribute; iA++){
				String attributeID = "A"+iA;
				AttributeProxy.createNewFromEditor(attributeID, "net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy", "TEST");
			}
			for(int i = 0; i < numerOfType; i++){
				for(int iO = 0; iO < numberOfOption; iO++){
					// Option ids take the form "O" + option index + "T" + type index, for example
					// "O7T12".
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
				// The type's option is always the second one created for it ("O1T12" for type 12),
				// so numberOfOption must be at least 2.
				String optionID = "O1T"+i;
				
				TypeObject t= TypeObject.createNewTypeFromEditor(id, name, proxy, optionID, "Test");
				for(int sO = 0; sO < numberOfOption; sO++){
					// The key is built from the type id. It matches the ids above when getId
					// returns the "T" + i id passed in.
					OptionObject oo = (OptionObject) Solution.getWorldOptions().get("O"+sO + t.getId());
					t.addPossibleOptionFromEditor(oo);
				}
				
				LightWeightTypeObject lwt = LightWeightTypeObject.createNew("LW"+t.getId(), t.getId(), "Test");
				
				HashMap worldOptions = Solution.getWorldOptions();
				// Each option of the previous type gets this type's light weight type as a
				// required type, chaining type i-1 to type i. Type 0 has no predecessor and is
				// skipped.
				if(i>0 && chain){
					for(int rO = 0; rO < numberOfOption; rO++){
						OptionObject oo = (OptionObject) worldOptions.get("O"+ rO + "T" + (i-1));
						oo.addRequiredTypeFromEditor(lwt, 1, 1, 0, "Test");
					}
				}
			}
		}
	};
	
	/**
	 * Main
	 * @param args
	 */
	public static void main(String[] args) {
		
		// Logging is configured before anything else runs so later steps can log.
		PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);
		GUILoaderUtilities.setLookAndFeel();
		// actual logic and init happens here
		try {
			AuthorizationProxy.performAuthorization();
			// The world is initialised before getInstance builds the frame, which opens views over
			// that data.
			Solution.initWorld();
			// The close operation is set after construction, when the constructor has already made
			// the frame visible.
			DataEditorMainFrame.getInstance().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Private constructor of DataEditor main frame
	 */
	private DataEditorMainFrame() { 
		
		sifImportTextTranslator = new TextTranslatorContainer();
		// Names get the "Template_" text replaced by an empty string before being matched against
		// SIF names.
		sifImportTextTranslator.addOperation(new TextReplacer("Template_", ""));
		sifOptionAttributeIdMapping = new HashMap<String, String>();
		algorithmIgnores = new CoreDataGroup();
		
		macroDir = new File(".");
		
		// The GridBagLayout set below replaces this layout.
		getContentPane().setLayout(new GridLayout(1, 0));
		getContentPane().setBackground(Color.GRAY);
		this.setName("mainFrame");
		setIconImage(Toolkit.getDefaultToolkit().createImage(Path.PATH_ICEBOX_ICON_PNG));
		setTitle("Ice Sculptor");
		setBounds(100, 100, 862, 713);
		setMinimumSize(new Dimension(0, 0));
		this.addWindowListener(this);
		setJMenuBar(initializeMenu());
		
		GridBagLayout layout = new GridBagLayout();
		getContentPane().setLayout(layout); 
		GridBagConstraints gbc = new GridBagConstraints();

		// Sizes match the bounds set above: width 862, and 40 + 673 = 713 in height.
		int[] columnWidths = { 862 };
		int[] rowHeights = {40, 673 };
		double[] columnWeights = {1.0 };
		// The toolbar row has weight 0 and keeps its 40 pixels; the second row takes all extra
		// height.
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
		// This must run before the add below, because toolBar is added right after it.
		initializeToolBar();
		getContentPane().add(toolBar, gbc);
		
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 1;
		gbc.gridwidth = 1;
		// The constraints object is reused, so these weights and BOTH fill apply only to the main
		// panel added next.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		
		
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 0));
		
		getContentPane().add(mainPanel, gbc);
		
		/*************************Graph******************************/
		graphView = new DataEditorGraphView(algorithmIgnores);
		// The frame listens to graph events itself.
		graphView.getGraph().addDataEditorGraphListener(this);
		graphView.getGraph().setBackground(Color.decode("#C3D4E8"));
		/************************************************************/
		
		/************************QuoteView***************************/	
		quoteView = new QuoteView();
		quoteView.addQuoteViewListener(this);		
		quoteView.setTitle("Quote ordering");
		quoteView.setSize(400, 600);
		// Passing null centres the quote window on the screen. It is sized here but not shown.
		quoteView.setLocationRelativeTo(null);
		/************************************************************/
		
		WindowProperties.register(this);
		// The frame is shown last, once the layout, graph, quote view and window registration are
		// in place.
		setVisible(true);
	}
}
