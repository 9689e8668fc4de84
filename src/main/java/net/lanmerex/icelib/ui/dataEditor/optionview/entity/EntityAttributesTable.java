/*
 * Shows one entity's attributes as an eight-column table in the data editor. populateData walks
 * the entity's attribute keys and then, for a BasicCatalogOption, its dynamic attribute keys. It
 * turns each attribute into a row through getDataRow, whose cells follow the order of the headings
 * in populateHeadings. Only the value cell and the wantToReflect cell can be edited, and their
 * edits go straight back to the entity or the attribute. Drag-drop and clipboard import do
 * nothing.
 */
package net.lanmerex.icelib.ui.dataEditor.optionview.entity;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.DataRow;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;

public class EntityAttributesTable extends GenericTableModel {

	public EntityObject entity = null;

	public EntityAttributesTable(EntityObject entity) {
		// The entity is set before initialize() because populateData uses entity without a null
		// check.
		this.entity = entity;
		initialize();
	}

	@Override
	public void handleDragDrop(Object object) {

	}

	@Override
	public void importFromClipBoard(String clipboard, boolean overwrite) {
	}

	@Override
	public boolean isDropObjectAcceptable(Object object) {
		return false;
	}

	@Override
	protected void populateData(Vector<DataRow<DataCell>> data) {
		// Attributes are looked up through a hashtable keyed on the attribute key.
		Iterator<String> keys = entity.getAttributeHashMap().keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			data.add(getDataRow(entity.getAttributeObject(key), false));
		}
		// Dynamic keys are resolved through the same getAttributeObject call as plain keys; only
		// the isDynamic flag differs, and it changes only the marker in the key cell.
		if (entity instanceof BasicCatalogOption) {
			keys = (((BasicCatalogOption) entity).getDynamicAttributeHashMap()).keySet().iterator();
			while (keys.hasNext()) {
				String key = keys.next();
				data.add(getDataRow(entity.getAttributeObject(key), true));
			}
		}
	}

	protected DataRow getDataRow(final Attribute currentAttribute, boolean isDynamic) {
		DataRow row = new DataRow();

		// KEY - Field 0 : Attribute key, marked as dynamic or not, with its hash code
		// --------------------
		String nextKey = currentAttribute.getKey() + (isDynamic ? " * " : " @") + currentAttribute.hashCode();
		// For example, key width with hash 1234 shows as "width * 1234" when dynamic and "width
		// @1234" otherwise, so attribute objects that share a key can be told apart.
		row.add(new DataCell(nextKey));

		// ATTRIBUTE VALUE - Field 1 : Attribute Value Editable.
		// --------------------
		row.add(this.getEditableAttributeValueCell(currentAttribute, currentAttribute.getValueAsString()));

		// OWNER
		// --------------------
		String ownerName = "null owner";
		EntityObject owner = currentAttribute.getOwner();
		if (owner != null) {
			// An owner with id opt1 and hash 5678 shows as "opt1@:5678"; an attribute with no
			// owner keeps "null owner".
			ownerName = owner.getId() + "@:" + owner.hashCode();
		}
		row.add(new DataCell(ownerName));

		// These four flags are shown as read-only "true"/"false" text.
		row.add(new DataCell(currentAttribute.isNULL() + ""));
		row.add(new DataCell(currentAttribute.isEditedByUser() + ""));
		row.add(new DataCell(currentAttribute.isLikeToInherit() + ""));
		row.add(new DataCell(currentAttribute.isAlreadyConfirmed() + ""));

		DataCell reflectCell = new EditableDataCell(currentAttribute.isWantToReflect() + "") {

			public void dataChanged(String oldValue, String newValue) {

				// Only the exact text "true" turns reflection on; any other text, such as "TRUE"
				// or "yes", sets it to false. Calling equals on the constant means a null newValue
				// gives false instead of throwing.
				boolean wantToReflect = "true".equals(newValue);
				currentAttribute.setWantToReflect(wantToReflect);

			}
		};
		row.add(reflectCell);

		return row;
	}

	@Override
	protected void populateHeadings(Vector<String> headingList) {
		// The order of the headings must match the order in which getDataRow adds cells.
		headingList.add("Key");
		headingList.add("Value");
		headingList.add("Owner");
		headingList.add("isNULL");
		headingList.add("EditedByUser");
		headingList.add("LikeToInherited");
		headingList.add("Confirmed");
		headingList.add("wantToReflect");
	}

	private DataCell getEditableAttributeValueCell(final Attribute attribute, String text) {

		class EditableAttributeValueCell extends EditableDataCell {
			Attribute attr;

			public EditableAttributeValueCell(Attribute atr, String value) {
				super(value);
				this.attr = atr;
			}

			public void dataChanged(String oldValue, String newValue) {
				// The edit goes through the entity by key rather than through the captured
				// attribute object, which here only supplies the key.
				entity.modifyAttributeValue(attr.getKey(), newValue);
			}
		}

		return new EditableAttributeValueCell(attribute, text);
	}

}
