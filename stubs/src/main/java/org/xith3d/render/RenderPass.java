// Stand-in for Xith3D (org.xith3d.render): a render pass, a scene branch with its configuration (drawn by nothing).
package org.xith3d.render;

import java.util.ArrayList;
import java.util.List;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.View;

public class RenderPass
{
	private BranchGroup branchGroup;
	private final RenderPassConfig config;
	private final List<RenderCallback> callbacks = new ArrayList<RenderCallback>();
	private boolean enabled = true;
	/**
	 * Frustum culling is only stored here; Xith3D's renderer uses this flag to turn culling on or
	 * off.
	 */
	private boolean frustumCullingEnabled = true;
	private String name = null;

	public RenderPass( BranchGroup branchGroup, RenderPassConfig config )
	{
		this.branchGroup = branchGroup;
		this.config = config;
	}

	/** a pass without a branch yet */
	public RenderPass( RenderPassConfig config )
	{
		this( null, config );
	}

	public BranchGroup getBranchGroup()
	{
		return branchGroup;
	}

	public void setBranchGroup( BranchGroup branchGroup )
	{
		this.branchGroup = branchGroup;
	}

	public RenderPassConfig getConfig()
	{
		return config;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
	}

	public void setFrustumCullingEnabled( boolean enabled )
	{
		this.frustumCullingEnabled = enabled;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	/**
	 * Callbacks are only kept and never called in this stub, unlike Xith3D, which calls them
	 * around each pass it draws.
	 */
	public void addRenderCallback( RenderCallback callback )
	{
		callbacks.add( callback );
	}
}
