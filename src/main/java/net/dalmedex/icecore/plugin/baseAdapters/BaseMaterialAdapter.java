/*
 * Default IceMaterialAdapter: deriving a manufacturer code from a texture map name yields null for
 * every name.
 */
package net.dalmedex.icecore.plugin.baseAdapters;

import net.dalmedex.icecore.plugin.systemInterfaces.IceMaterialAdapter;

public class BaseMaterialAdapter implements IceMaterialAdapter
{
    @Override
    public String deriveManufacturerCodeFromTextureMapName(String textureMapName)
    {
        //Extension should override
        return null;
    }
}
