/*
 * Scores how well the free edges of two snappable entities line up, then turns the best pair into
 * a snap transform. getRuleQuality pairs every free snappee edge with every free snapper edge and
 * gets a distance by the mode in snapDetail: center to center, center to center for equal lengths,
 * end to end, or CONT. Each time a pair beats the running minimum, resetRelatedSnapFields commits
 * that pair, the end choice and the CONT points. processRule reads this committed state, so it
 * only gives a meaningful result after a scoring pass. saveRelatedSnapFileds and
 * restoreRelatedSnapFields keep and bring back copies of the same state.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.geom.Line2D;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class LineToLineSnappingRule extends SnappingRule
{
	/**
	 * Values for snapDetail. Any value not handled by name in getRuleQuality falls into the
	 * equal-length center-to-center branch there.
	 */
	public static final int				CENTER_TO_CENTER				= 0;
	public static final int				END_TO_END_ANY_POINT			= 1;
	public static final int				CENTER_TO_CENTER_SAME_LENGTH	= 2;
	public static final int				CONT							= 3;
	public static final int				END_TO_END_POINT_START_TO_END	= 4;
	public static final int				END_TO_END_POINT_END_TO_START	= 5;

	/**
	 * Slack added to lengthDiff in getContDistance so that a snapper midpoint slightly past an end
	 * of the snappee edge still counts as an end snap.
	 */
	public static final float			THRESHOLD_CORRECTION			= 20f;

	/**
	 * Committed end choice: true makes processRule join the snapper end point to the snappee start
	 * point. tempSnapToStart holds the choice for the candidate being scored and is copied here
	 * only when that candidate wins.
	 */
	private boolean						snapToSnappeeEntStart			= false;
	private boolean						tempSnapToStart					= false;
	private boolean						twoSidedSnap					= false;

	/**
	 * Selects how distances and snap points are computed.
	 */
	private int							snapDetail						= CENTER_TO_CENTER;

	/**
	 * Committed CONT snap points, where point1 is on the snapper and point2 on the snappee. They
	 * are copied from tempPoint1 and tempPoint2 when a candidate wins.
	 */
	private Point3f						point1							= new Point3f();
	private Point3f						point2							= new Point3f();

	private Point3f						tempPoint1						= new Point3f();
	private Point3f						tempPoint2						= new Point3f();
	private Point3f						calcPoint						= new Point3f();
	private Line2D						snappeeLineRange;

	/**
	 * Copies taken by saveRelatedSnapFileds and put back by restoreRelatedSnapFields.
	 */
	private boolean						snapToSnappeeEntStartClone		= false;
	private Point3f						point1Clone						= null;
	private Point3f						point2Clone						= null;
	private Point3f						tempPoint1Clone					= null;
	private Point3f						tempPoint2Clone					= null;
	private boolean						tempSnapToStartClone			= false;

	/**
	 * Goes through the three-argument constructor, so priority is 1.0.
	 */
	public LineToLineSnappingRule(final String mySnapKey,
			final String otherSnapKey, final int snapDetail,
			final boolean twoSidedSnap)
	{
		this(mySnapKey, otherSnapKey, snapDetail);
		this.twoSidedSnap = twoSidedSnap;
		this.snapDetail = snapDetail;
	}

	public LineToLineSnappingRule(final String mySnapKey,
			final String otherSnapKey, final int snapDetail)
	{
		this(mySnapKey, otherSnapKey, snapDetail, 1.0f);
	}

	public LineToLineSnappingRule(final String mySnapKey,
			final String otherSnapKey, final int snapDetail,
			final float priority)
	{
		super(mySnapKey, otherSnapKey);
		this.snapDetail = snapDetail;
		this.priority = priority;
	}

	/**
	 * Priority is left to the superclass constructor.
	 */
	public LineToLineSnappingRule(final SnapKey mySnapKey,
			final SnapKey otherSnapKey, final int snapDetail)
	{
		super(mySnapKey, otherSnapKey, null);
		this.snapDetail = snapDetail;
	}

	@Override
	public float getRuleQuality(final Snappable snapper, final Snappable snappee)
	{
		return getRuleQuality(snapper, snappee, true);
	}

	@Override
	public float getRuleQuality(final Snappable snapper,
			final Snappable snappee, final boolean checkCoincidence)
	{
		this.snappee = snappee;
		this.snapper = snapper;
		// used to sort the ranks
		float minDistance = Float.MAX_VALUE;

		// used when determining closest connector
		SnappingEdge closestEdge;

		final WorldSnappingData snapperData = snapper.getWorldSnapData();
		final WorldSnappingData snappeeData = snappee.getWorldSnapData();

		// snapperCenter and snapperSolutionCenter are inherited fields, rebuilt on every call. The
		// end-to-end helper replaces snapperCenter again for each snapper candidate.
		snapperCenter = new Point3f(((EntityObject) snapper)
				.getBasePoint3f());
		snapperSolutionCenter = new Point3f(((EntityObject) snapper)
				.getSolution().getBasePoint3f());
		if (snapperSolutionCenter.x == 0 && snapperSolutionCenter.y == 0
				&& snapperSolutionCenter.z == 0)
		{
			// If not relative to anything, make solution center equal to
			// absolute pos
			snapperSolutionCenter = new Point3f(snapperCenter);
		}

		Vector snapperCandidates = null;
		Vector snappeeCandidates = null;

		snapperCandidates = snapperData.getAllInstancesByKey(mySnapKey);
		snappeeCandidates = snappeeData.getAllInstancesByKey(otherSnapKey);

		Iterator<?> itrSnappeeCandidate = snappeeCandidates.iterator();
		Iterator<?> itrSnapperCandidate = null;

		while (itrSnappeeCandidate.hasNext())
		{
			closestEdge = (SnappingEdge) itrSnappeeCandidate.next();

			// if not a free edge, it does not post
			if (closestEdge.isFree())
			{
				itrSnapperCandidate = snapperCandidates.iterator();

				while (itrSnapperCandidate.hasNext())
				{
					final SnappingEdge tempSnapperCandidate = (SnappingEdge) itrSnapperCandidate
							.next();

					// if not a free edge, it does not post
					if (tempSnapperCandidate.isFree())
					{
						// The score for a candidate pair depends on snapDetail. In both center
						// branches it is the squared distance from the snappee edge midpoint to
						// snapperCenter offset by the snapper solution base point, with z set to
						// 0.
						if (isEndToEndSnappingRule(snapDetail))
							tempDistance = getEndToEndDistance(minDistance,
									closestEdge, tempSnapperCandidate);
						else if (snapDetail == CONT)
							tempDistance = getContDistance(minDistance,
									closestEdge, tempSnapperCandidate);
						else if (snapDetail == CENTER_TO_CENTER)
							tempDistance = closestEdge.getWorldMidPoint3f()
									.distanceSquared(
											new Point3f(
													(snapperCenter.x + ((EntityObject) snapper)
															.getSolution()
															.getBasePoint3f().x),
													(snapperCenter.y + ((EntityObject) snapper)
															.getSolution()
															.getBasePoint3f().y),
													0));
						else
						{
							// Exact float equality is required here. Pairs of different length get
							// Float.MAX_VALUE, so they can never become the minimum.
							if (closestEdge.getLength() == tempSnapperCandidate
									.getLength())
								tempDistance = closestEdge.getWorldMidPoint3f()
										.distanceSquared(
												new Point3f(
														(snapperCenter.x + ((EntityObject) snapper)
																.getSolution()
																.getBasePoint3f().x),
														(snapperCenter.y + ((EntityObject) snapper)
																.getSolution()
																.getBasePoint3f().y),
														0));
							else
								tempDistance = Float.MAX_VALUE;

						}

						// Other rules are asked to adjust the score only for pairs that are
						// already within maxSnapDistance.
						if (checkCoincidence && tempDistance < maxSnapDistance)
							tempDistance = checkOtherRuleCoincidence(snapper,
									snappee, tempSnapperCandidate, closestEdge,
									tempDistance);

						// Edges of equal length are favoured by halving their score. For example,
						// 400 becomes 200.
						if (closestEdge.hasSameLength(tempSnapperCandidate))
							tempDistance /= 2;
						if (tempDistance < minDistance)
						{
							minDistance = tempDistance;
							resetRelatedSnapFields(closestEdge,
									tempSnapperCandidate);
						}
					}
				}
			}
		}

		// Scores beyond maxSnapDistance are reported as Float.MAX_VALUE, meaning no snap.
		// Otherwise the score is divided by priority, so 200 at priority 2 returns 100.
		if (minDistance > SnappingRule.maxSnapDistance)
			minDistance = Float.MAX_VALUE;
		else
			minDistance = minDistance / priority;

		return minDistance;
	}

	@Override
	public SnapTransformData processRule(SnapTransformData d)
	{
		if (d == null)
			d = new SnapTransformData();

		Point3f sP = null;
		Point3f ssP = null;

		if ((bestSnappeeSnapEntity instanceof SnappingEdge)
				&& (bestSnapperSnapEntity instanceof SnappingEdge))
		{
			// For end-to-end modes, snapToSnappeeEntStart set to true joins the snapper end to the
			// snappee start; otherwise the snapper start is joined to the snappee end.
			if (isEndToEndSnappingRule(snapDetail))
				if (snapToSnappeeEntStart)
				{
					sP = ((SnappingEdge) bestSnapperSnapEntity).getEndPoint()
							.getWorldPoint();
					ssP = ((SnappingEdge) bestSnappeeSnapEntity)
							.getStartPoint().getWorldPoint();
				}
				else
				{
					sP = ((SnappingEdge) bestSnapperSnapEntity).getStartPoint()
							.getWorldPoint();
					ssP = ((SnappingEdge) bestSnappeeSnapEntity).getEndPoint()
							.getWorldPoint();
				}
			;

			// CONT uses the points fixed by getContDistance for the winning pair.
			if (snapDetail == CONT)
			{
				sP = point1;
				ssP = point2;
			}

			if ((snapDetail == CENTER_TO_CENTER)
					|| (snapDetail == CENTER_TO_CENTER_SAME_LENGTH))
			{
				sP = ((SnappingEdge) bestSnapperSnapEntity)
						.getWorldMidPoint3f();
				ssP = ((SnappingEdge) bestSnappeeSnapEntity)
						.getWorldMidPoint3f();
			}
		}

		d.setBestSnapperEnt(bestSnapperSnapEntity);
		d.setBestSnappeeEnt(bestSnappeeSnapEntity);

		// Adding PI to the difference of the two edge rotations turns the snapper edge so it runs
		// opposite to the snappee edge, as two edges sharing a side would.
		d.setSnapRotation(((SnappingEdge) bestSnappeeSnapEntity)
				.getEdgeRotation()
				- ((SnappingEdge) bestSnapperSnapEntity).getEdgeRotation()
				+ (float) Math.PI);
		// The shift moves the snapper point sP onto the snappee point ssP. For example, sP (2,3)
		// and ssP (5,1) give a shift of (3,-2).
		final float xOffset = ssP.x - sP.x;
		final float yOffset = ssP.y - sP.y;
		d.setSnapPoint(new Point3f(sP));
		d.setSnapShiftX(xOffset);
		d.setSnapShiftY(yOffset);

		return d;
	}

	private float getEndToEndDistance(float minDistance,
			SnappingEdge snappeeEdge, SnappingEdge tempSnapperCandidate)
	{
		final Point3f startPoint = snappeeEdge.getStartPoint().getWorldPoint();
		final Point3f endPoint = snappeeEdge.getEndPoint().getWorldPoint();

		// The snapper reference point is the geometric center of the candidate edge's owner,
		// offset by the snapper solution base point.
		snapperCenter = new Point3f(((TypeableEntity) tempSnapperCandidate
				.getOwner()).getGeometricCenterPointWorld());
		final float startDistance = startPoint.distanceSquared(new Point3f(
				(snapperCenter.x + ((EntityObject) snapper).getSolution()
						.getBasePoint3f().x),
				(snapperCenter.y + ((EntityObject) snapper).getSolution()
						.getBasePoint3f().y), 0));
		final float endDistance = endPoint.distanceSquared(new Point3f(
				(snapperCenter.x + ((EntityObject) snapper).getSolution()
						.getBasePoint3f().x),
				(snapperCenter.y + ((EntityObject) snapper).getSolution()
						.getBasePoint3f().y), 0));

		// This plain midpoint distance is added to both squared end distances. Because of that,
		// which end is chosen depends only on the squared end distances, while the midpoint
		// distance still raises the score of pairs whose midpoints lie far apart.
		final float midDistance = snappeeEdge.getWorldMidPoint3f().distance(
				tempSnapperCandidate.getWorldMidPoint3f());

		float startToPointDistance = startDistance;
		float endToPointDistance = endDistance;

		endToPointDistance += midDistance;
		startToPointDistance += midDistance;

		// END_TO_END_ANY_POINT takes the nearer snappee end. The other two modes fix which end is
		// used, whatever the distance.
		if (snapDetail == END_TO_END_ANY_POINT)
		{
			if (endToPointDistance < startToPointDistance)
			{
				minDistance = endToPointDistance;
				tempSnapToStart = false;
			}
			else
			{
				minDistance = startToPointDistance;
				tempSnapToStart = true;
			}
		}
		else if (snapDetail == END_TO_END_POINT_START_TO_END)
		{
			minDistance = endToPointDistance;
			tempSnapToStart = false;
		}

		else if (snapDetail == END_TO_END_POINT_END_TO_START)
		{
			minDistance = startToPointDistance;
			tempSnapToStart = true;
		}

		return minDistance;
	}

	private float getContDistance(float minDistance, SnappingEdge snappeeEdge,
			SnappingEdge tempSnapperCandidate)
	{
		float midToCalcDistance;

		tempPoint1 = snappeeEdge.getWorldMidPoint3f();
		final Point3f sP = snappeeEdge.getStartPoint().getWorldPoint(); // Snappee
																		// start
																		// point
		final Point3f eP = snappeeEdge.getEndPoint().getWorldPoint(); // Snappee
																		// end
																		// point
		final Point3f qP = tempSnapperCandidate.getWorldMidPoint3f(); // Snapper
																		// mid
																		// point

		final float sX = sP.x;
		final float sY = sP.y;
		final float eX = eP.x;
		final float eY = eP.y;
		final float qX = qP.x;
		final float qY = qP.y;

		// u is the projection parameter of the snapper midpoint q onto the line through s and e.
		// For example, s (0,0), e (10,0) and q (3,4) give u = 30/100 = 0.3, so c = (3,0).
		final float u = ((qX - sX) * (eX - sX) + (qY - sY) * (eY - sY))
				/ (float) (Math.pow((eX - sX), 2) + Math.pow((eY - sY), 2));

		// the closest point on infinite line to snapper mid point
		final float cX = sX + u * (eX - sX);
		final float cY = sY + u * (eY - sY);
		calcPoint = new Point3f(cX, cY, 0);

		midToCalcDistance = snappeeEdge.getWorldMidPoint3f().distance(calcPoint);
		final float startToCalcDistance = snappeeEdge.getStartPoint()
				.getWorldPoint().distance(calcPoint);
		final float endToCalcDistance = snappeeEdge.getEndPoint()
				.getWorldPoint().distance(calcPoint);

		// This is how far the snapper midpoint may move from the snappee midpoint while the
		// snapper edge stays inside the snappee edge. With snappee length 10 and snapper length 4,
		// lengthDiff is 3. If the snapper is longer, lengthDiff is negative and the middle branch
		// cannot match.
		final float lengthDiff = (float) ((snappeeEdge.getLength() * .5) - (tempSnapperCandidate
				.getLength() * .5));

		// The returned score is the squared distance from q to the snappee segment, not to the
		// infinite line. In the example, this is 16.
		float point1DistSquared = (float) Math.pow(Line2D.Float
				.ptSegDist(sP.x, sP.y, eP.x, eP.y, qP.x, qP.y), 2);

		// In the example, midToCalcDistance is 2, which is no more than 3. The snapper midpoint is
		// then snapped straight onto its projection c, which lies on the snappee edge.
		if (midToCalcDistance <= lengthDiff) // Closer to middle point
		{
			tempPoint2 = calcPoint;
			tempPoint1 = tempSnapperCandidate.getWorldMidPoint3f();
		}
		else
			// Closer to end point
			if (startToCalcDistance <= lengthDiff + THRESHOLD_CORRECTION)
			{
				// Near the snappee start, the snapper end point meets the snappee start point. If
				// neither end is within range, the pair gets Float.MAX_VALUE.
				tempPoint1 = tempSnapperCandidate.getEndPoint().getWorldPoint();
				tempPoint2 = snappeeEdge.getStartPoint().getWorldPoint();
			}
			else if (endToCalcDistance <= lengthDiff + THRESHOLD_CORRECTION)
			{
				tempPoint1 = tempSnapperCandidate.getStartPoint()
						.getWorldPoint();
				tempPoint2 = snappeeEdge.getEndPoint().getWorldPoint();
			}
			else
				point1DistSquared = Float.MAX_VALUE;

		return point1DistSquared;
	}

	/**
	 * True for the three end-to-end modes.
	 */
	public static boolean isEndToEndSnappingRule(final int snapDetail)
	{
		return ((snapDetail == END_TO_END_ANY_POINT)
				|| (snapDetail == END_TO_END_POINT_START_TO_END) || (snapDetail == END_TO_END_POINT_END_TO_START));
	}

	/**
	 * Called when a candidate becomes the best so far. It moves the scratch values into the
	 * committed fields that processRule reads.
	 */
	@Override
	protected void resetRelatedSnapFields(final SnappingEntity snappeeEntity,
			final SnappingEntity snapperEntity)
	{
		super.resetRelatedSnapFields(snappeeEntity, snapperEntity);
		snapToSnappeeEntStart = tempSnapToStart;
		point1 = tempPoint1;
		point2 = tempPoint2;
	}

	/**
	 * Puts back every value stored by saveRelatedSnapFileds, including the scratch fields.
	 */
	@Override
	protected void restoreRelatedSnapFields()
	{
		super.restoreRelatedSnapFields();
		snapToSnappeeEntStart = snapToSnappeeEntStartClone;
		point1 = point1Clone;
		point2 = point2Clone;
		tempPoint1 = tempPoint1Clone;
		tempPoint2 = tempPoint2Clone;
		tempSnapToStart = tempSnapToStartClone;
	}

	/**
	 * Copies the committed and scratch state into the clone fields so restoreRelatedSnapFields can
	 * bring it back later.
	 */
	@Override
	protected void saveRelatedSnapFileds()
	{
		super.saveRelatedSnapFileds();
		snapToSnappeeEntStartClone = snapToSnappeeEntStart;
		point1Clone = point1;
		point2Clone = point2;
		tempPoint1Clone = tempPoint1;
		tempPoint2Clone = tempPoint2;
		tempSnapToStartClone = tempSnapToStart;
	}
}
