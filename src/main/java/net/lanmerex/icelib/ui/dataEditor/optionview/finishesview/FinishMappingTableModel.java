/*
 * Shows and edits an option's finish mappings, each a pair of an ASE UV3 value and a finish
 * material key, in two columns. populateData builds one row per mapping. A local mapping gets
 * editable cells that write back through the mapping; an inherited one gets link cells that point
 * at the option owning it. The right-click actions add, delete, copy locally or open the parent
 * option. Each action rebuilds a FinishMapping from the row's two cell texts, so a row is matched
 * by its text and not by the original object. Adding offers the aseList and finList left in
 * FinishViewPanel by the ASE-key and finish-key tables.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.finishesview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.FinishMappingAddDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributeCategorizable;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.util.FinishMapping;

import org.apache.log4j.Logger;

public class FinishMappingTableModel extends GenericTableModel implements
		DataEditorImportable, AttributeCategorizable {

	private static Logger logger = Logger.getLogger(FinishMappingTableModel.class);

	public OptionObject option = null;

	/**
	 * Constructor
	 */
	public FinishMappingTableModel(OptionObject option) {
		this.option = option;
		initialize();
	}


	@SuppressWarnings("unchecked")
	public void handleDragDrop(Object object) {
		// TODO Implement FinishMappingTableModel.handleDragDrop()
		logger.debug("TriggerAttributeLookupTableModel.handleDragDrop()::Not yet supported");

	}


	public void importFromClipBoard(String clipboard, boolean overwrite) {

		ImportCSVFactory parser = new ImportCSVFactory(clipboard);

		// The pasted text must carry headers that fit this table's columns; otherwise a warning is
		// shown and nothing is imported.
		if (parser.isCSVValidForThisTable(columnIdentifiers)) {
			option.importFinishMapping(parser.getAllRows(), columnIdentifiers, overwrite);
			// After the import the table is reloaded and the option's view reopened so that the
			// new mappings appear.
			getTable().reloadTable();
			DataEditorMainFrame.getInstance().openView(option, false);
		} else {

			parser.displayHeaderWarningMessage();

		}

	}


	public boolean isDropObjectAcceptable(Object object) {
		//with this you will be able to Accept item from a table. Right now this feature is not implemented yet
		logger.debug("TriggerAttributeLookupTableModel.handleDragDrop()::Not yet supported");

		return false;
	}



	/**
	 * Colour rule: only a local mapping whose owner option is a different object and holds a
	 * mapping with the same ASE and finish gets a colour. It is RED when the two mappings are
	 * equal and LIGHT_BLUE when they differ. Every other case returns null.
	 */
	public static Color getDesiredRowColor(OptionObject option, FinishMapping mapping)
	{
		if(option!=null && option.isLocalFinishMapping(mapping))
		{
			OptionObject nextOwner = option.getOwnerOption(mapping, true);
			if(nextOwner!=null && nextOwner!=option)
			{
				FinishMapping matching = nextOwner.getFinishMapping(mapping.getAse(), mapping.getFinish());
				if(matching!=null)
				{
					if(mapping.equals(matching))
					{
						return DataEditorColors.DataEditorColor.RED.getColor();
					}else{
						return DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
					}
				}
			}
		}

		return null;
	}


	protected void populateData(Vector<DataRow<DataCell>> data) {

		if(option!=null)
		{
			Vector<FinishMapping> allFinishMappings = new Vector<FinishMapping>();
			// Rows come from a copy of the option's list; getFinishMapping must not return null,
			// because addAll would throw.
			allFinishMappings.addAll(option.getFinishMapping());

			for(FinishMapping nextMapping : allFinishMappings)
			{
				if(nextMapping!=null)
				{
					FinishMappingRow row = new FinishMappingRow();
					
					// Column 0 holds the ASE value and column 1 the finish; FinishEditableDataCell
					// uses this index to choose which setter an edit calls.
					row.add(getEditableValueCell(nextMapping, nextMapping.getAse(), 0));
					row.add(getEditableValueCell(nextMapping, nextMapping.getFinish(), 1));

					data.add(row);
				}

			}

		}
	}




	public DataCell getEditableValueCell(FinishMapping mapping, String text, int column)
	{
		// option is used here without a check; populateData only calls this after testing option
		// for null.
		if(option.isLocalFinishMapping(mapping))
		{
			return (new FinishEditableDataCell(text, column, mapping));
		}else{
			// An inherited value is shown as a link to the option that owns the mapping.
			return (new InheritedValueLinkCell(text, option.getOwnerOption(mapping, true), true));
		}
	}

	protected void populateHeadings(Vector<String> headings) {

		headings.add("ASE UV3 Value");
		headings.add("Finish Material Key");
	}

	public void populateRightClickMenu(ActionCollector menu) {

		// Add Record(s) comes first, then the base menu, then paste-overwrite only while CLIPBOARD
		// is set, then Add Locally if any row is selected, with Import last.
		menu.add(addFinishMapping);
		super.populateRightClickMenu(menu);
		if(CLIPBOARD!=null)
		{
			menu.add(pasteOverwritingExisting);
		}	
		if(getSelectedRows().size()>0 )
		{
			menu.add(addLocal);		
		}
		menu.add(importAction);
	}

	EditorAction importAction = new EditorAction("Import ...") {
		public void actionPerformed(ActionEvent e) {
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), FinishMappingTableModel.this);
		}
	};

	EditorAction addLocal = new EditorAction("Add Locally") {

		public void actionPerformed(ActionEvent e) {

			Vector selectedRows = getSelectedRows();

			if(selectedRows!=null && selectedRows.size()>0)
			{
				Iterator nextRow = selectedRows.iterator();

				while(nextRow.hasNext())
				{
					DataRow row = (DataRow)nextRow.next();

					if(row instanceof FinishMappingRow)
					{
						// Each selected row's text is rebuilt into a new mapping and added to this
						// option. Rows that are not FinishMappingRow are skipped, and a false
						// result from the add is not reported.
						FinishMapping mapping = new FinishMapping(((FinishMappingRow)row).elementAt(0).toString(), ((FinishMappingRow)row).elementAt(1).toString());

						option.addFinishMappingFromEditor(mapping);

					}
				}
			}

		}
	};

	EditorAction deleteFinishMapping = new EditorAction("Delete Record(s)") {

		public void actionPerformed(ActionEvent e) {

			Vector selectedRows = getSelectedRows();

			if(selectedRows!=null && selectedRows.size()>0)
			{
				Iterator nextRow = selectedRows.iterator();

				while(nextRow.hasNext())
				{
					DataRow row = (DataRow)nextRow.next();
					// Every selected row is cast straight to FinishMappingRow. The mapping is
					// rebuilt from its text and removed from this option.
					FinishMapping mapping = new FinishMapping(((FinishMappingRow)row).elementAt(0).toString(), ((FinishMappingRow)row).elementAt(1).toString());

					option.deleteFinishMappingFromEditor(mapping, option);

				}
			}

		}
	};


	EditorAction addFinishMapping = new EditorAction("Add Record(s)") {

		public void actionPerformed(ActionEvent e) {
			
			// Null lists become empty vectors so the dialog can open before either key table has
			// published its list.
			if(FinishViewPanel.aseList == null)
			{
				FinishViewPanel.aseList = new Vector<String>();
			}
			if(FinishViewPanel.finList == null)
			{
				FinishViewPanel.finList = new Vector<String>();
			}
			
			Vector<String> aseList = FinishViewPanel.aseList;
			
			Vector<String> finList = FinishViewPanel.finList;
			
			FinishMappingAddDialog setupFinishMapping = new FinishMappingAddDialog(DataEditorMainFrame.getInstance(), "Setup Mapping", aseList, finList);
			setupFinishMapping.setSize(300, 150);
			setupFinishMapping.setLocationRelativeTo(null);
			setupFinishMapping.setVisible(true);
			
			// Cancelling the dialog leaves the option unchanged.
			if(!setupFinishMapping.isOkSelected())
			{
				return;
			}
			
			String selectedASE = setupFinishMapping.getSelectedASEUV3();
			String selectedFinish = setupFinishMapping.getSelectedFinish();

			// A null or empty selection is rejected with an error dialog before any mapping is
			// built.
			if(selectedASE==null || selectedASE.length()==0)
			{
				IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "The ASE UV3 selected is invalid", "Invalid ASE UV3", IceOptionPane.ERROR_MESSAGE);
				return;
			}
			if(selectedFinish==null || selectedFinish.length()==0)
			{
				IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "The finishselected is invalid", "Invalid finish", IceOptionPane.ERROR_MESSAGE);
				return;
			}

			FinishMapping finishMapping = new FinishMapping(selectedASE, selectedFinish);

			boolean added = option.addFinishMappingFromEditor(finishMapping);

			// A false return from the add is reported as a duplicate mapping.
			if(!added)
			{
				IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "That mapping already exists", "Duplicate mapping", IceOptionPane.ERROR_MESSAGE);					
			}

		}
	};

	EditorAction goToParentOption = new EditorAction("Go to Parent") {

		public void actionPerformed(ActionEvent e) {

			Vector selectedRows = getSelectedRows();

			if(selectedRows!=null && selectedRows.size()>0)
			{
				Iterator nextRow = selectedRows.iterator();

				while(nextRow.hasNext())
				{
					DataRow row = (DataRow)nextRow.next();

					if(row instanceof FinishMappingRow)
					{
						FinishMapping mapping = new FinishMapping(((FinishMappingRow)row).elementAt(0).toString(), ((FinishMappingRow)row).elementAt(1).toString());

						// One view opens per selected row, but the row menu offers this action
						// only when fewer than two rows are selected.
						DataEditorMainFrame.getInstance().openView(option.getOwnerOption(mapping, true), true);

					}
				}
			}

		}
	};

	public String getAnotherObjectHeading() {
		return "From Another Option";
	}

	public void importFromAnotherObject() {
		SearchView.showView(new OptionSearchView() {
			public void optionPicked(OptionObject option) {
				// The picked option is a parameter that hides the field, so the qualified
				// this.option is the target that receives the copied mappings.
				FinishMappingTableModel.this.option.copyFinishMappingFromOption(option);
				DataEditorMainFrame.getInstance().openView(FinishMappingTableModel.this.option, false);
			}
		}, "Select Option", "*", DataEditorMainFrame.getInstance());
	}

	public void importFromCSV(File fileToImport) {
		// A CSV file goes through the same path as pasted text, but never overwrites.
		importFromClipBoard(IceFileUtilities.getFileContent(fileToImport), false);

	}

	private class FinishEditableDataCell extends EditableDataCell
	{

		private int column = 0;
		private FinishMapping mapping = null;
		
		public FinishEditableDataCell(String text, int column, FinishMapping mapping) {
			super(text);
			this.column = column;
			this.mapping = mapping;
		}

		/**
		 * Column 0 edits the ASE value and any other column edits the finish, both against this
		 * option. The table is then reloaded so that the cells and row colours follow the change.
		 */
		public void dataChanged(String oldText, String newText) {
			if(column==0)
			{
				mapping.setAseFromEditor(newText, option);
			}else{
				mapping.setFinishFromEditor(newText, option);
			}
			getTable().reloadTable();
		}
	}

	


	class FinishMappingRow<T extends DataCell> extends DataRow<T> {

		public FinishMappingRow() {
			super();
		}


		public void populateRightClickMenu(ActionCollector menu) {
			super.populateRightClickMenu(menu);
			FinishMapping mapping = new FinishMapping(((DataCell)elementAt(0)).toString(), ((DataCell)elementAt(1)).toString());
			// Add Locally and Go to Parent are offered only for a selected inherited row when
			// fewer than two rows are selected; Delete only for a selected local row.
			if(isSelected() && (getSelectedRows().size()<2) && !(option.isLocalFinishMapping(mapping)))
			{
				menu.add(addLocal);	
				menu.add(goToParentOption);
			}
			if(isSelected() && (option.isLocalFinishMapping(mapping)))
			{
				menu.add(deleteFinishMapping);
			}
		}

		public Color getDesiredColor() {
			// The colour is worked out again from the row's current cell text each time it is
			// asked for.
			FinishMapping mapping = new FinishMapping(((DataCell)elementAt(0)).toString(), ((DataCell)elementAt(1)).toString());
			return getDesiredRowColor(option, mapping);
		}

	}//end - FinishMappingRow

}//end - FinishMappingTableModel
