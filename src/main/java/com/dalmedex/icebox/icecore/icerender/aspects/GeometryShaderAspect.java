/*
 * Defines what a shadeable entity offers to the shading code: a shaded flag, its loaded model
 * group, and ways to apply or hold a shaded model.
 */
package com.dalmedex.icebox.icecore.icerender.aspects;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.io.IOException;

import net.dalmedex.icebox.utilities.IceResource;

import org.xith3d.scenegraph.Group;

public interface GeometryShaderAspect extends IceAspect {
    void setShaded(boolean shaded);
    boolean isShaded();
    
    public boolean isShadeable();
    public Group getModelGroup() throws IOException;
    public void updateModel(IceResource model);
    public void storeModel(IceResource model);
    public IceResource getStoredModel();
    
    /**
     * ModelShader calls prepareToShade after loading each group, and refreshAfterShading at the
     * end unless it recorded an error.
     */
    void prepareToShade();
    void refreshAfterShading();
}
