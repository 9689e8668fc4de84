/*
 * Holds an ordered list of 3D points and hands them, with the path color, to a 2D, a 3D and a CAD
 * line painter, each of which draws and later tears down its own view. destroy runs the three
 * per-view teardowns before the superclass's. getPathLength adds up the segment lengths.
 * calculateShape rebuilds a selection outline around the points. cubeContains3D never reports a
 * ray hit.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Routing3DUtilities;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;
import net.dalmedex.icecore.basemodule.util.LinePainterCAD;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class RoutablePath extends TransformableEntity implements Routable3D {
   private static final long serialVersionUID = 8839104139223828508L;
   /**
    * The list object itself is never replaced, only its contents. References returned by getPoints
    * therefore stay live and see every later setPoints.
    */
   protected final List<Point3f> points = new LinkedList();
   protected final LinePainter2D linePainter2D = new LinePainter2D();
   protected final LinePainter3D linePainter3D = new LinePainter3D();
   protected final LinePainterCAD linePainterCAD = new LinePainterCAD();
   protected Color pathColor;
   /**
    * The outline is null until calculateShape first runs. Each run replaces both the outline and
    * the transform with new objects.
    */
   protected Shape worldBoundingShape;
   protected AffineTransform worldShapeTransform;

   public RoutablePath(String id, TypeObject startingType, OptionObject startingOption) {
      super(id, startingType, startingOption);
      this.pathColor = Color.BLACK;
      this.worldBoundingShape = null;
      this.worldShapeTransform = new AffineTransform();
   }

   /**
    * Builds a new instance from the same id, type and option, then lets buildClone run the
    * superclass's copying into it.
    */
   public Object clone() {
      RoutablePath clone = new RoutablePath(this.getId(), this.currentType, this.currentOption);
      return this.buildClone(clone);
   }

   public RoutablePath buildClone(RoutablePath clone) {
      super.buildClone(clone);
      return clone;
   }

   /**
    * The new RoutablePath is passed together with the caller's clone to the superclass's
    * buildFrameClone, and the new instance is returned.
    */
   public EntityObject frameClone(EntityObject clone) {
      RoutablePath realClone = new RoutablePath(this.getId(), this.currentType, this.currentOption);
      return this.buildFrameClone(realClone, clone);
   }

   public RoutablePath buildFrameClone(RoutablePath clone, EntityObject oClone) {
      super.buildFrameClone(clone, oClone);
      return clone;
   }

   /**
    * The list is cleared and then refilled, so the caller's list is not kept. A null argument
    * throws from addAll after the points have already been cleared.
    */
   public void setPoints(List<Point3f> points) {
      this.points.clear();
      this.points.addAll(points);
   }

   public void draw2D(int layer, Ice2DContainer container, SolutionSetting solutionSetting) {
      this.linePainter2D.draw2D("Routing Lines", layer, container, solutionSetting, this.points, this, this.pathColor);
   }

   /**
    * Draws only when the layer is dirty. The flag is cleared before drawing, so calling again
    * without a change does nothing.
    */
   public void draw3D(Group world, int layer) {
      if (this.isDirty(layer)) {
         this.setNotDirty(layer);
         this.linePainter3D.draw3D(world, this.points, this, this.pathColor);
      }

   }

   public void drawCad(ICadTreeNode container, int layer) {
      this.linePainterCAD.drawCad(container, layer, this.points, this, this.pathColor);
   }

   public void drawIceCadDotNet(int layer, IceCadNodeContainer container, IceCadIceApp icecad) {
      this.linePainterCAD.drawIceCadDotNet(layer, container, this.points, icecad);
   }

   /**
    * Always answers false, whatever the ray.
    */
   public boolean cubeContains3D(Ray ray) {
      return false;
   }

   public void destroy3D() {
      this.linePainter3D.destroy3D();
      super.destroy3D();
   }

   public void destroy2D() {
      this.linePainter2D.destroy2D();
      super.destroy2D();
   }

   public void destroyCad() {
      this.linePainterCAD.destroyCad();
      super.destroyCad();
   }

   /**
    * Releases the CAD painter's output first, then runs the superclass's final CAD teardown.
    */
   public void finalDestroyCad() {
      this.linePainterCAD.destroyCad();
      super.finalDestroyCad();
   }

   /**
    * The teardown goes through the overridable per-view methods, so subclass overrides of
    * destroy3D, destroy2D and destroyCad also run before the superclass's destroy.
    */
   public void destroy() {
      this.destroy3D();
      this.destroy2D();
      this.destroyCad();
      super.destroy();
   }

   /**
    * p1 trails p2 by one step through the loop's update clause, so the first point only seeds p1.
    * With n points, n-1 segments are added; zero or one point gives 0.
    */
   public float getPathLength() {
      float length = 0.0F;
      if (this.points != null) {
         Point3f p1 = null;

         Point3f p2;
         for(Iterator<Point3f> iterator = this.points.iterator(); iterator.hasNext(); p1 = p2) {
            p2 = iterator.next();
            if (p1 != null) {
               length += MathUtilities.calculateLength(p2, p1);
            }
         }
      }

      return length;
   }

   public Color getPathColor() {
      return this.pathColor;
   }

   public void setPathColor(Color pathColor) {
      this.pathColor = pathColor;
   }

   /**
    * Builds the outline from the points with a 3.0F parameter, then stores it through a fresh
    * identity transform.
    */
   public void calculateShape() {
      super.calculateShape();
      if (this.points != null) {
         GeneralPath nonTransformedShape = Routing3DUtilities.generateSelectionPathForMuliLines(this.points, 3.0F);
         this.worldShapeTransform = new AffineTransform();
         this.worldBoundingShape = MathUtilities.getTransformedShape(this.worldShapeTransform, nonTransformedShape);
      }

   }

   /**
    * Returns the live list, not a copy, so edits made through it change later drawing and the path
    * length.
    */
   public List<Point3f> getPoints() {
      return this.points;
   }
}
