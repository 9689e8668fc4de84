/*
 * Callback that receives a SelectionEvent when the selection changes.
 */
package net.lanmerex.icelib.events;

public interface SelectionListener
{

	public void selectionChanged(SelectionEvent e);

}
