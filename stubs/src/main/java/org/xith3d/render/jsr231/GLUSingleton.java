// Stand-in for Xith3D (org.xith3d.render.jsr231): the GLU holder.
package org.xith3d.render.jsr231;

public class GLUSingleton
{
}
