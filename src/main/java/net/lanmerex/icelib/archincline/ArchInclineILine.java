/*
 * Models an incline as a 3D iline whose rise, run, width and post offset come from attributes. The
 * rise sets the Z dimension and, with the run, the slope angle. solve first calls
 * validateRealLength, which moves the end point until the plan length matches the run attribute,
 * and only then runs the base solve. getBestPointForIncline snaps a point to rail pairs from
 * getSnapPoints when one is near enough, and otherwise lifts it onto the slope. The iline is
 * placed only by stamping and snaps only with floor edges and incline intersections.
 */
package net.lanmerex.icelib.archincline;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.FloorEdge;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.Basic3DILine;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.util.Direction;

/**
 * This class will contain all the physical attributes of an incline that are
 * not intersections related.
 * 
 */
public class ArchInclineILine extends Basic3DILine
	{
	/**
	 * Inset from the rail end, used by getBestYForIncline when placing a flipped item.
	 */
	public final static float sideRailSnapTolerance = 6f;

	public ArchInclineILine(String id, TypeObject nextType, OptionObject nextOption)
		{
		super(id, nextType, nextOption);
		}

	public ArchInclineILine(String id, TypeObject nextType)
		{
		super(id, nextType);
		}
	
	public Object clone()
		{
		return buildClone(new ArchInclineILine(getId(), currentType, currentOption));
		}

	public ArchInclineILine buildClone(ArchInclineILine clone)
		{
		super.buildClone(clone);
		return clone;
		}

	public EntityObject frameClone(EntityObject clone)
		{
		return buildFrameClone(new ArchInclineILine(getId(), currentType, currentOption), clone);
		}

	public ArchInclineILine buildFrameClone(ArchInclineILine clone, EntityObject context)
		{
		super.buildFrameClone(clone, context);
		return clone;
		}
	
	/**
	 * Slope angle from atan2(rise, run): rise 12 and run 120 give about 0.0997 rad. A NaN rise
	 * gives 0.
	 */
	public float getInclineRunAngle()
		{
		double rise = getInclineHeightOffset();
		if(Double.isNaN(rise))
			{
			return 0.0f;
			}
		double run = getAttributeValueAsFloat(ArchInclineAttributeNameConstants.Arch_Incline_Run);
		return (float)Math.atan2(rise, run);
		}
	  
	public DrawMode[] getInsertionTypes()
		{
		return new DrawMode[]{DrawMode.STAMP};
		}

	public double getInclineHeightOffset()
		{
		// The end offset is fixed at 0.0, so the result equals the Rise attribute, and NaN comes
		// only from a null Rise string. A non-numeric string makes parseFloat throw
		// NumberFormatException.
		String endHeightOffset = "0.0";
		String startHeightOffset = getAttributeValueAsString(ArchInclineAttributeNameConstants.Arch_Incline_Rise);
		if(endHeightOffset == null || startHeightOffset == null)
			{
			return Double.NaN;
			}
		float startOffset = Float.parseFloat(startHeightOffset);
		float endOffset = Float.parseFloat(endHeightOffset);
		return (startOffset - endOffset);
		}

	public String getInclineRunAngleInDegrees()
		{
		DecimalFormat format = new DecimalFormat("0.00");
		// Formats with two decimals, e.g. 0.0997 rad becomes "5.71".
		return format.format(Math.toDegrees(getInclineRunAngle()));
		}
	
	/**
	 * An empty list leaves getBestPointForIncline with no rail pair to test.
	 */
	public Vector<Point3f> getSnapPoints()
		{
		return new Vector<Point3f>();
		}
		
	public float getILineXComponent()
		{
		return MathUtilities.calculate2DLength(getStartPoint3f(), getEndPoint3f());
		}

	public float getPostOffsetFromTopEdge()
		{
		return getAttributeValueAsFloat(ArchInclineAttributeNameConstants.Arch_Incline_Post_Offset);
		}
		
	/**
	 * The base difference is 0, so this is the negated top offset. For example, top 2 gives -2,
	 * and getOutOfSystemLength then sums to 0.
	 */
	public float getPostOffsetFromBottomEdge()
		{
		float bottomDifference = getPostOffsetBottomEdgeDifferece();
		return bottomDifference - getPostOffsetFromTopEdge();
		}

	protected float getPostOffsetBottomEdgeDifferece()
		{
		return 0.0f;
		}

	public float getInclineWidth()
		{
		return getAttributeValueAsFloat(ArchInclineAttributeNameConstants.Arch_Incline_Segment_Width);
		}

	/**
	 * The width attribute replaces the Y dimension after the base local space is built.
	 */
	public void calculateLocalSpace()
		{
		super.calculateLocalSpace();
		setYDimension(getInclineWidth());
		}

	/**
	 * Z becomes the rise and the centre is half of each dimension, e.g. 120 x 36 x 12 gives (60,
	 * 18, 6).
	 */
	protected void calculateDimensionsCenterPoint()
		{
		super.calculateDimensionsCenterPoint();
		setZDimension((float)getInclineHeightOffset());
		setGeometricCenterPointLocal(new Point3f(getXDimension() * .5f, getYDimension() * .5f, getZDimension() * .5f));
		}

	public Class<ArchInclineIntersectionFactory> getIntersectionFactoryClassName()
		{
		return ArchInclineIntersectionFactory.class;
		}
	
	public String getIntersectionFactoryTypeName()
		{
		return "Arch_Incline_Intersection_Factory_Type";
		}
	
	public String getILineType()
		{
		return "AI";
		}

	public boolean checkSplit()
		{
		return false;
		}

	/**
	 * All three autoFixLength variants return null rather than an empty list, so callers must
	 * check for null.
	 */
	public Vector<ILineInterface> autoFixLength(GeneralIntersectionInterface intersection)
		{
		return null;
		}

	public Vector<ILineInterface> autoFixLength()
		{
		return null;
		}

	public Vector<ILineInterface> autoFixLength(Direction direction)
		{
		return null;
		}

	public boolean allowMixedILineSnapping(ILinePaintable linePaintable)
		{
		return linePaintable instanceof FloorEdge;
		}

	public boolean canCreateIntersectionWithILine(SnappableILine ilineB)
		{
		return false;
		}

	public boolean canSnapWith(Snappable snappable)
		{
		return snappable instanceof FloorEdge ||
			   snappable instanceof ArchInclineIntersection;
		}

	public boolean isIlineOnlyStamp()
		{
		return true;
		}

	/**
	 * The tolerance is the whole iline length, so any rail closer than that is snapped to.
	 */
	public float getSnapTolerance()
		{
		return getLength();
		}

	/**
	 * Height is local x times the tangent of the slope angle, i.e. x * rise / run: x 60, rise 12
	 * and run 120 give 6. Only the world z of the lifted local point is kept; world x and y come
	 * from the input.
	 */
	public Point3f getElevatedPointForPoint(Point3f pointToChange)
		{
		Point3f localPoint = convertPointToLocal(pointToChange);
		float newHeight = localPoint.x * (float)Math.tan(getInclineRunAngle());
		Point3f worldElevatedPoint = convertPointToWorldSpace(
											new Point3f(0, 0, newHeight));
		return new Point3f(pointToChange.x, pointToChange.y , worldElevatedPoint.z);
		}

	public void solve()
		{
		validateRealLength();
		super.solve();
		}

	public boolean shouldSelectIntersectionsOnSelect()
		{
		return false;
		}
	
	/**
	 * Compares the run attribute with the plan length minus the post offsets, within 0.1. If run
	 * is 120 and the geometry gives 118, the local end x is set to 120 plus the offsets. That
	 * point is converted back to world space, and calculate() rebuilds the iline.
	 */
	private void validateRealLength()
		{
		float attrLength = getAttributeValueAsFloat(ArchInclineAttributeNameConstants.Arch_Incline_Run);
		float realGeomLength = MathUtilities.calculate2DLength(getStartPoint3f(), getEndPoint3f()) - getOutOfSystemLength();
		if(!MathUtilities.isSameFloat(attrLength, realGeomLength, .1f))
			{
			Point3f localEndPoint = convertPointToLocal(new Point3f(getEndPoint3f()));
			localEndPoint.x = attrLength + getOutOfSystemLength();
			Point3f newWorldEndPoint = convertPointToWorldSpace(localEndPoint); 
			setEndPoint(newWorldEndPoint.x, newWorldEndPoint.y, newWorldEndPoint.z, false, false, false);
			calculate();
			}
		}

	protected float getOutOfSystemLength()
		{
		return getPostOffsetFromTopEdge() + getPostOffsetFromBottomEdge();
		}
	
	/**
	 * Snap points are read in start/end pairs (0,1), (2,3) and so on; an odd last point is
	 * ignored. The rail nearest the point, measured to the line, wins. The result keeps that rail
	 * start's x and z, with a Y from getBestYForIncline.
	 */
	public Point3f getBestPointForIncline(Point3f originalPoint, float boundingBoxLength, boolean hasFlipSideMod)
		{
		double closestDistance = Double.MAX_VALUE;
		Point3f bestGeneralSnapPoint = null;
		Point3f localOriginalPoint = MathUtilities.convertPointToOtherLocalSpace(this, originalPoint);
		Vector<Point3f> snapPoints = getSnapPoints();
		for(int i = 0;i < snapPoints.size() - 1; i+=2)
			{
			Point3f startOfRail = snapPoints.get(i);
			Point3f endOfRail = snapPoints.get(i + 1);
			double potentialDistance = MathUtilities.calculateDistanceFromPointToLine(localOriginalPoint, startOfRail, endOfRail, true);
			double distanceFromStartOfRail = startOfRail.distance(localOriginalPoint);
			double distanceFromEndOfRail = endOfRail.distance(localOriginalPoint);
			boolean isCloseToStartOfRail = distanceFromStartOfRail < distanceFromEndOfRail;
			
			if(potentialDistance < closestDistance)
				{
				closestDistance = potentialDistance;
				float possibleY = getBestYForIncline(startOfRail, endOfRail, localOriginalPoint.y, boundingBoxLength, isCloseToStartOfRail, hasFlipSideMod);
				bestGeneralSnapPoint = new Point3f(startOfRail.x, possibleY, startOfRail.z);
				}
			}
		Point3f finalPoint = originalPoint;
		// Beyond the tolerance, or when no rail was found, the point is lifted onto the slope
		// instead.
		if(closestDistance > getSnapTolerance())
			{
			finalPoint = getElevatedPointForPoint(originalPoint);
			}
		else
			{
			finalPoint = convertPointToWorldSpace(bestGeneralSnapPoint);
			}
		return finalPoint;
		}

	/**
	 * Changes Y only when hasFlipSideMod is set. Near the start, start y 0 and box length 30 give
	 * 24; near the end, end y 100 gives 76.
	 */
	private float getBestYForIncline(Point3f startOfRail, Point3f endOfRail, float currentY, float boundingBoxLength, boolean isCloseToStartOfRail, boolean hasFlipSideMod)
		{
		float bestY = currentY;
		if(hasFlipSideMod)
			{
			if(isCloseToStartOfRail)
				{
				//snap relative to the start of the rail
				bestY = startOfRail.y + boundingBoxLength - sideRailSnapTolerance;
				}
			else
				{
				//snap relative to the end of the rail
				bestY = endOfRail.y - boundingBoxLength + sideRailSnapTolerance;
				}
			}
		return bestY;
		}
	}
