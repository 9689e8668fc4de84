// Stand-in for Xith3D (org.xith3d.render): the render peer of a canvas (keeps its processes; draws nothing).
package org.xith3d.render;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class RenderPeer
{
	/** what a pass renders */
	public static enum RenderMode
	{
		NORMAL;
	}

	/** called at the start and end of each frame */
	public static abstract class RenderPeerCallback
	{
		public abstract void renderStart( GL gl );

		public abstract void renderDone( GL gl );
	}

	private final List<OpenGLProcess> preProcesses = new ArrayList<OpenGLProcess>();
	private final List<OpenGLProcess> postProcesses = new ArrayList<OpenGLProcess>();
	private final List<RenderPeerCallback> callbacks = new ArrayList<RenderPeerCallback>();
	private boolean disableClearBuffer = false;
	private boolean forceNoSwap = false;

	public void addPreProcess( OpenGLProcess process )
	{
		preProcesses.add( process );
	}

	public void addPostProcess( OpenGLProcess process )
	{
		postProcesses.add( process );
	}

	public List<OpenGLProcess> getPostProcesses()
	{
		return postProcesses;
	}

	/** adds a callback run at the start and end of each frame (no frame is drawn, so it is not run) */
	public void addRenderPeerCallback( RenderPeerCallback callback )
	{
		callbacks.add( callback );
	}

	/**
	 * Asks for a screenshot of the next frame. Nothing is drawn, so no picture is taken and the
	 * callback is not called.
	 * @param file where the picture would be written (null keeps it in memory)
	 */
	public void takeScreenshot( File file, boolean alpha, ScreenshotCaptureCallback callback )
	{
	}

	/** the pictures taken since the last call (none: nothing is drawn) */
	public ArrayList<BufferedImage> getAndClearScreenshots()
	{
		return ( new ArrayList<BufferedImage>() );
	}

	public void setDisableClearBuffer( boolean disable )
	{
		this.disableClearBuffer = disable;
	}

	public void setForceNoSwap( boolean forceNoSwap )
	{
		this.forceNoSwap = forceNoSwap;
	}
}
