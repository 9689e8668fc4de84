// Stand-in for Xith3D (org.xith3d.utility.commandline): the settings a 3D window is made with.
package org.xith3d.utility.commandline;

import org.xith3d.render.config.CanvasConstructionInfo;
import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.FSAA;
import org.xith3d.render.config.OpenGLLayer;

public class BasicApplicationArguments
{
	private final CanvasConstructionInfo canvasConstructionInfo;
	private final boolean showFPS;

	public BasicApplicationArguments( OpenGLLayer openGLLayer, DisplayMode displayMode, DisplayMode.FullscreenMode fullscreen, boolean vsync, FSAA fsaa, boolean showFPS )
	{
		this.canvasConstructionInfo = new CanvasConstructionInfo( openGLLayer, displayMode, fullscreen, vsync, fsaa );
		this.showFPS = showFPS;
	}

	public CanvasConstructionInfo getCanvasConstructionInfo()
	{
		return canvasConstructionInfo;
	}
}
