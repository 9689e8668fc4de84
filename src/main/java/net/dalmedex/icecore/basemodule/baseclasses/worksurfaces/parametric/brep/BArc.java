/*
 * Models one circular arc of a 2D boundary as a center, two end points, a clockwise flag and a
 * flag saying whether the arc takes the shorter way round. getTrimSegments cuts the arc where
 * notch cut lines cross it, using intersectLineSegment and containsPoint, and returns the pieces
 * as new arcs in order of angle from the start. getMidpoint feeds paint, which draws a preview,
 * while populateOutputNodes snaps the ends to the neighboring segments' corners before it emits an
 * output arc. When clockWise is set, most methods swap p1 and p2 first, so angles are measured
 * from the swapped start.
 */
package net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.brep;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputArcNodeD;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.NotchEdge;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.buildingblock.CircleParameter;
import net.dalmedex.icecore.icecad.ice.tree.IceCadArcNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

/**
 *
 *         This class represents a 2D arc solid in the boundary represenation
 */
public class BArc extends BRepObject
{
	/**
	 * Distance used to place base points far out along a chord's normal, so that a ray from there,
	 * or the line through two such points, reaches the circle; it only works for radii well under
	 * this value.
	 */
	public static final double LARGE = 20000d;
	
	/**
	 * A field used to signify the center of the arc.
	 */
	protected Point3d center;

	/**
	 * A field used to signify the startPoint of the arc.
	 */
	protected Point3d p1;
	
	/**
	 * A field used to signify the endPoint of the arc.
	 */
	protected Point3d p2;

	/**
	 * A field used to signify if the arc is clockwise.
	 */
	protected boolean clockWise;
	
	/**
	 * A field used to signify if the arc has the shorter path.
	 */
	protected boolean shorterPath;

	protected double startAngle;

	protected double endAngle;

	/**
	 * Constructor to instantiate a BArc. The first parameter is the center of
	 * the arc. The next two represent the start and end points of the arc.
	 * 
	 * @param center
	 * @param p1
	 * @param p2
	 * @param clockWise
	 * @param shorterPath
	 */
	public BArc(Point3d center, Point3d p1, Point3d p2, boolean clockWise, boolean shorterPath)
	{
		// The reference is stored, not copied, so zeroing z also flattens the caller's Point3d
		// onto the z = 0 plane.
		this.center = center;
		this.center.z = 0;
		this.p1 = p1;
		this.p2 = p2;
		this.clockWise = clockWise;
		this.shorterPath = shorterPath;
	}

	/**
	 * Each crossing found prepends true to hasTrimLogic and marks the point on its cut line.
	 * Points are keyed by their angle past the start, so the TreeMap sorts them along the arc; the
	 * sub-arcs are built between neighbors.
	 */
	public ArrayList<BRepObject> getTrimSegments(ArrayList<NotchEdge> cutLines, ArrayList<Boolean> hasTrimLogic)
	{
		TreeMap<Double, Point3d> pointMap = new TreeMap<Double, Point3d>();
		
		Point3d startPoint = p1;
		Point3d endPoint = p2;
		// Measuring runs from the swapped start when clockWise is set, which is the order
		// containsPoint and isPointOnArc use.
		if(clockWise)
		{
			startPoint = p2;
			endPoint = p1;
		}
		double startAngleNormal = MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(center.x, center.y, startPoint.x, startPoint.y));
		double endAngleNormal = MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(center.x, center.y, endPoint.x, endPoint.y));
		
		pointMap.put(0d, startPoint);
		for(NotchEdge cutLine : cutLines)
		{
			ArrayList<Point3d> intersectionPoints = intersectLineSegment(cutLine.getSp(), cutLine.getEp());
			for(Point3d point : intersectionPoints)
			{
				hasTrimLogic.add(0, true);
				cutLine.markTrim(point);
				// Example: start at 5.5 rad and a crossing at 0.5 rad give the key 0.5 + 2π − 5.5
				// ≈ 1.28, so the crossing sorts after the start even though its raw angle is
				// smaller. Crossings at equal angles overwrite each other, and a crossing at the
				// start angle replaces startPoint under key 0.
				pointMap.put(getAngleDiff(startAngleNormal, MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(center.x, center.y, point.x, point.y))), point);
			}
		}
		// If the end angle equals the start angle, this overwrites key 0, leaves a single point
		// and so yields no segments.
		pointMap.put(getAngleDiff(startAngleNormal, endAngleNormal), endPoint);
		
		ArrayList<Point3d> sortedPoints = new ArrayList<Point3d>(pointMap.values());
		ArrayList<BRepObject> segments = new ArrayList<BRepObject>();
		
		Point3d previousPoint = null;
		Point3d currentPoint = null;
		
		for(int i = 1; i < sortedPoints.size(); i++)
		{
			previousPoint = sortedPoints.get(i - 1);
			currentPoint = sortedPoints.get(i);
			
			double angle = getAngleDiff(MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(center.x, center.y, previousPoint.x, previousPoint.y)), MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(center.x, center.y, currentPoint.x, currentPoint.y)));
			
			// A piece of a long-way arc that spans less than π is flagged as the shorter path.
			// Example: a 4-rad long arc cut into 1.5 and 2.5 rad gives two pieces that are both
			// true, while a 3.5-rad piece would stay false.
			boolean shortPath = shorterPath;
			if(!shorterPath)
			{
				if(angle < Math.PI)
				{
					shortPath = !shortPath;
				}
			}
			
			Point3d sPoint = previousPoint;
			Point3d ePoint = currentPoint;
			// Swapping back gives each piece the same p1/p2 orientation as this arc.
			if(clockWise)
			{
				sPoint = currentPoint;
				ePoint = previousPoint;
			}
			// Fresh copies keep the pieces from sharing point objects with this arc or with the
			// cut lines.
			segments.add(new BArc(new Point3d(center), new Point3d(sPoint), new Point3d(ePoint), clockWise, shortPath));
		}
		
		return segments;
	}

	public ArrayList<Point3f> getPath(float tolerance)
	{
		// The radius comes from p1 alone, so p2 is taken to lie on the same circle.
		return CircleParameter.getPath(new Point3f((float) center.x, (float) center.y, (float) center.z), (float) center.distance(p1), new Point3f((float) p1.x, (float) p1.y, (float) p1.z), new Point3f((float) p2.x, (float) p2.y, (float) p2.z), shorterPath, clockWise, tolerance);
	}
	
	public Point3d getMidpoint()
	{
		// A ray is cast from LARGE units out along the chord's normal back through the chord
		// midpoint, and the first circle hit that lies within the arc's span is returned.
		Vector3d chordNormal = MathUtilities.calculateNormalFromPointsD(p1, p2);
		Point3d chordMidpoint = MathUtilities.calculateMidpointD(p1, p2);
		
		chordNormal.normalize();
		Point3d basePoint1 = new Point3d(chordMidpoint.x + (LARGE * chordNormal.x), chordMidpoint.y + (LARGE * chordNormal.y), 0d);
		
		chordNormal.scale(-1d);
		ArrayList<Point3d> points = MathUtilities.rayCircleIntersectD(chordNormal, basePoint1, center.distance(p1), center);
		
		for(Point3d point : points)
		{
			Point3d startPoint = null;
			Point3d endPoint = null;
			
			if(clockWise)
			{
				startPoint = p2;
				endPoint = p1;
			}
			else
			{
				startPoint = p1;
				endPoint = p2;
			}
			if(MathUtilities.isPointOnArc(center, startPoint, endPoint, point))
			{
				return point;
			}
		}
		// Null when neither circle hit lies on the arc, for example when the circle is out of the
		// ray's reach; paint falls back in that case.
		return null;
	}

	/**
	 * Test to determine if this arc contains the point specified.
	 * 
	 * @param point
	 * 
	 * @return boolean true if the point is on the arc
	 */
	public boolean containsPoint(Point3d point)
	{
		Point3d startPoint = null;
		Point3d endPoint = null;
		
		// Swapping here keeps isPointOnArc fed in the same start-to-end order that getTrimSegments
		// and getMidpoint use.
		if(clockWise)
		{
			startPoint = p2;
			endPoint = p1;
		}
		else
		{
			startPoint = p1;
			endPoint = p2;
		}
		return MathUtilities.isPointOnArc(center, startPoint, endPoint, point);
	}

	/**
	 * Tests to determine if the arc intersects the line segment defined by
	 * lineStartPoint, and lineEndPoint.
	 * 
	 * @param lineStartPoint
	 * @param lineEndPoint
	 * 
	 * @return ArrayList of the intersection points
	 */
	public ArrayList<Point3d> intersectLineSegment(Point3d lineStartPoint, Point3d lineEndPoint)
	{
		ArrayList<Point3d> intersectionPoints = new ArrayList<Point3d>();
		
		// Only the xy direction is used, and the two end points must differ for the direction to
		// be normalizable.
		Vector3d direction = new Vector3d((lineEndPoint.x - lineStartPoint.x), (lineEndPoint.y - lineStartPoint.y), 0d);
		direction.normalize();
		// Hits on the whole circle are filtered twice: first to the arc's span, then to the
		// segment's extent, the latter checked in float precision.
		ArrayList<Point3d> points = MathUtilities.rayCircleIntersectD(direction, lineStartPoint, center.distance(p1), center);
		for(Point3d point : points)
		{
			if(containsPoint(point))
			{
				if(MathUtilities.isPointOnLine(new Point3f((float) lineStartPoint.x, (float) lineStartPoint.y, (float) lineStartPoint.z), new Point3f((float) lineEndPoint.x, (float) lineEndPoint.y, (float) lineEndPoint.z), new Point3f((float) point.x, (float) point.y, (float) point.z)))
				{
					intersectionPoints.add(point);
				}
			}
		}
		
		return intersectionPoints;
	}

	public void paint(Graphics2D g2d, Transform3D matTransform3D, Ice2DPaintableNode parentObject, Matrix4f toWorldMatrix)
	{
		Point3f start = new Point3f((float)p1.x, (float)p1.y, (float)p1.z);
		Point3f end = new Point3f((float)p2.x, (float)p2.y, (float)p2.z);
		Point3f mid = null;
		// Marks that the midpoint could not be found, so the outline is drawn red instead of blue.
		boolean fake = false;
		if(getMidpoint() != null)
		{
			Point3d midpoint = getMidpoint();
			mid = new Point3f((float)midpoint.x, (float)midpoint.y, (float)midpoint.z);
		}
		else
		{
			// With no midpoint, a substitute point 0.5 units off the chord midpoint along its
			// normal is used so that something is still drawn.
			fake = true;
			Point3f startPoint = new Point3f((float)p1.x, (float)p1.y, (float)p1.z);
			Point3f endPoint = new Point3f((float)p2.x, (float)p2.y, (float)p2.z);
			Point3f chordMidpoint = MathUtilities.calculateMidpoint(startPoint, endPoint);
			Vector3f chordNormal = MathUtilities.calculateNormalFromPoints(startPoint, endPoint);
			chordNormal.normalize();
			float tempRadius = 0.5f;
			mid = new Point3f((chordMidpoint.x + (tempRadius * chordNormal.x)), (chordMidpoint.y + (tempRadius * chordNormal.y)), 0f);
		}
		
		// The order matters because matrix products do not commute: the parent's pseudo
		// translation comes first, then local-to-world, then the view transform.
		parentObject.getPseudoTranslateMatrix().transform(start);
		parentObject.getPseudoTranslateMatrix().transform(end);
		parentObject.getPseudoTranslateMatrix().transform(mid);
		
		toWorldMatrix.transform(start);
		toWorldMatrix.transform(end);
		toWorldMatrix.transform(mid);
		
		matTransform3D.transform(start);
		matTransform3D.transform(end);
		matTransform3D.transform(mid);
		
		// The arc is drawn as a green chord plus a two-segment outline through the midpoint, not
		// as a curve.
		g2d.setColor(Color.GREEN);
		g2d.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
		if(fake)
		{
			g2d.setColor(Color.RED);
		}
		else
		{
			g2d.setColor(Color.BLUE);
		}
		g2d.drawLine((int)start.x, (int)start.y, (int)mid.x, (int)mid.y);
		g2d.drawLine((int)mid.x, (int)mid.y, (int)end.x, (int)end.y);
	}

	/**
	 * Returns the angle diff from the start angle specified to the end angle
	 * specified.
	 * 
	 * @param startAngle
	 * @param endAngle
	 * 
	 * @return double
	 */
	protected double getAngleDiff(double startAngle, double endAngle)
	{
		// For angles normalized to one turn the result falls in [0, 2π). Example: from 5.5 to 0.5
		// rad the end becomes 0.5 + 2π, giving about 1.28; equal angles give 0.
		if(startAngle > endAngle)
		{
			endAngle += 2d * Math.PI;
		}
		return endAngle - startAngle;
	}

	/**
	 * Returns a list that is the inversion of the list specified.
	 * 
	 * @param arrayList
	 * 
	 * @return ArrayList
	 */
	public static ArrayList<Point3d> invertList(ArrayList<Point3d> arrayList)
	{
		// Builds a new list in reverse order; the input list is left unchanged, and both lists
		// hold the same point objects.
		ArrayList<Point3d> list = new ArrayList<Point3d>();
		for(int i = arrayList.size() - 1; i >= 0; i--)
		{
			list.add(arrayList.get(i));
		}
		return list;
	}

	/**
	 * @return the p1
	 */
	public Point3d getStartPoint()
	{
		return p1;
	}

	/**
	 * @return the p2
	 */
	public Point3d getEndPoint()
	{
		return p2;
	}

	public void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f toGlobalSpaceMatrix, BRepObject previousBRep, BRepObject nextBRep)
	{
		populateOutputNodes(outputNodes, toGlobalSpaceMatrix, 0d, previousBRep, nextBRep);
	}

	public void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f toGlobalSpaceMatrix, double offset, BRepObject previousBRep, BRepObject nextBRep)
	{
		// The copy keeps the transforms from touching the caller's matrix.
		Matrix4f matrix = new Matrix4f(toGlobalSpaceMatrix);
		Point3f tempPoint = null;
		
		// The neighbors' corners are copied so that transforming them in place leaves the
		// neighbors untouched; both neighbors must be non-null.
		ArrayList<Point3d> neighborCorners = new ArrayList<Point3d>();
		neighborCorners.add(new Point3d(previousBRep.getStartPoint()));
		neighborCorners.add(new Point3d(previousBRep.getEndPoint()));
		neighborCorners.add(new Point3d(nextBRep.getStartPoint()));
		neighborCorners.add(new Point3d(nextBRep.getEndPoint()));
		
		tempPoint = new Point3f();
		for(Point3d point : neighborCorners)
		{
			// Each point is passed through a float Point3f, so its coordinates lose double
			// precision.
			tempPoint.x = (float) point.x;
			tempPoint.y = (float) point.y;
			tempPoint.z = (float) point.z;
			matrix.transform(tempPoint);
			point.x = tempPoint.x;
			point.y = tempPoint.y;
			point.z = tempPoint.z;
		}
		
		Point3d center = new Point3d(this.center);
		Point3d cutSp = new Point3d(p1);
		Point3d cutEp = new Point3d(p2);
		if(clockWise)
		{
			Point3d tempPoint2 = cutSp;
			cutSp = cutEp;
			cutEp = tempPoint2;
		}
		else
		{
			offset = -offset;
		}
		
		tempPoint = new Point3f();
		
		tempPoint.set((float) center.x, (float) center.y, (float) center.z);
		matrix.transform(tempPoint);
		center.set(tempPoint.x, tempPoint.y, tempPoint.z);
		
		tempPoint.set((float) cutSp.x, (float) cutSp.y, (float) cutSp.z);
		matrix.transform(tempPoint);
		cutSp.set(tempPoint.x, tempPoint.y, tempPoint.z);
		
		tempPoint.set((float) cutEp.x, (float) cutEp.y, (float) cutEp.z);
		matrix.transform(tempPoint);
		cutEp.set(tempPoint.x, tempPoint.y, tempPoint.z);
		
		// Each end snaps to the nearest neighbor corner, so the output arc meets its neighbors
		// exactly.
		Point3d preClosest = MathUtilities.findClosestPoint(cutSp, neighborCorners);
		Point3d nextClosest = MathUtilities.findClosestPoint(cutEp, neighborCorners);
		
		/*
		 * Skip the arc when both end points coincide; otherwise the center is
		 * projected onto the perpendicular bisector of the chord.
		 */
		if(!(Math.abs(preClosest.x - nextClosest.x) < 0.00001f && Math.abs(preClosest.y - nextClosest.y) < 0.00001f))
		{
			Vector3d chordNormal = MathUtilities.calculateNormalFromPointsD(preClosest, nextClosest);
			chordNormal.normalize();
			Point3d chordMidpoint = MathUtilities.calculateMidpointD(preClosest, nextClosest);
	
			Point3d basePoint1 = new Point3d(chordMidpoint.x + (LARGE * chordNormal.x), chordMidpoint.y + (LARGE * chordNormal.y), 0);
			chordNormal.scale(-1);
			Point3d basePoint2 = new Point3d(chordMidpoint.x + (LARGE * chordNormal.x), chordMidpoint.y + (LARGE * chordNormal.y), 0);
			
			// Projecting the transformed center onto the perpendicular bisector of the snapped
			// chord makes it equidistant from both snapped ends.
			Point3d temporaryCenter = MathUtilities.calculatePointNormalProjection2DD(basePoint1, basePoint2, center);
			temporaryCenter.z = center.z;
			
			double radius = temporaryCenter.distance(preClosest) + offset;
			double startAngle = MathUtilities.calculateRotationD(temporaryCenter.x, temporaryCenter.y, preClosest.x, preClosest.y);
			// Despite its name, this is the rotation of the end point, computed the same way as
			// startAngle.
			double sweepAngle = MathUtilities.calculateRotationD(temporaryCenter.x, temporaryCenter.y, nextClosest.x, nextClosest.y);
			
			center.z = 0;
			temporaryCenter.z = 0;
			
			outputNodes.add(new IceOutputArcNodeD(temporaryCenter, radius, startAngle, sweepAngle));
		}
	}

	public String toString()
	{
		// The reported radius is measured to p1 only.
		return "BArc SP: " + p1 + " EP: " + p2 + " CENTER: " + center + " RADIUS: " + center.distance(p1);
	}
	
	
	public double getStartAngle()
	{
		// Unlike the other angle code this uses p1 without the clockwise swap; drawCad applies the
		// swap itself.
		return MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(this.center.x, this.center.y, this.p1.x, this.p1.y));
	}

	public double getEndAngle()
	{
		return MathUtilities.normalizeRotationD(MathUtilities.calculateRotationD(this.center.x, this.center.y, this.p2.x, this.p2.y));
	}

	@Override
	public void drawCad(EntityObject target, ICadBlockNode node)
	{
		double radius = this.center.distance(this.p1);
		float startTheta = (float)this.getStartAngle();
		float endTheta = (float)this.getEndAngle();
		// Swapping gives the CAD arc its angles in the same effective order as the rest of the
		// class.
		if(this.clockWise)
		{
			float tempEndTheta = endTheta;
			endTheta = startTheta;
			startTheta = tempEndTheta;
		}
		Point3f center = new Point3f((float)this.center.x, (float)this.center.y, (float)this.center.z);
		
		ICadArcNode arcNode = new ICadArcNode(target, center, startTheta, endTheta, (float) radius);
		arcNode.setScheduledAction(0);
		node.addChild(arcNode);
	}

	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord parentNode)
	{
		double radius = this.center.distance(this.p1);
		float startTheta = (float) this.getStartAngle();
		float endTheta = (float) this.getEndAngle();
		if(this.clockWise)
		{
			float tempEndTheta = endTheta;
			endTheta = startTheta;
			startTheta = tempEndTheta;
		}
		Point3f center = new Point3f((float) this.center.x, (float) this.center.y, (float) this.center.z);

		// The new node is not kept here; its constructor alone receives the container and parent.
		new IceCadArcNode(nodeContainer, parentNode, center, (float) radius, startTheta, endTheta);
	}

	@Override
	public boolean shouldNotch(TransformableTriggerUser asker, Notch notch, float tolerance)
	{
		// An arc never vetoes a notch, unlike BLine, which checks for parallel notch edges.
		return true;
	}
}
