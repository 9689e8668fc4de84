package com.dalmedex.icebox.icecore.junctions;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceDefaultStampAssistableAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.MathUtilities;

/**
 * Supplies stamp assistance for a droppable I-line junction. assignHost must run before
 * isInlineJunction or getJunction give a junction.
 */
public class DroppableJunctionStampAssistantAspect extends IceDefaultStampAssistableAspect implements
      IceAspectInitialization
{
   private DroppableILineJunction junction;


   public DroppableJunctionStampAssistantAspect()
   {
      super();
   }


   /**
    * Factory method for obtaining the stamp assistant.
    * 
    * @param solution
    *           The active solution
    * @param drawMode
    *           The active drawing mode
    * @param renderer
    *           The renderer in which the entity is being rendered
    * @param destroyedObjectRendering
    *           Whether or not the stamp assistant should take into account destroyed objects
    * @return The appropriate stamp assistant.
    */
   public StampAssistant getStampAssistant(Solution solution, DrawMode drawMode, Render2D renderer,
         boolean destroyedObjectRendering)
   {
      // No assistant is offered while destroyed objects are being rendered.
      if (destroyedObjectRendering)
      {
         return null;
      }
      else
      {
         return new DroppableJunctionStampAssistant(solution, renderer, this);
      }
   }


   /**
    * Set host entity.
    * 
    * @param entity
    *           The host entity to be set.
    * @throws IllegalStateException
    *            If parameter entity is not instance of DroppableILineJunction
    */
   public void assignHost(IceEntity entity)
   {
      // Only junction hosts are accepted. Any other entity, including null, throws
      // IllegalStateException.
      if (entity instanceof DroppableILineJunction)
      {
         junction = (DroppableILineJunction) entity;
      }
      else
      {
         throw new IllegalStateException(
               "DroppableJunctionStampAssistantAspect only supports DroppableILineJunction");
      }
   }


   /*
    * @see IceAspectInitialization#initialize()
    */
   public void initialize()
   {
   }


   /**
    * Returns adjustment tolerance.
    * 
    * @return The adjustment tolerance.
    */
   public double getAdjustmentTolerance()
   {
      return 5;
   }


   /**
    * Returns adjustment tolerance of inline junction.
    * 
    * @return The adjustment tolerance of inline junction
    */
   public double getInlineAdjustmentTolerance()
   {
      // Inline junctions get a larger tolerance than the general value of 5.
      return 8;
   }


   /**
    * Returns the host junction.
    * 
    * @return The host junction.
    */
   public DroppableILineJunction getJunction()
   {
      return junction;
   }


   /**
    * Returns true if this junction is free, angled or an inline junction.
    * 
    * @return True if this junction is free, angled or an inline junction.
    */
   public boolean isFreeAdjustInlineJunction()
   {
      return false;
   }


   /**
    * Returns whether the associated entity is an inline junction.
    */
   public boolean isInlineJunction()
   {
      // Inline means exactly two arms whose direction lines are parallel within 0.001. Any other
      // arm count gives false.
      List<DroppableILineJunctionPoint> junctionPoints = junction.getJunctionPoints();
      if (junctionPoints.size() == 2)
      {
         // Each direction is a step of length 1 from the arm's location along its rotation,
         // converted from degrees to radians. The locations are copied first.
         Point3f from1 = new Point3f(junctionPoints.get(0).getLocation());
         Point3f to1 = MathUtilities.calculateNextPoint(
               (float) Math.toRadians(junctionPoints.get(0).getRotationDegrees()), 1.0f, from1);

         Point3f from2 = new Point3f(junctionPoints.get(1).getLocation());
         Point3f to2 = MathUtilities.calculateNextPoint(
               (float) Math.toRadians(junctionPoints.get(1).getRotationDegrees()), 1.0f, from2);

         if (MathUtilities.isParallel(from1, to1, from2, to2, 0.001f))
         {
            return true;
         }
      }
      return false;
   }


   public boolean enabledForCutCopy()
   {
      return false;
   }
}
