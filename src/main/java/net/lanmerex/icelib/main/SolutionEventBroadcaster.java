package net.lanmerex.icelib.main;

import net.dalmedex.pubsub.BasicBroadcaster;
import net.dalmedex.pubsub.IceBroadcaster;

/**
 * Used for clients that need to be notified of things happening to items in a Solution
 * @see net.dalmedex.pubsub.BasicBroadcaster
 */
public class SolutionEventBroadcaster 
{

	private static IceBroadcaster solutionBroadcaster;
	
	static
	{
		// Created once at class load, so every caller shares this one broadcaster.
		solutionBroadcaster = new BasicBroadcaster();
	}	
	
	public static IceBroadcaster get()
	{
		return solutionBroadcaster;
	}
	
	public static final String SNAPSET_SNAP_STATUS_CHANGED = "SnapSet_Snap_Status_Changed";
}
