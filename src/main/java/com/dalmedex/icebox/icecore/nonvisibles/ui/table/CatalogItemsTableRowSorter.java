/*
 * Sorts catalog table rows so that each category cell and the attribute cells belonging to it stay
 * together, ordered by the category's position in the supplied categories array. Each column keeps
 * its own direction flag. getComparator gives the table either the ascending or the descending
 * comparator based on that flag, and toggleSortOrder updates the flag before the base sorter
 * handles the click. Both comparators expect every cell to be either a category cell or an
 * attribute cell; any other cell type fails a cast.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.table;

import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemAttributeCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemCategoryCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.PaintableTableCell;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class CatalogItemsTableRowSorter extends TableRowSorter<TableModel> {
	
	private static final boolean DESCENDING = false;
	private static final boolean ASCENDING = true;

	/**
	 * One direction flag per model column, sized by the constructor's columnCount; true selects
	 * the ascending comparator. A column index at or beyond that count throws in getComparator and
	 * toggleSortOrder.
	 */
	private Boolean columnToggle[] = null;
	/**
	 * Category names in display order; a category's position in this array is its sort rank.
	 */
	private Object[] categories = null;

	// Orders cells by category index (reversed); a category cell sorts after the attributes of its category
	private Comparator<PaintableTableCell> descendingComparator = new Comparator<PaintableTableCell>() {

		@Override
		public int compare(PaintableTableCell object1, PaintableTableCell object2) {
			
			// Category and Category
			if ((object1 instanceof CatalogItemCategoryCell) && (object2 instanceof CatalogItemCategoryCell)) {
				CatalogItemCategoryCell category1 = (CatalogItemCategoryCell) object1;
				CatalogItemCategoryCell category2 = (CatalogItemCategoryCell) object2;
				return -1 * getCategoryIndex(category1.toString()).compareTo(getCategoryIndex(category2.toString()));
			}
			// Category and Attribute
			else if ((object1 instanceof CatalogItemCategoryCell) && (object2 instanceof CatalogItemAttributeCell)) {
				CatalogItemCategoryCell category1 = (CatalogItemCategoryCell) object1;
				CatalogItemAttributeCell attribute2 = (CatalogItemAttributeCell) object2;
				// With categories {"A","B"}, comparing the header of B to an attribute owned by a
				// B item gives 0. That 0 is turned into 1 so the header sorts after its own
				// attributes, and it never ties with them.
				int sorted = -1 * getCategoryIndex(category1.toString()).compareTo(getCategoryIndex(findItemCategory(attribute2)));
				if (0 == sorted) {
					return 1;
				} 
				return sorted;
			} 
			// Attribute and Category
			else if (object2 instanceof CatalogItemCategoryCell) {
				CatalogItemCategoryCell category2 = (CatalogItemCategoryCell) object2;
				CatalogItemAttributeCell attribute1 = (CatalogItemAttributeCell) object1;
				int sorted = -1 * getCategoryIndex(findItemCategory(attribute1)).compareTo(getCategoryIndex(category2.toString()));
				if (0 == sorted) {
					return -1;
				} 
				return sorted;
			} 
			// Attribute and Attribute
			else {
				CatalogItemAttributeCell attribute1 = (CatalogItemAttributeCell) object1;
				CatalogItemAttributeCell attribute2 = (CatalogItemAttributeCell) object2;
				Integer index1 = getCategoryIndex(findItemCategory(attribute1));
				Integer index2 = getCategoryIndex(findItemCategory(attribute2));
				if (index1.equals(index2)) {
					// Inside one category, both comparators fall back to the cells' own natural
					// ordering in the same direction.
					return object1.compareTo(object2);
				} else {
					// The arguments are swapped so that a higher category index sorts first:
					// indexes 1 and 0 give Double.compare(0, 1) = -1, which puts the B attribute
					// above the A attribute.
					return Double.compare(index2, index1);
				}
			}

		}
	};

	private Comparator<PaintableTableCell> ascendingComparator = new Comparator<PaintableTableCell>() {

		@Override
		public int compare(PaintableTableCell object1, PaintableTableCell object2) {
			
			// Category and Category
			if ((object1 instanceof CatalogItemCategoryCell) && (object2 instanceof CatalogItemCategoryCell)) {
				CatalogItemCategoryCell category1 = (CatalogItemCategoryCell) object1;
				CatalogItemCategoryCell category2 = (CatalogItemCategoryCell) object2;
				return getCategoryIndex(category1.toString()).compareTo(getCategoryIndex(category2.toString()));
			}
			// Category and Attribute
			else if ((object1 instanceof CatalogItemCategoryCell) && (object2 instanceof CatalogItemAttributeCell)) {
				CatalogItemCategoryCell category1 = (CatalogItemCategoryCell) object1;
				CatalogItemAttributeCell attribute2 = (CatalogItemAttributeCell) object2;
				int sorted = getCategoryIndex(category1.toString()).compareTo(getCategoryIndex(findItemCategory(attribute2)));
				if (0 == sorted) {
					// This is the mirror of the descending case: a tie puts the header before the
					// attributes of its category.
					return -1;
				} 
				return sorted;
			} 
			// Attribute and Category
			else if (object2 instanceof CatalogItemCategoryCell) {
				CatalogItemCategoryCell category2 = (CatalogItemCategoryCell) object2;
				CatalogItemAttributeCell attribute1 = (CatalogItemAttributeCell) object1;
				int sorted = getCategoryIndex(findItemCategory(attribute1)).compareTo(getCategoryIndex(category2.toString()));
				if (0 == sorted) {
					return 1;
				} 
				return sorted;
			} 
			// Attribute and Attribute
			else {
				CatalogItemAttributeCell attribute1 = (CatalogItemAttributeCell) object1;
				CatalogItemAttributeCell attribute2 = (CatalogItemAttributeCell) object2;
				Integer index1 = getCategoryIndex(findItemCategory(attribute1));
				Integer index2 = getCategoryIndex(findItemCategory(attribute2));
				if (index1.equals(index2)) {
					return object1.compareTo(object2);
				} else {
					return Double.compare(index1, index2);
				}
			}
		}
	};

	public CatalogItemsTableRowSorter(CatalogItemsTable table, TableModel model, int columnCount, Object [] categories) {
		super(model);
		// Re-sorts whenever the model reports changes, not only when a header is clicked.
		this.setSortsOnUpdates(true);
		columnToggle = new Boolean[columnCount];
		for (int index = 0; index < columnCount; index++) {
			// Every column starts out using the descending comparator.
			columnToggle[index] = DESCENDING;
		}
		// At most two sort keys are kept, so rows that tie on the primary column are ordered by
		// only one earlier column.
		this.setMaxSortKeys(2);
		this.categories = categories;
	}

	private String findItemCategory(CatalogItemAttributeCell object) {
		// An attribute cell is ranked by the manufacturer category of the item that owns it.
		return object.getCellOwner().getManufacturerCategory();
	}

	/**
	 * Linear search using equals. A name missing from the array, or a null array, yields 0, so
	 * those cells rank with the first category.
	 */
	private Integer getCategoryIndex(String category) {
		Integer result = 0;
		if (null != categories) {
			for (int i = 0; i < categories.length; i++) {
				if (category.equals(categories[i])) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	@Override
	public Comparator<?> getComparator(int column) {
		if (columnToggle[column]) {
			return ascendingComparator;
		}
		return descendingComparator;
	}

	@Override
	public void toggleSortOrder(int column) {
		// Only the primary key decides the flag. Clicking the column that is already primary flips
		// it, and clicking a different column sets it to ascending. With no keys yet, the flag
		// flips, so the first click on a new column goes from descending to ascending.
		List<? extends RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(getSortKeys());
		if (sortKeys.size() > 0) {
			RowSorter.SortKey key = sortKeys.get(0);
			if (key.getColumn() == column) {
				columnToggle[column] = !columnToggle[column];
			} else {
				columnToggle[column] = ASCENDING;
			}
		} else {
			columnToggle[column] = !columnToggle[column];
		}
		// The base class then updates its own sort keys and order for the column, and the
		// resulting sort asks getComparator, which reads the flag just set.
		super.toggleSortOrder(column);
	}
}
