// Stand-in for Xith3D (org.xith3d.scenegraph): a spot light (keeps its values; lights nothing).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public class SpotLight extends Leaf
{
	private final boolean enabled;
	private final Colorf color = new Colorf();
	private final Point3f location = new Point3f();
	private final Point3f attenuation = new Point3f();
	private final Vector3f direction = new Vector3f();
	private final float spreadAngle;
	private final float concentration;

	/**
	 * @param attenuation constant, linear and quadratic attenuation
	 * @param spreadAngle the cone angle in radians
	 */
	public SpotLight( boolean enabled, Colorf color, Tuple3f location, Tuple3f attenuation, Tuple3f direction, float spreadAngle, float concentration )
	{
		this.enabled = enabled;
		this.color.set( color );
		this.location.set( location );
		this.attenuation.set( attenuation );
		this.direction.set( direction );
		this.spreadAngle = spreadAngle;
		this.concentration = concentration;
	}

	@Override
	protected Node newInstance()
	{
		return ( new SpotLight( enabled, color, location, attenuation, direction, spreadAngle, concentration ) );
	}
}
