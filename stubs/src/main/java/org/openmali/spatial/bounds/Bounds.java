// Stand-in for OpenMaLi (org.openmali.spatial.bounds): a bounding volume.
package org.openmali.spatial.bounds;

import org.openmali.vecmath2.Point3f;

public abstract class Bounds implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract boolean contains( Point3f p );

	public abstract void getCenter( Point3f center );
}
