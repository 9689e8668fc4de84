/*
 * Shows one option's attributes as an AttributeID/Value table filtered to one attribute category.
 * From the table the user can add or delete attributes, pull inherited values down locally, and
 * import or drop attributes onto that option. Each row pairs a link to the attribute proxy with a
 * value cell chosen by where the value comes from: an editable cell when the attribute is local,
 * otherwise an inherited or catalogue link, with path attributes checked on disk. Models built
 * with caching are kept per category in a static table, and updating any one of them reinitializes
 * all the others so every category tab reflects the edit.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.IntersectionArmAttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.OptionTreeViewAttribute;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedEditAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.Resource;

public class AttributesTableModel extends GenericTableModel implements DataEditorImportable,AttributeCategorizable{
	public OptionObject option;
	
	/**
	 * Category id this model shows; each attribute proxy's category is compared with it, and ALL
	 * turns the filter off.
	 */
	public String proxy_category;
	
	/**
	 * Cached models keyed by category. A later cached model for the same category replaces the
	 * earlier entry, and updateTable reinitializes every other entry.
	 */
	public static Hashtable<String,AttributesTableModel> AttributesTableModelFactory = new Hashtable<String,AttributesTableModel>();
	
	public AttributesTableModel(OptionObject option,String cat,boolean isCached){
		super();
		this.option=option;
		this.proxy_category = cat;
		initialize();
		if (isCached){
			AttributesTableModelFactory.put(cat, this);
		}
	}
	
	@Override
	protected void populateHeadings(Vector<String> heading){
		// Column 0 holds the attribute key and column 1 its value; the row menus, row colors and
		// actions read cells by these positions (firstElement, get(1), lastElement).
		heading.add("AttributeID");
		heading.add("Value");
	}
	
	@Override
	protected void populateData(Vector<DataRow<DataCell>> data){
		if(option!=null){
			for(Attribute att:option.getAttributeList().values()){
				
				String a_cat = att.getAttributeProxy().getC_id();
				/**
				 * Only process the attribute if the attributeProxy.c_id is the same as the proxy_category
				 */
				if (a_cat == null || a_cat.equals(proxy_category) || proxy_category.equals(AttributeCategorizable.ALL)){
					AttributeRow<DataCell> row = new AttributeRow<DataCell>();
					row.add(new AttributeLinkCell(Solution.attributeProxyByName(att.getKey())));
					row.add(getAttributeValueCell(this, option ,att.getKey() , att.getValueAsString() ));
					data.add(row);
				}
			}			
		}
	}
	
	/**
	 * Picks the value cell by testing the attribute's origin in order. A local attribute gets an
	 * editable cell from its proxy. A path attribute such as SVG_Path is checked against its
	 * paired file attribute (SVG_File). An attribute inherited within the option's own catalog
	 * gets an inherited link, and anything else gets a catalogue link to the owning option.
	 */
	public static DataCell getAttributeValueCell(GenericTableModel model,OptionObject option,String key,String value){
		DataCell result=null;
		AttributeProxy att=Solution.attributeProxyByName(key);
		if(option.isLocalAttribute(key,"null_option")){
			//This attribute belongs to this option
			result=getLocalAttributeValueCell(model,option,key,value,att);
		}else if(isAssetDirectory(key)){
			//If we are currently changing or looking at the attribute that is the same as the one we will show
			Attribute langAtt = option.getAttributeObject(getFileKey(key));
			// If the path value joined with the paired file name names an existing file and the
			// attribute is inherited within the catalog, the cell is inherited and Resource is not
			// consulted. For example, value "/a/svg/" with SVG_File "x.svg" checks "/a/svg/x.svg".
			if(langAtt!=null && new File(value+langAtt.getValueAsString()).exists() && option.hasNonCatalogAttribute(key)){
				result=getInheritedAttributeValueCell(value,option.getOwnerOption(key,"null_option",false),att);
			}else{
				//this attribute is a file path, link it to the file directly
				File file=Resource.getFileResource(option, key,getFileKey(key));
				if(file!=null){
					//This path belongs to the current cat
					//Return the path link
					result=getCatalogueAttributeValueCell(file.getParentFile().getPath(), option.getOwnerOption(key,"null_option",false), att);
				}else{
					//inherited
					result=getInheritedAttributeValueCell(value,option.getOwnerOption(key,"null_option",false),att);
				}
			}
		}else if(option.hasNonCatalogAttribute(key)){
			//Inherited from another option within our own catalog
			result=getInheritedAttributeValueCell(value,option.getOwnerOption(key,"null_option",false),att);
		}else{
			result=getCatalogueAttributeValueCell(value,option.getOwnerOption(key,"null_option",false),att );
		}
		return result;
	}
	
	/**
	 * Must list the same keys as getFileKey, because getAttributeValueCell looks up a paired file
	 * key for every key accepted here.
	 */
	private static boolean isAssetDirectory(String key){
		if("CAD_Path".equals(key)){
			return true;
		}else if("SVG_Path".equals(key)){
			return true;
		}else if("ASE_Path".equals(key)){
			return true;
		}else if("Option_Icon_Path".equals(key)){
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each path attribute to the attribute that holds the file name inside that directory;
	 * any other key maps to an empty key.
	 */
	private static String getFileKey(String key){
		if("CAD_Path".equals(key)){
			return "CAD_File";
		}else if("SVG_Path".equals(key)){
			return "SVG_File";
		}else if("ASE_Path".equals(key)){
			return "ASE_File";
		}else if("Option_Icon_Path".equals(key)){
			return "Option_Large_Icon_File";
		}
		return "";
	}
	
	public static DataCell getInheritedAttributeValueCell(String value,OptionObject option,AttributeProxy att){
		// Intersection arm values keep only their first two space-separated tokens, so the value
		// must contain a space; "a b c" becomes "a b". Such values get an editable inherited cell,
		// all others a plain inherited link.
		if(att instanceof IntersectionArmAttributeProxy){
			String[] parts=value.split(" ");
			value=parts[0]+" "+parts[1];
			return new InheritedEditAttributeValueLinkCell(value,option,(char)0x69);
		}else{
			return new InheritedAttributeValueLinkCell(value, option,(char)0x69);
		}
	}
	
	/**
	 * Applies the same trimming and cell choice as getInheritedAttributeValueCell and differs only
	 * in the marker character passed to the cell.
	 */
	public static DataCell getCatalogueAttributeValueCell(String value,OptionObject option,AttributeProxy att){
		if(att instanceof IntersectionArmAttributeProxy){
			String[] parts=value.split(" ");
			value=parts[0]+" "+parts[1];
			return new InheritedEditAttributeValueLinkCell(value,option,(char)0x63);
		}else{
			return new InheritedAttributeValueLinkCell(value, option,(char)0x63);
		}
	}
	
	public static DataCell getLocalAttributeValueCell(GenericTableModel model,OptionObject option,String key,String value,AttributeProxy att){
		return att.createEditableDataCell(model, option, key, value);
	}
	
	/**
	 * Colors only attributes that are local to owner and that a different option also defines. The
	 * row is red when the local value equals that option's own value and light blue when the
	 * values differ; every other case returns null.
	 */
	public static Color getDesiredAttributeRowColor(OptionObject owner,String key,String value){
		if ( (owner!= null) && (owner.isLocalAttribute(key, "null_option") )){
			OptionObject ownerOption = owner.getOwnerOption(key, "null_option", true);
			if(ownerOption!=null && ownerOption!=owner){
				Attribute resource=ownerOption.getOwnAttributeList().get(key);
				if(resource!=null){
					if(resource.getValueAsString().equals(value)){
						return DataEditorColors.DataEditorColor.RED.getColor();
					}
					return DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
				}
			}
		}
		return null;
	}
	
	//Functions to handle Importing of Attributes
	
	@Override
	public void populateRightClickMenu(ActionCollector actions) {
		// Add Record(s) is listed ahead of the base actions and Import comes last. Paste is
		// offered only while CLIPBOARD holds something.
		actions.add(addAttribute);
		super.populateRightClickMenu(actions);
		
		if(CLIPBOARD!=null){
			actions.add(this.pasteOverwritingExisting );
		}
	
		actions.add(this.importAction);
	}
	
	class AttributeRow<T extends DataCell> extends DataRow<T>{
		@Override
		public void populateRightClickMenu(ActionCollector actions) {
			super.populateRightClickMenu(actions);
			String key=firstElement().toString();
			// When exactly one inherited row is selected, the menu offers both pulling the value
			// down and jumping to the owning option.
			if(isSelected() && AttributesTableModel.this.getSelectedRows().size()<2 && !option.isLocalAttribute(key, "null_option")){
				actions.add(pullDown);
				actions.add(goToParentOption);
			}
			// With several rows selected, Add Locally is offered if any selected value cell is
			// inherited; the break keeps it from being added more than once.
			if (isSelected() && AttributesTableModel.this.getSelectedRows().size() > 1){
			for (DataRow row: AttributesTableModel.this.getSelectedRows()){
				if ((row.get(1) instanceof InheritedEditAttributeValueLinkCell || row.get(1) instanceof InheritedAttributeValueLinkCell) ){
					actions.add(pullDown);
					break;
				}
				}
			}
			// Delete is offered only for a row whose attribute is local to this option.
			if(isSelected() && option.isLocalAttribute(key, "null_option")){
				actions.add(deleteAttribute);
			}
			
			/*
			 * Use this for troubleshooting inheritance issues
			 */			
			if (isSelected() && AttributesTableModel.this.getSelectedRows().size() == 1){
				
				actions.add(showNonOverridingOptions);
			}
		}
		
		@Override
		public Color getDesiredColor() {
			String key=firstElement().toString();
			String value=lastElement().toString();
			//Check to see if the attribute is red
			return getDesiredAttributeRowColor(option,key,value);
		}
	}
	
	/**
	 * Opens the option that owns each selected key, so selecting several rows opens several views.
	 */
	EditorAction goToParentOption=new EditorAction("Go to Parent"){
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			if (rows != null && rows.size() > 0) {
				for (DataRow row : rows) {
					if ((row instanceof AttributeRow)) {
						String key= row.firstElement().toString();
						DataEditorMainFrame.getInstance().openView(option.getOwnerOption(key, "null_option", false));
					}
				}
			}
		}
	};
	
	/**
	 * Prints to standard error each descendant option that still inherits the selected attribute
	 * from this option.
	 */
	EditorAction showNonOverridingOptions=new EditorAction("Show non overriding options"){
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			if (rows != null && rows.size() > 0) {
				for (DataRow row : rows) {
					String key= row.elementAt(0).toString();
					Collection<OptionObject> results = new Vector<OptionObject>();
					AttributesTableModel.this.getOptionsThatDoNotOverrideAtt(option,key, results);
					System.err.println("Options that do not override att:" +key +  " from: " + option);
					for(OptionObject oo : results){System.err.println(oo);}
				
				}
			}
		}
	};
	
	EditorAction deleteAttribute=new EditorAction("Delete Record(s)"){
		public void actionPerformed(ActionEvent arg) {			
			Vector<DataRow> rows = getSelectedRows();
			if (rows != null && rows.size() > 0) {
				for (DataRow row : rows) {
					String key= row.elementAt(0).toString();
					option.deleteAttributeFromEditor(key, "null_option");
				}
			}
		}
	};
	
	/**
	 * Copies the currently resolved value of each inherited row into the option's own attributes.
	 * The cell-type check skips rows that are already local.
	 */
	EditorAction pullDown=new EditorAction("Add Locally"){
		public void actionPerformed(ActionEvent arg0) {			
			Vector<DataRow> rows = getSelectedRows();
			if (rows != null && rows.size() > 0) {
				for (DataRow row : rows) {
					if (row.get(1) instanceof InheritedEditAttributeValueLinkCell || row.get(1) instanceof InheritedAttributeValueLinkCell ){
					String key= row.elementAt(0).toString();
					String value = option.getAttributeObject(key).getValueAsString();
					option.addAttributeFromEditor(key, "null_option",value,DataEditorMainFrame.getInstance() );
					}
				}
			}
		}
	};	
	
	/**
	 * Finds direct children by scanning every world option for one whose super option is this same
	 * object, so the cost grows with the total number of options.
	 */
	public Collection<OptionObject> getExtendedOptions(OptionObject option){
		Collection<OptionObject> results=new Vector<OptionObject>();
		for(OptionObject obj : Solution.getWorldOptions().values()){
			if(obj.getSuperOption()==option){
				results.add(obj);
			}
		}
		return results;
	}
	
     /**
      * Walks the hierarchy depth first. A child without its own entry for key inherits it, so it
      * is collected and its children are searched in turn. A child that defines key is skipped
      * together with its whole subtree. For example, in A→B→C with B overriding the key, starting
      * from A collects nothing.
      */
     public void getOptionsThatDoNotOverrideAtt(OptionObject owner, String key,Collection<OptionObject> results){
	     Collection<OptionObject> offspring = getExtendedOptions(owner);
	     for (OptionObject child : offspring){
	     	if (!child.getOwnAttributeList().containsKey(key)){
	     	results.add(child);
	     	getOptionsThatDoNotOverrideAtt(child,key, results);
	     	}
	     }
     }

	EditorAction addAttribute=new EditorAction("Add Record(s)"){
		public void actionPerformed(ActionEvent arg) {	
			Collection<AttributeProxy> attributes=Solution.getWorldAttributeProxy().values();
			Vector<AttributeProxy> attributeSet=new Vector<AttributeProxy>(attributes.size());
			for(AttributeProxy temp:attributes){
				// Lookup proxies are left out of the picker.
				if(!temp.isLookup()){
					attributeSet.add(temp);
				}
			}
			
			SearchView.showView(new AttributesSearchView(attributeSet) {
				public void attributePicked(AttributeProxy att) {
					// A picked attribute is added locally with a null value.
					option.addAttributeFromEditor(att.getKey(), "null_option",null,DataEditorMainFrame.getInstance());
				}
			},"Select Attribute","*", DataEditorMainFrame.getInstance());
			DataEditorMainFrame.getInstance().openView(option,false);
		}
	};
	EditorAction importAction=new EditorAction("Import ..."){
		public void actionPerformed(ActionEvent arg) {			
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), AttributesTableModel.this);
		}
	};

	public void importFromAnotherObject() {
		SearchView.showView(new OptionSearchView(){
				// Copies the picked option's attributes into this one, then reopens the view.
				public void optionPicked(OptionObject object) {
					option.copyAttributesFromOption(object);
					DataEditorMainFrame.getInstance().openView(option,false);
				}
			}, "Select Option", "*", DataEditorMainFrame.getInstance());
	}

	public String getAnotherObjectHeading(){
		return "From Another Option";
	}

	public void importFromCSV(File file){
		// A file import never overrides existing settings.
		importFromClipBoard(IceFileUtilities.getFileContent(file),false);
	}

	public void importFromClipBoard(String rawValue,boolean overridePriorSettings) {
		ImportCSVFactory factory=new ImportCSVFactory(rawValue);
		// Imports only when the CSV header fits this table's columns, then reloads the table and
		// reopens the view. A mismatched header shows a warning and changes nothing.
		if(factory.isCSVValidForThisTable(columnIdentifiers)){
			option.importAttributes(factory.getAllRows(), columnIdentifiers, overridePriorSettings);
			this.getTable().reloadTable();
			DataEditorMainFrame.getInstance().openView(option,false);
		}else{
			factory.displayHeaderWarningMessage();
		}
	}
	
	/**
	 * A dropped option has all its attributes copied. A dropped tree attribute adds one attribute
	 * with that attribute's own reference option id. Anything else shows a warning naming both
	 * accepted kinds.
	 */
	public void handleDragDrop(Object object){
		if(object instanceof OptionObject){
			this.option.copyAttributesFromOption((OptionObject) object);
			this.getTable().reloadTable();
		}else if (object instanceof OptionTreeViewAttribute) {
			OptionTreeViewAttribute additionalAtt = (OptionTreeViewAttribute) object;
			this.option.addAttributeFromEditor(additionalAtt.getAttID(), additionalAtt.getRefOptID(), additionalAtt.getValue(), DataEditorMainFrame.getInstance());
			this.getTable().reloadTable();
		}else{
			displayDropWarningMessage("Options or Attributes");
		}
	}
		
	public boolean isDropObjectAcceptable(Object object) {
		// Only the first element of the Vector is inspected; the remaining elements are not
		// checked.
		if(object!=null && object instanceof Vector){
			Object obj = ((Vector) object).firstElement();
			if(obj instanceof OptionObject || obj instanceof OptionTreeViewAttribute){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Whether updating this model also reinitializes the other cached models.
	 * @return true by default
	 */
	public boolean updateTabs(){
		return true;
	}
	
	/**
	 * Updates the attributesTableModel and if neccessary the other
	 * caches attributesTableModels should any changes to the attributes 
	 * occur.
	 */
	public void updateTable(){
		super.updateTable();
		if (updateTabs()){
			// Reinitializes every other cached model, whatever option it shows; this model is
			// skipped by identity.
			for (AttributesTableModel atm : AttributesTableModelFactory.values()){
				if (atm != this){
					atm.initialize();
				}
			}
		}
	}
	
}
