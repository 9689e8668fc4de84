/*
 * Supplies the entries for a drop-down cell's menu, asked again on each click.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.util.Collection;

public interface DropDownDataCellProvider {
	Collection<DropDownCellItem> getItems();
}
