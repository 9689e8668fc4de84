package net.dalmedex.i3d.io;

/**
 * How the texture images of an exported model are stored.
 */
public enum I3dTextureType
{
	/** Images are stored without loss (PNG). */
	TEXTURE_TYPE_LOSSLESS
}
