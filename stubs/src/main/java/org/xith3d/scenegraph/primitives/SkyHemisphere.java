// Stand-in for Xith3D (org.xith3d.scenegraph.primitives): a background pass showing a texture on a hemisphere (drawn by nothing).
package org.xith3d.scenegraph.primitives;

import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;

public class SkyHemisphere extends BackgroundRenderPass
{
	public SkyHemisphere( Texture2D texture, Shape3D shape )
	{
		super( SkySphere.branch( texture, shape ) );
	}
}
