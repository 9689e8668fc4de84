// Stand-in for Xith3D (org.xith3d.render): the default renderer (draws nothing).
package org.xith3d.render;

public class DefaultRenderer extends Renderer
{
}
