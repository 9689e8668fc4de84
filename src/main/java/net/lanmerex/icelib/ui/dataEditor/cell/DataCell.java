package net.lanmerex.icelib.ui.dataEditor.cell;

import net.lanmerex.icelib.dataimport.SIFImportable;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.ActionMatrixSearchCollector;

/**
 * One cell of a data editor table: its text, its column index within its row, whether it is
 * selected and, in the matrix view, the state of the attribute it shows. Subclasses add links,
 * editing, menus and rendering; a plain cell shows its text, offers no menu entries and takes no
 * drops.
 */
public class DataCell {

	/**
	 * The state of the attribute a matrix cell shows.
	 */
	public static enum AttributeValidState {
		/** The item has no such attribute. */
		NONE,
		/** The attribute is there without a value. */
		BLANK,
		/** The value comes from a parent. */
		INHERITED,
		/** The item sets the value itself. */
		VALID
	}

	/** The text of the cell; subclasses may set it directly. */
	protected String data;
	private int index = -1;
	private boolean selected = false;
	private AttributeValidState attributeValidState = AttributeValidState.NONE;

	public DataCell(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return the column of the cell in its row, set when the cell is added to the row (-1 before)
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public AttributeValidState getAttributeValidState() {
		return attributeValidState;
	}

	public void setAttributeValidState(AttributeValidState attributeValidState) {
		this.attributeValidState = attributeValidState;
	}

	/**
	 * @return the tool tip of the cell: its text
	 */
	public String getToolTipText() {
		return getData();
	}

	/**
	 * Adds the cell's entries to a right click menu; a plain cell has none.
	 */
	public void populateRightClickMenu(ActionCollector actions) {
	}

	/**
	 * Adds the cell's entries to a right click menu of the matrix view; a plain cell has none.
	 */
	public void populateRightClickMenu(ActionMatrixSearchCollector actions) {
	}

	/**
	 * Takes an item dropped on the cell; a plain cell ignores it.
	 */
	public void handleDragDrop(SIFImportable dropped) {
	}

	@Override
	public String toString() {
		return getData();
	}
}
