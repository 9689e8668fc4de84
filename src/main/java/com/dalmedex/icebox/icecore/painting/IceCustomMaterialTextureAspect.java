/*
 * Custom-texture aspect for a transformable entity. assignHost must run first, since setDirty and
 * getCustomTexture both use the stored host. The texture is found by asking IceCustomTextures for
 * a generated texture name on the finish materials below the host, then looking that name up in
 * its unflipped form.
 */
package com.dalmedex.icebox.icecore.painting;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.TransformableEntity;

import org.xith3d.scenegraph.Texture;

public class IceCustomMaterialTextureAspect implements IceCustomTexturableAspect
{
    private TransformableEntity host;

    @Override
    public void assignHost(IceEntity hostEntity)
    {
        if (hostEntity instanceof TransformableEntity)
            this.host = (TransformableEntity) hostEntity;
        else
            throw new IllegalStateException("IceCustomMaterialTextureAspect only supports Transformables right now");
    }

    @Override
    public void initialize()
    {

    }

    @Override
    public void setDirty()
    {
        host.setDirty();
    }

    @Override
    public Texture getCustomTexture()
    {
        Texture customTexture = null;
        // The name is null when the current solution hides custom text in 3D or no material
        // carries a generated name; the result is then a null texture.
        String customTextureName = IceCustomTextures.getGeneratedTextureNameFromMaterial(host);
        if (customTextureName != null)
            customTexture = IceCustomTextures.getTexture(customTextureName, isFlipped());
     
        return customTexture;
    }

    @Override
    public boolean isFlipped()
    {
        return false;
    }
}
