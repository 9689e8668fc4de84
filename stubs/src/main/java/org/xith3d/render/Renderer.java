// Stand-in for Xith3D (org.xith3d.render): the renderer, which keeps render passes and targets (draws nothing).
package org.xith3d.render;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xith3d.render.preprocessing.sorting.RenderBinSorter;

public abstract class Renderer
{
	/** how transparent shapes are ordered */
	public static enum TransparentSortingPolicy
	{
		SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION,
		CUSTOM;
	}

	/** how opaque shapes are ordered */
	public static enum OpaqueSortingPolicy
	{
		SORT_NONE,
		SORT_BY_STATE;
	}

	private final List<RenderPass> renderPasses = new ArrayList<RenderPass>();
	private final Map<TextureRenderTarget, RenderPass> renderTargets = new LinkedHashMap<TextureRenderTarget, RenderPass>();
	private TransparentSortingPolicy transparentSortingPolicy = TransparentSortingPolicy.SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION;
	private OpaqueSortingPolicy opaqueSortingPolicy = OpaqueSortingPolicy.SORT_BY_STATE;
	private RenderBinSorter transparentSorter = null;

	private boolean renderingEnabled = true;

	/** whether frames are rendered (kept only: nothing is drawn) */
	public void enableRendering( boolean enabled )
	{
		this.renderingEnabled = enabled;
	}

	public synchronized void addRenderPass( RenderPass pass )
	{
		renderPasses.add( pass );
	}

	public synchronized void removeRenderPass( RenderPass pass )
	{
		renderPasses.remove( pass );
	}

	public synchronized int getRenderPassesCount()
	{
		return renderPasses.size();
	}

	public synchronized RenderPass getRenderPass( int index )
	{
		return renderPasses.get( index );
	}

	/** a copy of the list of passes */
	public synchronized List<RenderPass> getRenderPasses()
	{
		return ( new ArrayList<RenderPass>( renderPasses ) );
	}

	public synchronized void addRenderTarget( TextureRenderTarget target, RenderPass pass )
	{
		renderTargets.put( target, pass );
	}

	public synchronized void removeRenderTarget( TextureRenderTarget target )
	{
		renderTargets.remove( target );
	}

	public void setTransparentSortingPolicy( TransparentSortingPolicy policy )
	{
		this.transparentSortingPolicy = policy;
	}

	public void setOpaqueSortingPolicy( OpaqueSortingPolicy policy )
	{
		this.opaqueSortingPolicy = policy;
	}

	/** the sorter used with TransparentSortingPolicy.CUSTOM */
	public void setTransparentSorter( RenderBinSorter sorter )
	{
		this.transparentSorter = sorter;
	}
}
