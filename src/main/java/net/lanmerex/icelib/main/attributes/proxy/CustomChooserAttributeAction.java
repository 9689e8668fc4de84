package net.lanmerex.icelib.main.attributes.proxy;

/**
 * Interface which implements an action and a return value which are 
 * executed by a custom chooser button.  The action should define some
 * interface which returns one single value.
 */
public interface CustomChooserAttributeAction 
{ 
	/**
	 * Called by the custom chooser button; returns the one value the action produces.
	 */
	public String execute();
}
