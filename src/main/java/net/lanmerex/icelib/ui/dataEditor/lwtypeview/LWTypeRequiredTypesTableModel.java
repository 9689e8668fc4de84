package net.lanmerex.icelib.ui.dataEditor.lwtypeview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.optionview.RequiredTypesModel;
import net.lanmerex.icelib.ui.dataEditor.searchview.LWTypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

/**
 * <p>Title: LW Type's Required Types</p>
 * <p>Description: This is the table model for populating the Option Parents table.  It includes a custom add child method.
 */
public class LWTypeRequiredTypesTableModel
	extends GenericTableModel implements DataEditorImportable{
	/**
	 * The LW type whose parent options this table lists and edits; every action below acts on it.
	 */
	private LightWeightTypeObject lwType;
	
	/**
	 * lwType is assigned before initialize() so that anything initialize() triggers already sees
	 * it.
	 */
	public LWTypeRequiredTypesTableModel(LightWeightTypeObject lwType){
		this.lwType = lwType;
		initialize();
	}
	
	/**
	 * Add the column identifiers to populate the header row of the table.
	 * @param ids Vector - table's column identifiers
	 */
	protected void populateHeadings(Vector<String> ids){
		// Column order matters: the delete action reads the option name from cell 0, and CSV
		// import checks its header row against these identifiers.
		ids.add("Option");
		ids.add("Min");
		ids.add("Max");
		ids.add("Child Index");
	}
	
	/**
	 * Builds one row per parent. An option that references this LW type directly gives one row
	 * from its own container. Otherwise every possible child type container whose LW type id
	 * equals this one's gives a row, so one option can add several rows.
	 */
	protected void populateData(Vector<DataRow<DataCell>> data){
		Collection<OptionObject> options = Solution.getWorldOptions().values();
		for(OptionObject thisOption : options){
			if(thisOption.containsReferenceToLightWeightType(this.lwType)){
				RequiredTypesRow row = new RequiredTypesRow();
				
				//add the option column
				row.add(new OptionLinkCell(thisOption));
				
				//add the min, max, and child index columns (retrieve the matching required child type container for the passed in value)
				RequiredChildTypeContainer c = thisOption.getRequiredChildTypeContainerForLwType(this.lwType);
				row.add(RequiredTypesModel.getEditableMinValue(c, thisOption));
				row.add(RequiredTypesModel.getEditableMaxValue(c, thisOption));
				row.add(RequiredTypesModel.getEditableChildIndexValue(c, thisOption));
				data.add(row);
			}else{
				List containers = Solution.getPossibleSifChildTypes(thisOption.getId(), null);
				// A null or empty list adds no row for that option.
				if(containers!= null && containers.size() > 0){
					for(Iterator iterator = containers.iterator(); iterator.hasNext();){
						RequiredChildTypeContainer container = (RequiredChildTypeContainer)iterator.next();
						// This id comparison is case-sensitive.
						if(container.getLwTypeId().equals(this.lwType.getId())){
							RequiredTypesRow row = new RequiredTypesRow();
							
							//add the option column
							row.add(new OptionLinkCell(thisOption));
							
							//add the min, max, and child index columns from the possible child type container
							row.add(RequiredTypesModel.getEditableMinValue(container, thisOption));
							row.add(RequiredTypesModel.getEditableMaxValue(container, thisOption));
							row.add(RequiredTypesModel.getEditableChildIndexValue(container, thisOption));
							data.add(row);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Offers only options that do not yet reference this LW type. The chosen option gets the
	 * requirement with min 1, max 1 and child index 0, under the database name found at the
	 * option's database index.
	 */
	EditorAction addToParentOption = new EditorAction("Add Record(s)"){
		public void actionPerformed(ActionEvent event){
			// The size is only the initial capacity; only the filtered options are added.
			Vector optionArray = new Vector(Solution.getWorldOptions().size());
			Collection options = Solution.getWorldOptions().values();
			
			//only list options that do not currently contain a required type for this lwtype
			for(Iterator iterator = options.iterator(); iterator.hasNext();){
				OptionObject tmpOption = (OptionObject)iterator.next();
				if(!tmpOption.containsReferenceToLightWeightType(lwType))optionArray.add(tmpOption);
			}
			OptionSearchView optionView = new OptionSearchView(optionArray){
				public void optionPicked(OptionObject o){
					//set min = 1, max = 1, index = 0
					o.addRequiredTypeFromEditor(lwType, 1, 1, 0, 
						Solution.getDatabasesIndex().get(o.getDatabaseIndex()));
					
					// Reopens this LW type's view after the option has been changed.
					DataEditorMainFrame.getInstance().openView(lwType, false);
				}
			};
			SearchView.showView(optionView, "Select Parent Option", "*",
				DataEditorMainFrame.getInstance());
		}
	};
	
	/**
	 * For each selected row, finds the option named in cell 0 and removes all of its containers
	 * for this LW type, not just the one the row shows. A row whose name matches no option is
	 * skipped.
	 */
	EditorAction deleteAttribute = new EditorAction("Delete Record"){
		public void actionPerformed(ActionEvent event){
			Vector rows = getSelectedRows();
			// A null or empty selection does nothing.
			if(rows != null && rows.size() > 0){
				//delete each selected row
				for(Iterator iterator = rows.iterator(); iterator.hasNext();){
					//given the row determine the option name
					DataRow row = (DataRow)iterator.next();
					String optionName = row.elementAt(0).toString();  //Option name is at DataCell 0 in the row
					
					//get the lw type parent option
					OptionObject optionObj = Solution.optionObjectByName(optionName);
					
					//get the current lw type's id
					String lwTypeId = lwType.getId();
					
					//create vector of required child types for the current lwType
					if(optionObj != null){
						Vector currentChildren = new Vector();
						for(Iterator it = optionObj.getTypeKeyList().iterator(); it.hasNext();){
							RequiredChildTypeContainer child = (RequiredChildTypeContainer)it.next();
							// Null entries are skipped. The id match ignores case.
							if(child != null && child.getLwTypeId().equalsIgnoreCase(lwTypeId)) currentChildren.add(child);
						}
						//delete from parent option
						optionObj.deleteRequiredTypeFromEditor(currentChildren);
					}	
				}
			}
		}
	};
	
	EditorAction importAction = new EditorAction("Import ..."){
		public void actionPerformed(ActionEvent event){
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), 
				LWTypeRequiredTypesTableModel.this);
		}
	};
	
	
	/**
	 * Add the right-click menu items (Add, the default items, Import)
	 * @param actions ActionCollector - menu actions
	 */
	public void populateRightClickMenu(ActionCollector actions){
		//Add the Add Parent to Option menu item
		actions.add(addToParentOption);
		//Add the default menu items
		super.populateRightClickMenu(actions);
		//Add the Import option
		actions.add(importAction);
	}
	
	/**
	 * Row type that offers Delete Record only while the row is selected.
	 */
	class RequiredTypesRow<T extends DataCell> extends DataRow<T>{
		public void populateRightClickMenu(ActionCollector actions){
			super.populateRightClickMenu(actions);
			if(isSelected()){
				actions.add(deleteAttribute);
			}
		}
	}
	
	/**
	 * Import the required types from another LW type
	 */
	public void importFromAnotherObject(){
		LWTypeSearchView lwTypeView = new LWTypeSearchView(){
			public void lwTypePicked(LightWeightTypeObject otherLWType){
				lwType.copyRequiredTypes(otherLWType);
				DataEditorMainFrame.getInstance().openView(lwType, false);
			}
		};
		SearchView.showView(lwTypeView, "Select LW Type", "*",
			DataEditorMainFrame.getInstance());
	}

	public String getAnotherObjectHeading(){
		return "From LW Type";
	}

	/**
	 * The file's content is handled exactly like pasted text.
	 */
	public void importFromCSV(File file){
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);
	}

	/**
	 * Only the first element is checked. An empty Vector makes firstElement() throw
	 * NoSuchElementException.
	 */
	public boolean isDropObjectAcceptable(Object object){
		if(object != null && object instanceof Vector){
			Vector objectVector = (Vector)object;
			Object firstObject = objectVector.firstElement();
			if(firstObject instanceof LightWeightTypeObject ||
						firstObject instanceof OptionObject)
				return true;
		}
		return false;
	}

	/**
	 * A dropped LW type has its required types copied onto this one. A dropped option gets this LW
	 * type with the same 1, 1, 0 defaults as the Add action. Anything else only shows a warning.
	 */
	public void handleDragDrop(Object object){
		if(object instanceof LightWeightTypeObject){
			lwType.copyRequiredTypes((LightWeightTypeObject)object);
			getTable().reloadTable();
		}else if(object instanceof OptionObject){
			OptionObject option = (OptionObject)object;
			option.addRequiredTypeFromEditor(this.lwType, 1, 1, 0, 
					Solution.getDatabasesIndex().get(option.getDatabaseIndex()));
			getTable().reloadTable();
		}else displayDropWarningMessage("LW Types");
	}

	public void importFromClipBoard(String clipboardString, boolean fromSearchView){
		ImportCSVFactory importCSVFactory = new ImportCSVFactory(clipboardString);
		// If the header does not match, nothing is imported and only a warning is shown.
		if(importCSVFactory.isCSVValidForThisTable(columnIdentifiers)){
			lwType.importRequiredTypes(importCSVFactory.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
		}else importCSVFactory.displayHeaderWarningMessage();
	}
}
