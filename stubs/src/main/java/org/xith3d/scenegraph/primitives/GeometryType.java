// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): the geometry kinds of primitives.
package org.xith3d.scenegraph.primitives;

public enum GeometryType
{
	;
}
