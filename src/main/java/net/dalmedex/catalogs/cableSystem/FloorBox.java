/*
 * A device box whose geometric center sits half its Z dimension below the local origin instead of
 * using the inherited calculation. It otherwise adds only its own clone construction and
 * property-editor category.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class FloorBox extends DeviceBox
{
   public FloorBox(String id, TypeObject currentType, OptionObject currentOption)
   {
      super(id, currentType, currentOption);
   }

   public Object clone()
   {
      FloorBox floorBox = new FloorBox(getId(), currentType, currentOption);
      return buildClone(floorBox);
   }

   @Override
   public EntityObject frameClone(EntityObject objectToCloneFrom)
   {
      FloorBox floorBox = new FloorBox(getId(), getCurrentType(), getCurrentOption());
      return buildFrameClone(floorBox, objectToCloneFrom);
   }

   @Override
   protected void calculateGeometricCenter()
   {
      // The center is placed below the origin by half the depth, e.g. a Z dimension of 4 gives (0,
      // 0, -2).
      setGeometricCenterPointLocal(new Point3f(0, 0, -getZDimension() / 2));
   }

   @Override
   public String getPropertyEditorCategoryDefault()
   {
      return "Floor Box Properties";
   }
}
