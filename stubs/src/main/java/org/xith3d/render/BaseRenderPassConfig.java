// Stand-in for Xith3D (org.xith3d.render): the configuration of a render pass (kept values).
package org.xith3d.render;

import org.openmali.types.twodee.Rect2i;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;

public class BaseRenderPassConfig implements RenderPassConfig
{
	private View.ProjectionPolicy projectionPolicy;
	private float frontClipDistance = Float.NaN;
	private float backClipDistance = Float.NaN;
	private float fieldOfView = Float.NaN;
	private Transform3D viewTransform = null;
	private Rect2i viewport = null;
	private float screenScale = 1f;

	public BaseRenderPassConfig( View.ProjectionPolicy projectionPolicy )
	{
		this.projectionPolicy = projectionPolicy;
	}

	public View.ProjectionPolicy getProjectionPolicy()
	{
		return projectionPolicy;
	}

	public void setProjectionPolicy( View.ProjectionPolicy policy )
	{
		this.projectionPolicy = policy;
	}

	public void setFrontClipDistance( float d )
	{
		this.frontClipDistance = d;
	}

	public void setBackClipDistance( float d )
	{
		this.backClipDistance = d;
	}

	public void setFieldOfView( float fov )
	{
		this.fieldOfView = fov;
	}

	/** the view transform of the pass; null uses the view's */
	public void setViewTransform( Transform3D t )
	{
		this.viewTransform = ( t == null ? null : new Transform3D( t ) );
	}

	public void setViewport( Rect2i viewport )
	{
		this.viewport = viewport;
	}

	/** the scale of a parallel projection */
	public void setScreenScale( float screenScale )
	{
		this.screenScale = screenScale;
	}
}
