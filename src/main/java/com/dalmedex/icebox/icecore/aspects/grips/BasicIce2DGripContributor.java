/*
 * Gives grip contributors a shared base that stores their ID, host entity and active flag. A mouse
 * press sets the flag, and a mouse release or cancel clears it. The host's Ice2DGripAspect reads
 * this flag through getActiveGripID. Visibility reads that result back from the host's aspect, so
 * grips on one host hide one another while one of them is pressed.
 */
package com.dalmedex.icebox.icecore.aspects.grips;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.event.MouseEvent;

import javax.vecmath.Point3f;

public abstract class BasicIce2DGripContributor implements Ice2DGripContributor
{
	private IceEntity host;
	private String id;
	private boolean isActive = false;
	
	public BasicIce2DGripContributor(IceEntity hostEntity, String contributorID)
	{
		this.id = contributorID;
		this.host = hostEntity;
	}
	
	@Override
	public String getID()
	{
		return id;
	}

	@Override
	public boolean isVisible()
	{
		// Example: with grips A and B on one host, pressing A makes getActiveGripID return A. A
		// stays visible and B does not until A is released.
		String activeID = getGripHost().getAspect(Ice2DGripAspect.class).getActiveGripID();
		
		// While a grip is active, only that grip is shown
		if (activeID != null)
		{
			return (activeID.equals(getID()));
		}
		else
		{
			return true;
		}
	}

	@Override
	public boolean isActive()
	{
		return isActive;
	}
	
	/**
	 * Protected so that subclasses can change the active state outside the press, release and
	 * cancel paths.
	 */
	protected void setActive(boolean active)
	{
		this.isActive = active;
	}

	@Override
	public void mousePressed(MouseEvent me, boolean snapMatch, Point3f locMatch)
	{
		// Subclasses that override mousePressed or mouseReleased must call super, or the active
		// flag seen by getActiveGripID will not change.
		setActive(true);
	}

	@Override
	public void mouseReleased(MouseEvent me, boolean snapMatch, Point3f locMatch)
	{
		setActive(false);
	}

	@Override
	public IceEntity getGripHost()
	{
		return host;
	}

	@Override
	public void cancel()
	{
		setActive(false);
	}

}
