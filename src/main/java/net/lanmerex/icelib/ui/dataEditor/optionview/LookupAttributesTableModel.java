/*
 * Table model listing an option's lookup attributes, with one row per attribute and reference
 * option pair, in the columns attribute ID, reference option and value. The value cell depends on
 * whether the attribute is local to the option or inherited. Local values get editable cells that
 * write back through setAttributeValueFromEditor and reload the table. Rows are coloured by
 * comparing the local value with the owner's value. Each model registers itself in a static table
 * keyed by category, so that updateTable can re-initialize the other registered models after an
 * edit.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.DataEditorColors;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.AttributeLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownCellItem;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DropDownDataCellProvider;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDropDownDataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.InheritedAttributeValueLinkCell;
import net.lanmerex.icelib.ui.dataEditor.cell.OptionLinkCell;
import net.lanmerex.icelib.ui.dataEditor.searchview.AttributesSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.OptionSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.utilities.IceOptionPane;

public class LookupAttributesTableModel extends AttributesTableModel {
	/**
	 * Keyed by refAttributeCategory, so a second model built for the same category replaces the
	 * earlier entry, and only the latest model for each category is refreshed by updateTable.
	 */
	public static Hashtable<String, LookupAttributesTableModel> LookUpAttributesTableModelFactory = new Hashtable<String, LookupAttributesTableModel>();
	/**
	 * Reads the attribute ID from column 0 and the reference option from column 1 as text, then
	 * opens the option that owns that pair; AttributeRow offers this only for a single non-local
	 * selected row.
	 */
	EditorAction goToParentOption = new EditorAction("Go to Parent") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow> selectedValues = getSelectedRows();
			if (selectedValues != null && selectedValues.size() > 0)
			{
				for (DataRow<DataCell> r : selectedValues) {
					if (r instanceof AttributeRow<?>)
					{
						String attributeID = r.firstElement().toString();
						String refOption = r.elementAt(1).toString();
						DataEditorMainFrame.getInstance().openView(option.getOwnerOption(attributeID, refOption, false));
					}
				}
			}

		}
	};
	/**
	 * Deletes each selected row's attribute and reference option pair from the option;
	 * AttributeRow offers this only on rows whose pair is local.
	 */
	EditorAction deleteAttribute = new EditorAction("Delete Record(s)") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow> selectedValues = getSelectedRows();
			if (selectedValues != null && selectedValues.size() > 0)
			{
				for (DataRow<DataCell> r : selectedValues) {
					String attributeID = r.elementAt(0).toString();
					String refOPtion = r.elementAt(1).toString();
					option.deleteAttributeFromEditor(attributeID, refOPtion);
				}
			}

		}
	};
	/**
	 * Makes an inherited row local by adding it to this option with the value currently shown in
	 * column 2.
	 */
	EditorAction pullDown = new EditorAction("Add Localy") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Vector<DataRow> selectedValues = getSelectedRows();
			if (selectedValues != null && selectedValues.size() > 0)
			{
				for (DataRow<DataCell> r : selectedValues) {
					String attributeID = r.elementAt(0).toString();
					String refOPtion = r.elementAt(1).toString();
					String value = r.elementAt(2).toString();
					option.addAttributeFromEditor(attributeID, refOPtion, value, DataEditorMainFrame.getInstance());
				}
			}

		}
	};
	/**
	 * Runs three pickers in a row: a lookup attribute, then a reference option, then a value
	 * prompt prefilled with the attribute's default.
	 */
	EditorAction addAttribute = new EditorAction("Add Record(s)") {

		@Override
		public void actionPerformed(ActionEvent e) {
			Collection<AttributeProxy> attColl = Solution.getWorldAttributeProxy().values();

			Vector<AttributeProxy> lookupReferences = new Vector<AttributeProxy>(attColl.size());
			// Only lookup proxies are offered, because this table holds only lookup attributes.
			for (AttributeProxy ap : attColl)
				if (ap.isLookup()) lookupReferences.add(ap);

			SearchView.showView(new AttributesSearchView(lookupReferences) {

				@Override
				public void attributePicked(final AttributeProxy attribute) {
					SearchView.showView(new OptionSearchView() {

						@Override
						public void optionPicked(OptionObject pickedOption) {
							String val = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter value: ", attribute.getADefaultValue());
							// A null result means the value prompt was cancelled, so nothing is
							// added.
							if (val != null)
							{
								option.addAttributeFromEditor(attribute.getKey(), pickedOption.getId(), val, DataEditorMainFrame.getInstance());
							}
						}
					}, "Select Reference Option", "*", DataEditorMainFrame.getInstance());
				}
			}, "Select Attribute", "*", DataEditorMainFrame.getInstance());
		}
	};

	public LookupAttributesTableModel(OptionObject o, String refAttributeCategory)
	{
		super(o, refAttributeCategory, false);
		// Registration happens after super has run, so the model is registered as soon as it is
		// built.
		LookUpAttributesTableModelFactory.put(refAttributeCategory, this);
	}

	@Override
	protected void populateHeadings(Vector<String> headings) {

		// The actions and rows read cells by index (0 ID, 1 reference option, 2 value), so this
		// order must match the cell order in populateData.
		headings.add("AttributeID");
		headings.add("Reference Option");
		headings.add("Value");
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> dataVector) {
		if (option != null)
		{

			HashMap<AttributeKey, Attribute> attributes = option.getLookUpAttributeList();
			AttributeRow<DataCell> row = null;
			DataCell cell = null;
			for (AttributeKey att : attributes.keySet()) {
				Attribute a = attributes.get(att);

				String c_id = a.getAttributeProxy().getC_id();
				// Includes attributes with no category, those in this model's category, and all of
				// them when the model's category is "0"; a model for "3" shows attributes whose
				// c_id is "3" or null.
				if (c_id == null || c_id.equals(proxy_category) || proxy_category.equals("0"))
				{
					// A key with several reference option IDs yields one row per ID, all showing
					// the same value; a key with refs A and B gives two rows.
					Vector<String> refs = att.getRefOptionIdVector();
					String value = a.getValueAsString();
					for (String refOptionId : refs) {

						row = new AttributeRow<DataCell>();

						cell = new AttributeLinkCell(a.getAttributeProxy());
						row.add(cell);

						OptionObject refOption = Solution.optionObjectByName(refOptionId);
						// Reference IDs that resolve to no option fall back to plain cells that
						// hold the raw ID and value, with no link and no editing.
						if (refOption != null)
						{

							cell = new ReferenceOptionCell(refOption, a);
							row.add(cell);

							cell = getAttributeValueCell(this, option, a.getKey(), refOptionId, value);
							row.add(cell);
						}
						else
						{
							row.add(new DataCell(refOptionId));
							row.add(new DataCell(value));
						}

						dataVector.add(row);
					}

				}
			}
		}
	}

	/**
	 * Static and given the table model so that other tables can build the same value cells; a
	 * local pair gets an editable cell, any other pair a link to its owner option.
	 */
	public static DataCell getAttributeValueCell(final GenericTableModel tableModel, final OptionObject option, final String attID, final String refOpt, String value)
	{
		final AttributeProxy proxy = Solution.attributeProxyByName(attID);
		DataCell cell = null;
		if (option.isLocalAttribute(attID, refOpt))
		{
			cell = getLocalAttributeValueCell(tableModel, option, attID, refOpt, value, proxy);
		}
		else
		{
			// The owner is found with the flag false, the same lookup that goToParentOption uses.
			cell = getInheritedAttributeValueCell(value, option.getOwnerOption(attID, refOpt, false));
		}
		return cell;
	}

	public static DataCell getInheritedAttributeValueCell(String value, OptionObject o) {
		DataCell cell;
		{
			cell = new InheritedAttributeValueLinkCell(value, o);
		}
		return cell;
	}

	/**
	 * Picks the editor by proxy type: boolean proxies get a fixed true/false drop-down, option
	 * proxies an editable drop-down, anything else free text. Each choice writes through
	 * setAttributeValueFromEditor and reloads the table.
	 */
	public static DataCell getLocalAttributeValueCell(final GenericTableModel tableModel, final OptionObject option, final String attID, final String refOpt, String value, final AttributeProxy proxy) {
		DataCell cell;
		if (proxy instanceof BooleanAttributeProxy)
		{
			DropDownDataCellProvider prov = new DropDownDataCellProvider() {

				@Override
				public Collection<DropDownCellItem> getItems() {
					Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();

					DropDownCellItem dd = new DropDownCellItem("true") {

						@Override
						public void picked() {
							option.setAttributeValueFromEditor(attID, refOpt, getText(), DataEditorMainFrame.getInstance());
							tableModel.getTable().reloadTable();
						}
					};
					items.add(dd);
					DropDownCellItem ddi = new DropDownCellItem("false") {

						@Override
						public void picked() {
							option.setAttributeValueFromEditor(attID, refOpt, getText(), DataEditorMainFrame.getInstance());
							tableModel.getTable().reloadTable();
						}
					};
					items.add(ddi);

					return items;
				}
			};
			cell = new DropDownDataCell(value, prov);
		}
		else if (proxy instanceof OptionAttributeProxy)
		{
			DropDownDataCellProvider prov = new DropDownDataCellProvider() {

				@Override
				public Collection<DropDownCellItem> getItems() {
					// The TreeSet removes duplicates and sorts the values as strings. It is
					// rebuilt on each getItems call from every world option's regular and lookup
					// attributes with this proxy's key, so the list follows the current data.
					TreeSet<String> vals = new TreeSet<String>();
					for (OptionObject o : Solution.getWorldOptions().values())
					{
						HashMap<String, Attribute> atts = o.getAttributeList();
						HashMap<AttributeKey, Attribute> refAtts = o.getLookUpAttributeList();
						for (Attribute a : atts.values())
						{
							if (a.getKey().equals(proxy.getKey()))
								vals.add(a.getValueAsString());
						}
						for (Attribute a : refAtts.values())
						{
							if (a.getKey().equals(proxy.getKey()))
								vals.add(a.getValueAsString());
						}
					}
					Collection<DropDownCellItem> items = new Vector<DropDownCellItem>();
					for (final String s : vals)
					{
						DropDownCellItem ddi = new DropDownCellItem(s) {

							@Override
							public void picked() {
								option.setAttributeValueFromEditor(attID, refOpt, getText(), DataEditorMainFrame.getInstance());
								tableModel.getTable().reloadTable();
							}
						};
						items.add(ddi);
					}
					return items;
				}
			};
			cell = new EditableDropDownDataCell(value, prov) {

				@Override
				public void dataChanged(String oldVal, String newVal) {
					option.setAttributeValueFromEditor(attID, refOpt, newVal, DataEditorMainFrame.getInstance());
					tableModel.getTable().reloadTable();
				}
			};
		}
		else
		{
			cell = new EditableDataCell(value) {

				@Override
				public void dataChanged(String oldVal, String newVal) {
					// Unlike the drop-down branches, this reloads only when the setter reports
					// success.
					if (option.setAttributeValueFromEditor(attID, refOpt, newVal, DataEditorMainFrame.getInstance())) tableModel.getTable().reloadTable();
				}
			};
		}
		return cell;
	}

	/**
	 * Returns null unless the pair is local and a different owner, found with the flag true, holds
	 * its own lookup attribute under the same key. The colour is red when the local value equals
	 * the owner's value and light blue when it differs: owner "5" with local "5" gives red, with
	 * local "7" light blue.
	 */
	public static Color getDesiredAttributeRowColor(OptionObject option, String attributeID, String refOption, String value) {
		Color desiredColor = null;
		if (option != null)
		{
			if (option.isLocalAttribute(attributeID, refOption))
			{
				OptionObject owner = option.getOwnerOption(attributeID, refOption, true);
				if (owner != null && owner != option)
				{
					AttributeKey key = new AttributeKey(attributeID, refOption);
					Attribute inheritedAtt = owner.getLookUpOwnAttributeList().get(key);
					if (inheritedAtt != null)
					{
						if (inheritedAtt.getValueAsString().equals(value))
							desiredColor = DataEditorColors.DataEditorColor.RED.getColor();
						else
							desiredColor = DataEditorColors.DataEditorColor.LIGHT_BLUE.getColor();
					}
				}
			}
		}
		return desiredColor;
	}

	@Override
	public void populateRightClickMenu(ActionCollector collector) {
		// "Add Record(s)" is always offered. Change Reference Option comes only when the selection
		// allows it, then each row adds its own entries, and the paste entries come only when
		// CLIPBOARD is non-null.
		collector.add(addAttribute);

		ChangeReferenceOptionAction cro = getChangeReferenceOptionAction();
		if (cro != null) collector.add(cro);

		Vector<DataRow> rows = getRows();
		for (DataRow<DataCell> r : rows) {
			r.populateRightClickMenu(collector);
		}
		if (isAnyCellSelected()) collector.add(new CopyAction("Copy"));
		if (isAnyRowSelected()) collector.add(new CopyRowsAction("Copy Row(s)"));
		if (CLIPBOARD != null) collector.add(pasteRows);
		collector.add(saveCSV);
		if (CLIPBOARD != null) collector.add(pasteOverwritingExisting);
		collector.add(importAction);
	}

	@Override
	public void updateTable() {
		super.updateTable();
		// Re-initializes every other registered model, so tables for other categories of the same
		// data show this change.
		for (LookupAttributesTableModel model : LookUpAttributesTableModelFactory.values()) {
			if (model != this) model.initialize();
		}
	}

	@Override
	public boolean updateTabs() {
		return false;
	}

	/**
	 * Keeps the attribute and its current reference option, so that changeReferenceOption can tell
	 * the option which reference to replace with which.
	 */
	class ReferenceOptionCell extends OptionLinkCell {
		private Attribute forAtt;
		private OptionObject referenceOption;

		public ReferenceOptionCell(OptionObject o, Attribute a) {
			super(o);
			forAtt = a;
			referenceOption = o;
		}

		public void changeReferenceOption(OptionObject o) {
			option.setReferenceOptionFromEditor(forAtt, referenceOption, o);
		}

		/**
		 * Compares attribute keys only, so cells for the same attribute with different reference
		 * options count as the same.
		 */
		public boolean hasSameAtt(ReferenceOptionCell refOption) {
			return forAtt.getKey().equals(refOption.forAtt.getKey());
		}
	}

	/**
	 * Row type whose menu entries and colour are worked out from its own cells: the first is the
	 * attribute ID, the second the reference option and the last the value.
	 */
	class AttributeRow<T extends DataCell>extends DataRow<T> {

		@Override
		public void populateRightClickMenu(ActionCollector collector) {
			super.populateRightClickMenu(collector);
			String attributeID = this.firstElement().toString();
			String refOption = this.elementAt(1).toString();
			// Make-local and go-to-parent need a single selected row whose pair is inherited;
			// delete is offered on any selected local row.
			if (isSelected() && getSelectedRows().size() < 2 && !option.isLocalAttribute(attributeID, refOption))
			{
				collector.add(pullDown);
				collector.add(goToParentOption);
			}
			if (isSelected() && option.isLocalAttribute(attributeID, refOption))
			{
				collector.add(deleteAttribute);
			}
		}

		@Override
		public Color getDesiredColor() {
			String attributeID = this.firstElement().toString();
			String refOption = this.elementAt(1).toString();
			String value = this.lastElement().toString();
			Color c = getDesiredAttributeRowColor(option, attributeID, refOption, value);
			return c;
		}
	}

	/**
	 * Returns null when the selection is empty, holds any cell that is not a ReferenceOptionCell,
	 * or holds two cells for the same attribute. Selecting reference cells of attributes X and Y
	 * gives one action over both, while two X cells, or one plus a value cell, give null.
	 */
	private ChangeReferenceOptionAction getChangeReferenceOptionAction() {
		Collection<ReferenceOptionCell> coll = new Vector<LookupAttributesTableModel.ReferenceOptionCell>();
		for (DataCell cell : getSelectedCells()) {
			if (cell instanceof ReferenceOptionCell)
			{
				ReferenceOptionCell c = (ReferenceOptionCell) cell;
				for (ReferenceOptionCell roc : coll) {
					if (roc.hasSameAtt(c)) return null;
				}
				coll.add((ReferenceOptionCell) cell);
			}
			else
			{
				return null;
			}
		}
		if (coll.size() > 0) return new ChangeReferenceOptionAction("Change Reference Option", coll);
		return null;
	}

	/**
	 * After the user picks an option, applies it as the new reference option to each collected
	 * cell in turn.
	 */
	class ChangeReferenceOptionAction extends EditorAction {

		private Collection<ReferenceOptionCell> refCells;

		public ChangeReferenceOptionAction(String disp, Collection<ReferenceOptionCell> refCells) {
			super(disp);
			this.refCells = refCells;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			SearchView.showView(new OptionSearchView() {

				@Override
				public void optionPicked(OptionObject o) {
					for (ReferenceOptionCell cell : refCells) {
						cell.changeReferenceOption(o);
					}

				}
			}, "Select Option", "*", DataEditorMainFrame.getInstance());

		}
	}
}
