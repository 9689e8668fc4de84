// Stand-in for Xith3D (org.xith3d.picking): the ray under a canvas point, in world coordinates.
package org.xith3d.picking;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;

public class PickRay
{
	private final Point3f origin = new Point3f();
	private final Vector3f direction = new Vector3f( 0f, 0f, -1f );

	public PickRay()
	{
	}

	public Point3f getOrigin()
	{
		return origin;
	}

	/** the direction (unit length) */
	public Vector3f getDirection()
	{
		return direction;
	}

	/** the ray from the canvas's view through the canvas point (x right, y down, in pixels) */
	public void recalculate( Canvas3D canvas, int x, int y )
	{
		recalculate( null, canvas, x, y );
	}

	/**
	 * The ray from the view through the canvas point. The view's field of view spans the
	 * canvas width; with a parallel projection the ray runs along the view direction.
	 * @param config kept only (the view's settings are used)
	 */
	public void recalculate( RenderPassConfig config, Canvas3D canvas, int x, int y )
	{
		final View view = canvas.getView();
		final Transform3D placement = ( view == null ? new Transform3D() : view.getTransform() );
		final int w = Math.max( 1, canvas.getWidth() );
		final int h = Math.max( 1, canvas.getHeight() );
		final float fov = ( view == null ? (float)Math.toRadians( 45.0 ) : view.getFieldOfView() );
		final float tan = (float)Math.tan( fov / 2.0 );
		final float nx = ( 2f * x / w ) - 1f;
		final float ny = 1f - ( 2f * y / h );
		final boolean parallel = ( view != null && view.getProjectionPolicy() == View.ProjectionPolicy.PARALLEL_PROJECTION );
		final Point3f o;
		final Vector3f d;
		if ( parallel )
		{
			o = new Point3f( nx * tan, ny * tan * h / w, 0f );
			d = new Vector3f( 0f, 0f, -1f );
		}
		else
		{
			o = new Point3f( 0f, 0f, 0f );
			d = new Vector3f( nx * tan, ny * tan * h / w, -1f );
		}
		placement.transform( o );
		placement.transform( d );
		d.normalize();
		origin.set( o );
		direction.set( d );
	}
}
