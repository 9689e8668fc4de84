/*
 * Defines what snap-aware line entities provide: geometry queries, proximity and intersection
 * tests, access to snap data and snap sets, and 2D pseudo-translation. Its constants fix the snap
 * tolerance, the end selection sizes and the list positions of the start point, end point and
 * first edge in world snap data.
 */
package net.lanmerex.icelib.main;

import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;

public interface SnappableILine extends ILinePaintable {
	/**
	 * Length above which SnapLine uses the larger end selection cubes.
	 */
	public static final int EXTEND_BOUND = 15;
	/**
	 * Positions in the world snap lists: start point 0, end point 1, first edge 0.
	 */
	public static final int WORLD_START_SNAP_POINT = 0;
	public static final int WORLD_SNAP_EDGE_1 = 0;
	public static final int WORLD_END_SNAP_POINT = 1;
	/**
	 * A squared distance, so ends within 2 units count as close.
	 */
	public static final float SNAP_DISTANCE_SQ = 4f;
	public static final float START_END_SEL_CUBE_SIZE = 5;

	public Point3f getIntersectionPoint(SnappableILine line2);

	public Point3f getStartPoint3f();

	public Point3f getEndPoint3f();

	public int assignAssemblyIndex(int index);

	public boolean isCloseEnough(SnappableILine line2);

	public float distanceToLineSq(Point3f intersectPoint);

	public String getClassSnapSignature();

	public ILine getILine();

	public void setILine(ILine iline);

	public SnapSetEntity getSnapSet();

	public Vector getWorldSnapPointsAndEdges();

	public WorldSnappingData getWorldSnapData();

	public boolean isSecondarySnappable(ILineSnapPoint point);

	public void pseudoTranslate2DNodes(Matrix4f worldSpaceMatrix, Vector3f translation);

	public float getThickness();

	public float getSnappingThickness();

	public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch();

	public Point3f doTwoEndsTouchXY(SnappableILine line2, float tolerance, boolean allowSnap);

	public boolean areTwoLinesAtTheSameHeight(SnappableILine line2, float tolerance);

	public boolean isOtherLineStraightToThisOne(SnappableILine other, float tolerance);

	public boolean canCreateIntersectionWithILine(SnappableILine line);

	public float getLength();
}
