package net.lanmerex.icelib.ui.dataEditor.macro;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

/**
 * A recorded data editor operation that can be run on one item after another.
 */
public interface Macro {

	/**
	 * Runs the operation on an item.
	 *
	 * @param viewable the item (type, option, lightweight type...)
	 * @param destSolution the data group the item's changes go to
	 * @return true when the operation applied to the item, false when the item is not of a kind
	 *         it handles
	 */
	boolean execute(DataEditorViewable viewable, CoreDataGroup destSolution);
}
