// Stand-in for Xith3D (org.xith3d.render): the configuration of a render pass.
package org.xith3d.render;

public interface RenderPassConfig
{
}
