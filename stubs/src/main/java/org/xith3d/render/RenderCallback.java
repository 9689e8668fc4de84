// Stand-in for Xith3D (org.xith3d.render): called around a render pass.
package org.xith3d.render;

import org.xith3d.render.config.OpenGLLayer;

public interface RenderCallback
{
	public void afterRenderPassIsSetUp( RenderPass renderPass, OpenGLLayer layer, Object context );

	public void afterRenderPassCompleted( RenderPass renderPass, OpenGLLayer layer, Object context );
}
