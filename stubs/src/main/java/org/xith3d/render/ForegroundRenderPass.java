// Stand-in for Xith3D (org.xith3d.render): a foreground render pass (draws nothing).
package org.xith3d.render;

public class ForegroundRenderPass extends RenderPass
{
}
