// Stand-in for Xith3D (org.xith3d.loop.opscheduler): an operation run by the render loop.
package org.xith3d.loop.opscheduler;

import org.xith3d.loop.UpdatingThread;

public interface ScheduledOperation
{
	/** whether the operation runs on every iteration (else once) */
	public boolean isPersistent();

	public void update( long gameTime, long frameTime, UpdatingThread.TimingMode timingMode );
}
