package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Interface that must be implemented by SupportCreators as well as Contributors
 *
 */
public interface Trigger {
	
	public String getID();


	/**
	 * Looks up an attribute by path and returns its value as a string.
	 */
	String getAttributeValue(String mAttributePath);
}
