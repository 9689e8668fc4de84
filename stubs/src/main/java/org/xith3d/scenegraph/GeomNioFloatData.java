// Stand-in for Xith3D (org.xith3d.scenegraph): a block of float geometry data kept by a geometry.
package org.xith3d.scenegraph;

public class GeomNioFloatData extends org.jagatoo.geometry.GeomNioFloatData
{
	public GeomNioFloatData( int maxElems, int elemSize )
	{
		super( maxElems, elemSize );
	}
}
