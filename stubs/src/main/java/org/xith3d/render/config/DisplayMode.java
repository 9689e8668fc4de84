// Stand-in for Xith3D (org.xith3d.render.config): a display mode (size, depth, frequency).
package org.xith3d.render.config;

public class DisplayMode
{
	/** windowed or full screen */
	public static enum FullscreenMode
	{
		/**
		 * This stub has windowed modes only, while Xith3D also has a full-screen mode.
		 */
		WINDOWED,
		WINDOWED_UNDECORATED;
	}

	public static final FullscreenMode WINDOWED = FullscreenMode.WINDOWED;
	public static final FullscreenMode WINDOWED_UNDECORATED = FullscreenMode.WINDOWED_UNDECORATED;
	public static final boolean VSYNC_ENABLED = true;
	public static final boolean VSYNC_DISABLED = false;

	private final int width;
	private final int height;
	private final int bpp;
	private final int frequency;

	public DisplayMode( int width, int height, int bpp, int frequency )
	{
		this.width = width;
		this.height = height;
		this.bpp = bpp;
		this.frequency = frequency;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	@Override
	public String toString()
	{
		return ( width + "x" + height + "x" + bpp + "@" + frequency );
	}
}
