// Stand-in for Xith3D (org.xith3d.loaders.texture): loads textures from image files.
package org.xith3d.loaders.texture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureFormat;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;

public class TextureLoader
{
	private static Logger logger = Logger.getLogger( TextureLoader.class );

	/** how the rows of a loaded picture are ordered */
	public static enum FlipMode
	{
		NOT_FLIPPED,
		FLIPPED_VERTICALLY;
	}

	private static final String[] EXTENSIONS = { "", ".png", ".jpg", ".jpeg", ".gif", ".bmp" };

	private static TextureLoader instance = null;

	private final List<String> locators = new ArrayList<String>();

	public static synchronized TextureLoader getInstance()
	{
		if ( instance == null )
			instance = new TextureLoader();
		return instance;
	}

	/** adds a folder where textures are looked for */
	public synchronized void addTextureStreamLocator( String folder )
	{
		if ( !locators.contains( folder ) )
			locators.add( folder );
	}

	public synchronized boolean containsTextureStreamLocator( String folder )
	{
		return locators.contains( folder );
	}

	/**
	 * Loads a texture by name: as a file, in the folders added, or as a class-path resource,
	 * also trying common picture extensions. Returns null when no picture is found or read.
	 */
	public Texture2D getTexture( String name, Texture.MipmapMode mipmapMode )
	{
		final BufferedImage image = findImage( name );
		return ( image == null ? null : getTexture( name, image, FlipMode.NOT_FLIPPED, image.getColorModel().hasAlpha() ? TextureFormat.RGBA : TextureFormat.RGB, mipmapMode ) );
	}

	/** like {@link #getTexture(String, Texture.MipmapMode)}, with the rows flipped as asked and the format given */
	public Texture2D getTexture( String name, FlipMode flipMode, TextureFormat format, Texture.MipmapMode mipmapMode )
	{
		final BufferedImage image = findImage( name );
		return ( image == null ? null : getTexture( name, image, flipMode, format, mipmapMode ) );
	}

	private Texture2D getTexture( String name, BufferedImage image, FlipMode flipMode, TextureFormat format, Texture.MipmapMode mipmapMode )
	{
		final Texture2D t = TextureCreator.createTexture( image, flipMode, format, mipmapMode );
		t.setName( name );
		t.setResourceName( name );
		return t;
	}

	private BufferedImage findImage( String name )
	{
		final List<String> folders;
		synchronized ( this )
		{
			folders = new ArrayList<String>( locators );
		}
		folders.add( 0, null );
		if ( name == null )
			return null;
		for ( String ext : EXTENSIONS )
		{
			for ( String folder : folders )
			{
				final File f = ( folder == null ) ? new File( name + ext ) : new File( folder, name + ext );
				if ( f.isFile() )
				{
					try
					{
						final BufferedImage img = ImageIO.read( f );
						if ( img != null )
							return img;
					}
					catch ( IOException e )
					{
						logger.warn( "Could not read " + f, e );
					}
				}
			}
			final URL url = TextureLoader.class.getClassLoader().getResource( name + ext );
			if ( url != null )
			{
				try
				{
					final BufferedImage img = ImageIO.read( url );
					if ( img != null )
						return img;
				}
				catch ( IOException e )
				{
					logger.warn( "Could not read " + url, e );
				}
			}
		}
		logger.warn( "Texture not found: " + name );
		return null;
	}
}
