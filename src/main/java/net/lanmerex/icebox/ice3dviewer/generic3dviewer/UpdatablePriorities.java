/*
 * Priority levels for updatables, 1000 apart, with TOP and BOTTOM at the int limits.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer;

public interface UpdatablePriorities
{
	public static final int TOP = Integer.MAX_VALUE;
	public static final int VERY_HIGH = 5000;
	public static final int HIGH = 4000;
	public static final int MEDIUM = 3000;
	public static final int LOW = 2000;
	public static final int VERY_LOW = 1000;
	public static final int BOTTOM = Integer.MIN_VALUE;
}
