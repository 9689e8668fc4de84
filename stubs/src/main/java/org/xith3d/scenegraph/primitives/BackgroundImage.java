// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a background pass showing an image over the window (drawn by nothing).
package org.xith3d.scenegraph.primitives;

import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Texture2D;

public class BackgroundImage extends BackgroundRenderPass
{
	/**
	 * @param zoom kept only
	 * @param fitWindow kept only
	 */
	public BackgroundImage( Texture2D texture, float zoom, boolean fitWindow )
	{
		super( BackgroundImage.branch( texture ) );
	}

	private static BranchGroup branch( Texture2D texture )
	{
		final BranchGroup bg = new BranchGroup();
		final Rectangle r = new Rectangle( 2f, 2f, Rectangle.ZeroPointLocation.CENTER_CENTER, 0f, texture );
		bg.addChild( r );
		return bg;
	}
}
