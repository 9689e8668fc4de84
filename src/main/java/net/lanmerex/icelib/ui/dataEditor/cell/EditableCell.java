/*
 * Lets a cell be told its text changed, with the old and new value.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

public interface EditableCell {
	public void dataChanged(String old, String new_);
}
