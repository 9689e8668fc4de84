/*
 * Aspect contract for entities that carry a custom texture: mark the host dirty, fetch the
 * texture, and report whether the flipped variant applies.
 */
package com.dalmedex.icebox.icecore.painting;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import org.xith3d.scenegraph.Texture;

public interface IceCustomTexturableAspect extends IceAspect, IceAspectInitialization
{
    public void setDirty();

    public Texture getCustomTexture();

    boolean isFlipped();
}
