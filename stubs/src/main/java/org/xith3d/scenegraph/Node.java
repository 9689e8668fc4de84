// Stand-in for Xith3D (org.xith3d.scenegraph): a scene-graph node (parent, bounds, flags).
package org.xith3d.scenegraph;

import org.openmali.spatial.bounds.BoundingBox;
import org.openmali.spatial.bounds.BoundingSphere;
import org.openmali.spatial.bounds.Bounds;
import org.openmali.vecmath2.Point3f;

public abstract class Node extends SceneGraphObject
{
	/** when true, nodes report no bounds of their own */
	public static boolean globalIgnoreBounds = false;

	private GroupNode parent = null;
	private boolean ignoreBounds = globalIgnoreBounds;
	private boolean showBounds = false;
	private boolean pickable = true;
	private boolean renderable = true;
	private Bounds bounds = null;

	public GroupNode getParent()
	{
		return parent;
	}

	void setParent( GroupNode parent )
	{
		this.parent = parent;
	}

	/** detaches this node from its parent, if it has one */
	public void removeFromParentGroup()
	{
		if ( parent != null )
			parent.removeChild( this );
	}

	public boolean isPickable()
	{
		return pickable;
	}

	public void setPickable( boolean pickable )
	{
		this.pickable = pickable;
	}

	public boolean isRenderable()
	{
		return renderable;
	}

	public void setRenderable( boolean renderable )
	{
		this.renderable = renderable;
	}

	/** true when this node was made while {@link #globalIgnoreBounds} was set: it reports no computed bounds */
	public boolean isIgnoreBounds()
	{
		return ignoreBounds;
	}

	public void setIgnoreBounds( boolean ignoreBounds )
	{
		this.ignoreBounds = ignoreBounds;
	}

	/** whether the bounds would be drawn (kept only) */
	public void setShowBounds( boolean showBounds )
	{
		this.showBounds = showBounds;
	}

	/**
	 * Brings the bounds up to date. Computed bounds follow the contents whenever they are read,
	 * so there is nothing to do.
	 * @param onlyDirty kept only
	 */
	public void updateBounds( boolean onlyDirty )
	{
	}

	/** fixes the bounds of this node; null lets them follow the contents */
	public void setBounds( Bounds bounds )
	{
		this.bounds = bounds;
	}

	/**
	 * The bounds in local coordinates: the fixed ones, or else a sphere around the contents
	 * (null when the contents are empty or this node ignores bounds).
	 */
	public Bounds getBounds()
	{
		if ( bounds != null )
			return bounds;
		if ( ignoreBounds )
			return null;
		final float[] box = computeLocalBox();
		if ( box == null )
			return null;
		final Point3f lower = new Point3f( box[0], box[1], box[2] );
		final Point3f upper = new Point3f( box[3], box[4], box[5] );
		final Point3f center = new Point3f();
		center.interpolate( lower, upper, 0.5f );
		return ( new BoundingSphere( center, center.distance( upper ) ) );
	}

	/** the bounds in world coordinates (the local bounds through the world transform) */
	public Bounds getWorldBounds()
	{
		final Bounds local = getBounds();
		if ( local == null )
			return null;
		// the local bounds are in the coordinates of the parent's contents
		final Transform3D world = ( parent == null ? new Transform3D() : parent.getWorldTransform() );
		if ( local instanceof BoundingSphere )
		{
			final BoundingSphere s = (BoundingSphere)local;
			final Point3f c = new Point3f( s.getCenter() );
			world.transform( c );
			return ( new BoundingSphere( c, s.getRadius() * world.getMaxScale() ) );
		}
		final BoundingBox b = (BoundingBox)local;
		float[] acc = null;
		for ( int i = 0; i < 8; i++ )
		{
			final Point3f p = new Point3f( ( i & 1 ) == 0 ? b.getLower().getX() : b.getUpper().getX(), ( i & 2 ) == 0 ? b.getLower().getY() : b.getUpper().getY(), ( i & 4 ) == 0 ? b.getLower().getZ() : b.getUpper().getZ() );
			world.transform( p );
			acc = extend( acc, p.getX(), p.getY(), p.getZ() );
		}
		return ( new BoundingBox( new Point3f( acc[0], acc[1], acc[2] ), new Point3f( acc[3], acc[4], acc[5] ) ) );
	}

	/** min x, y, z and max x, y, z of the contents in local coordinates, or null when empty */
	float[] computeLocalBox()
	{
		return null;
	}

	static float[] extend( float[] box, float x, float y, float z )
	{
		if ( box == null )
			return ( new float[] { x, y, z, x, y, z } );
		box[0] = Math.min( box[0], x );
		box[1] = Math.min( box[1], y );
		box[2] = Math.min( box[2], z );
		box[3] = Math.max( box[3], x );
		box[4] = Math.max( box[4], y );
		box[5] = Math.max( box[5], z );
		return box;
	}

	/** the product of the transforms of the transform groups above this node (a transform group's own one included) */
	public Transform3D getWorldTransform()
	{
		final Transform3D t = new Transform3D();
		for ( GroupNode g = parent; g != null; g = g.getParent() )
		{
			if ( g instanceof TransformGroup )
			{
				final Transform3D m = new Transform3D( ( (TransformGroup)g ).getTransform() );
				m.mul( t );
				t.set( m );
			}
		}
		return t;
	}

	/** the nearest transform group above this node, or null */
	public TransformGroup getTransformGroup()
	{
		for ( GroupNode g = parent; g != null; g = g.getParent() )
		{
			if ( g instanceof TransformGroup )
				return ( (TransformGroup)g );
		}
		return null;
	}

	/** a copy of this node (and the nodes below it) that shares its components (appearances, geometries) */
	public Node sharedCopy()
	{
		return copy( false );
	}

	/**
	 * A copy of this node and the nodes below it.
	 * @param forceDuplicate true to copy the components as well, false to share them
	 */
	public Node cloneNode( boolean forceDuplicate )
	{
		return copy( forceDuplicate );
	}

	Node copy( boolean duplicateComponents )
	{
		final Node copy = newInstance();
		copyUserDataTo( copy );
		copy.pickable = pickable;
		copy.renderable = renderable;
		copy.bounds = bounds;
		copy.ignoreBounds = ignoreBounds;
		copy.showBounds = showBounds;
		return copy;
	}

	/** the branch group at the top of this node's graph, or null when the top is not one */
	public BranchGroup getRoot()
	{
		Node top = this;
		while ( top.getParent() != null )
			top = top.getParent();
		return ( top instanceof BranchGroup ? (BranchGroup)top : null );
	}

	/** a new, empty node of the same class, used by {@link #sharedCopy()} */
	protected abstract Node newInstance();
}
