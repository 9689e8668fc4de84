// Stand-in for Xith3D (org.xith3d.loop.opscheduler): a scheduled operation.
package org.xith3d.loop.opscheduler;

public interface ScheduledOperation
{
}
