// Stand-in for Xith3D (org.xith3d.loop.opscheduler): the operation scheduler.
package org.xith3d.loop.opscheduler;

public interface OperationScheduler
{
}
