/*
 * Extends the AWT Area with helpers that walk its outline through an unflattened path iterator.
 * getPoints collects the coordinates of each path segment in order, including curve control
 * points. getArea fans triangles from the first of those points and sums their signed areas.
 * hasCurvs stops at the first curve segment, and toString spells out every segment.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.Vector;

import javax.vecmath.Point2f;

import net.lanmerex.utilities.MathUtilities;

public class IArea extends Area 
{
	public IArea()
	{
		super();
	}
	
	public IArea (Shape s)
	{
		super(s);
	}
	
	public Vector<Point2f> getPoints()
	{
		Vector<Point2f> result = new Vector<Point2f>();
		float[] coords = new float[6];
		Point2f fp;
		// The null transform keeps coordinates in the area's own space, and because the path is
		// not flattened, curves yield control points rather than sampled points.
		PathIterator pi = this.getPathIterator(null);
		while ( ! pi.isDone() ) 
		{
 		   // coords is shared across segments, so only its first 2, 4 or 6 values are valid for
 		   // the returned segment type.
 		   switch ( pi.currentSegment(coords) )
 		   {
	 		   case PathIterator.SEG_MOVETO:
	 		   case PathIterator.SEG_LINETO:
	 		   {
	 			  fp = new Point2f(coords[0], coords[1]);
	 			  result.add(fp);
	 			  break;
	 		   }
	 		   // Control points are added as if they were vertices, so for curved outlines the
	 		   // point list is only an approximation.
	 		   case PathIterator.SEG_QUADTO:
			   {
	 			  result.add(new Point2f(coords[0], coords[1]));
	 			  result.add(new Point2f(coords[2], coords[3]));
	 			  break;
			   }
	 		   case PathIterator.SEG_CUBICTO:
	 		   {
	 			  result.add(new Point2f(coords[0], coords[1]));
	 			  result.add(new Point2f(coords[2], coords[3]));
	 			  result.add(new Point2f(coords[4], coords[5]));
	 			  break;
	 		   }
	 		   // A close segment adds no point, and the points of separate subpaths are
	 		   // concatenated into one list.
	 		   default:
	 		   {
	 			   break;
	 		   }
 		   }
 		   pi.next();
 		}
		return result;
	}
	
	public float getArea()
	{
		float ret = 0;
		Vector<Point2f> ap = this.getPoints();
		// Fewer than three points always gives 0.
		if(ap.size()>2)
		{
			Point2f original = ap.get(0);
			Point2f p1 = ap.get(1);
			Point2f p2 = null;
			// For the unit square (0,0),(1,0),(1,1),(0,1), the triangles are (0,0),(1,0),(1,1) and
			// (0,0),(1,1),(0,1), each 0.5, which sum to 1.
			for (int i=2; i<ap.size(); i++)
			{
				p2 = ap.get(i);
				ret += getTriangleArea(original, p1, p2);
				p1 = p2;
			}
		}
		// Summing signed areas lets concave parts cancel, and taking the absolute value makes the
		// result independent of winding direction.
		return Math.abs(ret);
	}
	
	private double getTriangleArea(Point2f original, Point2f p1, Point2f p2)
	{
		float ret = 0f;
		float l1 = 0, l2= 0, theat1 = 0, theat2 = 0;
		float x1 = p2.x - original.x;
		float y1 = p2.y - original.y;
		
		float x2 = p1.x - original.x;
		float y2 = p1.y - original.y;
		
		//to avoid the case where P2 or P1 and original are the same point.
		if(MathUtilities.isSameFloat(x1, 0, 0.001f) && MathUtilities.isSameFloat(y1, 0, 0.001f))
			return 0;
		if(MathUtilities.isSameFloat(x2, 0, 0.001f) && MathUtilities.isSameFloat(y2, 0, 0.001f))
			return 0;
		
		//l1 = p2-original
		l1 = (float)Math.sqrt(x1*x1+y1*y1);
		//l2 = p1-original
		l2 = (float)Math.sqrt(x2*x2+y2*y2);
		//theta v1
		theat1 = (float)Math.atan2(y1, x1);
		//theta v2
		theat2 = (float)Math.atan2(y2, x2);
		//area = l1*l2*sin(theta1-theta2)/2
		ret = (float)(l1*l2*Math.sin(theat1-theat2)/2);
		
		return ret;
	}
	
	public boolean hasCurvs()
	{
		float[] coords = new float[6];
		PathIterator pi = this.getPathIterator(null);
		while ( ! pi.isDone() ) 
		{
 		   switch ( pi.currentSegment(coords) )
 		   {
	 		   case PathIterator.SEG_MOVETO:
	 		   case PathIterator.SEG_LINETO:
	 		   {
	 			  break;
	 		   }
	 		   case PathIterator.SEG_QUADTO:
			   {
	 			  return true;
			   }
	 		   case PathIterator.SEG_CUBICTO:
	 		   {
	 			  return true;
	 		   }
	 		   default:
	 		   {
	 			   break;
	 		   }
 		   }
 		   pi.next();
 		}
		return false;
	}
	
	@Override
	public String toString()
	{
		float[] coords = new float[6];
		String ret = "";
		ret += "IArea: ";
		PathIterator pi = this.getPathIterator(null);
		while ( ! pi.isDone() ) 
		{
 		   switch ( pi.currentSegment(coords) )
 		   {
	 		   case PathIterator.SEG_MOVETO:
	 		   {
	 			  ret += " Move-to: (" + coords[0] + "," + coords[1] + ") ";
	 			  break;
	 		   }
	 		   case PathIterator.SEG_LINETO:
	 		   {
		 		  ret += " Line-to: (" + coords[0] + "," + coords[1] + ") ";
	 			  break;
	 		   }
	 		   case PathIterator.SEG_QUADTO:
			   {
		 		  ret += " QUAD-to:{(" + coords[0] + "," + coords[1] + ") " + 
		 		  "(" + coords[2] + "," + coords[3] + ")}";
		 		  break;
			   }
	 		   case PathIterator.SEG_CUBICTO:
	 		   {
		 		  ret += " CUBIC-to:{(" + coords[0] + "," + coords[1] + ") " + 
		 		  "(" + coords[2] + "," + coords[3] + ") " + 
		 		  "(" + coords[4] + "," + coords[5] + ")}";
	 			  break;
	 		   }
	 		   case PathIterator.SEG_CLOSE:
	 		   {
	 			  ret += " Closed";
	 			  break;
	 		   }
				default:
				{
					break;
				}
 		   }
 		   pi.next();
 		}
		
		return ret;
	}
}
