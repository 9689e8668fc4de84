/*
 * Lazily created single manager for the 3D view that forwards drag events to the active tool set.
 */
package net.lanmerex.icebox.ice3dviewer.tweakers;

import java.awt.Point;

public class ControlView3DClientTweakerManager extends AbstractLocalClientTweakerManager
{
	private static ControlView3DClientTweakerManager instance = null;

	public static ControlView3DClientTweakerManager getInstance()
	{
		if( instance == null )
		{
			instance = new ControlView3DClientTweakerManager();
		}
		return instance;
	}

	private ControlView3DClientTweakerManager()
	{
	}

	public String getType()
	{
		return "Client_ICE3D";
	}

	public void mouseDragged3D( Point p )
	{
		// Drags are passed on only when the active tool set is a TweakerToolSet3D; otherwise they
		// are ignored, including when no tool set is active.
		if( getActiveTweaker() instanceof TweakerToolSet3D )
		{
			( ( TweakerToolSet3D ) getActiveTweaker() ).mouseDragged3D( p );
		}
	}
	
	public void dragFinished3D( Point p )
	{
		if( getActiveTweaker() instanceof TweakerToolSet3D )
		{
			( ( TweakerToolSet3D ) getActiveTweaker() ).dragFinished3D( p );
		}
	}
}
