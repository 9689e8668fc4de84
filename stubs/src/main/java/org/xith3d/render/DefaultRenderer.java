// Stand-in for Xith3D (org.xith3d.render): the default renderer (draws nothing, so it is never busy rendering).
package org.xith3d.render;

import org.xith3d.scenegraph.Transform3D;

public class DefaultRenderer extends Renderer
{
	/** false: no frame is ever being drawn */
	public boolean isRendering()
	{
		return false;
	}

	/** sorts the shapes of a pass for the view (there are no render atoms: nothing is drawn) */
	public void sortAllAtoms( RenderPass pass, Transform3D viewTransform )
	{
	}
}
