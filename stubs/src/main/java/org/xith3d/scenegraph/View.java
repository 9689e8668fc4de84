// Stand-in for Xith3D (org.xith3d.scenegraph): the view (camera placement, projection, clip distances).
package org.xith3d.scenegraph;

public class View
{
	/** how the projection is made */
	public static enum ProjectionPolicy
	{
		PERSPECTIVE_PROJECTION,
		PARALLEL_PROJECTION,
		CUSTOM_PROJECTION,
		CUSTOM_PROJECTION2;
	}

	private final Transform3D transform = new Transform3D();
	private final Transform3D projection = new Transform3D();
	private final Transform3D projection2 = new Transform3D();
	private ProjectionPolicy projectionPolicy = ProjectionPolicy.PERSPECTIVE_PROJECTION;
	private float fieldOfView = (float)Math.toRadians( 45.0 );
	private float frontClipDistance = 0.1f;
	private float backClipDistance = 1000f;

	public View()
	{
	}

	/** the placement of the camera (camera to world; the live object) */
	public Transform3D getTransform()
	{
		return transform;
	}

	/** places the camera (copies the transform) */
	public void setTransform( Transform3D t )
	{
		transform.set( t );
	}

	/** the direction the camera looks along, in world coordinates (unit length) */
	public org.openmali.vecmath2.Vector3f getFacingDirection()
	{
		final org.openmali.vecmath2.Vector3f d = new org.openmali.vecmath2.Vector3f( 0f, 0f, -1f );
		transform.transform( d );
		d.normalize();
		return d;
	}

	/**
	 * The world-to-camera transform (the inverse of the placement).
	 * @param forceRecalc kept only: the transform is always worked out
	 */
	public Transform3D getModelViewTransform( boolean forceRecalc )
	{
		final Transform3D t = new Transform3D( transform );
		t.invert();
		return t;
	}

	public ProjectionPolicy getProjectionPolicy()
	{
		return projectionPolicy;
	}

	public void setProjectionPolicy( ProjectionPolicy policy )
	{
		this.projectionPolicy = policy;
	}

	/** the projection used with CUSTOM_PROJECTION */
	public void setProjection( Transform3D t )
	{
		projection.set( t );
	}

	/** the projection used with CUSTOM_PROJECTION2 */
	public void setProjection2( Transform3D t )
	{
		projection2.set( t );
	}

	/** the field of view in radians */
	public float getFieldOfView()
	{
		return fieldOfView;
	}

	public void setFieldOfView( float fieldOfView )
	{
		this.fieldOfView = fieldOfView;
	}

	/** the field of view of the view itself, whatever render passes set */
	public float getFieldOfViewIgnoreRenderPasses()
	{
		return fieldOfView;
	}

	public float getFrontClipDistance()
	{
		return frontClipDistance;
	}

	public void setFrontClipDistance( float d )
	{
		this.frontClipDistance = d;
	}

	public float getBackClipDistance()
	{
		return backClipDistance;
	}

	public void setBackClipDistance( float d )
	{
		this.backClipDistance = d;
	}
}
