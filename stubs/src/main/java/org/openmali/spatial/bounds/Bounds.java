// Stand-in for OpenMaLi (org.openmali.spatial.bounds): a bounding volume.
package org.openmali.spatial.bounds;

import org.openmali.vecmath2.Tuple3f;

public abstract class Bounds implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract float getCenterX();

	public abstract float getCenterY();

	/** puts the centre into the tuple and returns it */
	public abstract Tuple3f getCenter( Tuple3f center );
}
