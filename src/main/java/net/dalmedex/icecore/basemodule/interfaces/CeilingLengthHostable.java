package net.dalmedex.icecore.basemodule.interfaces;

/**
 * Entities only worried about their own get ceiling length
 */
public interface CeilingLengthHostable
{
	/**
	 * Same signature as in GeneralIntersectionInterface, so one class can implement both.
	 */
	public <E> E getFirstChildByClass(Class<E> clazz, boolean searchEachLevelROnly);
}
