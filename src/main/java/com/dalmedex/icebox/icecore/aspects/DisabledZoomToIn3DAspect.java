package com.dalmedex.icebox.icecore.aspects;

/**
 * Zoom-to aspect that disables the ability for an Entity to
 * be zoomed into.
 *
 */
public class DisabledZoomToIn3DAspect extends LegacyZoomToAspect
{
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public boolean zoomToEnabled()
	{
		// Fixed at false, so zoom-to never applies here.
		return false;
	}
}
