// Stand-in for Xith3D (org.xith3d.render): a render callback with empty methods.
package org.xith3d.render;

public abstract class RenderCallbackAdapter
{
}
