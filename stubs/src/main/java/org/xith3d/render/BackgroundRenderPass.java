// Stand-in for Xith3D (org.xith3d.render): a render pass drawn behind the scene (drawn by nothing).
package org.xith3d.render;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.View;

public class BackgroundRenderPass extends RenderPass
{
	public BackgroundRenderPass( BranchGroup branchGroup )
	{
		super( branchGroup, new BaseRenderPassConfig( View.ProjectionPolicy.PERSPECTIVE_PROJECTION ) );
	}
}
