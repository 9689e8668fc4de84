// Stand-in for Xith3D (org.xith3d.loop.opscheduler): schedules operations for the render loop.
package org.xith3d.loop.opscheduler;

public interface OperationScheduler
{
	public void scheduleOperation( ScheduledOperation operation );
}
