/*
 * Drives the catalog-loading step of the wizard: it initialises the solution world on a background
 * thread and lists its catalogs, then scans the selected catalog's ASE folder file by file when
 * the user asks to preprocess. For each ASE file it loads the model into the window's 3D panel and
 * collects the UV3 names found on its shapes. It then builds the catalog part and walks each
 * option's type and its required types recursively into a tree, recording type, asset and option
 * links in several maps. updateInformation hands those maps to the Registry for later steps.
 * Console and progress-bar updates from worker threads pass through a busy-wait flag guarded by
 * locks the window provides.
 */
package net.dalmedex.icebox.catalogWizard.steps.LoadCatalogStep;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.devUtils.Model3DPanel;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogManager;
import net.lanmerex.icelib.main.DumbSolution;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;
import net.dalmedex.icebox.catalogWizard.wrapper.MinorSolution;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class LoadCatalogControl extends AbstractStepControl implements ActionListener {
	private Catalog localCatalog;
	private File file;
	private String currentCatalogName;
	private final String newline = "\n";
	
	/**
	 * Fresh root labelled "Options" each time dataSetup runs.
	 */
	private DefaultMutableTreeNode finishOptions;
	/**
	 * UV3 name to the ASE file names whose model has a shape carrying that UV3 name; filled by
	 * populateUV3Map.
	 */
	private HashMap<String, ArrayList<String>> uv3Asset;
	/**
	 * ASE file name to every type description reached while walking that file's options, because
	 * processTypes always receives the file name as parentType.
	 */
	private HashMap<String, ArrayList<String>> assetType;
	/**
	 * Type description to the ASE file names in which that type was reached.
	 */
	private HashMap<String, ArrayList<String>> typeAsset;
	private HashMap<String, ArrayList<String>> mappedUV3Type;
	/**
	 * Type description to the descriptions of its possible options. The name is shadowed by the
	 * TypeObject parameter in processTypes, hence this.typeObject there.
	 */
	private HashMap<String, ArrayList<String>> typeObject;
	
	/**
	 * ASE file name to the type trees built for that file's part, one root node per option child.
	 */
	private HashMap<String, ArrayList<DefaultMutableTreeNode>> uv3TreeNode;
	
	/**
	 * Set from Solution.getCatalogs() by the initialisation thread; null until that thread has
	 * run.
	 */
	private HashMap<String, Catalog> catalogList;
	
	/**
	 * The window must exist before registerListeners, which casts it to LoadCatalogWindow to reach
	 * its buttons.
	 */
	public LoadCatalogControl(String name) {
		super(name);
		window = new LoadCatalogWindow();
		setHelpText(HelpText.LOAD_CATALOG_STEP_HELP);
		registerListeners();
	}
	
	private void registerListeners() {
		((LoadCatalogWindow) window).getPreprocess().addActionListener(this);
		((LoadCatalogWindow) window).getClearConsole().addActionListener(this);
		((LoadCatalogWindow) window).getRefreshSolution().addActionListener(this);
	}
	
	public void setupOnTabSelection() {
	}

	public void dataSetup() {
		//UV3 Tree Setup
		finishOptions = new DefaultMutableTreeNode("Options");
	}

	public boolean errorTest() {
		return false;
	}

	public boolean runStep() {
		return false;
	}

	public String statusText() {
		return null;
	}

	public void loadDataToSession(String basePath) {
	}

	public void saveDataFromSession(BufferedWriter br, int indentation) {
		
	}
	
	/**
	 * Returns at once. The world is initialised and the catalog list filled on a separate thread
	 * while a message dialog stays up, and the Refresh button runs this again.
	 */
	public void runAutomaticStep(){		
		final AbstractStepWindow thisWindow = window;
		
		new Thread("CatalogWizard_InitSolution"){
			public void run() {
				IceDialog dialog = WizardUtility.showMessage("Initializing World", "Initializing solution, please wait...", (Component) thisWindow);
				MinorSolution temp = new MinorSolution();	
				
				System.out.println("About to initialize world");
				temp.initWorld();
				System.out.println("Initialized World");
				
				// The HashMap overload stores the catalogs in catalogList; the no-argument
				// overload then fills the window's list model from Solution.getCatalogs().
				setCatalogList(Solution.getCatalogs());
				System.out.println("Loaded Catalogs");
				setCatalogList();				
				
				WizardUtility.closeMessage(dialog);
			}
		}.start();
	}

	/**
	 * Pushes the current map references to the Registry. Before the first preprocess run these
	 * maps are still null, and finishOptions is null unless dataSetup has run.
	 */
	public void updateInformation() {
		//Save data between steps.
		Registry.setAssetType(assetType);
		Registry.setMappedUV3Type(mappedUV3Type);
		Registry.setTypeAsset(typeAsset);
		Registry.setUv3Asset(uv3Asset);
		Registry.setCurrentFinishMapCatalog(currentCatalogName);
		Registry.setTypeObject(typeObject);
		Registry.setFinishOptions(finishOptions);
		Registry.setUv3TreeNode(uv3TreeNode);
	}

	
	/**
	 * Expects file to point at the ASE folder and runs on the preprocess worker thread.
	 */
	private void preprocess(String catalogName){

		File[] files = file.listFiles();
		int i = 0;
		((LoadCatalogWindow) window).getStatus().setMaximum(files.length);
		consoleMessage(files.length + " ASE files found");
		CatalogManager.loadCatalogDatabase(catalogName);
		// populateTypes reads localCatalog when building each part, so it must be set before the
		// loop.
		localCatalog = Solution.getCatalogs().get(catalogName);
		// mappedUV3Type survives repeated runs and the other maps are rebuilt on each run.
		// typeObject and uv3TreeNode are reset here too, so no entries from earlier runs remain.
		if(mappedUV3Type == null){
			mappedUV3Type = new HashMap<String, ArrayList<String>>();
		}
		uv3Asset = new HashMap<String, ArrayList<String>>();
		assetType = new HashMap<String, ArrayList<String>>();
		typeAsset = new HashMap<String, ArrayList<String>>();
		typeObject = new HashMap<String, ArrayList<String>>();
		uv3TreeNode = new HashMap<String, ArrayList<DefaultMutableTreeNode>>();
		Model3DPanel tempModel = ((LoadCatalogWindow) window).getThreeDPanel();
		for (File ase : files){
			// Case-insensitive suffix test: "Chair.ASE" and "chair.Ase" pass, "chair.ase.bak" does
			// not.
			if (ase.getName().matches(".*\\.[aA][sS][eE]$")) {
				// Loading into the 3D panel must come first, because populateUV3Map reads the
				// shapes back from that panel's current model.
				tempModel.setModel(ase.getAbsolutePath());
				consoleMessage("ASE : " + ase.getName());
				populateUV3Map(ase);
				consoleMessage("  Populating UV3s");
				populateTypes(ase);
				consoleMessage("  Populating Types");
			} else {
				consoleMessage(ase.getName() + " is not an ASE file");
			}
			i++;
			pbStatus(i);
		}
		
	}
	
	public void actionPerformed(ActionEvent e) {
		final LoadCatalogWindow window = (LoadCatalogWindow) this.window;
		
		// The preprocess work runs off the event thread so the console and progress bar can
		// repaint while files are scanned.
		if (e.getSource() == window.getPreprocess()) {
			new Thread("PreprocessCatalogInfo"){
				public void run(){
					// An empty name means nothing was selected: the error is shown and the rest is
					// skipped.
					String catalogName = "";
					if (window.getCatalogList().getSelectedValue() != null){
						catalogName = (String) window.getCatalogList().getSelectedValue();
					} else {
						WizardUtility.showErrorMessage("Error", "Please select a catalog first");
					}
					
					if (!catalogName.equals("")){
						CatalogManager.loadCatalogDatabase(catalogName);
						currentCatalogName = catalogName;
						// The folder is built from the catalog name minus its first four
						// characters, so a name shorter than four characters throws
						// StringIndexOutOfBoundsException here.
						String catalogStr = DirectoryStructure.getCatalogsClientCatalogASEFolder(catalogName.substring(4));
						
						IceFileChooser jfc = new IceFileChooser(catalogStr);
						// The chooser's current directory becomes the folder that preprocess
						// lists.
						file  = jfc.getCurrentDirectory();
						preprocess(catalogName);
					}
				}
			}.start();
			
		} else if (e.getSource() == window.getClearConsole()) {
			window.clearConsole();
		} else if (e.getSource() == window.getRefreshSolution()) {
			// World types are set to null before the world is rebuilt. processTypes looks types up
			// in Solution.getWorldTypes(), so preprocessing depends on that initialisation having
			// finished.
			Solution.setWorldTypes(null);
			runAutomaticStep();
		}
		
	}	
	
	/**
	 * Uses the model the 3D panel currently holds, which preprocess has just loaded from ase; one
	 * UV3 name can collect many file names across files.
	 */
	private void populateUV3Map(File ase){
		List<String> uv3List = getUV3s(((LoadCatalogWindow) window).getThreeDPanel().getModel());
		for (String uv3 : uv3List){
			WizardUtility.addToHashMapStrArrList(uv3Asset, uv3, ase.getName());
		}
	}
	
	/**
	 * Returns an empty list for a null model. Shapes match on the substring "_UV3", then
	 * everything up to and including the last "_UV3_" is removed: "Seat_UV3_Oak" gives "Oak" and
	 * "A_UV3_B_UV3_C" gives "C". "Seat_UV3" has no trailing underscore, so it is kept whole.
	 */
	private List<String> getUV3s(Group model){
		java.util.List<String> uv3List = new LinkedList<String>();
		java.util.Vector<Shape3D> uv3s;
		if (model != null){
			uv3s = Utility3D.findShapesBySubstring(model, "_UV3", new java.util.Vector<Shape3D>());
			for (Shape3D shape : uv3s){
				uv3List.add(shape.getName().replaceAll(".*_UV3_", ""));
			}
		}
		return uv3List;
	}
	
	private void populateTypes(File file){
		DefaultMutableTreeNode parent = new DefaultMutableTreeNode();
		parent.removeAllChildren();
		String filename = file.getName();
		// Drops the four-character extension: "Chair.ase" becomes part name "Chair".
		String partStr = (String) filename.subSequence(0, filename.length() - 4);
		BasicCatalogPart part = null;
		// If the part fails to build, the stack trace is printed, part stays null and the file
		// adds no types.
		try {
			part = DumbSolution.createPart(localCatalog, partStr);
			
		} catch (Exception e){
			e.printStackTrace();
		}
		if (part != null){
			BasicCatalogOption tempPart;
			TransformableEntity[] tempPartArray = {part};
			part.validateChildTypes();
			
			for (TransformableEntity entity : tempPartArray){
				for (Object child : entity.getChildrenByClass(BasicCatalogOption.class, false, true)){
					tempPart = (BasicCatalogOption) child;
					TypeObject typeObject = tempPart.getCurrentType();
					// Each option's current type starts its own root tree; the file name serves
					// both as the asset name and as the parentType key for assetType.
					parent = processTypes(typeObject, null, file.getName(), file.getName());
					// The tree is filed under the file name, and the map the helper returns is
					// assigned back to uv3TreeNode.
					uv3TreeNode = WizardUtility.addToHashMapStrDmtn(uv3TreeNode, file.getName(), parent);
				}
			}
		}
	}
	
	/**
	 * With a null parent the type becomes the root; otherwise it becomes a child node, attached to
	 * parent only after its own required types are added beneath it. Either way the returned node
	 * is parent. Example: A requires B and B requires C: the top call builds root A, B's call adds
	 * node B under A, and C ends up under B.
	 */
	private DefaultMutableTreeNode processTypes(TypeObject typeObject, DefaultMutableTreeNode parent, String fileName, String parentType){
		
		DefaultMutableTreeNode parentTemp = null;
		String typeObjectStr = typeObject.getDescription();
		
		DefaultMutableTreeNode typeNode = null;
		if (parent == null){
			parent = new DefaultMutableTreeNode(typeObjectStr);
		} else {
			typeNode = new DefaultMutableTreeNode(typeObjectStr);
		}
		
		//Add the typeObjectStr to the map, with the fileName beside it.
		WizardUtility.addToHashMapStrArrList(typeAsset, typeObjectStr, fileName);
		WizardUtility.addToHashMapStrArrList(assetType, parentType, typeObjectStr);
		
		OptionObject optionObject;
		PossibleRequiredType possibleRequired;
		TypeObject requiredTypeObject;
		// The TreeSet drops a required type listed by several options, so each is recursed once
		// per call, and orders them by TypeObject's natural ordering.
		SortedSet<TypeObject> sortedPossibles = new TreeSet<TypeObject>();
		String optionStr;
		
		//Record all the possible options of this type.
		for (Iterator<OptionObject> i = typeObject.getPossibleOptionVector().iterator(); i.hasNext();) {
			optionObject = i.next();
			optionStr = BasicCatalogOption.getDescription(optionObject, typeObject);
			// this is needed because the parameter typeObject shadows the field.
			this.typeObject = WizardUtility.addToHashMapStrArrList(this.typeObject, typeObjectStr, optionStr);
		}
		
		//Acquire ALL of the required types for ALL the options, then sort them.
		for (Iterator<OptionObject> i = typeObject.getPossibleOptionVector().iterator(); i.hasNext();) {
			optionObject = i.next();
			for (Iterator j = Solution.getRequiredTypes(optionObject.getId(), typeObject.getId()).iterator(); j.hasNext();) {
				possibleRequired = (PossibleRequiredType) j.next();
				requiredTypeObject = Solution.getWorldTypes().get(possibleRequired.getLwTypeId());
				// Required type IDs with no entry in the world types are logged and left out of
				// the tree.
				if (requiredTypeObject != null) {
					sortedPossibles.add(requiredTypeObject);
				} else {
					System.out.println("Required type without type");
				}
			}
		}
		
		//Recurse all of the required typeObjects.
		for (Iterator<TypeObject> i = sortedPossibles.iterator(); i.hasNext();) {
			requiredTypeObject = i.next();
			// In the root call typeNode is null, so the required types hang directly off the root.
			if (typeNode == null){
				processTypes(requiredTypeObject, parent, fileName, parentType);
			} else {
				processTypes(requiredTypeObject, typeNode, fileName, parentType);
			}
		}
		if (typeNode != null){
			parent.add(typeNode);
		}
		parentTemp = parent;
		return parentTemp;
	}
	
	
	private void setCatalogList(){
		final LoadCatalogWindow window = ((LoadCatalogWindow) this.window); 
		DefaultListModel listModel = window.getCatalogModel();
		
		consoleMessage("Loading Catalogs");
		listModel.clear();
		for (Iterator i = Solution.getCatalogs().entrySet().iterator(); i.hasNext();) {
			Map.Entry pairs = (Map.Entry) i.next();				
			String mapKey = (String) pairs.getKey();
			
			listModel.addElement(mapKey);
			consoleMessage("  Found Catalog : " + (String) pairs.getKey());
		}
		window.updateCatalog();
		
	}
	

	/**
	 * Guards the window's message list with an inUse flag tested and set inside the messageLock
	 * monitor, so only one thread wins it and others loop until it returns to 0. The append runs
	 * outside the monitor, and the flag is reset before updateConsole is asked to redraw.
	 */
	private void consoleMessage(String newMessage){
		LoadCatalogWindow cWindow = (LoadCatalogWindow) window;
		Integer messageLock = cWindow.getMes_lock();
		
		boolean sharedResourceAvailable = false;
		
		while (!sharedResourceAvailable) {
			synchronized (messageLock) {
				if (cWindow.getInUse() == 0) {
					cWindow.setInUse(1);
					sharedResourceAvailable = true;
				} else {
					Thread.yield();
				}
			}
		}
		//critical
		
		ArrayList<String> messages = cWindow.getMessages();
		
		messages.add(newMessage + this.newline);

		//complete critical
		
		synchronized (messageLock) {
			cWindow.setInUse(0);
		}
		cWindow.updateConsole();
	}
	
	/**
	 * Same flag pattern as consoleMessage, using the status lock and pbInUse, so one caller's
	 * stored value and bar update aren't interleaved with another's.
	 */
	private void pbStatus(int current){
		//Makes the changes in a safe way
		final LoadCatalogWindow cWindow = (LoadCatalogWindow) window;
		Integer status_lock = cWindow.getStatus_lock();
		
		boolean sharedResourceAvailable = false;
		
		while (!sharedResourceAvailable) {
			synchronized (status_lock) {
				if (cWindow.getPbInUse() == 0) {
					cWindow.setPbInUse(1);
					sharedResourceAvailable = true;
				} else {
					Thread.yield();
				}
			}
		}
		//critical
	
		cWindow.setCurrentStatus(current);
		cWindow.updateProgressBar();

		//complete critical
		
		synchronized (status_lock) {
			cWindow.setPbInUse(0);
		}
	}

	public HashMap<String, Catalog> getCatalogList() {
		return catalogList;
	}

	public void setCatalogList(HashMap<String, Catalog> catalogList) {
		this.catalogList = catalogList;
	}
	
}
