/*
 * Moves an elevation dimension the same way as ElevationTagMoveCommand. Before the 2D-only
 * refresh, it climbs every ElevationPaintable ancestor of the entity and calls updateDimensions on
 * each of that ancestor's elevations, so dimensions higher in the chain follow the move.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class ElevationDimensionMoveCommand extends ElevationTagMoveCommand {

    public ElevationDimensionMoveCommand(TransformableEntity entity, Matrix4f elevationOwnerMatrix, int side, Point3f offsetPoint, Point3f oldPos, Point3f newPos) {
        super(entity, elevationOwnerMatrix, side, offsetPoint, oldPos, newPos);
    }

    @Override
    protected void fireModelEvents(Solution solution) {
        // We also need to update any parent dimensions in the parental chain, if any exists.
        ElevationPaintable parent = getEntity().getParent(ElevationPaintable.class);
        while ( parent != null ) {
            Iterator elevations = parent.getElevations();
            while ( elevations.hasNext() ) {
                ((ElevationEntity) elevations.next()).updateDimensions();
            }
            // Each ancestor is cast to EntityObject so the climb can continue; the loop ends when
            // no further ElevationPaintable parent exists.
            parent = ((EntityObject) parent).getParent(ElevationPaintable.class);
        }
        super.fireModelEvents(solution);
    }
}
