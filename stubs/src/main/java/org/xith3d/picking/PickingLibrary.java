// Stand-in for Xith3D (org.xith3d.picking): picks the shapes under a canvas point by intersecting their geometry with the pick ray.
package org.xith3d.picking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jagatoo.input.devices.components.MouseButtons;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.Canvas3D;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedGeometryArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public class PickingLibrary
{
	private static boolean intersectionsInWorldSpace = false;
	private static long nextPickID = 0L;

	private PickingLibrary()
	{
	}

	/** whether intersections are tested in world space (kept; this stand-in always tests in world space) */
	public static void testIntersectionsInWorldSpace( boolean worldSpace )
	{
		intersectionsInWorldSpace = worldSpace;
	}

	/** like picking under one group, with the results of all the groups together */
	public static void pickAll( List<? extends GroupNode> groups, Canvas3D canvas, MouseButtons button, int x, int y, AllPickListener listener )
	{
		pick( groups, canvas, x, y, listener, null );
	}

	/**
	 * Picks all pickable, visible shapes under the group that the ray through the canvas point
	 * hits, nearest first, and tells the listener (or that picking missed).
	 */
	public static void pickAll( GroupNode group, Canvas3D canvas, MouseButtons button, int x, int y, AllPickListener listener, Object userObject )
	{
		pick( Collections.singletonList( group ), canvas, x, y, listener, userObject );
	}

	private static void pick( List<? extends GroupNode> groups, Canvas3D canvas, int x, int y, AllPickListener listener, Object userObject )
	{
		final long pickID;
		synchronized ( PickingLibrary.class )
		{
			pickID = nextPickID++;
		}
		final PickRay ray = new PickRay();
		ray.recalculate( canvas, x, y );
		final List<PickResult> results = new ArrayList<PickResult>();
		for ( GroupNode group : groups )
		{
			if ( group != null )
				collect( group, ( group.getParent() == null ? new Transform3D() : group.getParent().getWorldTransform() ), ray.getOrigin(), ray.getDirection(), results );
		}
		Collections.sort( results );
		if ( results.isEmpty() )
			listener.onPickingMissed( userObject, pickID );
		else
			listener.onObjectsPicked( results, userObject, pickID );
	}

	private static void collect( Node node, Transform3D parentToWorld, Point3f origin, Vector3f dir, List<PickResult> results )
	{
		if ( !node.isPickable() || !node.isRenderable() )
			return;
		if ( node instanceof Shape3D )
		{
			final Shape3D shape = (Shape3D)node;
			if ( shape.isVisible() && shape.getGeometry() != null )
			{
				final PickResult r = intersect( shape, parentToWorld, origin, dir );
				if ( r != null )
					results.add( r );
			}
			return;
		}
		if ( !( node instanceof GroupNode ) )
			return;
		Transform3D toWorld = parentToWorld;
		if ( node instanceof TransformGroup )
		{
			toWorld = new Transform3D( parentToWorld );
			toWorld.mul( ( (TransformGroup)node ).getTransform() );
		}
		final GroupNode g = (GroupNode)node;
		if ( g instanceof Switch )
		{
			final Switch sw = (Switch)g;
			final int which = sw.getWhichChild();
			for ( int i = 0; i < g.numChildren(); i++ )
			{
				final boolean shown = ( which == Switch.CHILD_ALL ) || ( which == Switch.CHILD_MASK && sw.getChildMask().get( i ) ) || ( which == i );
				if ( shown )
					collect( g.getChild( i ), toWorld, origin, dir, results );
			}
			return;
		}
		for ( int i = 0; i < g.numChildren(); i++ )
			collect( g.getChild( i ), toWorld, origin, dir, results );
	}

	/** the nearest hit of the ray on the shape's triangles and quads, or null */
	private static PickResult intersect( Shape3D shape, Transform3D toWorld, Point3f origin, Vector3f dir )
	{
		final Geometry geom = shape.getGeometry();
		final int faceSize = geom.getFaceSize();
		if ( faceSize < 3 )
			return null;
		final int[] index = ( geom instanceof IndexedGeometryArray ) ? ( (IndexedGeometryArray)geom ).getIndex() : null;
		final int corners = ( index != null ) ? ( (IndexedGeometryArray)geom ).getIndexCount() : geom.getVertexCount();
		final float[] c = geom.getCoordRefFloat();
		float best = Float.POSITIVE_INFINITY;
		int bestFace = -1;
		final Point3f[] p = { new Point3f(), new Point3f(), new Point3f(), new Point3f() };
		for ( int f = 0; ( f + 1 ) * faceSize <= corners; f++ )
		{
			for ( int k = 0; k < faceSize; k++ )
			{
				final int v = ( index != null ) ? index[ f * faceSize + k ] : f * faceSize + k;
				p[ k ].set( c[ v * 3 ], c[ v * 3 + 1 ], c[ v * 3 + 2 ] );
				toWorld.transform( p[ k ] );
			}
			float t = hit( origin, dir, p[ 0 ], p[ 1 ], p[ 2 ] );
			if ( faceSize == 4 )
				t = Math.min( t, hit( origin, dir, p[ 0 ], p[ 2 ], p[ 3 ] ) );
			if ( t < best )
			{
				best = t;
				bestFace = f;
			}
		}
		if ( bestFace < 0 )
			return null;
		final Point3f pos = new Point3f( origin.getX() + best * dir.getX(), origin.getY() + best * dir.getY(), origin.getZ() + best * dir.getZ() );
		return ( new PickResult( shape, best, bestFace, pos ) );
	}

	/** the distance along the ray to the triangle (both sides), or infinity */
	private static float hit( Point3f o, Vector3f d, Point3f a, Point3f b, Point3f c )
	{
		final float e1x = b.getX() - a.getX(), e1y = b.getY() - a.getY(), e1z = b.getZ() - a.getZ();
		final float e2x = c.getX() - a.getX(), e2y = c.getY() - a.getY(), e2z = c.getZ() - a.getZ();
		final float px = d.getY() * e2z - d.getZ() * e2y, py = d.getZ() * e2x - d.getX() * e2z, pz = d.getX() * e2y - d.getY() * e2x;
		final float det = e1x * px + e1y * py + e1z * pz;
		if ( Math.abs( det ) < 1e-9f )
			return Float.POSITIVE_INFINITY;
		final float inv = 1f / det;
		final float tx = o.getX() - a.getX(), ty = o.getY() - a.getY(), tz = o.getZ() - a.getZ();
		final float u = ( tx * px + ty * py + tz * pz ) * inv;
		if ( u < 0f || u > 1f )
			return Float.POSITIVE_INFINITY;
		final float qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
		final float v = ( d.getX() * qx + d.getY() * qy + d.getZ() * qz ) * inv;
		if ( v < 0f || u + v > 1f )
			return Float.POSITIVE_INFINITY;
		final float t = ( e2x * qx + e2y * qy + e2z * qz ) * inv;
		return ( t >= 0f ? t : Float.POSITIVE_INFINITY );
	}
}
