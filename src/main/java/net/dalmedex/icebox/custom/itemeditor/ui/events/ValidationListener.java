/*
 * Callback interface whose single method receives a boolean validity result.
 */
package net.dalmedex.icebox.custom.itemeditor.ui.events;

public interface ValidationListener {
	
	public void validate(boolean isValid);
}
