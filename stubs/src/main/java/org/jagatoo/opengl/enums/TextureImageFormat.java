// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture image formats.
package org.jagatoo.opengl.enums;

public enum TextureImageFormat
{
	R( TextureImageInternalFormat.R ),
	RGB( TextureImageInternalFormat.RGB ),
	RGBA( TextureImageInternalFormat.RGBA );

	private final TextureImageInternalFormat internalFormat;

	private TextureImageFormat( TextureImageInternalFormat internalFormat )
	{
		this.internalFormat = internalFormat;
	}

	public final TextureImageInternalFormat getDefaultInternalFormat()
	{
		return internalFormat;
	}
}
