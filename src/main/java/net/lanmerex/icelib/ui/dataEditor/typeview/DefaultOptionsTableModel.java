/*
 * Shows one type's default options as a one-column table, with one row per option in the order the
 * type returns them, and that order is their priority. Every edit goes through the type's
 * FromEditor methods, and then the table is rebuilt. Options can be added from a picker, dropped
 * in singly, copied from another type or imported as CSV. Row and cell menus move one selected
 * entry up or down by swapping neighbouring positions.
 */
package net.lanmerex.icelib.ui.dataEditor.typeview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

public class DefaultOptionsTableModel extends GenericTableModel implements DataEditorImportable{

	/**
	 * The type whose defaults are listed; every action below reads and changes it.
	 */
	private TypeObject type;
	public DefaultOptionsTableModel(TypeObject type) {
		this.type = type;
		initialize();
	}

	@Override
	protected void populateHeadings(Vector<String> heading) {
		heading.add("Option");
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		// A missing type or a missing option list gives an empty table instead of an exception.
		if(type==null){
			return;
		}
		// Add options
		Vector<OptionObject> defaultOptions = type.getDefaultOptions();
		if(defaultOptions==null){
			return;
		}
		for (OptionObject optionObject : defaultOptions) {

			// Each row holds a single cell to match the one "Option" heading.
			DefaultOptionRow newRow = new DefaultOptionRow<DefaultOptionCell>();
			newRow.add(new DefaultOptionCell(optionObject));

			data.add(newRow);

		}
	}

	@Override
	public void populateRightClickMenu(ActionCollector ac) {
		// Add comes first, the inherited items follow and import comes last.
		ac.add(addDefaultOptionAction);// add option
		super.populateRightClickMenu(ac);
		ac.add(importAction);// import
	}
	
	EditorAction addDefaultOptionAction = new EditorAction("Add Record") {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Offers every world option not already a default; when the type has no list yet, all
			// world options are offered. The world option count is the capacity, an upper bound on
			// the list size.
			Vector<OptionObject> options = new Vector<OptionObject>(Solution.getWorldOptions().size());
			for (OptionObject each : Solution.getWorldOptions().values()) {
				if(type.getDefaultOptions()==null || !type.getDefaultOptions().contains(each)) {
					options.add(each);
				}
			}
			SearchView.showView(new OptionSearchView(options) {
				@Override
				public void optionPicked(OptionObject option) {
					type.addDefaultOptionFromEditor(option);
					// Reopening the type's view refreshes the table with the new option.
					DataEditorMainFrame.getInstance().openView(type, false);
				}
			}, "Select Option" , "*", DataEditorMainFrame.getInstance());
		}
	};
	
	/**
	 * Shown only from a selected row's menu; each row's first-cell text is looked up by name to
	 * get the option to remove.
	 */
	EditorAction deleteDefaultOption = new EditorAction("Delete Record") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow> selectedRows = getSelectedRows();
			if (selectedRows == null || selectedRows.size() <= 0) {
				return;
			}

			for (DataRow row : selectedRows) {
				OptionObject option = Solution.optionObjectByName(row.elementAt(0).toString());
				type.deleteDefaultOptionFromEditor(option);
				updateTable();
			}
		}
	};

	EditorAction importAction = new EditorAction("Import ...") {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Passes this model as the import target, so the dialog can call back the import
			// methods below.
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), DefaultOptionsTableModel.this);
		}
	};
	
	class DefaultOptionRow<T extends DataCell> extends DataRow<T> {

		@Override
		public void populateRightClickMenu(ActionCollector ac) {
			super.populateRightClickMenu(ac);

			Vector dv = getDataVector();

			// Only allow priority operations on a single selected row
			if (!isSelected() || getSelectedRows().size() != 1 || dv.size() == 0) {
				return;
			}

			// The top row gets no Raise and the bottom row no Lower, so a one-row table offers
			// only Delete.
			DataRow row = getSelectedRows().get(0);

			if (!row.equals(dv.get(0))) {
				ac.add(raisePriority);
			}
			if (!row.equals(dv.get(dv.size() - 1))) {
				ac.add(lowerPriority);
			}
			ac.add(deleteDefaultOption);
		}

		EditorAction raisePriority = new EditorAction("Raise Priority") {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (getSelectedRows().size() != 1) {
					return;
				}
				Vector defaults = getDataVector();

				// Starts at 1 because the top row cannot rise. With [A,B,C] and B selected at i=1,
				// the type swaps 1 and 0, giving [B,A,C].
				for (int i = 1; i < defaults.size(); i++) {
					if (((Vector) defaults.get(i)).equals(getSelectedRows().get(0))) {
						type.swapDefaultOptionsFromEditor(i, i - 1);

					}
				}

				getTable().reloadTable();
			}
		};

		EditorAction lowerPriority = new EditorAction("Lower Priority") {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (getSelectedRows().size() != 1) {
					return;
				}
				Vector defaults = getDataVector();
				
				// Stops before the last index because the bottom row cannot sink; with [A,B,C] and
				// A at i=0, the swap of 0 and 1 gives [B,A,C].
				for (int i = 0; i < defaults.size()-1; i++) {
					if (((Vector) defaults.get(i)).equals(getSelectedRows().get(0))) {
						type.swapDefaultOptionsFromEditor(i, i + 1);

					}
				}

				getTable().reloadTable();
			}
		};
		
	}
	
	/**
	 * Cell version of the priority actions. It matches the selected cell against the first cell of
	 * each row and offers no Delete.
	 */
	class DefaultOptionCell extends OptionLinkCell{

		public DefaultOptionCell(OptionObject choice) {
			super(choice);
		}

		@Override
		public void populateRightClickMenu(ActionCollector ac) {
			super.populateRightClickMenu(ac);

			Vector dv = getDataVector();

			// Only allow priority operations on a single selected cell
			if (!isSelected() || getSelectedCells().size() != 1 || dv.size() == 0) {
				return;
			}

			DataCell cell = getSelectedCells().get(0);

			// Compares against the first column of the first and last rows.
			if (!cell.equals(((Vector) dv.get(0)).get(0))) {
				ac.add(raisePriority);
			}
			if (!cell.equals(((Vector) dv.get(dv.size() - 1)).get(0))) {
				ac.add(lowerPriority);
			}
		}

		EditorAction raisePriority = new EditorAction("Raise Priority") {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (getSelectedCells().size() != 1) {
					return;
				}
				Vector defaults = getDataVector();

				for (int i = 1; i < defaults.size(); i++) {
					if (((DataCell) ((Vector) defaults.get(i)).get(0)).equals(getSelectedCells().get(0))) {
						type.swapDefaultOptionsFromEditor(i, i - 1);

					}
				}

				getTable().reloadTable();
			}
		};

		EditorAction lowerPriority = new EditorAction("Lower Priority") {

			@Override
			public void actionPerformed(ActionEvent e) {

				if (getSelectedCells().size() != 1) {
					return;
				}
				Vector defaults = getDataVector();
				
				for (int i = 0; i < defaults.size()-1; i++) {
					if (((DataCell) ((Vector) defaults.get(i)).get(0)).equals(getSelectedCells().get(0))) {
						type.swapDefaultOptionsFromEditor(i, i + 1);

					}
				}

				getTable().reloadTable();
			}
		};
		
	}
	
	@Override
	public void handleDragDrop(Object droppedObject) {

		// A dropped type has its default options copied into this type; a single option is added.
		if (droppedObject instanceof TypeObject) {
			type.copyDefaultOptionFromEditor((TypeObject) droppedObject);
			getTable().reloadTable();
		}

		else if (droppedObject instanceof OptionObject) {
			type.addDefaultOptionFromEditor((OptionObject) droppedObject);
			getTable().reloadTable();
		}

		else {
			displayDropWarningMessage("Types and Options");
		}
	}
	
	@Override
	public boolean  isDropObjectAcceptable(Object obj) {

		// The drag payload is expected to be a Vector, and only its first element decides
		// acceptance.
		if (obj == null || !(obj instanceof Vector)) {
			return false;
		}

		Object o = ((Vector) obj).firstElement();
		if (o instanceof TypeObject || o instanceof OptionObject) {
			return true;
		}

		return false;
	}
	
	@Override
	public void importFromAnotherObject() {

		SearchView.showView(new TypeSearchView() {
			@Override
			public void typePicked(TypeObject type) {
				// The qualified this is needed because the parameter shadows the field: the picked
				// type is the source and the shown type the destination.
				DefaultOptionsTableModel.this.type.copyDefaultOptionFromEditor(type);
				getTable().reloadTable();
			}
		}, "Select Type", "*", DataEditorMainFrame.getInstance());
	}
	
	@Override
	public String getAnotherObjectHeading() {
		return "From Type";
	}

	@Override
	public void importFromCSV(File f) {
		// The whole file is read and sent through the clipboard path with the dialog flag off.
		String csvOptions = IceFileUtilities.getFileContent(f);
		importFromClipBoard(csvOptions, false);
	}

	@Override
	public void importFromClipBoard(String csvOptions, boolean showDialog) {
		ImportCSVFactory icsv = new ImportCSVFactory(csvOptions);
		
		// The CSV header must match this table's column identifiers; otherwise only a warning is
		// shown and the type is left unchanged.
		if(icsv.isCSVValidForThisTable(columnIdentifiers)) {
			
			type.importDefaultOptions(icsv.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
			
		}
		else {
			icsv.displayHeaderWarningMessage();
		}
	}
	
}
