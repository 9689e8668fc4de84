// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a background image.
package org.xith3d.scenegraph.primitives;

public class BackgroundImage extends org.xith3d.scenegraph.Shape3D
{
}
