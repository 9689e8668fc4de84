// Stand-in for Xith3D (org.xith3d.scenegraph): an exponential fog (keeps its values; draws nothing).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

public class ExponentialFog extends Leaf
{
	private final Colorf color = new Colorf();
	private final float density;

	public ExponentialFog( Colorf color, float density )
	{
		this.color.set( color );
		this.density = density;
	}

	@Override
	protected Node newInstance()
	{
		return ( new ExponentialFog( color, density ) );
	}
}
