/*
 * A table model listing a type's priorities; each row shows the 1-based position, a link to the
 * attribute and the filter-possible-options flag. populateData rebuilds the rows from
 * type.getPriorityList(). Every edit goes through a method on the type: delete, add through an
 * attribute search, move up or down, flag change, drag and drop, CSV or clipboard import, and
 * copying from another type. Cells keep the priority array index they were built with, and the
 * move and flag edits pass that index back to the type.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.OptionTreeViewAttribute;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

public class PrioritiesTableModel extends GenericTableModel implements DataEditorImportable
{
	/**
	 * the type this model is based on 
	 */
	private TypeObject type;
	
	/**
	 * Action for removing priorities
	 */
	EditorAction deleteAttribute = new EditorAction("Delete Record")
	{
		public void actionPerformed(ActionEvent e)
		{
			Vector rows = getSelectedRows();
			if (rows != null && rows.size() > 0)
			{
				for (DataRow row : (Vector<DataRow>) rows)
				{
					// Each selected row is deleted by the text of its second cell, the Attribute
					// ID column.
					String attKey = row.elementAt(1).toString();
					type.deletePriorityFromEditor(attKey);
				}
			}
		}
	};

	/**
	 * Action for adding priorities
	 */	
	EditorAction addAttribute = new EditorAction("Add Record")
	{
		public void actionPerformed(ActionEvent e)
		{
			SearchView.showView(new AttributesSearchView() {
				public void attributePicked(AttributeProxy att) {
					// Priorities picked in the search are added with a second argument of 1, while
					// the drag-and-drop path passes 0.
					type.addPriorityFromEditor(att.getKey(), 1);
				}
			}, "Select Attribute", "*", DataEditorMainFrame.getInstance());
		}
	};
	
	/**
	 * Actions for importing attributes
	 */
	EditorAction importAction = new EditorAction("Import ...")
	{
		public void actionPerformed(ActionEvent e)
		{
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), PrioritiesTableModel.this);
		}
	};
	
	public PrioritiesTableModel(TypeObject type)
	{
		this.type = type;
		initialize();
	}

	
	@Override
	protected void populateHeadings(Vector<String> heads)
	{
		heads.add("Priority");
		heads.add("Attribute ID");
		heads.add("Filter Possible Options");
	}
	@Override
	protected void populateData(Vector<DataRow<DataCell>> dataRows)
	{
		// Priorities whose attribute id no longer resolves are skipped, so a cell's index i is its
		// position in the priority array, which can differ from its row position.
		Priority[] dependentattributes = type.getPriorityList();
		if(dependentattributes != null){
			for(int i=0; i < dependentattributes.length; i++){
				PriorityRow row = new PriorityRow();		
				AttributeProxy att = Solution.attributeProxyByName(dependentattributes[i].getAttributeID());
				if(att != null){
					row.add(new PriorityDataCell(i));
					row.add(new  AttributeLinkCell(att));
					row.add(new FilterPossibleOptionsDataCell(dependentattributes[i].getFilterPossibleOptionFlag()+"", i));
					dataRows.add(row);
				}
			}
		}
	}
	
	class PriorityRow<T extends DataCell> extends DataRow<T>
	{

		@Override
		public void populateRightClickMenu(ActionCollector menu)
		{
			super.populateRightClickMenu(menu);
			if (isSelected())
			{
				menu.add(deleteAttribute);
			}
		}
		
	}
	
	class PriorityDataCell extends DataCell
	{
		private int index;

		public PriorityDataCell(int index) {
			// Shown 1-based: index 0 displays 1.
			super(""+(index+1));
			this.index = index;
		}
		
		private boolean canMoveUp()
		{
			return (index != 0);
		}
		
		private boolean canMoveDown()
		{
			// The lowest position is judged from the size of the model's dataVector.
			return (index != (dataVector.size()-1));
		}

		public void populateRightClickMenu(ActionCollector menu)
		{
			super.populateRightClickMenu(menu);
			// Moves are offered only when exactly one cell is selected; raising index 2 calls
			// changePriorityFromEditor(2, 1).
			if (isSelected() && getSelectedCells().size() == 1)
			{
				if (canMoveUp())
				{
					menu.add(new EditorAction("Raise Priority") {
						public void actionPerformed(ActionEvent e) {
							type.changePriorityFromEditor(index, index-1);
						}
					});
				}
				if (canMoveDown())
				{
					menu.add(new EditorAction("Lower Priority") {
						public void actionPerformed(ActionEvent e) {
							type.changePriorityFromEditor(index, index+1);
						}
					});
				}
			}
		}
	}
	class FilterPossibleOptionsDataCell extends DataCell implements EditableCell{
		private int index;

		public FilterPossibleOptionsDataCell(String filterFlag, int index) {
			super(filterFlag);
			this.index = index;
		}
		public void dataChanged(String colName, String newValue){
			// The edited text must parse as an int; otherwise Integer.parseInt throws
			// NumberFormatException.
			type.setFilterPossibleOptionsFromEditor(index, Integer.parseInt(newValue)) ;
		}
	}

	public void populateRightClickMenu(ActionCollector menu) {
		super.populateRightClickMenu(menu);
		menu.add(addAttribute);
		menu.add(importAction);
	}

	public boolean isDropObjectAcceptable(Object o)
	{
		if(o != null && o instanceof Vector)
		{
			// Only the first element of a dropped Vector is checked; an option-tree attribute or a
			// type is accepted.
			o = ((Vector)o).firstElement();
			return o instanceof OptionTreeViewAttribute || o instanceof TypeObject;
		}
		return false;
	}

	public void handleDragDrop(Object o)
	{
		if(o instanceof OptionTreeViewAttribute)
		{
			// A dropped attribute is added with 0, and the table is reloaded to show it.
			type.addPriorityFromEditor(((OptionTreeViewAttribute)o).getAttID(), 0);
			getTable().reloadTable();
		}
		else if (o instanceof TypeObject)
		 {
		   // A dropped type contributes its priorities to this model's type.
		   type.copyPriorityFromEditor((TypeObject)o);
		   getTable().reloadTable();
		
		 }
		else
		{
			displayDropWarningMessage("Attributes");
		}
	}
	
	public void importFromClipBoard(String content, boolean ignoreHeadings)
	{
		ImportCSVFactory imp = new ImportCSVFactory(content);
		// The CSV headings must match this model's column identifiers, Priority, Attribute ID and
		// Filter Possible Options; otherwise a warning is shown and nothing is imported.
		if (imp.isCSVValidForThisTable(columnIdentifiers))
		{
			type.importPriority(imp.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
		}
		else
		{
			imp.displayHeaderWarningMessage();
		}
	}

	public void importFromCSV(File file)
	{
		// File import reads the whole file and reuses the clipboard path.
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);
	}
	@Override
	public String getAnotherObjectHeading() {
		return "From Another Type";
	}

	@Override
	public void importFromAnotherObject() {
		SearchView.showView(new TypeSearchView() {
			@Override
			public void typePicked(TypeObject type) {
				
				// The qualifier is needed because the picked type parameter shadows the field.
				// Priorities are copied from the picked type into this model's type, and the view
				// is reopened to show them.
				PrioritiesTableModel.this.type.copyPriorities(type);
				DataEditorMainFrame.getInstance().openView(PrioritiesTableModel.this.type, false);
			}
		}, "Select Type", "*", DataEditorMainFrame.getInstance());	
				
	}
}
