/*
 * Single-column table of the types that option.getAllPossibleTypesForOption returns for one
 * option. Adding or removing a row goes through the TypeObject, which is given the option, and
 * does not change the table's data directly. As a DataEditorImportable the model can import from
 * another option, a CSV file, the clipboard or a drag and drop. ImportAttributesDialog is handed
 * the model and calls back into it.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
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
import net.lanmerex.icelib.ui.dataEditor.cell.TypeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

public class PossibleOptionDataModel extends GenericTableModel implements DataEditorImportable {
	private OptionObject option;
	/**
	 * Finds each selected row's type in the world types by the name in column 0 and removes the
	 * option from it, refreshing the table after each row.
	 */
	EditorAction deleteAttribute = new EditorAction("Delete Record") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow> selectedValues = getSelectedRows();
			if (selectedValues != null && selectedValues.size() > 0)
			{
				for (DataRow<DataCell> r : selectedValues) {
					String value = r.elementAt(0).toString();
					TypeObject t = Solution.getWorldTypes().get(value);
					t.deletePossibleOptionFromEditor(option);
					updateTable();
				}
			}

		}
	};
	/**
	 * The types already listed are passed through TypeSearchView.removeFromCollection, and its
	 * result is what the picker shows. Picking a type adds the option to it.
	 */
	EditorAction addAttribute = new EditorAction("Add Record(s)") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Collection<TypeObject> r = PossibleOptionDataModel.this.getTypesFromThisModel();
			r = TypeSearchView.removeFromCollection(r);
			SearchView.showView(new TypeSearchView(r) {

				@Override
				public void typePicked(TypeObject t) {
					t.addPossibleOptionFromEditor(option);
				}
			}, "Select Type", "*", DataEditorMainFrame.getInstance());
		}
	};

	EditorAction importAction = new EditorAction("Import ...") {

		@Override
		public void actionPerformed(ActionEvent e) {
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), PossibleOptionDataModel.this);
		}
	};

	public PossibleOptionDataModel(OptionObject option)
	{
		// Must be set before initialize, because populateData reads the option.
		this.option = option;

		initialize();
	}

	@Override
	protected void populateHeadings(Vector<String> headings) {

		headings.add("Type");

	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> dataVector) {
		if (option != null)
		{
			// Each type becomes one row holding a single link cell; a null option leaves the table
			// empty.
			Collection<TypeObject> possibles = option.getAllPossibleTypesForOption();
			for (TypeObject t : possibles) {
				TypeRow<DataCell> row = new TypeRow<DataCell>();

				TypeLinkCell cell = new TypeLinkCell(t);
				row.add(cell);

				dataVector.add(row);
			}

		}
	}

	@Override
	public void populateRightClickMenu(ActionCollector collector) {
		// Adds first, then the inherited entries, then import, so "Add Record(s)" leads the menu.
		collector.add(addAttribute);

		super.populateRightClickMenu(collector);
		collector.add(importAction);
	}

	/**
	 * Turns each row's text back into a type by name. The raw cast lets the inherited dataVector
	 * be read as rows of cells, and null rows are skipped.
	 */
	public Collection<TypeObject> getTypesFromThisModel() {
		Collection<TypeObject> types = new Vector<TypeObject>();

		for (DataRow<DataCell> r : (Vector<DataRow<DataCell>>) (Vector) dataVector) {
			if (r != null)
			{
				String tName = r.elementAt(0).toString();
				types.add(Solution.typeObjectByName(tName));
			}
		}
		return types;
	}

	class TypeRow<T extends DataCell>extends DataRow<T> {

		@Override
		public void populateRightClickMenu(ActionCollector collector) {
			super.populateRightClickMenu(collector);
			// Delete is offered only on a selected row.
			if (isSelected())
			{
				collector.add(deleteAttribute);
			}
		}
	}

	@Override
	public void importFromAnotherObject() {
		SearchView.showView(new OptionSearchView() {

			@Override
			public void optionPicked(OptionObject o) {
				// Copies the picked option's possible types into this option, then reopens this
				// option's view so the result is shown.
				option.copyPossibleOptionsFromAnotherOption(o);
				DataEditorMainFrame.getInstance().openView(option, false);
			}
		}, "Select Option", "*", DataEditorMainFrame.getInstance());
	}

	@Override
	public String getAnotherObjectHeading() {
		return "From Another Option";
	}

	@Override
	public void importFromCSV(File f) {
		final String content = IceFileUtilities.getFileContent(f);
		// File import reuses the clipboard path with overwriteExisting false.
		importFromClipBoard(content, false);

	}

	@Override
	public void handleDragDrop(Object o) {
		// An option copies its possible types here, a type gets this option added, and any other
		// object only brings up the drop warning.
		if (o instanceof OptionObject)
		{
			option.copyPossibleOptionsFromAnotherOption((OptionObject) o);
			getTable().reloadTable();
		}
		else if (o instanceof TypeObject)
		{
			TypeObject t = (TypeObject) o;
			t.addPossibleOptionFromEditor(option);
			getTable().reloadTable();
		}
		else
		{
			displayDropWarningMessage("Options");
		}
	}

	@Override
	public boolean isDropObjectAcceptable(Object o) {
		// Accepts only a Vector whose first element is an option or a type.
		if (o != null && o instanceof Vector<?>)
		{
			Vector<?> v = (Vector<?>) o;
			Object tempO = v.firstElement();
			return tempO instanceof OptionObject || tempO instanceof TypeObject;
		}
		return false;
	}

	@Override
	public void importFromClipBoard(String content, boolean overwriteExisting) {
		ImportCSVFactory factory = new ImportCSVFactory(content);
		// The CSV header must match this table's columns ("Type"); otherwise a warning is shown
		// and nothing changes.
		if (factory.isCSVValidForThisTable(columnIdentifiers))
		{
			option.importPossibleOptions(factory.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
		}
		else
		{
			factory.displayHeaderWarningMessage();
		}

	}

}
