// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a background pass showing a texture on a sphere (drawn by nothing).
package org.xith3d.scenegraph.primitives;

import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

public class SkySphere extends BackgroundRenderPass
{
	/** a sky on a sphere of slices and stacks */
	public SkySphere( Texture2D texture )
	{
		this( texture, new Sphere( 0f, 0f, 0f, 1f, 16, 8, null ) );
	}

	/** a sky on the given shape */
	public SkySphere( Texture2D texture, Shape3D shape )
	{
		super( SkySphere.branch( texture, shape ) );
	}

	static BranchGroup branch( Texture2D texture, Shape3D shape )
	{
		final BranchGroup bg = new BranchGroup();
		if ( shape != null )
		{
			shape.setAppearance( texture == null ? new Appearance() : new Appearance( texture ) );
			bg.addChild( shape );
		}
		return bg;
	}
}
