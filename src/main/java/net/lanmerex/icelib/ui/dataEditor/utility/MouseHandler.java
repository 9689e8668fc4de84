/*
 * Callback contract whose one method receives a mouse click event.
 */
package net.lanmerex.icelib.ui.dataEditor.utility;

import java.awt.event.MouseEvent;

public interface MouseHandler {
	public void mouseClicked(MouseEvent e);
}
