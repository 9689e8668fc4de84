// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a rectangle showing text.
package org.xith3d.scenegraph.primitives;

public class TextRectangle extends Rectangle
{
}
