/*
 * Junction arm that also carries a wall intersection; getArmObject returns the intersection passed
 * to the constructor.
 */
package com.dalmedex.icebox.icecore.junctions;

import net.dalmedex.industry.walls.AbstractIntersection;

public class DroppableJunctionIntersectionArm extends DroppableJunctionArm
{
   private AbstractIntersection intersection;


   public DroppableJunctionIntersectionArm(int i, DroppableILineJunction junction, AbstractIntersection intersection)
   {
      super(i, junction);
      this.intersection = intersection;
   }


   public AbstractIntersection getArmObject()
   {
      return intersection;
   }
}
