// Stand-in for Xith3D (org.xith3d.render): a render pass drawn in front of the scene (drawn by nothing).
package org.xith3d.render;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.View;

public class ForegroundRenderPass extends RenderPass
{
	public ForegroundRenderPass( RenderPassConfig config )
	{
		super( config );
	}

	public ForegroundRenderPass( BranchGroup branchGroup, RenderPassConfig config )
	{
		super( branchGroup, config );
	}

	/** a foreground pass with a parallel projection of the size */
	public static ForegroundRenderPass createParallel( BranchGroup branchGroup, int width, int height, boolean fillScreen )
	{
		return ( new ForegroundRenderPass( branchGroup, new BaseRenderPassConfig( View.ProjectionPolicy.PARALLEL_PROJECTION ) ) );
	}
}
