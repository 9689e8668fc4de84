/*
 * Builds a table listing every world option that carries the proxy's attribute, with option,
 * reference option and value columns. populateData walks Solution.getWorldOptions and hands each
 * option to searchAttributes, which chooses the lookup or plain branch from proxy.isLookup. Menu
 * actions, drag-and-drop and the import routes change options or the proxy through editor calls,
 * then reload or reopen the view. Each AttributeRow reads the shared proxy key and the table's
 * selection to decide which actions it offers.
 */
package net.lanmerex.icelib.ui.dataEditor.proxyView;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.dialogs.ImportAttributesDialog;
import net.lanmerex.icelib.ui.dataEditor.optionview.AttributesTableModel;
import net.lanmerex.icelib.ui.dataEditor.optionview.LookupAttributesTableModel;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DataEditorImportable;
import net.lanmerex.icelib.ui.dataEditor.utility.ImportCSVFactory;
import net.lanmerex.utilities.IceFileUtilities;

public class AttributeUsageDataModel extends GenericTableModel implements DataEditorImportable {

	/**
	 * Attribute whose usage is listed; read by the actions, the rows and the import paths.
	 */
	private AttributeProxy proxy;

	/**
	 * Two-step pick: first the option to receive the attribute, then, for a lookup proxy only, the
	 * reference option whose id goes into the new entry; plain attributes get a null reference.
	 * The proxy's default value seeds the attribute.
	 */
	EditorAction addRecord = new net.lanmerex.icelib.ui.dataEditor.EditorAction("Add Record(s)") {
		public void actionPerformed(ActionEvent e) {
			SearchView.showView(new OptionSearchView() {
				public void optionPicked(final OptionObject option) {
					if (proxy.isLookup()) {
						SearchView.showView(new OptionSearchView() {
							public void optionPicked(final OptionObject object) {
								option.addAttributeFromEditor(proxy.getKey(), object.getId(), proxy.getADefaultValue(), DataEditorMainFrame.getInstance());
							}
						}, "Select Reference Option", "*", DataEditorMainFrame.getInstance());
					} else {
						option.addAttributeFromEditor(proxy.getKey(), null, proxy.getADefaultValue(), DataEditorMainFrame.getInstance());
					}
				}
			}, "Select Option", "*", DataEditorMainFrame.getInstance());
		}

	};

	/**
	 * Passes this model to the dialog, which as a DataEditorImportable offers the clipboard, CSV
	 * and another-proxy routes below.
	 */
	EditorAction imports = new net.lanmerex.icelib.ui.dataEditor.EditorAction("Import ...") {
		public void actionPerformed(ActionEvent arg0) {
			new ImportAttributesDialog(DataEditorMainFrame.getInstance(), AttributeUsageDataModel.this);
		}
	};

	public AttributeUsageDataModel(AttributeProxy proxy) {
		super();
		// Assigned before initialize() so the table-building code it triggers can read proxy; the
		// action fields have already been set, since field initialisers run right after super().
		this.proxy = proxy;
		initialize();
	}

	/**
	 * Deletes by proxy key and reference option id from the option of each selected AttributeRow,
	 * skipping other row types. For plain rows the reference cell holds the text "null_option",
	 * which getReferenceOption resolves by name.
	 */
	EditorAction deleteAttribute = new EditorAction("Delete Record(s)") {
		public void actionPerformed(ActionEvent arg0) {
			Vector rows = getSelectedRows();
			if ((rows != null) && (rows.size() > 0)) {
				Iterator it = rows.iterator();
				while (it.hasNext()) {
					Object next = it.next();
					if (next instanceof AttributeRow) {
						AttributeRow dr = (AttributeRow) next;
						OptionObject option = dr.getOption();
						OptionObject ref = dr.getReferenceOption();
						option.deleteAttributeFromEditor(proxy.getKey(), ref.getId());
					}
				}
			}
		}
	};

	/**
	 * Opens the option that owns an inherited attribute. The row menu adds this only when fewer
	 * than two rows are selected, so normally one view opens. The second cell's text is what gets
	 * passed as the attribute id.
	 */
	EditorAction goToParentOption = new EditorAction("Go to Parent") {
		public void actionPerformed(ActionEvent arg0) {
			Vector rows = getSelectedRows();
			if ((rows != null) && (rows.size() > 0)) {
				Iterator it = rows.iterator();
				while (it.hasNext()) {
					Object next = it.next();
					if (next instanceof AttributeRow) {
						AttributeRow dr = (AttributeRow) next;
						OptionObject option = dr.getOption();
						String className = proxy.getKey();
						String attributeId = dr.elementAt(1).toString();
						option = option.getOwnerOption(className, attributeId, false);
						DataEditorMainFrame.getInstance().openView(option);
					}
				}
			}
		}
	};

	/**
	 * Order must match the order in which searchAttributes adds cells to each row.
	 */
	protected void populateHeadings(Vector<String> headings) {
		headings.add("Option");
		headings.add("Reference Option");
		headings.add("Value");
	}

	protected void populateData(Vector<DataRow<DataCell>> data) {

		HashMap options = Solution.getWorldOptions();
		if (options != null) {
			Iterator optionKeys = options.keySet().iterator();
			while (optionKeys.hasNext()) {
				String key = (String) optionKeys.next();
				OptionObject option = (OptionObject) options.get(key);
				if (option != null) {
					searchAttributes(data, option);
				}
			}
		}
	}

	private void searchAttributes(Vector<DataRow<DataCell>> data, OptionObject option) {
		// Lookup attributes are keyed by attribute id plus reference option id, so one option can
		// give several rows. Example: option A with keys (color, B) and (color, C) and proxy key
		// color gives rows A|B and A|C; a reference name that no longer resolves is skipped.
		if (proxy.isLookup()) {
			HashMap optionAttributes = option.getLookUpAttributeList();
			Iterator keys = optionAttributes.keySet().iterator();
			while (keys.hasNext()) {
				AttributeKey key = (AttributeKey) keys.next();
				String attrID = key.getAttributeId();
				if (attrID.equals(proxy.getKey())) {
					String refOption = key.getRefOptionId();
					OptionObject refOptionObject = Solution.optionObjectByName(refOption);
					if (refOptionObject != null) {
						Attribute attribute = (Attribute) optionAttributes.get(key);

						AttributeRow<DataCell> row = new AttributeRow<DataCell>();
						row.add(new OptionLinkCell(option));
						OptionLinkCell cell = new OptionLinkCell(refOptionObject);
						row.add(cell);
						row.add(LookupAttributesTableModel.getAttributeValueCell(this, option, proxy.getKey(), refOption, attribute.getValueAsString()));
						data.add(row);
					}
				}
			}
		} else {
			// A plain attribute gives at most one row per option, and its reference column is the
			// literal "null_option" in a text cell, not a link.
			if (option.containsAttributeKey(proxy.getKey())) {
				Attribute attribute = option.getAttributeObject(proxy.getKey());
				AttributeRow<DataCell> row = new AttributeRow<DataCell>();
				row.add(new OptionLinkCell(option));
				row.add(new DataCell("null_option"));
				row.add(AttributesTableModel.getAttributeValueCell(this, option, proxy.getKey(), attribute.getValueAsString()));
				data.add(row);
			}
		}
	}

	public void populateRightClickMenu(ActionCollector menu) {
		menu.add(addRecord);
		super.populateRightClickMenu(menu);
		menu.add(imports);
	}

	class AttributeRow<T extends DataCell> extends DataRow<T> {

		/**
		 * A selected row offers Delete when the attribute is local to its option, otherwise Go to
		 * Parent if fewer than two rows are selected, so at most one of them appears. The option
		 * is looked up by the first cell's text.
		 */
		public void populateRightClickMenu(ActionCollector menu) {
			super.populateRightClickMenu(menu);
			String optionName = firstElement().toString();
			String attributeName = elementAt(1).toString();
			OptionObject option = Solution.getWorldOptions().get(optionName);
			if (this.isSelected() && (getSelectedRows().size() < 2) && !option.isLocalAttribute(proxy.getKey(), attributeName)) {
				menu.add(goToParentOption);
			}
			if (this.isSelected() && option.isLocalAttribute(proxy.getKey(), attributeName)) {
				menu.add(deleteAttribute);
			}

		}

		/**
		 * Lookup rows hold an OptionLinkCell here and return its option directly; plain rows hold
		 * text that is resolved by name.
		 */
		public OptionObject getReferenceOption() {

			DataCell optionName = elementAt(1);

			if (optionName instanceof OptionLinkCell) {
				OptionLinkCell linkCell = (OptionLinkCell) optionName;
				return linkCell.getOption();
			}
			String optionId = optionName.getData();
			return Solution.optionObjectByName(optionId);

		}

		/**
		 * Both branches of searchAttributes put an OptionLinkCell first, so this cast holds for
		 * rows built there.
		 */
		public OptionObject getOption() {
			OptionLinkCell extends_cell = (OptionLinkCell) elementAt(0);
			return extends_cell.getOption();
		}

		public Color getDesiredColor() {
			String optionName = firstElement().toString();
			String value = lastElement().toString();
			OptionObject option = Solution.getWorldOptions().get(optionName);
			return AttributesTableModel.getDesiredAttributeRowColor(option, proxy.getKey(), value);
		}

	}

	/**
	 * A dropped proxy copies its usage into this proxy; a dropped option gets the attribute with
	 * reference "null_option" and the default value. Anything else is ignored without a reload.
	 */
	public void handleDragDrop(Object dropped) {
		if (dropped instanceof AttributeProxy) {
			proxy.copyUsageFromEditor((AttributeProxy) dropped);
			getTable().reloadTable();
		} else if (dropped instanceof OptionObject) {
			OptionObject option = (OptionObject) dropped;
			option.addAttributeFromEditor(this.proxy.getKey(), "null_option", this.proxy.getADefaultValue(), DataEditorMainFrame.getInstance());
			getTable().reloadTable();
		}

	}

	/**
	 * Accepts only a Vector whose elements are all options or proxies, stopping at the first other
	 * element. Example: [optionA, proxyB] passes, [optionA, "x"] fails at index 1, and an empty
	 * Vector passes because valid is set true before the loop.
	 */
	public boolean isDropObjectAcceptable(Object dropObject) {
		boolean valid = false;
		if (dropObject instanceof Vector) {
			Vector collection = (Vector) dropObject;
			Iterator it = collection.iterator();
			valid = true;
			while (it.hasNext() && valid) {
				Object next = it.next();
				if (!((next instanceof OptionObject) || (next instanceof AttributeProxy)))
					valid = false;
			}
		}
		return valid;
	}

	/**
	 * Rows reach the proxy only when the CSV header matches this table's column identifiers;
	 * otherwise a warning is shown. The table is reloaded on both paths.
	 */
	public void importFromClipBoard(String content, boolean override) {
		ImportCSVFactory factory = new ImportCSVFactory(content);
		if (factory.isCSVValidForThisTable(columnIdentifiers)) {
			proxy.importProxyUsageValues(factory.getAllRows(), columnIdentifiers);
			getTable().reloadTable();
			DataEditorMainFrame.getInstance().openView(proxy, false);// reopen
		} else
			factory.displayHeaderWarningMessage();
		getTable().reloadTable();
	}

	public String getAnotherObjectHeading() {
		return "From Another Proxy";
	}

	public void importFromAnotherObject() {
		SearchView.showView(new AttributesSearchView() {
			public void attributePicked(AttributeProxy p) {
				proxy.copyUsageFromEditor(p);
				DataEditorMainFrame.getInstance().openView(proxy, false);
			}
		}, "Select a Proxy", "*", DataEditorMainFrame.getInstance());
	}

	/**
	 * Reads the whole file as text and sends it through the clipboard route, so the same header
	 * check applies.
	 */
	public void importFromCSV(File file) {
		importFromClipBoard(IceFileUtilities.getFileContent(file), false);

	}
}
