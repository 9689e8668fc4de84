// Stand-in for Xith3D (org.xith3d.scenegraph): point attributes.
package org.xith3d.scenegraph;

public class PointAttributes extends NodeComponent
{
}
