/*
 * Int codes 1 to 3 for ILines, intersection containers and shared worksurface containers, in that
 * order.
 */
package net.dalmedex.icecore.basemodule.interfaces;

public interface GeneralSnapSetChildrenOrder
{
	public static final int ILINE = 1;
	public static final int GENERAL_INTERSECTION_CONTAINER = 2;
	public static final int GENERAL_SHARED_WORKSURFACE_CONTAINER = 3;
}
