package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadLineNodeD;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/**
 * Double precision line node and paintable object seen by the java2D renderer.
 */
public class IceOutputLineNodeD extends IceOutputNode
{
   /**
    * Correction matrix for dealing with 3D geometries in the 2D renderer space
    */
   private Matrix4d correctionMatrix = null;

   /**
    * 4 ordered coords (start x, start y, end x, end y) of the line
    */
   private double[] coords = new double[4];

   /**
    * @param obj Paintable object with linelike paint instructions
    */
   public IceOutputLineNodeD(Paintable obj)
   {
      super(obj);
   }

   /**
    * The points are copied into coords and never modified.
    */
   public IceOutputLineNodeD(Point3d start, Point3d end, Matrix4d correctionMatrix)
   {
      super(null);
      // the correction matrix is stored but not applied to the points
      this.correctionMatrix = correctionMatrix;

      coords[0] = start.x;
      coords[1] = start.y;
      coords[2] = end.x;
      coords[3] = end.y;

      calculateBounds();
   }

   /**
    * Paint the line to the Java2D graphics context
    * @param g The Java2D graphics context
    * @param trans The transform that takes the coords into screen space
    * @param isDXFTransform Whether painting is part of a DXF export
    * @param clipRect The clip rectangle for the Java2D Graphics context.
    */
   @Override
   public void paint(Graphics2D g, Transform3D trans, boolean isDXFTransform, float[] clipRect)
   {
      if (isVisible(clipRect, trans))
      {
         Point3d prevPt = null;
         Point3d currPt = null;
         // Each x/y pair is joined to the previous pair. The (int) casts truncate toward zero.
         for (int i = 2; i < coords.length; i = i + 2)
         {

            currPt = new Point3d(coords[i], coords[i + 1], 0);
            prevPt = new Point3d(coords[i - 2], coords[i - 1], 0);
            trans.transform(prevPt);
            trans.transform(currPt);
            g.drawLine((int)prevPt.x, (int)prevPt.y, (int)currPt.x, (int)currPt.y);
         }
      }
   }

   /**
    * Write out the line node as a DXF LINE entity, followed by its children. Uses the DXF layer
    * if one is set, otherwise the id of the enclosing layer node.
    * @param dxfOutStr DXF output stream encapsulating the file to be saved to
    * @throws IOException
    */
   @Override
   public void writeDXFEntity(BufferedWriter dxfOutStr) throws IOException
   {
      StringBuffer out = new StringBuffer();
      out.append("0\n");
      // LINE definition
      out.append("LINE\n");
      out.append("100\n");
      out.append("AcDbEntity\n");
      out.append("8\n");
      // An explicit DXF layer set with setDXFLayer takes precedence over the enclosing layer
      // node's id.
      if(this.dxfLayer != null)
      {
        out.append(this.dxfLayer + "\n");
      }
      else
      {
        out.append(this.getLayerId() + "\n");
      }
      out.append("100\n");
      out.append("AcDbLine\n");
      // write point 1
      out.append("10\n");
      // Doubles print in full precision, with no float rounding.
      out.append(coords[0] + "\n");
      out.append("20\n");
      out.append(coords[1] + "\n");
      out.append("30\n");
      out.append("0.0\n");
      // write point 2
      out.append("11\n");
      out.append(coords[2] + "\n");
      out.append("21\n");
      out.append(coords[3] + "\n");
      out.append("31\n");
      out.append("0.0\n");

      dxfOutStr.write(out.toString());
      super.writeDXFEntity(dxfOutStr);
   }

   public void calculateBounds()
   {
      // Bounds are computed in float precision, so very large or very precise coords lose detail
      // here but not in the DXF output.
      Point3f pts[];
      Vector pointVec = new Vector();
      if (coords != null)
      {
         for (int i = 0; i < coords.length; i += 2)
         {
            pointVec.add(new Point3f((float)coords[i], (float)coords[i + 1], 0));
         }
      }
      pts = MathUtilities.calcAxisAlignedBoundingRectXY(pointVec);
      bounds = new float[]
      { pts[0].x - 0.2f, pts[0].y - 0.2f, pts[1].x + 0.2f, pts[1].y + 0.2f };
   }

   /**
    * Builds a cad line node from the first two coords of this node.
    */
   public ICadLineNodeD getCadNode(EntityObject obj)
   {
      // Only x and y are kept; both cad points get z = 0.
      ICadLineNodeD retNode = new ICadLineNodeD(obj, new Point3d(coords[0], coords[1], 0),
            new Point3d(coords[2], coords[3], 0));
      retNode.setScheduledAction(0);
      return retNode;
   }


}
