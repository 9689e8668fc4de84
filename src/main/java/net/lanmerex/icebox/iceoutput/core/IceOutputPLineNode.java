package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

/**
 * Poly line node and paintable object seen by the java2D renderer.
 */
public class IceOutputPLineNode extends IceOutputNode
{
   //the current handle number
   public static int currentHandle = 0xC0;

   /**
    * Correction matrix for dealing with 3D geometries in the 2D renderer space
    */
   private Matrix4f correctionMatrix = null;

   /**
    * N ordered x/y coords of the poly line
    */
   private float[] coords = null;

   /**
    * @param obj
    */
   public IceOutputPLineNode(TransformableEntity obj)
   {
      super(obj);
   }

   /**
    * @param gon cad poly line node supplying the line coords
    * @param correctionMat matrix applied to each vertex, may be null
    */
   public IceOutputPLineNode(ICadPolyLineNode gon, Matrix4f correctionMat)
   {
      super(null);
      correctionMatrix = correctionMat;
      // pts must hold x/y pairs. An odd length makes pts[i + 1] run past the end.
      calculate(gon.getLineCoords());
   }

   private void calculate(double[] pts)
   {
      Point3f testPt;
      ArrayList<Point3f> vertices = new ArrayList<Point3f>();

      for (int i = 0; i < pts.length; i = i + 2)
      {
         testPt = new Point3f((float)pts[i], (float)pts[i + 1], 0);

         // A null correction matrix leaves the points as given.
         if (correctionMatrix != null)
         {
            correctionMatrix.transform(testPt);
         }

         vertices.add(testPt);
      }
      flushVertices(vertices);
      calculateBounds();
   }

   /**
    * Copies the x/y of the points into the coords and clears the list
    * @param list
    */
   public void flushVertices(ArrayList<Point3f> list)
   {
      coords = new float[list.size() * 2];
      int loc = 0;

      for (int i = 0; i < list.size(); i++)
      {
         coords[loc++] = list.get(i).x;
         coords[loc++] = list.get(i).y;
      }

      // The caller's list is emptied, so it cannot be reused for its points afterwards.
      list.clear();
   }

   /**
    * Paint the poly line to the Java2D graphics context
    * @param g The Java2D graphics context
    * @param trans The transform that takes the coords into screen space
    * @param isDXFTransform Whether painting is part of a DXF export
    * @param clipRect The clip rectangle for the Java2D Graphics context.
    */
   public void paint(Graphics2D g, Transform3D trans, boolean isDXFTransform, float[] clipRect)
   {
      Point3f prevPt = null;
      Point3f currPt = null;

      if (isVisible(clipRect, trans))
      {
         // Fewer than two vertices draws nothing.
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
    * Write the DXF entity to the DXF stream.
    * @param dxfOutStr DXF file text out stream
    * @throws IOException
    */
   public void writeDXFEntity(BufferedWriter dxfOutStr) throws IOException
   {
      StringBuffer out;

      // Any vertex at all produces a POLYLINE. A single vertex still writes the header, one VERTEX
      // and SEQEND.
      if (coords.length > 1)
      {

         out = new StringBuffer();
         out.append("0\n");
         // Indicate this is a POLYLINE
         out.append("POLYLINE\n");
         out.append("8\n");
         out.append(this.getLayerId() + "\n");
         // Group 66 = 1 marks that VERTEX entities follow. The 10/20/30 point on the POLYLINE
         // itself is written as all zeros.
         out.append("66\n");
         // vertices follow
         out.append("1\n");
         out.append("10\n");
         out.append("0.0\n");
         out.append("20\n");
         out.append("0.0\n");
         out.append("30\n");
         out.append("0.0\n");
         // write the points
         double dval = 0;
         for (int i = 0; i < coords.length; i += 2)
         {
            out.append("0\n");
            out.append("VERTEX\n");
            out.append("8\n");
            out.append(this.getLayerId() + "\n");
            // VERTEX gets 10/20/30 XYZ
            out.append("10\n");
            // The float is widened to double before printing, so 1.1f is written as
            // 1.100000023841858.
            dval = new Double(coords[i]).doubleValue();
            out.append(dval + "\n");
            out.append("20\n");
            dval = new Double(coords[i + 1]).doubleValue();
            out.append(dval + "\n");
            out.append("30\n");
            out.append("0.0\n");
         }
         // SEQEND closes the vertex sequence and must follow the last VERTEX, on the same layer.
         out.append("0\n");
         out.append("SEQEND\n");
         out.append("8\n");
         out.append(this.getLayerId() + "\n");
         dxfOutStr.write(out.toString());
      }// nothing is written for this node when there are no points
      
      // Children are written even when this node wrote nothing.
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
      // The box is padded by 0.2 on each side. With no coords, the result depends on what
      // calcAxisAlignedBoundingRectXY returns for an empty vector.
      bounds = new float[]
      { pts[0].x - 0.2f, pts[0].y - 0.2f, pts[1].x + 0.2f, pts[1].y + 0.2f };
   }
}
