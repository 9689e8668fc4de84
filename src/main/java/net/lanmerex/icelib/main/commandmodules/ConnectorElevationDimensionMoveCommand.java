/*
 * A move command for a connector tag shown on elevations. Before passing the solution to the
 * parent class's model events, it refreshes the dimensions of every elevation owned by the given
 * paintable parent and marks each one dirty.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;

public class ConnectorElevationDimensionMoveCommand extends ElevationTagMoveCommand
{
   /**
    * The paintable whose elevations are refreshed on every move; it is fixed at construction.
    */
   private final ElevationPaintable elevationParent;

   public ConnectorElevationDimensionMoveCommand(ElevationPaintable elevationParent, TransformableEntity entity,
                                                 Matrix4f beforeMoveMatrix, int cornerOfConnectorToMove,
                                                 Point3f point2, Point3f point1, Point3f moveWholeObject)
   {
      super(entity, beforeMoveMatrix, cornerOfConnectorToMove, point2, point1, moveWholeObject);
      this.elevationParent = elevationParent;
   }

   @Override
   protected void fireModelEvents(Solution solution)
   {
      // The iterator is walked to the end, so every elevation of the paintable has updated
      // dimensions and a dirty flag before the parent's events fire.
      Iterator<? extends ElevationEntity> iterator = elevationParent.getElevations();
      while (iterator.hasNext())
      {
         ElevationEntity elevationEntity = iterator.next();
         elevationEntity.updateDimensions();
         elevationEntity.setDirty();
      }

      super.fireModelEvents(solution);
   }
}
