// Stand-in for Xith3D (org.xith3d.scenegraph): a texture (format, images per mipmap level, sampling settings).
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.List;

import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.jagatoo.opengl.enums.TextureFilter;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.SceneGraphOpenGLReferences;

public abstract class Texture extends NodeComponent
{
	/** whether a texture has mipmap levels */
	public static enum MipmapMode
	{
		BASE_LEVEL,
		MULTI_LEVEL_MIPMAP;
	}

	private final TextureFormat format;
	private final List<TextureImage> images = new ArrayList<TextureImage>();
	private TextureBoundaryMode boundaryModeS = TextureBoundaryMode.WRAP;
	private TextureBoundaryMode boundaryModeT = TextureBoundaryMode.WRAP;
	private TextureFilter filter = TextureFilter.TRILINEAR;
	private String resourceName = null;
	private final SceneGraphOpenGLReferences openGLReferences = new SceneGraphOpenGLReferences();

	protected Texture( TextureFormat format )
	{
		this.format = format;
	}

	public final TextureFormat getFormat()
	{
		return format;
	}

	/** the number of images (mipmap levels) */
	public int getImagesCount()
	{
		return images.size();
	}

	/** the image of a mipmap level, or null */
	public TextureImage getImage( int level )
	{
		return ( level >= 0 && level < images.size() ? images.get( level ) : null );
	}

	public void setImage( int level, TextureImage image )
	{
		while ( images.size() <= level )
			images.add( null );
		images.set( level, image );
	}

	final void addImageInternal( TextureImage image )
	{
		images.add( image );
	}

	/** the width of the base image (0 without one) */
	public int getWidth()
	{
		final TextureImage img = getImage( 0 );
		return ( img == null ? 0 : img.getWidth() );
	}

	/** the height of the base image (0 without one) */
	public int getHeight()
	{
		final TextureImage img = getImage( 0 );
		return ( img == null ? 0 : img.getHeight() );
	}

	public TextureBoundaryMode getBoundaryModeS()
	{
		return boundaryModeS;
	}

	public void setBoundaryModeS( TextureBoundaryMode mode )
	{
		this.boundaryModeS = mode;
	}

	public TextureBoundaryMode getBoundaryModeT()
	{
		return boundaryModeT;
	}

	public void setBoundaryModeT( TextureBoundaryMode mode )
	{
		this.boundaryModeT = mode;
	}

	public void setBoundaryModes( TextureBoundaryMode s, TextureBoundaryMode t )
	{
		setBoundaryModeS( s );
		setBoundaryModeT( t );
	}

	public TextureFilter getFilter()
	{
		return filter;
	}

	public void setFilter( TextureFilter filter )
	{
		this.filter = filter;
	}

	/** the name of the resource the texture was loaded from, if any */
	public String getResourceName()
	{
		return resourceName;
	}

	public void setResourceName( String resourceName )
	{
		this.resourceName = resourceName;
	}

	/** frees what the texture holds on the canvas's OpenGL context (nothing: none is made) */
	public void freeOpenGLResources( Canvas3D canvas )
	{
	}

	/** the OpenGL names this texture has on the canvases (none: nothing is drawn) */
	public SceneGraphOpenGLReferences getOpenGLReferences()
	{
		return openGLReferences;
	}
}
