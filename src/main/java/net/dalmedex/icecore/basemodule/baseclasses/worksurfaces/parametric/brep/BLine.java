/*
 * Models one straight segment of a 2D boundary from sp to ep. getTrimSegments cuts it where notch
 * cut lines cross, sorts the cut points by distance from sp, and getBLines turns them into
 * consecutive lines. getOffsetOutputLine moves both ends, after transforming them, onto the
 * nearest corners of the neighboring segments, optionally shifts them, and builds the output line.
 * shouldNotch and isPointInside decide whether a notch applies by testing its edges against this
 * line in world space.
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
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.iceoutput.core.IceOutputLineNodeD;
import net.lanmerex.icebox.iceoutput.core.IceOutputNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.Notch;
import net.dalmedex.icecore.basemodule.baseclasses.worksurfaces.parametric.NotchEdge;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

/**
 *
 *         This class represents a 2D line solid in the boundary representation
 */
public class BLine extends BRepObject
{
	/**
	 * A field used to signify the startPoint of the line.
	 */
	protected Point3d sp;

	/**
	 * A field used to signify the endPoint of the line.
	 */
	protected Point3d ep;

	/**
	 * Constructor to instantiate a BLine. Takes two parameters to build the BLine.
	 * The first parameter is the start point of the Line, the second is the end point.
	 * 
	 * @param sp The start point
	 * @param ep The end point
	 */
	public BLine(Point3d sp, Point3d ep)
	{
		// The points are stored by reference, and the getters hand back the same objects, so
		// callers that edit them move this line.
		this.sp = sp;
		this.ep = ep;
	}

	public Point3d getEp()
	{
		return ep;
	}

	public void setEp(Point3d ep)
	{
		this.ep = ep;
	}

	public Point3d getSp()
	{
		return sp;
	}

	public void setSp(Point3d sp)
	{
		this.sp = sp;
	}

	public ArrayList<BRepObject> getTrimSegments(ArrayList<NotchEdge> cutLines, ArrayList<Boolean> hasTrimLogic)
	{
		Point3d startPoint = null;
		Point3d endPoint = null;
		TreeMap<Double, Point3d> pointMap = new TreeMap<Double, Point3d>();
		
		// Keys are distances from sp, so the TreeMap orders the cut points along the line.
		// Example: sp (0,0), ep (10,0) and crossings at (7,0) and (3,0) give keys 0, 3, 7 and 10
		// and three lines, whatever the order of the cut lines.
		pointMap.put(0d, sp);
		for(int i = 0; i < cutLines.size(); i++)
		{
			NotchEdge cutLine = cutLines.get(i);
			
			startPoint = cutLine.getSp();
			endPoint = cutLine.getEp();
			
			Point3d pointOfIntersection = MathUtilities.getIntersectionPointD(sp, ep, startPoint, endPoint, false, 10);
			
			// Null means the cut line does not cross; each crossing found prepends true to
			// hasTrimLogic.
			if(pointOfIntersection != null)
			{
				hasTrimLogic.add(0, true);
				// Crossings at the same distance overwrite each other, and one exactly at sp
				// replaces sp under key 0.
				pointMap.put(sp.distance(pointOfIntersection), pointOfIntersection);
				// The cut line receives its own copy, not the point stored in the map.
				cutLine.markTrim(new Point3d(pointOfIntersection));
			}
		}
		// A crossing exactly at ep is replaced by ep itself under the same key.
		pointMap.put(sp.distance(ep), ep);
		
		return getBLines(new ArrayList<Point3d>(pointMap.values()));
	}

	public ArrayList<Point3f> getPath(float tolerance)
	{
		// The tolerance is ignored because a straight line needs only its two end points.
		ArrayList<Point3f> path = new ArrayList<Point3f>();
		path.add(new Point3f((float)sp.x, (float)sp.y, (float)sp.z));
		path.add(new Point3f((float)ep.x, (float)ep.y, (float)ep.z));
		return path;
	}
	
	/**
	 * Takes an ArrayList of Point3d's and iterates through the list creating a new BLine between
	 * point i-1 and point i for all points in the ArrayList. Appends the new segment to a return
	 * ArrayList of BRepObjects (BLines). Returns the list.
	 * 
	 * @param pointList Takes an ArrayList of Point3d objects
	 * 
	 * @return ArrayList of BRepObjects (BLines)
	 */
	public static ArrayList<BRepObject> getBLines(ArrayList<Point3d> pointList)
	{
		// With n points this gives n − 1 lines between copied points, and an empty list when there
		// are fewer than two points.
		ArrayList<BRepObject> segments = new ArrayList<BRepObject>();
		
		Point3d previousPoint = null;
		Point3d currentPoint = null;
		
		for(int i = 1; i < pointList.size(); i++)
		{
			previousPoint = pointList.get(i - 1);
			currentPoint = pointList.get(i);
			segments.add(new BLine(new Point3d(previousPoint), new Point3d(currentPoint)));
		}
		
		return segments;
	}

	public Point3d getMidpoint()
	{
		return MathUtilities.calculateMidpointD(sp, ep);
	}

	public void paint(Graphics2D g2d, Transform3D matTransform3D, Ice2DPaintableNode parentObject, Matrix4f toWorldMatrix)
	{
		Point3f start = new Point3f((float)sp.x, (float)sp.y, (float)sp.z);
		Point3f end = new Point3f((float)ep.x, (float)ep.y, (float)ep.z);
		
		// These alias start and end, which are transformed in place below; the midpoint is worked
		// out before that.
		Point3f startPoint = start;
		Point3f endPoint = end;
		Point3f chordMidpoint = MathUtilities.calculateMidpoint(startPoint, endPoint);
		Vector3f chordNormal = MathUtilities.calculateNormalFromPoints(startPoint, endPoint);
		chordNormal.normalize();
		float tempRadius = 0.5f;
		// A point 0.5 units off the chord midpoint along its normal, so the preview shows a small
		// tent over the green line.
		Point3f mid = new Point3f((chordMidpoint.x + (tempRadius * chordNormal.x)), (chordMidpoint.y + (tempRadius * chordNormal.y)), 0f);
		
		// Same order as BArc.paint: pseudo translation, then local-to-world, then view.
		parentObject.getPseudoTranslateMatrix().transform(start);
		parentObject.getPseudoTranslateMatrix().transform(end);
		parentObject.getPseudoTranslateMatrix().transform(mid);
		
		toWorldMatrix.transform(start);
		toWorldMatrix.transform(end);
		toWorldMatrix.transform(mid);
		
		matTransform3D.transform(start);
		matTransform3D.transform(end);
		matTransform3D.transform(mid);
		
		g2d.setColor(Color.GREEN);
		g2d.drawLine((int)start.x, (int)(start.y), (int)(end.x), (int)end.y);
		g2d.setColor(Color.BLUE);
		g2d.drawLine((int)start.x, (int)(start.y), (int)(mid.x), (int)mid.y);
		g2d.drawLine((int)mid.x, (int)(mid.y), (int)(end.x), (int)end.y);
	}

	/**
	 * @return the start point
	 */
	public Point3d getStartPoint()
	{
		return sp;
	}

	/**
	 * @return the end point
	 */
	public Point3d getEndPoint()
	{
		return ep;
	}

	public void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f toGlobalSpaceMatrix, BRepObject previousBRep, BRepObject nextBRep)
	{
		populateOutputNodes(outputNodes, toGlobalSpaceMatrix, 0d, previousBRep, nextBRep);
	}

	public void populateOutputNodes(ArrayList<IceOutputNode> outputNodes, Matrix4f toGlobalSpaceMatrix, double offset, BRepObject previousBRep, BRepObject nextBRep)
	{
		outputNodes.add(getOffsetOutputLine(toGlobalSpaceMatrix, offset, 0, previousBRep, nextBRep));
	}

	public IceOutputLineNodeD getOffsetOutputLine(Matrix4f toGlobalSpaceMatrix, double offset, double angleOffset, BRepObject previousBRep, BRepObject nextBRep)
	{
		Matrix4f matrix = new Matrix4f(toGlobalSpaceMatrix);
		Point3f tempPoint = null;
		
		// The neighbors' corners are copied, then transformed in place through float precision;
		// both neighbors must be non-null.
		ArrayList<Point3d> neighborCorners = new ArrayList<Point3d>();
		Point3d temp = new Point3d(previousBRep.getStartPoint());
		neighborCorners.add(temp);
		neighborCorners.add(new Point3d(previousBRep.getEndPoint()));
		neighborCorners.add(new Point3d(nextBRep.getStartPoint()));
		neighborCorners.add(new Point3d(nextBRep.getEndPoint()));

		tempPoint = new Point3f();
		for(Point3d point : neighborCorners)
		{
			tempPoint.set((float) point.x, (float) point.y, (float) point.z);
			matrix.transform(tempPoint);
			point.set(tempPoint.x, tempPoint.y, tempPoint.z);
		}
		
		Point3d cutSp = new Point3d(this.sp);
		Point3d cutEp = new Point3d(this.ep);
		
		tempPoint = new Point3f();
		
		tempPoint.set((float) cutSp.x, (float) cutSp.y, (float) cutSp.z);
		matrix.transform(tempPoint);
		cutSp.set(tempPoint.x, tempPoint.y, tempPoint.z);
		
		tempPoint.set((float) cutEp.x, (float) cutEp.y, (float) cutEp.z);
		matrix.transform(tempPoint);
		cutEp.set(tempPoint.x, tempPoint.y, tempPoint.z);
		
		// Each end snaps to the nearest neighbor corner, so the output line meets its neighbors
		// exactly.
		Point3d preClosest = MathUtilities.findClosestPoint(cutSp, neighborCorners);
		Point3d nextClosest = MathUtilities.findClosestPoint(cutEp, neighborCorners);
		
		// Offsets with a magnitude up to 0.00001 skip the shift and leave the ends exactly on the
		// snapped corners. Both ends otherwise get the same angle and distance, and
		// populateOutputNodes passes an angleOffset of 0, so the angle is the line's own
		// direction.
		if(Math.abs(offset) > 0.00001f)
		{
			// The direction is measured on the transformed sp and ep.
			double dist = MathUtilities.calculateRotationD(cutSp.x, cutSp.y, cutEp.x, cutEp.y);
			preClosest = MathUtilities.calculateNextPointD(dist + angleOffset, offset, preClosest);
			nextClosest = MathUtilities.calculateNextPointD(dist + angleOffset, offset, nextClosest);
		}
		
		return new IceOutputLineNodeD(preClosest, nextClosest, null);
	}

	/**
	 * Returns a string representation of this object.
	 * 
	 * @return String
	 */
	public String toString()
	{
		return "BLine SP: " + sp + " EP: " + ep;
	}

	@Override
	public void drawCad(EntityObject target, ICadBlockNode node)
	{
		// Goes through the getters, which return the same objects as the sp and ep fields.
		Point3d sp = this.getSp();
		Point3d ep = this.getEp();
		Point3f startPoint = new Point3f((float)sp.x, (float)sp.y, (float)sp.z);
		Point3f endPoint = new Point3f((float)ep.x, (float)ep.y, (float)ep.z);
		
		ICadLineNode lineNode = new ICadLineNode(target, startPoint, endPoint);
		lineNode.setScheduledAction(0);
		node.addChild(lineNode);
	}

	public void drawIceCadDotNet(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord parentNode)
	{
		Point3d sp = this.getSp();
		Point3d ep = this.getEp();
		Point3f startPoint = new Point3f((float) sp.x, (float) sp.y, (float) sp.z);
		Point3f endPoint = new Point3f((float) ep.x, (float) ep.y, (float) ep.z);

		// The node is not kept; its constructor alone receives the container and parent.
		new IceCadLineNode(nodeContainer, parentNode, startPoint, endPoint);
	}

	@Override
	public boolean shouldNotch(TransformableTriggerUser asker, Notch notch, float tolerance)
	{
		// Both end points are converted to world space because the notch edges are given in world
		// space.
		Point3f startPoint = new Point3f(this.sp);
		startPoint = asker.convertPointToWorldSpace(startPoint);
		Point3f endPoint = new Point3f(this.ep);
		endPoint = asker.convertPointToWorldSpace(endPoint);

		ArrayList<NotchEdge> edges = notch.getNotchEdgesWS();
		
		// Any edge that is parallel to this line and intersects it within the tolerance vetoes the
		// notch unless the notch's base point is inside. With no such edges the result is true.
		for(NotchEdge edge : edges)
		{
			if(MathUtilities.isParallelIntersectingLines(startPoint, endPoint, new Point3f(edge.getSp()), new Point3f(edge.getEp()), tolerance))
			{
				if(!isPointInside(startPoint, endPoint, notch.getBasePointWorldSpace()))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	public boolean isPointInside(Point3f startPoint, Point3f endPoint, Point3f basePoint)
	{
		// A copy of startPoint, flattened to z = 0, is rotated so the caller's point stays
		// unchanged.
		Point3f testPoint = new Point3f(startPoint.x, startPoint.y, 0f);
		// Rotating by one full turn minus the line's rotation undoes the line's angle about
		// basePoint, so that y measures the side of the line.
		float rotation = (2f * (float) Math.PI) - MathUtilities.calculateRotation(testPoint, new Point3f(endPoint.x, endPoint.y, 0f));
		MathUtilities.rotatePointRelativeOriginPoint(testPoint, rotation, basePoint);
		// Inside only when the base point's y is strictly below the rotated start's y; equal y
		// counts as outside.
		if(basePoint.y >= testPoint.y)
		{
			return false;
		}
		return true;
	}
}
