// Stand-in for Xith3D (org.xith3d.render): a render callback with empty methods.
package org.xith3d.render;

import org.xith3d.render.config.OpenGLLayer;

public abstract class RenderCallbackAdapter implements RenderCallback
{
	public void afterRenderPassIsSetUp( RenderPass renderPass, OpenGLLayer layer, Object context )
	{
	}

	public void afterRenderPassCompleted( RenderPass renderPass, OpenGLLayer layer, Object context )
	{
	}
}
