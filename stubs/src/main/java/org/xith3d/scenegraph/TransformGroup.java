// Stand-in for Xith3D (org.xith3d.scenegraph): a group with a transform.
package org.xith3d.scenegraph;

public class TransformGroup extends Group
{
	private final Transform3D transform = new Transform3D();

	public TransformGroup()
	{
		super();
	}

	public TransformGroup( Transform3D transform )
	{
		super();
		this.transform.set( transform );
	}

	/** a group translated by x, y, z */
	public TransformGroup( float x, float y, float z )
	{
		super();
		this.transform.setTranslation( x, y, z );
	}

	/** the transform of this group (the live object) */
	public Transform3D getTransform()
	{
		return transform;
	}

	/** the world transform of this group's contents: the groups above, then this group's transform */
	@Override
	public Transform3D getWorldTransform()
	{
		final Transform3D world = super.getWorldTransform();
		world.mul( transform );
		return world;
	}

	/** copies the transform into this group */
	public void setTransform( Transform3D transform )
	{
		this.transform.set( transform );
	}

	@Override
	float[] computeLocalBox()
	{
		final float[] b = super.computeLocalBox();
		if ( b == null )
			return null;
		float[] box = null;
		final org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
		for ( int i = 0; i < 8; i++ )
		{
			p.set( ( i & 1 ) == 0 ? b[0] : b[3], ( i & 2 ) == 0 ? b[1] : b[4], ( i & 4 ) == 0 ? b[2] : b[5] );
			transform.transform( p );
			box = extend( box, p.getX(), p.getY(), p.getZ() );
		}
		return box;
	}

	@Override
	protected Node newInstance()
	{
		return ( new TransformGroup( transform ) );
	}
}
