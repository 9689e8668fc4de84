// Stand-in for JagaToo (org.jagatoo.opengl.enums): texture formats.
package org.jagatoo.opengl.enums;

public enum TextureFormat
{
	R( TextureImageFormat.R, TextureImageInternalFormat.R ),
	R16F( TextureImageFormat.R, TextureImageInternalFormat.R16F ),
	RGB( TextureImageFormat.RGB, TextureImageInternalFormat.RGB ),
	RGB16F( TextureImageFormat.RGB, TextureImageInternalFormat.RGB16F ),
	RGBA( TextureImageFormat.RGBA, TextureImageInternalFormat.RGBA );

	private final TextureImageFormat imageFormat;
	private final TextureImageInternalFormat internalFormat;

	private TextureFormat( TextureImageFormat imageFormat, TextureImageInternalFormat internalFormat )
	{
		this.imageFormat = imageFormat;
		this.internalFormat = internalFormat;
	}

	public final TextureImageFormat getDefaultTextureImageFormat()
	{
		return imageFormat;
	}

	public final TextureImageInternalFormat getInternalFormat()
	{
		return internalFormat;
	}
}
