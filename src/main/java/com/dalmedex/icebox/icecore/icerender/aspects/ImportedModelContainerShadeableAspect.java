/*
 * Adapts an ImportedModelContainerEntity to GeometryShaderAspect so the shading commands can load,
 * replace and refresh its imported model. getModelGroup follows the chain from entity to model
 * container to resource to file and loads that file as an i3d group. updateModel swaps in the
 * shaded model. For geometry marked non-centered, it also resets that attribute and drops the raw
 * line data. prepareToShade erases the drawn 3D view before shading, and refreshAfterShading marks
 * the entity modified, solves it and deselects it. storedModel holds a result between ModelShader
 * and ShadeEntityGeometryCommand.
 */
package com.dalmedex.icebox.icecore.icerender.aspects;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceDraw3DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;

import java.io.File;
import java.io.IOException;

import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.IceResource;

import org.xith3d.scenegraph.Group;

public class ImportedModelContainerShadeableAspect implements GeometryShaderAspect {

    /**
     * Starts false, so a new aspect counts as unshaded and passes the "not yet shaded" filters
     * used to pick entities.
     */
    private BooleanWithUndo isShaded = new BooleanWithUndo(false);
    private ImportedModelContainerEntity entity = null;
    /**
     * Filled only when ModelShader runs with setShadedModelDirectly false;
     * ShadeEntityGeometryCommand applies it with updateModel and then resets it to null.
     */
    private IceResource storedModel = null;
    
    public ImportedModelContainerShadeableAspect(ImportedModelContainerEntity entity) {
        this.entity = entity;
    }
    
    @Override
    public void setShaded(boolean shaded) {
        isShaded.setValue(shaded);
    }
    
    @Override
    public boolean isShaded() {
        return isShaded.getValue();
    }

    @Override
    public boolean isShadeable() {
        return entity.isShadeable();
    }

    @Override
    public Group getModelGroup() throws IOException {
        // Any missing link in the chain (entity, container, resource or file) gives null instead
        // of an exception.
        if (entity != null) {
	        ImportedModelContainer mc = entity.getModelContainer();
	    	if (mc != null) {
	    		IceResource mr = mc.getIceResource();
	        	if (mr != null) {
	        	    File file = mr.getFile();
	        	    if (file != null) {
	        	        // Splits the path into directory and name, e.g. /models/a/part.i3d becomes
	        	        // "/models/a/" plus "part.i3d".
	        	        return Utility3D.loadI3D(file.getParentFile().getAbsolutePath() + File.separator, file.getName(), null);
	        	    }
	        	}
	    	}
        }
        return null;
    }
    
    @Override
    public void updateModel(IceResource model) {
        // update i3d model
        entity.getModelContainer().setModel3D(model);
        
        // update i3dx model
        IceAttributesProvisoryAspect entityAttr = entity.getAspect(IceAttributesProvisoryAspect.class);
        // Only non-centered geometry needs this extra step; for centered geometry, replacing the
        // i3d model is enough.
        if (entityAttr.booleanValue("KingMaker_NonCenteredGeometry")) {
            // indicate it is now centered
            entityAttr.applyChangesForAttribute("KingMaker_NonCenteredGeometry", "false", true, true, false);
            // negate the original offset so that the new model is aligned properly
            entity.getModelContainer().getOriginalModelOffset().negate();            
            // remove raw line data so the file can be saved with the new i3dx data
            entity.getModelContainer().setRawLineData(null);
        }        
    }

    @Override
    public void prepareToShade() {
        // findAspect may return null, so an entity without a 3D drawing aspect is skipped here
        // rather than failing.
        IceDraw3DProvisoryAspect draw3dAspect = entity.findAspect(IceDraw3DProvisoryAspect.class);
        if (draw3dAspect != null) {
            draw3dAspect.erase();
        }
    }
    
    @Override
    public void refreshAfterShading() {
        // Marks the entity modified before solving so the solve sees it as changed; selection is
        // cleared last.
        entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
        entity.getAspect(IceSolveProvisoryAspect.class).solve();
        entity.getAspect(IceSelectionProvisoryAspect.class).setSelected(false);
    }

    @Override
    public void storeModel(IceResource model) {
        storedModel = model;
    }

    @Override
    public IceResource getStoredModel() {
        return storedModel;
    }

}
