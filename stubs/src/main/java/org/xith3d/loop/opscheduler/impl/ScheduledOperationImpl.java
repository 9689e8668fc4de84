// Stand-in for Xith3D (org.xith3d.loop.opscheduler.impl): a scheduled operation.
package org.xith3d.loop.opscheduler.impl;

import org.xith3d.loop.opscheduler.ScheduledOperation;

public abstract class ScheduledOperationImpl implements ScheduledOperation
{
	private final boolean persistent;

	/** @param persistent true to run on every iteration, false to run once */
	public ScheduledOperationImpl( boolean persistent )
	{
		this.persistent = persistent;
	}

	public boolean isPersistent()
	{
		return persistent;
	}
}
