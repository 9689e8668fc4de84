// Stand-in for Xith3D (org.xith3d.loop): the updating thread (only its timing modes are used).
package org.xith3d.loop;

public class UpdatingThread
{
	/** the unit of the times given to updates */
	public static enum TimingMode
	{
		MILLISECONDS;
	}
}
