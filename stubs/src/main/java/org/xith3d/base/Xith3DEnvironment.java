// Stand-in for Xith3D (org.xith3d.base): the environment tying the view, the renderer and its passes, and the canvas.
package org.xith3d.base;

import org.xith3d.loop.RenderLoop;
import org.xith3d.render.BaseRenderPassConfig;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.DefaultRenderer;
import org.xith3d.render.RenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.View;

public class Xith3DEnvironment
{
	private final View view = new View();
	private final DefaultRenderer renderer = new DefaultRenderer();
	private final RenderLoop renderLoop;
	private Canvas3D canvas = null;

	/**
	 * An environment whose view sits at the eye looking at the center with the up direction.
	 * @param renderLoop the loop that runs it
	 */
	public Xith3DEnvironment( float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ, RenderLoop renderLoop )
	{
		this.view.getTransform().lookAt( eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ );
		this.renderLoop = renderLoop;
	}

	public View getView()
	{
		return view;
	}

	public Renderer getRenderer()
	{
		return renderer;
	}

	/** the canvas (the last one added) */
	public Canvas3D getCanvas()
	{
		return canvas;
	}

	/** shows the environment on the panel's canvas */
	public Canvas3D addCanvas( Canvas3DJPanel panel )
	{
		return addCanvas( panel.getCanvas() );
	}

	public Canvas3D addCanvas( Canvas3D canvas )
	{
		canvas.setRenderer( renderer );
		canvas.setView( view );
		this.canvas = canvas;
		return canvas;
	}

	public RenderPass addRenderPass( RenderPass pass )
	{
		renderer.addRenderPass( pass );
		return pass;
	}

	public void removeRenderPass( RenderPass pass )
	{
		renderer.removeRenderPass( pass );
	}

	/** adds a pass with a perspective projection for the branch */
	public RenderPass addPerspectiveBranch( BranchGroup branch )
	{
		return addRenderPass( new RenderPass( branch, new BaseRenderPassConfig( View.ProjectionPolicy.PERSPECTIVE_PROJECTION ) ) );
	}

	/** adds a pass with a parallel projection for the branch */
	public RenderPass addParallelBranch( BranchGroup branch )
	{
		return addRenderPass( new RenderPass( branch, new BaseRenderPassConfig( View.ProjectionPolicy.PARALLEL_PROJECTION ) ) );
	}
}
