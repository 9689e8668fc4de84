package net.lanmerex.icelib.main;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

/**
 * A Paintable backed by a PolyILine. Its point accessors mirror those of PolyILine.
 */
public interface PolyILinePaintable extends Paintable
{
	public int getPointCount();
	
	public void addPoint (Point3f p2);
	public void setPoint (int index, Point3f p);
	public void setPoint (int index, float x, float y, float z);
	public Point3f getPoint (int index);
	
	public PolyILine getPLine();
	public void setFromPolyILine();
	
	/**
	 * Allows the Tool and Paintable to share information regarding how to draw them in real time. 
	 * @param g2d The graphics with which to draw the 2d line.
	 */
	public void realTimeDraw(Graphics2D g2d, Transform3D t3d);

	
	/**
	 * Removes all points in the PolyILinePaintable. This does not say anything about the contents of the PolyILine 
	 */
	public void clearPoints();
	
	public boolean setSpecialStampableSolution(Solution sln);
}
