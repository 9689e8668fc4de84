/*
 * Moves an elevation tag of a transformable entity by a drag between two positions given in
 * elevation view space. doAction maps both positions into the entity's space and applies their
 * difference to offsetPoint. It then marks the entity and its elevation ancestors dirty and
 * requests a 2D-only refresh through fireModelEvents, which subclasses can extend.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class ElevationTagMoveCommand extends Command {

    private final TransformableEntity entity;
    private final Matrix4f elevationOwnerMatrix;
    private final int side;
    private final Point3f offsetPoint;
    private Point3f oldPos;
    private Point3f newPos;

    public ElevationTagMoveCommand(TransformableEntity entity, Matrix4f elevationOwnerMatrix, int side, Point3f offsetPoint, Point3f oldPos, Point3f newPos) {
        super(entity.getSolution(), false);
        this.entity = entity;
        this.elevationOwnerMatrix = elevationOwnerMatrix;
        this.side = side;
        this.offsetPoint = offsetPoint;
        this.oldPos = oldPos;
        this.newPos = newPos;
    }

    @Override
    protected boolean doAction() {
        Matrix4f matrix = entity.getElevationSpaceCorrectionMatrixBackwards(side);

        // transform() rewrites oldPos and newPos in place after the side correction; each field is
        // then reassigned to its point converted from the elevation owner's space using the
        // entity's world-space matrix.
        matrix.transform(oldPos);
        matrix.transform(newPos);
        oldPos = MathUtilities.convertSpaces(oldPos, elevationOwnerMatrix, entity.getEntWorldSpaceMatrix());
        newPos = MathUtilities.convertSpaces(newPos, elevationOwnerMatrix, entity.getEntWorldSpaceMatrix());

        // The drag delta newPos minus oldPos is applied to offsetPoint; moving from (10, 0, 0) to
        // (14, 3, 0) gives (4, 3, 0).
        MathUtilities.point3fSubtract(newPos, oldPos);
        MathUtilities.point3fAdd(offsetPoint, newPos);

        setDirty();
        fireModelEvents(this.solution);
        return true;
    }

    /**
     * A null solution skips the refresh.
     */
    protected void fireModelEvents(Solution solution) {
        if ( solution != null )
            solution.fireModelEventsStage2Only(); // Only re-render 2d
    }

    /**
     * Marks the entity dirty and calls setElevationsDirty on each ElevationPaintable ancestor up
     * the chain.
     */
    protected void setDirty() {
        entity.setDirty();
        // if we have an elevation parent, set it as such
        ElevationPaintable parent = entity.getParent(ElevationPaintable.class);
        while ( parent != null ) {
            parent.setElevationsDirty();
            parent = ((EntityObject) parent).getParent(ElevationPaintable.class);
        }
    }

    public TransformableEntity getEntity() {
        return entity;
    }
}
