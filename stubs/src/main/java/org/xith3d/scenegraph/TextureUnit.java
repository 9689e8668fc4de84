// Stand-in for Xith3D (org.xith3d.scenegraph): a texture unit (texture, attributes, coordinate generation).
package org.xith3d.scenegraph;

public class TextureUnit extends NodeComponent
{
	private Texture texture = null;
	private TextureAttributes textureAttributes = null;
	private TexCoordGeneration texCoordGeneration = null;

	public TextureUnit()
	{
	}

	public TextureUnit( Texture texture )
	{
		this.texture = texture;
	}

	public TextureUnit( Texture texture, TextureAttributes textureAttributes )
	{
		this( texture );
		this.textureAttributes = textureAttributes;
	}

	public TextureUnit( Texture texture, TextureAttributes textureAttributes, TexCoordGeneration texCoordGeneration )
	{
		this( texture, textureAttributes );
		this.texCoordGeneration = texCoordGeneration;
	}

	public Texture getTexture()
	{
		return texture;
	}

	public void setTexture( Texture texture )
	{
		this.texture = texture;
	}

	public TextureAttributes getTextureAttributes()
	{
		return textureAttributes;
	}

	public void setTextureAttributes( TextureAttributes textureAttributes )
	{
		this.textureAttributes = textureAttributes;
	}

	public TexCoordGeneration getTexCoordGeneration()
	{
		return texCoordGeneration;
	}

	public void setTexCoordGeneration( TexCoordGeneration texCoordGeneration )
	{
		this.texCoordGeneration = texCoordGeneration;
	}

	/** a copy; with forceDuplicate the attributes and coordinate generation are copied too (the texture stays shared) */
	public TextureUnit cloneNodeComponent( boolean forceDuplicate )
	{
		final TextureUnit t = new TextureUnit( texture );
		copyUserDataTo( t );
		t.textureAttributes = ( forceDuplicate && textureAttributes != null ) ? textureAttributes.cloneNodeComponent( true ) : textureAttributes;
		t.texCoordGeneration = ( forceDuplicate && texCoordGeneration != null ) ? texCoordGeneration.cloneNodeComponent( true ) : texCoordGeneration;
		return t;
	}
}
