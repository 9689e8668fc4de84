package net.lanmerex.icelib.ui.attribute.explorer.utility;

/**
 * Implementations decide from the event's query methods whether a change concerns them.
 */
public interface AttributeExplorerChangeListener {

	/**
	 * Called whenever a change is made through the AttributeExplorer.
	 * This method is a callback meant to notify this class that a value
	 * has been changed (through the AttributeExplorer) so that appropriate
	 * actions can take place
	 * @param e
	 */
	public abstract void attributeExplorerValueChanged(final AttributeExplorerChangeEvent e);

}
