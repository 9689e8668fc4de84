/*
 * Runs a wizard step where the user pairs an option picked in a tree with one of the type names
 * Finish, Grade or Type, and keeps those pairs in mappedTypesType. dataSetup must run before any
 * button is used: it pulls the option nodes, option-to-object lists and catalog name from
 * Registry, loads the saved pairs from the database, and fills the table and tree. Map only
 * changes memory and the in-process catalog. Remove also deletes from the database at once. Write
 * upserts every pair and saves the same statements to a script file.
 */
package net.dalmedex.icebox.catalogWizard.steps.TypeMapStep;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icebox.catalogWizard.constants.DirectoryStructure;
import net.dalmedex.icebox.catalogWizard.constants.HelpText;
import net.dalmedex.icebox.catalogWizard.registry.Registry;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepControl;
import net.dalmedex.icebox.catalogWizard.utility.MySqlUtility;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

public class TypeMapControl extends AbstractStepControl implements ActionListener,TreeSelectionListener{
	
	private String currentCatalogName, catalogCreateDate;
	/**
	 * Groups of option tree nodes; init hangs every node of every group straight under one root,
	 * so the grouping keys never reach the tree.
	 */
	private HashMap<String, ArrayList<DefaultMutableTreeNode>> uv3TreeNode;
	/**
	 * mappedTypesType keys are the toString text of a selected tree node, and values are the
	 * distinct type names mapped to it, in insertion order. typeObject maps option text to the
	 * object names listed when that option is selected.
	 */
	private HashMap<String, ArrayList<String>> mappedTypesType, typeObject;
	private HashMap<String,Catalog> catalogList;

	public TypeMapControl(String name){
		super(name);
		window = new TypeMapWindow();
		setHelpText(HelpText.TYPE_MAP_STEP_HELP);
		registerListeners();
	}
	
	/**
	 * registers the action listeners
	 */
	private void registerListeners(){
		TypeMapWindow w = (TypeMapWindow)window;
		w.getMapButton().addActionListener(this);
		w.getRemoveButton().addActionListener(this);
		w.getWriteButton().addActionListener(this);
		
		w.getOptionsTree().addTreeSelectionListener(this);
	}
	 
	
	/**
	 * @return the catalogList
	 */
	public HashMap<String, Catalog> getCatalogList() {
		return catalogList;
	}

	/**
	 * @param catalogList the catalogList to set
	 */
	public void setCatalogList(HashMap<String, Catalog> catalogList) {
		this.catalogList = catalogList;
	}

	@Override
	public void setupOnTabSelection() {
		
	}

	
	@Override
	public void dataSetup() {
		//get the 3d hierarchy
		uv3TreeNode = Registry.getUv3TreeNode(); 
		//get the types map
		typeObject = Registry.getTypeObject();
		//get the catalog name currently in use
		currentCatalogName = Registry.getCurrentFinishMapCatalog();
		//query the db for existing mapped types
		MySqlUtility msu = new MySqlUtility();
		// Replaces the whole map with the database contents on every call, so pairs mapped but not
		// yet written are discarded. displayMap runs before init, so the table fills even when no
		// tree nodes were registered.
		mappedTypesType = msu.queryTypeMap(msu.selectTypeAssoc(currentCatalogName));
		displayMap();
		//get catalog create date
		catalogCreateDate = Registry.getClient().getCatalogCreateDate();
		if(uv3TreeNode!=null){
			init();
		}
	}

	@Override
	public boolean errorTest() {
		return false;
	}

	@Override
	public boolean runStep() {
		return false;
	}

	@Override
	public String statusText() {
		return null;
	}

	@Override
	public void updateInformation() {
		
	}

	/**
	 * functionality for the map, remove and write buttons
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		TypeMapWindow w = (TypeMapWindow)window;
		if(e.getSource() == w.getMapButton()){
			String frame="";
			// frame stays empty when nothing is selected, which blocks both the mapping and the
			// catalog call below.
			if(w.getOptionsTree().getSelectionPath()!=null&&w.getOptionsTree().getSelectionPath().getLastPathComponent().toString()!=null){
				frame = w.getOptionsTree().getSelectionPath().getLastPathComponent().toString();
			}
			String mapType="";
			if(w.getTypeList().getSelectedValue()!=null)
				mapType = (String)w.getTypeList().getSelectedValue();
			
			// A pair is added only when both sides are chosen, and a repeated pair is ignored. For
			// example, mapping option A to Finish and then to Grade gives A -> [Finish, Grade] and
			// two table rows.
			if(!frame.equals("")&&!mapType.equals("")){
				if(!mappedTypesType.containsKey(frame)){
					ArrayList<String> temptype = new ArrayList<String>();
					temptype.add(mapType);
					mappedTypesType.put(frame, temptype);
				}else{
					ArrayList<String> temptype = mappedTypesType.get(frame);
					if(!temptype.contains(mapType)){
						temptype.add(mapType);
					}
					//else the frame is already mapped to that type
				}
				displayMap();
			}
			//setMaterialType in icelib
			//only need mapType and selected element
			CatalogOptionObject.Type type = null;
			if(!mapType.equals(""))
				if(mapType.equals("Finish")){
					type=CatalogOptionObject.Type.finish;
				}else if(mapType.equals("Grade")){
					type=CatalogOptionObject.Type.grade;
				}else if(mapType.equals("Type")){
					type=CatalogOptionObject.Type.type;
				}
			if(type!=null&&!frame.equals("")&&currentCatalogName!=null&&!currentCatalogName.equals(""))
				Catalog.setMaterialType(Solution.getCatalogs().get(currentCatalogName), type, 1, frame, ".*");			
		}else if(e.getSource() == w.getRemoveButton()){
			// Unlike Map, removal is written to the database immediately rather than waiting for
			// Write.
			if(w.getMapsTable().getSelectedRow()!=-1){
				int row = w.getMapsTable().getSelectedRow();
				//get frame and type for selected row
				String frame = (String)w.getMapsTable().getValueAt(row, 0);
				String type = (String)w.getMapsTable().getValueAt(row, 1);
				ArrayList<String> temptype = mappedTypesType.get(frame);
				
				temptype.remove(type);
				
				MySqlUtility msu = new MySqlUtility();
				msu.addToBatch(msu.removeTypeMap(frame, type,currentCatalogName));
				msu.commitBatch();
				msu.closeConnections();
				// The key is dropped once its last type goes, so displayMap and writeMaps no
				// longer see an empty entry.
				if(temptype.size()==0)
					mappedTypesType.remove(frame);
				//have to change the model and update it
				displayMap();
				// Resets the option's material type to unknown even if other types are still
				// mapped to the same option.
				if(!frame.equals("")&&!currentCatalogName.equals(""))
					Catalog.setMaterialType(Solution.getCatalogs().get(currentCatalogName), CatalogOptionObject.Type.unknown, 1, frame, ".*");
			}
		}else if(e.getSource() == w.getWriteButton()){
			writeMaps();
		}
	}
	
	
	
	/**
	 * initialize the window
	 */
	private void init(){
		TypeMapWindow w = (TypeMapWindow)window;
		DefaultTreeModel model = w.getOptionsModel();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("All Unique Options");
		ArrayList<DefaultMutableTreeNode> opTN = new ArrayList<DefaultMutableTreeNode>();
		ArrayList<DefaultMutableTreeNode> nodes;
		Iterator<Map.Entry<String, ArrayList<DefaultMutableTreeNode>>> iterator;
		iterator = uv3TreeNode.entrySet().iterator();
		while(iterator.hasNext()){
			nodes = iterator.next().getValue();
			for(DefaultMutableTreeNode DMTN:nodes){
				opTN.add(DMTN);
				root.add(DMTN);
			}
		}
		model.setRoot(root);
		w.updateTree();
	}
	
	/**
 * shows the objects of the given type in the object list
 * @param s the type name
 */
private void displayObjects(String s) {
	TypeMapWindow w = (TypeMapWindow)window;
	DefaultListModel objectModel = w.getObjectModel();
	objectModel.clear();

	// Scans every entry for an equal key, so at most one entry's objects are shown. The list is
	// cleared first so earlier results never mix in.
	for(Map.Entry<String, ArrayList<String>> entry: typeObject.entrySet()){
				
		if(entry.getKey().equals(s)){
			for(String str:entry.getValue()){
				objectModel.addElement(str);
			}
			
		}
	}
	w.updateObject();
}
	
	/**
	 * display the mapped types
	 */
	private void displayMap(){
		TypeMapWindow w = (TypeMapWindow)window;
		w.resetMapsModel();
		DefaultTableModel model = w.getMapsModel();
		// Each option/type pair becomes one row, with the option in column 0 and the type in
		// column 1. The Remove handler reads the row back in that column order.
		for(Map.Entry<String, ArrayList<String>> entry:mappedTypesType.entrySet()){
			for(String i:entry.getValue()){
				String[] row = {entry.getKey(),i};
				model.addRow(row);
			}
		}
		w.updateMapped();
	}

	/**
	 * writes the TypeAssociation sql and commits the maps to the database
	 */
	private void writeMaps() {
		// Every pair in memory is written, not only new ones. Each pair is batched to the database
		// through formatTypeMap and also appended to the script as an insert with on-duplicate
		// update. The file is written only after the batch is committed and the connections are
		// closed.
		String folder = DirectoryStructure.getScratchSQLFolder();
		String sout="";
		MySqlUtility msu = new MySqlUtility();
		for(Map.Entry<String, ArrayList<String>> entry:mappedTypesType.entrySet()){
			for(String i:entry.getValue()){
				sout += "insert into type_association values ('" + escapeSql(entry.getKey()) + "','" + escapeSql(i) + "','" + escapeSql(currentCatalogName) + "','" + escapeSql(catalogCreateDate) + "',null) on duplicate key update catalog_type = '" +escapeSql(i)+"';\n";
				//get a query and put into batch
				msu.addToBatch(msu.formatTypeMap(entry.getKey(),i,currentCatalogName,catalogCreateDate));
			}
		}
		//commit the batch over to mysql
		msu.commitBatch();
		msu.closeConnections();
		
		WizardUtility.writeFile(folder, "TypeAssociation.sql", sout);
	}

	/**
	 * doubles single quotes so the value can sit inside a sql string literal
	 */
	private static String escapeSql(String value){
		// For example, it's becomes it''s. A null value is returned unchanged.
		return value==null ? null : value.replace("'", "''");
	}

	@Override
	public void runAutomaticStep() {
		
		
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		TypeMapWindow w = (TypeMapWindow) window;
		//get the type selected, get the corresponding objects associated with this option
		if(e.getSource()==w.getOptionsTree()){
			String S = "";
			if(w.getOptionsTree().getSelectionPath()!=null){
				S = w.getOptionsTree().getSelectionPath().getLastPathComponent().toString();
			}
			String s="";
			ArrayList<String> s3 = new ArrayList<String>();
			if(S!=null){
				s = S;
			}
			if(!s.equals("")){
				s3 = typeObject.get(s);
			}
			if(s3!=null&&s3.size()>0){
				displayObjects(s);
			}
			
		}
	}

	@Override
	public void loadDataToSession(String sessionData) {
		
	}

	@Override
	public void saveDataFromSession(BufferedWriter writer, int index) {
		
	}




}
