/*
 * Describes a junction as a connection. It reports the junction's arms (their count, their widths
 * as string codes, their angles and their attachment points) from its junction points and snap
 * attributes. It can also insert a copy of the junction into a solution. Every query goes through
 * getJunction, which gets the junction from buildJunction when none is held and reuses it
 * afterwards.
 */
package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;

public class DroppableJunctionConnection implements ConnectionInterface
{
   /**
    * Set by getJunction from buildJunction, then shared by every later query.
    */
   private DroppableILineJunction junction;


   public DroppableJunctionConnection()
   {
   }


   public DroppableILineJunction buildJunction()
   {
      return null;
   }


   private DroppableILineJunction getJunction()
   {
      // buildJunction is called only while no junction is held; once a non-null junction is
      // stored, later calls return it without building again.
      if (junction == null)
      {
         junction = buildJunction();
      }
      return junction;
   }


   public boolean supportsArmCount(int count)
   {
      DroppableILineJunction junction = getJunction();
      String iLineSnapKey = junction.getAttributeValueAsString("ICEJunction_ILineSnapData_Key");
      // Arm attributes are numbered from 1 after the prefix read above, as prefix+"1", prefix+"2"
      // and so on, and counting stops at the first missing number. If 1, 2 and 3 exist but 4 does
      // not, armCount is 3 and only a count of 3 is supported; a gap after 1 stops the count at 1.
      int iterate = 1;
      Attribute attribute = junction.getAttributeObject(iLineSnapKey + Integer.toString(iterate));
      int armCount = 0;
      while (attribute != null)
      {
         armCount = armCount + 1;
         iterate = iterate + 1;
         attribute = junction.getAttributeObject(iLineSnapKey + Integer.toString(iterate));
      }
      if (armCount == count)
      {
         return true;
      }
      return false;
   }


   public boolean supportsArms(List<String> armCodeTypes)
   {
      List<DroppableILineJunctionPoint> junctionPoints = getJunction().getJunctionPoints();
      List<String> widths = new ArrayList<String>();
      for (DroppableILineJunctionPoint point : junctionPoints)
      {
         widths.add(point.getILineWidth() + "");
      }
      // Widths are compared as a multiset: each requested code removes one equal width, so
      // duplicates must match in number. Widths [4,4,6] against codes [4,6,6] leave one 4 behind,
      // so the result is false.
      if (widths.size() == armCodeTypes.size())
      {
         for (String width : armCodeTypes)
         {
            int index = 0;
            int foundIndex = -1;
            for (String possibleWidth : widths)
            {
               if (possibleWidth.equals(width))
               {
                  foundIndex = index;
                  break;
               }
               index++;
            }
            if (foundIndex != -1)
            {
               // foundIndex is an int, so this removes by position and takes out only the first
               // equal width.
               widths.remove(foundIndex);
            }
         }
         if (widths.isEmpty())
         {
            // We found a match for each arm
            return true;
         }
      }
      return false;
   }


   public Point3f getArmConnection(int armIndex)
   {
      // The 0-based arm index is shifted by one before the lookup, so arm 0 reads junction point
      // 1.
      return getJunction().getJunctionPoint(armIndex + 1).getLocation();
   }


   public String[] getArmCodes()
   {
      List<DroppableILineJunctionPoint> junctionPoints = getJunction().getJunctionPoints();
      String[] armCodes = new String[junctionPoints.size()];
      for (int index = 0; index < junctionPoints.size(); index++)
      {
         // Codes use the same string form that supportsArms builds, so a returned code matches
         // when it is passed back in.
         armCodes[index] = junctionPoints.get(index).getILineWidth() + "";
      }
      return armCodes;
   }


   public float[] getArmAngles()
   {
      List<DroppableILineJunctionPoint> junctionPoints = getJunction().getJunctionPoints();
      float[] angles = new float[junctionPoints.size()];
      for (int index = 0; index < junctionPoints.size(); index++)
      {
         // Angles follow the order of getJunctionPoints, so index i here and index i in
         // getArmCodes describe the same point.
         angles[index] = junctionPoints.get(index).getRotationDegrees();
      }
      return angles;
   }


   public IceEntity getConnectionEntity()
   {
      // Returns a clone, so each insertion places its own entity rather than the held junction.
      return (DroppableILineJunction) getJunction().clone();
   }


   public boolean insertConnection(Solution solution, Connectable nodal, Point3f at, float rotation)
   {

      TransformableEntity connectionEntity = (TransformableEntity) getConnectionEntity();
      // The copy is wrapped in a new solution and sits at the wrapper's origin with the given
      // rotation, marked modified. The wrapper is then added to the target solution at the given
      // point. The method returns true in every case.
      Solution parentSolution = new Solution("New Junction", "New Junction", Solution.typeObjectByName("SolutionType"));

      NodeAspectUtilities.addEntityToParent(connectionEntity, parentSolution);
      connectionEntity.setRotation(rotation);
      connectionEntity.setBasePoint(0, 0, 0);
      connectionEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);

      solution.addSolution(parentSolution, at);
      return true;
   }

}
