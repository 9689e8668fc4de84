package net.dalmedex.icecore.basemodule.baseclasses.grips;

/**
 * This is the listener for the grips that takes in a source and returns if the grip has been changed.
 */
public interface GripListener
{
	/**
	 * Key string that callers can pass as the key argument of gripChanged.
	 */
	public static final String ABSOLUTE_POINT = "AbsolutePoint";

	/**
	 * This is called by the grip that has changed if a listener has been set.<br>
	 * 
	 * @param source
	 *            the source input that has changed.
	 * @return if the value changed.
	 */
	public abstract boolean gripChanged(BasicAttributeGrip source, String value, String key);
}
