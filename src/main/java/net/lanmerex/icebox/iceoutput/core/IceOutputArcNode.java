/*
 * Output node for a circular arc, kept both as a center, radius and angle range and as a polyline
 * used for painting and bounds. Constructors take raw values, optionally moving only the center by
 * a matrix, or read them from an arc node after transforming its center. Export writes a DXF ARC
 * entity with angles converted to degrees. Painting maps each polyline vertex through the view
 * transform and draws straight segments.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.utilities.MathUtilities;

public class IceOutputArcNode extends IceOutputNode
{
	private Point3f point;
	private float radius;
	private float startAngleRads;
	private float endAngleRads;
	private DXFArc arc;
	private ICadArcNode arcNode;

	/**
	 * Only the center passes through gvtMatrix; the radius and angles are stored unchanged, in
	 * radians.
	 */
	public IceOutputArcNode(Point3f p, float radius, float startRads, float endRads, Matrix4f gvtMatrix)
	{
		super(null);
		point = new Point3f(p);
		gvtMatrix.transform(point);
		this.radius = radius;
		this.startAngleRads = startRads;
		this.endAngleRads = endRads;
		// DXFArc takes degrees, so the stored radians are converted here.
		arc = new DXFArc(point, radius, (float) Math.toDegrees(startAngleRads), (float) Math.toDegrees(endAngleRads));
		Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(arc.getVertices());
		// Bounds pad the polyline's bounding rectangle by 0.2 on every side: corners (0, 0) and
		// (10, 5) give {-0.2, -0.2, 10.2, 5.2}.
		bounds = new float[] { rect[0].x - 0.2f, rect[0].y - 0.2f, rect[1].x + 0.2f, rect[1].y + 0.2f };
	}
	public IceOutputArcNode(Point3f p, float radius, float startRads, float endRads)
	{
		super(null);
		point = new Point3f(p);
		this.radius = radius;
		this.startAngleRads = startRads;
		this.endAngleRads = endRads;
		arc = new DXFArc(point, radius, (float) Math.toDegrees(startAngleRads), (float) Math.toDegrees(endAngleRads));
		Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(arc.getVertices());
		bounds = new float[] { rect[0].x - 0.2f, rect[0].y - 0.2f, rect[1].x + 0.2f, rect[1].y + 0.2f };
	}
	/**
	 * The radius and angle fields stay 0 here; writeDXFEntity reads those values from the node
	 * instead.
	 */
	public IceOutputArcNode(ICadArcNode node, Matrix4f gvtMatrix)
	{
		super(null);
		arcNode = node;
		point = new Point3f(new float[]{(float) node.getArcCenterArray()[0], (float) node.getArcCenterArray()[1], (float) node.getArcCenterArray()[2]});
		gvtMatrix.transform(point);
		arc = new DXFArc(point, node.getRadius(), (float)Math.toDegrees(node.getStartAngle()), (float) Math.toDegrees(node.getEndAngle()));
		Point3f[] rect = MathUtilities.calcAxisAlignedBoundingRectXY(arc.getVertices());
		bounds = new float[] { rect[0].x - 0.2f, rect[0].y - 0.2f, rect[1].x + 0.2f, rect[1].y + 0.2f };
	}
	
	@Override
	public void writeDXFEntity(BufferedWriter bw) throws IOException 
	{
		StringBuffer sb = new StringBuffer();
   		// Each DXF value follows its group code: 0 entity type, 100 subclass marker, 8 layer, 10,
   		// 20 and 30 center coordinates, 40 radius, 50 and 51 start and end angles in degrees.
   		sb.append("0\n");
   		sb.append("ARC\n");
   		sb.append("100\n");
   		sb.append("AcDbCircle\n");
   		sb.append("8\n");
   		sb.append(getLayerId()+"\n");
   		sb.append("10\n");
   		sb.append(point.x+"\n");
   		sb.append("20\n");
   		sb.append(point.y+"\n");
   		sb.append("30\n");
   		sb.append(point.z+"\n");
   		sb.append("40\n");
   		// Nodes built from an arc node take the radius and angles from it, since that constructor
   		// leaves the local fields unset.
   		if(arcNode == null)
   			sb.append(radius+"\n");
   		else
   			sb.append(arcNode.getRadius() +"\n");
   		sb.append("50\n");
   		if(arcNode == null)
   			sb.append(Math.toDegrees(startAngleRads)+"\n");
   		else
   			sb.append(Math.toDegrees(arcNode.getStartAngle())+"\n");
   		sb.append("51\n");
   		if(arcNode == null)
   			sb.append(Math.toDegrees(endAngleRads)+"\n");
   		else
   			sb.append(Math.toDegrees(arcNode.getEndAngle())+"\n");
   		
   		bw.write(sb.toString());
		// The base class output follows this entity's fields.
		super.writeDXFEntity(bw);
	}

	@Override
	public void paint(Graphics2D g, Transform3D viewTransform, boolean is3D, float[] otherBounds)
	{
		float[] bounds = getBounds();
		
		Point3f tl= new Point3f(bounds[0], bounds[1], 0);
		Point3f br = new Point3f(bounds[2], bounds[3], 0);
		viewTransform.transform(tl);
		viewTransform.transform(br);
		
		float[] verts = arc.getFloats();
		// The floats are read as x, y pairs, so n is the vertex count and the loop draws n - 1
		// segments.
		int n = verts.length/2;
		// draw each segment of the arc's polyline in view coordinates
		for(int i = 0; i < n-1; i++)
		{
			Point3f p0 = new Point3f(verts[i*2], verts[i*2 + 1], 0);
			Point3f p1 = new Point3f(verts[i*2 + 2], verts[i*2 + 3], 0);
			viewTransform.transform(p0);
			viewTransform.transform(p1);
			g.drawLine((int)(p0.x), (int)(p0.y), (int)(p1.x), (int)(p1.y));
		}
	}
	
}
