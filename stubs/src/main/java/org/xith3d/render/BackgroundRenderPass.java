// Stand-in for Xith3D (org.xith3d.render): a background render pass (draws nothing).
package org.xith3d.render;

public class BackgroundRenderPass extends RenderPass
{
}
