// Stand-in for Xith3D (org.xith3d.render): renders a branch into a texture (keeps its settings; draws nothing).
package org.xith3d.render;

import org.openmali.vecmath2.Colorf;
import org.xith3d.render.config.FSAA;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Texture;

public class TextureRenderTarget
{
	private final GroupNode group;
	private Texture texture;
	private Colorf backgroundColor;
	private boolean backgroundRenderingEnabled = false;
	private boolean pixelReadbackEnabled = false;
	private boolean generateMipMapsEnabled = false;
	private int zOffset = 0;

	public TextureRenderTarget( GroupNode group, Texture texture, Colorf backgroundColor )
	{
		this.group = group;
		this.texture = texture;
		setBackgroundColor( backgroundColor );
	}

	/** @param fsaa the anti-aliasing of the target (kept only, like the two flags) */
	public TextureRenderTarget( GroupNode group, Texture texture, Colorf backgroundColor, boolean useStencil, boolean useDepth, FSAA fsaa )
	{
		this( group, texture, backgroundColor );
	}

	public void setTexture( Texture texture )
	{
		this.texture = texture;
	}

	/** the colour the target is cleared to; null leaves it uncleared */
	public void setBackgroundColor( Colorf color )
	{
		this.backgroundColor = ( color == null ? null : new Colorf( color ) );
	}

	public void setBackgroundRenderingEnabled( boolean enabled )
	{
		this.backgroundRenderingEnabled = enabled;
	}

	public void setPixelReadbackEnabled( boolean enabled )
	{
		this.pixelReadbackEnabled = enabled;
	}

	public void setGenerateMipMapsEnabled( boolean enabled )
	{
		this.generateMipMapsEnabled = enabled;
	}

	/** the layer of a 3D texture rendered into */
	public void setZOffset( int zOffset )
	{
		this.zOffset = zOffset;
	}
}
