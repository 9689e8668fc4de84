// Stand-in for Xith3D (org.xith3d.render.config): picks display modes.
package org.xith3d.render.config;

public class DisplayModeSelector
{
	private final OpenGLLayer layer;

	private DisplayModeSelector( OpenGLLayer layer )
	{
		this.layer = layer;
	}

	public static DisplayModeSelector getImplementation( OpenGLLayer layer )
	{
		return ( new DisplayModeSelector( layer ) );
	}

	/** a mode of the size (windowed modes take any size) */
	public DisplayMode getBestMode( int width, int height )
	{
		return getBestMode( width, height, 32 );
	}

	public DisplayMode getBestMode( int width, int height, int bpp )
	{
		return ( new DisplayMode( width, height, bpp, 60 ) );
	}
}
