/*
 * Lets a table cell react to a mouse click passed to it.
 */
package net.lanmerex.icelib.ui.dataEditor.cell;

import java.awt.event.MouseEvent;

public interface ClickableCell {
	void cellClicked(MouseEvent event);
}
