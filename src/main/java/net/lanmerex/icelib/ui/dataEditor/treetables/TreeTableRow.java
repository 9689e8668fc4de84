/*
 * Supplies a row's cell value for a given column name.
 */
package net.lanmerex.icelib.ui.dataEditor.treetables;

public interface TreeTableRow
{
	public Object getValueForColumn(String column);
}
