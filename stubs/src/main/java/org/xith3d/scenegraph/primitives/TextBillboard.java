// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a text billboard.
package org.xith3d.scenegraph.primitives;

public class TextBillboard extends org.xith3d.scenegraph.Shape3D
{
}
