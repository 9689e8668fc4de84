package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.LineEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/**
 * Line node and paintable object seen by the java2D renderer.
 */
public class IceOutputLineNode extends IceOutputNode
{
   /**
    * Correction matrix for dealing with 3D geometries in the 2D renderer space
    */
   private Matrix4f correctionMatrix = null;

   /**
    * 4 ordered coords (start x, start y, end x, end y) of the line
    */
   private float[] coords = new float[4];

   /**
    * @param obj Paintable object with linelike paint instructions
    */
   public IceOutputLineNode(Paintable obj)
   {
      super(obj);
   }

   /**
    * Builds the line from a line paintable, using its world space matrix where available.
    * @param obj Paintable object with linelike paint instructions
    */
   public IceOutputLineNode(ILinePaintable obj, boolean isDXFRootNode)
   {
      super(obj);
      Point3f start;
      Point3f end;

      // BasicILine is tested first, so it uses its world matrix even when isDXFRootNode is true.
      if (obj instanceof net.dalmedex.icecore.basemodule.baseclasses.BasicILine)
      {
         Matrix4f wsMatrix = ((BasicILine)obj).getEntWorldSpaceMatrix();
         float dimension = ((BasicILine)obj).getXDimension();

         // The line runs along the entity's local x axis for its x dimension. For example,
         // dimension 5 gives (0,0,0) to (5,0,0) before the matrix is applied. Only x and y are
         // kept.
         start = new Point3f(0, 0, 0);
         end = new Point3f(dimension, 0, 0);
         wsMatrix.transform(start);
         wsMatrix.transform(end);

      }
      else if (obj instanceof LineEntity && !isDXFRootNode)
      {
         Matrix4f wsMatrix = ((LineEntity)obj).getEntWorldSpaceMatrix();
         float dimension = ((LineEntity)obj).getXDimension();

         start = new Point3f(0, 0, 0);
         end = new Point3f(dimension, 0, 0);
         wsMatrix.transform(start);
         wsMatrix.transform(end);
      }
      else
      {
         // The points are copied, so the entity's points are never modified here.
         start = new Point3f(obj.getStartPoint3f());
         end = new Point3f(obj.getEndPoint3f());
      }

      coords[0] = start.x;
      coords[1] = start.y;

      coords[2] = end.x;
      coords[3] = end.y;

      calculateBounds();
   }

   /**
    * @param lineNode Cad line node to be turned into a paintable IceOutputLineNode
    * @param correctionMatrix Matrix applied to the start and end points of the line
    */
   public IceOutputLineNode(ICadLineNode lineNode, Matrix4f correctionMatrix)
   {
      this(lineNode.getStartPoint(), lineNode.getEndPoint(), correctionMatrix);
   }

   public IceOutputLineNode(Point3f start, Point3f end, Matrix4f corrector)
   {
      super(null);
      this.correctionMatrix = corrector;
      // note: the passed in points are transformed in place
      correctionMatrix.transform(start);
      correctionMatrix.transform(end);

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
   public void paint(Graphics2D g, Transform3D trans, boolean isDXFTransform, float[] clipRect)
   {
      if (isVisible(clipRect, trans))
      {
         Point3f prevPt = null;
         Point3f currPt = null;
         // Each x/y pair is joined to the previous pair. With 4 coords this draws one segment. The
         // (int) casts truncate toward zero.
         for (int i = 2; i < coords.length; i = i + 2)
         {

            currPt = new Point3f(coords[i], coords[i + 1], 0);
            prevPt = new Point3f(coords[i - 2], coords[i - 1], 0);
            trans.transform(prevPt);
            trans.transform(currPt);
            g.drawLine((int)prevPt.x, (int)prevPt.y, (int)currPt.x, (int)currPt.y);
         }
      }
   }

   /**
    * Write out the line node as a DXF LINE entity, followed by its children.
    * @param dxfOutStr DXF output stream encapsulating the file to be saved to
    * @throws IOException
    */
   public void writeDXFEntity(BufferedWriter dxfOutStr) throws IOException
   {
      // DXF group codes used here: 8 is the layer, 10/20/30 the start point and 11/21/31 the end
      // point. z is always written as 0.0. Floats print in their shortest form, for example "1.1".
      StringBuffer out = new StringBuffer();
      out.append("0\n");
      // LINE definition
      out.append("LINE\n");
      out.append("100\n");
      out.append("AcDbEntity\n");
      out.append("8\n");
      // This is "0" when no layer node lies above this one.
      out.append(this.getLayerId() + "\n");
      out.append("100\n");
      out.append("AcDbLine\n");
      // write point 1
      out.append("10\n");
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

      // Children are written after this node's own LINE entity.
      super.writeDXFEntity(dxfOutStr);
   }

   public void calculateBounds()
   {
      Point3f pts[];
      Vector pointVec = new Vector();
      if (coords != null)
      {
         for (int i = 0; i < coords.length; i += 2)
         {
            pointVec.add(new Point3f(coords[i], coords[i + 1], 0));
         }
      }
      pts = MathUtilities.calcAxisAlignedBoundingRectXY(pointVec);
      // The box is padded by 0.2 on each side. A line from (0,0) to (3,4) gets
      // (-0.2,-0.2,3.2,4.2), so horizontal and vertical lines still have an area to test against
      // the clip rect.
      bounds = new float[]
      { pts[0].x - 0.2f, pts[0].y - 0.2f, pts[1].x + 0.2f, pts[1].y + 0.2f };
   }
}
