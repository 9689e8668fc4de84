/*
 * Channel keys are compared with equals in InteractionEventReceiver, so publishers must use these
 * exact strings.
 */
package com.dalmedex.icebox.engine3d.interaction;

public class InteractionEvents 
{
	
	public static final String POINTING_RAY_COORDINATES_UPDATE = "Pointing Ray Coordinates Updated";
	
	public static final String POINTING_RAY_CLICK = "Pointing Ray Clicked";
	
	private InteractionEvents()
	{
		
	}
}
