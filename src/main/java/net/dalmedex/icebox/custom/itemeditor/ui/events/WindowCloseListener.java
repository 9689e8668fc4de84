/*
 * Callback interface with a single no-argument notification method, windowClosed.
 */
package net.dalmedex.icebox.custom.itemeditor.ui.events;

public interface WindowCloseListener {

	public void windowClosed();
}
