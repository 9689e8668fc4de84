/*
 * Writes pending CAD-side dimension edits back onto selected entities that host persistent
 * dimensions. For each host with an auto-dimension persistence aspect, doAction passes every
 * queued update record to updateEntityFromDimensionInfo. It then clears the host's queue so the
 * records are not applied again. Each record restyles, disables or moves one dimension, and then
 * the host is marked dirty and modified and is re-solved. Model events fire once at the end, only
 * if at least one record was applied.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceAutoDimensionPersistenceAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.dimensions.DimensionCadUpdateInfo;
import com.dalmedex.icebox.icecore.dimensions.PersistentDimensionHost;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * Handle editing of all selected dimensions.
 */
public class ModifyAlignedDimensionCommand extends Command {


    public ModifyAlignedDimensionCommand(Solution solution) {
        super(solution, true);
    }


    protected boolean doAction() throws CommandException {
        boolean modified = false;
        for (Selectable entity : getSolution().getSelectedEntities()) {
            if (entity instanceof PersistentDimensionHost) {
                PersistentDimensionHost dimensionHost = (PersistentDimensionHost) entity;
                IceAutoDimensionPersistenceAspect persistenceAspect = dimensionHost.findAspect(IceAutoDimensionPersistenceAspect.class);
                // Hosts lacking this aspect keep their queued records, because the clear call sits
                // inside this branch.
                if (persistenceAspect != null) {
                    for (DimensionCadUpdateInfo info : dimensionHost.getCadUpdateInfo()) {
                        updateEntityFromDimensionInfo(dimensionHost, persistenceAspect, info);
                        modified = true;
                    }
                    dimensionHost.clearDimensionCadUpdateInfo();
                }
            }
        }
        if (modified) {
            solution.fireModelEvents();
        }
        // Reports success even when no selected entity had anything to apply.
        return true;
    }


    public void updateEntityFromDimensionInfo(PersistentDimensionHost dimensionHost, IceAutoDimensionPersistenceAspect persistenceAspect, DimensionCadUpdateInfo info) {
        boolean disable = info.isDisable();
        IceDimension inputDim = info.getIceDim();
        String templateStyleName = info.getDimStyleName();

        Point3f newDimLocation = info.getDimPointWorldLocation();
        Point3f worldOffset = info.getDimPointWorldDelta();
        Point3f textLoc = info.getDimTextPointLocation();
        int textMove = info.getNewDimTMove();
        Boolean useDefaultTextLocation = info.getUseDefaultTextLocation();

        // A non-null style name takes precedence: the record then only changes the style, and its
        // disable flag and location fields are ignored. An empty name resets the style by passing
        // null.
        if (templateStyleName != null) {
            if (templateStyleName.equals("")) {
                persistenceAspect.setDimensionStyleName(inputDim, null);
            } else {
                persistenceAspect.setDimensionStyleName(inputDim, templateStyleName);
            }
        } else {
            // Disabling records the change in the aspect first, then destroys the dimension and
            // its CAD representation.
            if (disable){
                persistenceAspect.disableDimension(inputDim, disable);
                inputDim.destroy();
                inputDim.finalDestroyCad();
            } else {
                //move the dim
                inputDim.setPendingCADActions(newDimLocation, worldOffset, textLoc, textMove, useDefaultTextLocation);
            }
        }
        // This step and the steps below run for every record, whichever branch above was taken.
        if (dimensionHost instanceof TransformableEntity) {
            TransformableEntity transformableObj = (TransformableEntity) dimensionHost;
            transformableObj.setDirty();
        }
        // set modified
        IceModificationProvisoryAspect modAspect = dimensionHost.findAspect(IceModificationProvisoryAspect.class);
        if (modAspect != null) {
            modAspect.setModified(true);
        }
        // solve dimensions
        IceSolveProvisoryAspect solveAspect = dimensionHost.findAspect(IceSolveProvisoryAspect.class);
        if (solveAspect != null) {
            solveAspect.solve();
        }
    }
}
