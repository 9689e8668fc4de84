// Stand-in for Xith3D (org.xith3d.render): the peer of a canvas, an AWT component that draws nothing.
package org.xith3d.render;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.openmali.types.twodee.Rect2i;

public class CanvasPeer
{
	private final Component component;
	private final RenderPeer renderPeer = new RenderPeer();
	private final OpenGLCapabilities capabilities = new OpenGLCapabilities();
	private final OpenGLInfo info = new OpenGLInfo();
	private final List<InitProcess> initProcesses = new ArrayList<InitProcess>();
	private Rect2i viewport = null;

	public CanvasPeer( Component component )
	{
		this.component = component;
	}

	/** a number that identifies this canvas */
	public int getCanvasID()
	{
		return System.identityHashCode( this );
	}

	/** the AWT component of the canvas */
	public Object getComponent()
	{
		return component;
	}

	public int getWidth()
	{
		return component.getWidth();
	}

	public int getHeight()
	{
		return component.getHeight();
	}

	public RenderPeer getRenderPeer()
	{
		return renderPeer;
	}

	public OpenGLCapabilities getOpenGLCapabilities()
	{
		return capabilities;
	}

	public OpenGLInfo getOpenGLInfo()
	{
		return info;
	}

	/** the name of the OpenGL renderer of the driver (none: no OpenGL context is made) */
	public String getDriverRenderer()
	{
		return "";
	}

	/** whether the driver is the generic (software) one (false: there is no driver) */
	public boolean isGenericDriverRenderer()
	{
		return false;
	}

	/** adds a process to run when the OpenGL context starts (no context is made, so none runs) */
	public void addInitProcess( InitProcess process )
	{
		initProcesses.add( process );
	}

	/** the viewport; null means the whole canvas */
	public void setViewport( Rect2i viewport )
	{
		this.viewport = viewport;
	}
}
