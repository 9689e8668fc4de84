/*
 * Declares one hook that derives a manufacturer code string from a texture map name.
 */
package net.dalmedex.icecore.plugin.systemInterfaces;

public interface IceMaterialAdapter
{
	public String deriveManufacturerCodeFromTextureMapName(String textureMapName);
}
