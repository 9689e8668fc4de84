package net.dalmedex.render.baking.ao;

import java.awt.image.BufferedImage;

import net.dalmedex.render.RenderingLoop;

/**
 * One geometry being shaded, with its results: an occlusion value per vertex and, when the
 * geometry has occlusion texture coordinates, an occlusion texture.
 */
public class AmbientOcclusionObject
{
	public final AoGeometry object;
	/** One value per vertex, 0 fully occluded .. 1 open; null until computed. */
	public float[] occlusionValues;
	/** Vertices whose value was clamped. */
	public boolean[] debugOcclusionValues;
	/** When set, used instead of the computed texture. */
	public BufferedImage debugTexture = null;

	private static RenderingLoop renderingLoop = null;

	private final int textureWidth;
	private final int textureHeight;
	private float[] texture;

	public AmbientOcclusionObject(AoGeometry object, int textureWidth, int textureHeight)
	{
		this.object = object;
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		int vertices = object.getCoords() != null ? object.getCoords().length / 3 : 0;
		debugOcclusionValues = new boolean[vertices];
	}

	/**
	 * The view that shows the shading results.
	 */
	public static void setRenderingLoop(RenderingLoop loop)
	{
		renderingLoop = loop;
	}

	public static RenderingLoop getRenderingLoop()
	{
		return renderingLoop;
	}

	public int getTextureWidth()
	{
		return textureWidth;
	}

	public int getTextureHeight()
	{
		return textureHeight;
	}

	/**
	 * The texture values, row by row; null until computed.
	 */
	public float[] getTexture()
	{
		return texture;
	}

	void setTexture(float[] texture)
	{
		this.texture = texture;
	}

	public float[] getUVs()
	{
		return object.getAoUvCoords();
	}
}
