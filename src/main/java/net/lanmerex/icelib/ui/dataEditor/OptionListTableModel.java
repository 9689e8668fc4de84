/*
 * Table model that shows a list of options, one single-cell row per option, and edits that list
 * through right-click actions: choose another option, replicate one as a new import option, clone,
 * delete and revert. The list passed to the constructor is edited in place, so the caller sees
 * every change. Revert restores a copy taken at construction. populateData builds rows from the
 * list in order, and the replace actions rely on a row's position in dataVector matching its
 * option's position in the list. Clipboard import appends options by name, and drag and drop is
 * refused.
 */
package net.lanmerex.icelib.ui.dataEditor;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteImportOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.ConcreteOptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;

@SuppressWarnings("serial")
public class OptionListTableModel extends GenericTableModel {
	private List<OptionObject> optionList;
	/**
	 * A separate list holding the contents of optionList as they were at construction, so later
	 * edits to optionList leave it unchanged.
	 */
	private List<OptionObject> defaultList;//used for revert functionality
	/**
	 * When false, cell menus are empty and row menus offer only Revert.
	 */
	private boolean enableActions;
	@Override
	public boolean isDropObjectAcceptable(Object droppedObject) {
		return false;
	}

	public OptionListTableModel(List<OptionObject> optionList, boolean enableActions) {
		super();
		this.optionList = optionList;
		// Must run before any action edits optionList, so the snapshot holds the starting
		// contents.
		populateDefaultList();
		this.enableActions = enableActions;
		initialize();
	}

	@Override
	public void handleDragDrop(Object droppedObject) {
	}
	
	@Override
	public void importFromClipBoard(String data, boolean isTranspose) {
		ImportCSVFactory iCSV = new ImportCSVFactory(data);
		
		// A clipboard whose headers are not valid for columnIdentifiers is rejected with a
		// warning, and nothing is imported.
		if (!iCSV.isCSVValidForThisTable(columnIdentifiers)) {
			iCSV.displayHeaderWarningMessage();
			return;
		}
		
		importOptions(iCSV.getAllRows(), columnIdentifiers);
		
		this.getTable().reloadTable();

	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		for (OptionObject rowData : optionList) {
			DataRow<DataCell> dr = new PossibleOptionRow<DataCell>();
			dr.add(new PossibleOptionCell(rowData)); 
			data.add(dr);
		}		
	}

	@Override
	protected void populateHeadings(Vector<String> vector) {
		vector.add("Option");		
	}
	
	private int getSelectedIndex(DataRow<DataCell> dr) {
		// The position in the table's row vector is used as the list index. This holds only while
		// rows stay in the order populateData added them.
		return dataVector.indexOf(dr);
	}	
	
	EditorAction chooseOption = new EditorAction("Choose Another Option") {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			if (rows.size() == 1) {
				DataRow<DataCell> row = rows.get(0);
				Collection<SearchViewable> views = new Vector<SearchViewable>();
				ConcreteOptionSearchView worldOptionsSearchView = new ConcreteOptionSearchView(Solution.getWorldOptions().values());
				ConcreteImportOptionSearchView importOptionsSearchView = new ConcreteImportOptionSearchView();
				views.add(worldOptionsSearchView);
				views.add(importOptionsSearchView);
				SearchView searchDialog = new SearchView(views, "Select Option", "*", DataEditorMainFrame.getInstance(), true);
				searchDialog.setVisible(true);
			
				// Both search views are asked after setVisible returns. A pick from the world
				// options wins over an import pick, and with no pick the list is left unchanged.
				OptionObject option = worldOptionsSearchView.getOptionPicked();
				if (option == null) option = importOptionsSearchView.getOptionPicked();
				
				if (option != null) {
					int index = getSelectedIndex(row);
					// Removing and then inserting at the same index replaces the option and keeps
					// its position. For example, choosing C for the row of B in [A, B] gives [A,
					// C].
					optionList.remove(index);
					optionList.add(index, option);
				}
				DataEditorMainFrame.getInstance().repaint();
			}
		}
	};
	
	EditorAction deleteOptions = new EditorAction("Delete") {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			for (DataRow<DataCell> row : rows) {
				PossibleOptionCell pCell = (PossibleOptionCell) row.get(0);
				// Removal goes by equality, not position, so if the list holds the same option
				// twice, one delete removes its first occurrence.
				if (pCell.getOption() != null) optionList.remove(pCell.getOption());
			}
		}
	};
	
	EditorAction revertOptions = new EditorAction("Revert") {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			// Clears and refills the caller's list from the construction snapshot, which undoes
			// replaces, clones, deletes and imports alike.
			populateOptionList();
		}
	};
	
	EditorAction replicateOption = new EditorAction("Replicate (New Part)") {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			if (rows.size() == 1) {
				DataRow<DataCell> row = rows.get(0);
				PossibleOptionCell pCell = (PossibleOptionCell) row.get(0);
				if (pCell.getOption() != null) {
					// A new import option is made from the selected one for the current database
					// and takes its place in the list. If creation returns null, the list is
					// unchanged.
					OptionObject option = OptionObject.createNewImportOption(pCell.getOption(), DataEditorMainFrame.CURRENT_DATABASE);
					
					if (option != null) {
						int index = getSelectedIndex(row);
						optionList.remove(index);
						optionList.add(index, option);
					}
					DataEditorMainFrame.getInstance().repaint();
				}
			}
		}
	};
	
	EditorAction clone = new EditorAction("Clone") {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			Vector<DataRow> rows = getSelectedRows();
			if (rows.size() == 1) {
				DataRow<DataCell> row = rows.get(0);
				PossibleOptionCell pCell = (PossibleOptionCell) row.get(0);
				// Appends the same option object again at the end of the list, not beside the
				// selected row.
				if (pCell.getOption() != null) optionList.add(pCell.getOption());
			}
		}
	};
	
	private class PossibleOptionCell extends OptionLinkCell {
		public PossibleOptionCell(OptionObject option) {
			super(option);
		}
		
		@Override
		public void populateRightClickMenu(ActionCollector collector) {
			// A single-cell selection also gets Choose and Replicate. Delete acts on every
			// selected row.
			if (isSelected() && enableActions) {
				if (getSelectedCells().size() == 1) {
					collector.add(chooseOption);
					collector.add(replicateOption);
				}
				collector.add(deleteOptions);
			}
		}
	}
	
	class PossibleOptionRow<T extends DataCell> extends DataRow<T> {
		@Override
		public void populateRightClickMenu(ActionCollector collector) {
			// Revert is offered on every row menu, even when enableActions is false or the row is
			// not selected.
			collector.add(revertOptions);
			if (isSelected() && enableActions) {
				if (getSelectedRows().size() == 1) {
					collector.add(chooseOption);
					collector.add(replicateOption);
					collector.add(clone);
				}
				collector.add(deleteOptions);
			}
		}
	}
	
	private void populateDefaultList() {
		defaultList = new LinkedList<OptionObject>();
		for (OptionObject option : optionList) defaultList.add(option);
	}
	
	private void populateOptionList() {
		optionList.clear();
		for (OptionObject defaultOption : defaultList) optionList.add(defaultOption);
	}

	
	public void importOptions(Vector<HashMap> rows, Vector<String> headers) {
		// A null row set or an empty header list imports nothing.
		if (rows == null || headers.size() <= 0) return;
		
		String importKey;
		OptionObject option;
		
		for (HashMap row : rows) {
			// Only the first header's column is read, as the option name. Names Solution does not
			// know are skipped, and known ones are appended even if they are already in the list.
			importKey = (String)row.get(headers.elementAt(0));
			option = Solution.optionObjectByName(importKey);
			if (option != null) optionList.add(option);
		}
	}
}
