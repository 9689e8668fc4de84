/*
 * Switches an imported model entity between its static and exploded 2D geometry, then refreshes
 * it. The steps run in order: set the flag on the model container, mark the entity modified, erase
 * its 2D drawing, re-solve it, and notify model listeners last.
 */
package com.dalmedex.icebox.icecore.iceblender.commands;

import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class Explode2DGeometryCommand extends Command
{
    /**
     * This entity is only changed when it is also a TransformableEntity.
     */
    private ImportedModelContainerEntity entity;
    /**
     * True selects the exploded geometry and false the static 2D form.
     */
    private boolean                      explode;

    public Explode2DGeometryCommand(Solution solution, ImportedModelContainerEntity entity, boolean explode)
    {
        super(solution, true);
        this.entity = entity;
        this.explode = explode;
    }

    @Override
    
    protected boolean doAction() throws CommandException
    {
        // When the entity is not transformable nothing changes, yet the command still returns
        // true.
        if (entity instanceof TransformableEntity)
        {
            ImportedModelContainer modelContainer = entity.getModelContainer();
            
            modelContainer.setExploded(explode);
            entity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

            TransformableEntity transformableEntity = (TransformableEntity) entity;
            IceDraw2DProvisoryAspect entity2DAspect = transformableEntity.findAspect(IceDraw2DProvisoryAspect.class);
            if (entity2DAspect != null) 
            {
                // The drawing is erased before solving so the old 2D form is not kept after the
                // mode change.
                entity2DAspect.erase();
            }
            IceSolveProvisoryAspect entitySolveAspect = transformableEntity.findAspect(IceSolveProvisoryAspect.class);
            if (entitySolveAspect != null)
            {
                entitySolveAspect.solve();
            }
            
            // Events fire after re-solving, so listeners see the updated geometry.
            solution.fireModelEvents();
        }      
        return true;
    }

}
