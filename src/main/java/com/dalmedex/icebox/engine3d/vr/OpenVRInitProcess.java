/*
 * An init process that does nothing: isEnabled returns false and the sorting weight is 0.
 */
package com.dalmedex.icebox.engine3d.vr;

import javax.media.opengl.GL;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.InitProcess;

public class OpenVRInitProcess implements InitProcess
{
	@Override
	public void applyInitProcess(GL gl, CanvasPeer peer)
	{
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public int getSortingWeight()
	{
		return 0;
	}

}
