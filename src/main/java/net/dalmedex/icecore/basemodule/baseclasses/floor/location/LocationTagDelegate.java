package net.dalmedex.icecore.basemodule.baseclasses.floor.location;

/**
 * The label string returned here is what callers display; GeneralLocationTagDelegate prefixes it
 * with a space.
 */
public abstract class LocationTagDelegate {
	
	
	/**
	 * get the label for this tagable object
	 * @param t the tagable object to label
	 * @return string label
	 */
	public abstract String getLocationLabel(LocationTagable t);
}
