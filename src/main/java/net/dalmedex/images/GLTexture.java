package net.dalmedex.images;

import java.awt.image.BufferedImage;

/**
 * An image to be shown by the renderer as an OpenGL texture (e.g. a bookmark annotation); the
 * texture id is given by the renderer once it has loaded the image (-1 before).
 */
public class GLTexture
{
	private final BufferedImage image;
	private int textureId = -1;

	public GLTexture(BufferedImage image)
	{
		this.image = image;
	}

	public BufferedImage getImage()
	{
		return image;
	}

	public int getTextureId()
	{
		return textureId;
	}

	public void setTextureId(int textureId)
	{
		this.textureId = textureId;
	}
}
