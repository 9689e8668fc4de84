/*
 * Declares a path of 3D points that can be drawn into a 2D container, a 3D scene group and a CAD
 * tree, and torn down per view or all at once. It also exposes the path's length and color, a
 * shape recalculation step and a ray hit test.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.utilities.Ray;

import org.xith3d.scenegraph.Group;

public interface Routable3D {
   void setPoints(List<Point3f> points);

   void draw2D(int layer, Ice2DContainer container, SolutionSetting solutionSetting);

   void draw3D(Group world, int layer);

   void drawCad(ICadTreeNode container, int layer);

   boolean cubeContains3D(Ray ray);

   void destroy3D();

   void destroy2D();

   void destroyCad();

   void destroy();

   float getPathLength();

   Color getPathColor();

   void setPathColor(Color pathColor);

   void calculateShape();

   List<Point3f> getPoints();
}
