// Stand-in for Xith3D (org.xith3d.render): the configuration of a render pass.
package org.xith3d.render;

import org.openmali.types.twodee.Rect2i;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.View;

public interface RenderPassConfig
{
	public View.ProjectionPolicy getProjectionPolicy();

	public void setProjectionPolicy( View.ProjectionPolicy policy );

	public void setFrontClipDistance( float d );

	public void setBackClipDistance( float d );

	public void setFieldOfView( float fov );

	public void setViewTransform( Transform3D t );

	public void setViewport( Rect2i viewport );

	public void setScreenScale( float screenScale );
}
