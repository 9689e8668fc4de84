// Stand-in for Xith3D (org.xith3d.loop.opscheduler.impl): a scheduled operation.
package org.xith3d.loop.opscheduler.impl;

public abstract class ScheduledOperationImpl implements org.xith3d.loop.opscheduler.ScheduledOperation
{
}
