// Stand-in for Xith3D (org.xith3d.render.config): what a canvas is made with.
package org.xith3d.render.config;

public class CanvasConstructionInfo
{
	private final OpenGLLayer openGLLayer;
	private final DisplayMode displayMode;
	private final DisplayMode.FullscreenMode fullscreen;
	private final boolean vsync;
	private final FSAA fsaa;

	public CanvasConstructionInfo( OpenGLLayer openGLLayer, DisplayMode displayMode, DisplayMode.FullscreenMode fullscreen, boolean vsync, FSAA fsaa )
	{
		this.openGLLayer = openGLLayer;
		this.displayMode = displayMode;
		this.fullscreen = fullscreen;
		this.vsync = vsync;
		this.fsaa = fsaa;
	}

	/**
	 * Only the display mode can be read back here; Xith3D's class also has getters for the other
	 * values.
	 */
	public DisplayMode getDisplayMode()
	{
		return displayMode;
	}
}
