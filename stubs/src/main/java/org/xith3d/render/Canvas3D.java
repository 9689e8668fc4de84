// Stand-in for Xith3D (org.xith3d.render): a 3D canvas (keeps its settings; draws nothing).
package org.xith3d.render;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.View;

public class Canvas3D
{
	private final CanvasPeer peer;
	private final RenderOptions renderOptions = new RenderOptions();
	private final Colorf backgroundColor = new Colorf( 0f, 0f, 0f );
	private Renderer renderer = null;
	private View view = null;
	private int backgroundStencil = 0;

	public Canvas3D( CanvasPeer peer )
	{
		this.peer = peer;
	}

	public CanvasPeer getPeer()
	{
		return peer;
	}

	public RenderOptions getRenderOptions()
	{
		return renderOptions;
	}

	public Renderer getRenderer()
	{
		return renderer;
	}

	/** the renderer that draws on the canvas (set by the environment) */
	public void setRenderer( Renderer renderer )
	{
		this.renderer = renderer;
	}

	/** the view the canvas shows */
	public View getView()
	{
		return view;
	}

	/** the view the canvas shows (set by the environment) */
	public void setView( View view )
	{
		this.view = view;
	}

	/** the stencil value the background is cleared to */
	public void setBackgroundStencil( int stencil )
	{
		this.backgroundStencil = stencil;
	}

	public int getWidth()
	{
		return peer.getWidth();
	}

	public int getHeight()
	{
		return peer.getHeight();
	}

	public void setSize( int width, int height )
	{
		( (java.awt.Component)peer.getComponent() ).setSize( width, height );
	}

	/** the background colour (the live object) */
	public Colorf getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor( Colorf color )
	{
		backgroundColor.set( color );
	}

	public void setBackgroundColor( float r, float g, float b )
	{
		backgroundColor.set( r, g, b );
	}

	/** @param useAlpha whether the alpha is kept as well */
	public void setBackgroundColor( float r, float g, float b, boolean useAlpha, float alpha )
	{
		if ( useAlpha )
			backgroundColor.set( r, g, b, alpha );
		else
			backgroundColor.set( r, g, b );
	}
}
