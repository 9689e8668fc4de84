// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): the kinds of geometry primitives can be built from.
package org.xith3d.scenegraph.primitives;

public enum GeometryType
{
	INDEXED_TRIANGLE_STRIP_ARRAY;
}
