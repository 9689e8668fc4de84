package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import net.dalmedex.industry.electrical.PowerIntentHostable;

/**
 * Wall i-line. It keeps one wall solver, the i-line it was merged into, and the auto-fix anchor
 * settings that decide which intersection other sub i-lines are positioned from.
 */
public class BasicILine extends AbstractILine
implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable,
		ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface,
		BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable
{
	protected Ice2DILineNode					paintableILineNode;
	protected BasicILineWallSolver				wallSolver							= new BasicILineWallSolver(this);
	private ILineInterface						mergedToILine						= null;
	/**
	 * Null means getAutoFixAnchorIntersection picks the intersection with the highest type instead
	 * of a fixed end.
	 */
	private Direction							preferredAnchor						= null;
	private AutoFixController					autoFixController					= AutoFixController.Panels;
	private boolean								wantsToBeAutoFixAnchor				= false;
	
	public void mergePanelSegments(ILineInterface ili)
	{
		// When the two lines face opposite ways, each incoming segment must be mirrored into this
		// line's side convention before it goes into the buckets.
		boolean sameRotation = new Rotation(this.getRotationWorldSpace()).equals(new Rotation(ili.getRotationWorldSpace()));
		for (Segment s : ili.getSegments())
		{
			// update the physical model
			Point3f newBasePoint = new Point3f(s.getBasePoint3f());
			if (!sameRotation)
			{
				// flip side
				newBasePoint.x += s.getXDimension();
				s.flip();
			}
			s.setBasePoint(newBasePoint);
			s.calculate();
			
			// check to see if the to host has panels on in this side
			if (!this.hasPanels())
			{
				this.setPanels(true);
			}
			
			// add the segment to the host buckets
			this.wallSolver.getBucketGroup().addToBuckets(s);
		}
	}

	public void mergeBucketGroups(ILineInterface ili)
	{
		// check for the side that we need to collect walls for
		float myRotation = MathUtilities.normalizeRotation(this.getRotationWorldSpace());
		float otherRotation = MathUtilities.normalizeRotation(ili.getRotationWorldSpace());
		boolean sameRotation = new Rotation(myRotation).equals(new Rotation(otherRotation));
		for (ILineSolver iLineSolver : this.getAllILineSolvers())
		{
			ILineSide myILineSide = iLineSolver.getILineSide();
			// With opposite rotations, this line's side A lines up with the other line's side B,
			// so the opposite side is looked up. Solvers with no match on the other line are
			// skipped.
			ILineSolver otherILineSolver = ili.getSolver(iLineSolver.getClass(), sameRotation ? myILineSide : myILineSide.getOppositeSide());
			if (otherILineSolver != null)
			{
				// check for the orientation of the other i line
				iLineSolver.mergeBucketGroups(otherILineSolver, !sameRotation); // need to flip other's side
			}
		}
	}

	@Override
	public ILineSolver getSolver(Class solverClass, ILineSide side)
	{
		for (ILineSolver solver : this.getAllILineSolvers())
		{
			// The class must match exactly, so a subclass solver does not count. The first match
			// wins, and null means there is no solver of that class on that side.
			if (solver.getClass().equals(solverClass) && side.equals(solver.getILineSide()))
			{
				return solver;
			}
		}
		return null;
	}

	@Override
	public void reverseRemainderBias()
	{
		Vector<SubILineBaseInterface> subILines = this.getSubILines();
		for (SubILineBaseInterface subILine : subILines)
		{
			String biasKey = subILine.getRemainderBiasKey();
			subILine.modifyAttributeValue(biasKey, RemainderBias.getReversedRemainderBias(subILine.getAttributeValueAsString(biasKey)));
		}
		// The i-line's own bias is read and written under the key of the first sub i-line. With no
		// sub i-lines it is left as it is.
		if (subILines.size() > 0)
		{
			String biasKey = subILines.get(0).getRemainderBiasKey();
			this.modifyAttributeValue(biasKey, RemainderBias.getReversedRemainderBias(this.getAttributeValueAsString(biasKey)));
		}
	}

	@Override
	public String getSegmentTypeForIntersection()
	{
		// Lines without panels all report the same type at intersections, whatever their own type
		// is.
		return hasPanels() ? getILineType() : "NoPanels";
	}

	public String getILineType()
	{
		return "BI";
	}

	@Override
	public void setAutoFixController(AutoFixController controller)
	{
		this.autoFixController = controller;
	}

	@Override
	public AutoFixController getAutoFixController()
	{
		return this.autoFixController;
	}

	@Override
	public Segment findPeerWallSegment(WorksurfaceSegment wsSeg)
	{
		// With the wall solver inactive, there are no wall segments to pair with.
		if (!wallSolver.isActive())
		{
			return null;
		}
		return findSegment(wsSeg.getBasePoint3f(), wsSeg.getMyParentSubILine());
	}

	public SubILineWorksurfaceInterface getWorksurfaceSubILineAt(GeneralIntersectionInterface intersect, Rotation start, Rotation end)
	{
		Vector<SubILineWorksurfaceInterface> ss = new Vector<SubILineWorksurfaceInterface>();
		ss.addAll(getWorksurfaceSubILines(ILineSide.A));
		ss.addAll(getWorksurfaceSubILines(ILineSide.B));
		// Side A sub i-lines are checked before side B. The intersection is matched by reference,
		// and the first one whose centre lies in the rotation range is returned.
		for (SubILineWorksurfaceInterface silwi : ss)
		{
			if (silwi.getStartIntersection() == intersect || silwi.getEndIntersection() == intersect)
			{
				float rot = MathUtilities.calculateRotation(intersect.getBasePointWorldSpace(), silwi.getGeometricCenterPointWorld());
				if (new Rotation(rot).isBetween(start, end))
				{
					return silwi;
				}
			}
		}
		return null;
	}

	@Override
	public WorksurfaceSegment findWorksurfaceSegmentForWorksurfaceIntersection(Point3f worldSpacePoint, Rotation startBoundLook, Rotation endBoundLook)
	{
		WorksurfaceSegment result = null;
		GeneralIntersectionContainer container = this.getGeneralSnapSet().getGeneralIntersectionContainer();
		if (container != null)
		{
			GeneralIntersectionInterface intersect = container.getIntersectionAt(worldSpacePoint);
			if (intersect != null)
			{
				SubILineWorksurfaceInterface wss = getWorksurfaceSubILineAt(intersect, startBoundLook, endBoundLook);
				if (wss != null)
				{
					// If the intersection is both the start and the end of the sub i-line, the
					// start segment is used.
					if (wss.getStartIntersection() == intersect)
					{
						result = wss.getSegmentAtStartPoint();
					}
					else if (wss.getEndIntersection() == intersect)
					{
						result = wss.getSegmentAtEndPoint();
					}
				}
			}
		}
		return result;
	}

	@Override
	public BasicWorksurfaceSubILine getWksSubILine(ILineSide side)
	{
		for (EntityObject eo : (Vector<EntityObject>) (Vector) this.getSubILines())
		{
			if (eo instanceof BasicWorksurfaceSubILine && ((BasicWorksurfaceSubILine) eo).getSide() == side)
			{
				return (BasicWorksurfaceSubILine) eo;
			}
		}
		return null;
	}

	@Override
	public BasicOverheadSubILine getOvhSubILine(ILineSide side)
	{
		for (EntityObject eo : (Vector<EntityObject>) (Vector) this.getSubILines())
		{
			if (eo instanceof BasicOverheadSubILine && ((BasicOverheadSubILine) eo).getSide() == side)
			{
				return (BasicOverheadSubILine) eo;
			}
		}
		return null;
	}

	@Override
	public float getStartAndEndPullBack()
	{
		float pullback = 0;
		GeneralIntersectionInterface a = getStartIntersection();
		GeneralIntersectionInterface b = getEndIntersection();
		if (a != null)
		{
			pullback += a.getPullBack(getRotationWorldSpace());
		}
		if (b != null)
		{
			// The end intersection is looked at from the far end, so the rotation is turned by pi.
			// A missing intersection adds nothing.
			pullback += b.getPullBack(getRotationWorldSpace() + (float) Math.PI);
		}
		return pullback;
	}

	@Override
	public float getOldStartAndEndPullBack()
	{
		float pullback = 0;
		SubILineBaseInterface firstSubILine = getFirstSubILineBase();
		if (firstSubILine != null)
		{
			// The start pullback comes from the first sub i-line and the end pullback from the
			// last one. Either one may be absent.
			pullback += firstSubILine.getOldStartPullBack();
		}
		SubILineBaseInterface lastSubILine = getLastSubILineBase();
		if (lastSubILine != null)
		{
			pullback += lastSubILine.getOldEndPullBack();
		}
		return pullback;
	}

	/***
	 * get the worksurface container, or null if there is no snap set
	 */
	private GeneralSharedWorksurfaceContainer getGeneralWorksurfaceContainer()
	{
		GeneralSnapSet generalSnapSet = getGeneralSnapSet();
		if (generalSnapSet != null)
		{
			return generalSnapSet.getGeneralWorksurfaceContainer();
		}
		return null;
	}

	@Override
	public void flip()
	{
		// Both ends are copied before either is set, so the new end gets the old start and not the
		// value just written.
		Point3f startPoint = new Point3f(getStartPoint3f());
		Point3f endPoint = new Point3f(getEndPoint3f());
		this.setStartPoint(endPoint.x, endPoint.y, endPoint.z, true, true, true);
		this.setEndPoint(startPoint.x, startPoint.y, startPoint.z, true, true, true);
		this.reverseRemainderBias();
		this.reverseSubILines();
		for (WorksurfaceSegment wsSeg : this.getWorksurfaceSegments())
		{
			wsSeg.handleFlip();
		}

		// flip the power intents
		float xDim = this.getXDimension();
		for (Powerable pIntent : this.getPowerIntents())
		{
			Point3f pp = pIntent.getBasePoint3f();
			pIntent.setBasePoint(xDim - pp.x, pp.y, pp.z);
			pIntent.calculate();
		}
	}

	public void reverseSubILines()
	{
		float length = this.getLength();
		for (SubILineBaseInterface sub : this.getSubILines())
		{
			Point3f point = sub.getBasePoint3f();
			// The base point is the near end, so the mirrored position takes off the sub i-line
			// length too. For example, length 100, sub at 20 with length 30 gives 100 - 50 = 50.
			sub.setBasePoint(length - (point.x + sub.getLength()), point.y, point.z);

			// call subilines to handle flip for stuff like panels
			sub.reverseSegments();
		}
	}

	@Override
	public boolean isSameILineType(ILineInterface ili)
	{
		String myType = getCurrentType();
		String theirType = ili.getCurrentType();
		return myType.equals(theirType);
	}

	@Override
	public void setMergedToILine(ILineInterface mergedToILine)
	{
		this.mergedToILine = mergedToILine;
	}

	@Override
	public ILineInterface getMergedToILine()
	{
		return mergedToILine;
	}

	protected Collection<BasicWireIntent> getWireIntents()
	{
		Collection<Powerable> powIntents = this.getPowerIntents();
		Collection<BasicWireIntent> wireIntents = new NoDuplicateVector<BasicWireIntent>();
		Solution solution = this.getSolution();
		// Returns an empty collection when there is no solution, no wire intent factory or no
		// power intents.
		if (solution != null && powIntents.size() > 0)
		{
			BasicWireIntentFactory wireIntentFactory = solution.getGeneralWireIntentFactory();
			if (wireIntentFactory != null)
			{
				for (Powerable powIntent : powIntents)
				{
					wireIntents.addAll(wireIntentFactory.getWireIntentsForPowerIntent(powIntent));
				}
			}
		}
		return wireIntents;
	}

	@Override
	public float getDesiredSegmentLength()
	{
		// Gives 0 when the attribute is missing, its value is null, or the value does not parse as
		// a float.
		float result = 0f;
		Attribute desiredSegmentLengthAtt = this.getDesiredSegmentLengthAttribute();
		if (desiredSegmentLengthAtt != null)
		{
			String lengthStr = desiredSegmentLengthAtt.getValueAsString();
			if (lengthStr != null)
			{
				try
				{
					result = Float.parseFloat(lengthStr);
				}
				catch (NumberFormatException e)
				{
					// do nothing
				}
			}
		}
		return result;
	}

	/***
	 * system hardcodes the segments of this i line and the given one whose length is not the desired length,
	 * unless the user hardcoded them<br>
	 */
	public void hardcodedSegmentForMerge(ILineInterface ili)
	{
		// This line's desired length is used for both lines. Segments within 0.01 of it, and
		// user-hardcoded segments, are left alone. Each of the others is pinned to its nearest
		// standard length.
		float desiredSegmentLength = getDesiredSegmentLength();
		for (Segment s : this.getSegments())
		{
			if (s.getLengthHardCodeMode() != HardCodeMode.userHardCode)
			{
				if (!MathUtilities.isSameFloat(desiredSegmentLength, s.getLength(), 0.01F))
				{
					s.systemHardCodeLength(s.getMyParentSubILine().getClosestStandardSegmentLength(s.getLength()));
				}
			}
		}
		for (Segment s : ili.getSegments())
		{
			if (s.getLengthHardCodeMode() != HardCodeMode.userHardCode)
			{
				if (!MathUtilities.isSameFloat(desiredSegmentLength, s.getLength(), 0.01F))
				{
					s.systemHardCodeLength(s.getMyParentSubILine().getClosestStandardSegmentLength(s.getLength()));
				}
			}
		}
	}

	/***
	 * same as hardcodedSegmentForMerge, for the worksurface segments<br>
	 */
	public void hardcodedWSSegmentForMerge(ILineInterface ili)
	{
		// Same rules as hardcodedSegmentForMerge: this line's desired length, 0.01 tolerance, user
		// hardcodes kept.
		float desiredSegmentLength = getDesiredSegmentLength();
		for (WorksurfaceSegment s : this.getWorksurfaceSegments())
		{
			if (s.getLengthHardCodeMode() != HardCodeMode.userHardCode)
			{
				if (!MathUtilities.isSameFloat(desiredSegmentLength, s.getLength(), 0.01F))
				{
					s.systemHardCodeLength(s.getMyParentSubILine().getClosestStandardSegmentLength(s.getLength()));
				}
			}
		}
		for (WorksurfaceSegment s : ili.getWorksurfaceSegments())
		{
			if (s.getLengthHardCodeMode() != HardCodeMode.userHardCode)
			{
				if (!MathUtilities.isSameFloat(desiredSegmentLength, s.getLength(), 0.01F))
				{
					s.systemHardCodeLength(s.getMyParentSubILine().getClosestStandardSegmentLength(s.getLength()));
				}
			}
		}
	}

	/**
	 * This is used to remove any difference info that was saved to reposition a sub i-line
	 */
	@Override
	public void resetAutoFix()
	{
		for (SubILineBaseInterface base : this.getSubILines())
		{
			base.resetDifference();
		}
	}

	/***
	 * needed to reset the stickiness of the location of the start and end of the i line<br>
	 */
	@Override
	public void resetPreferredAnchors()
	{
		// Both are cleared together, so the next anchor choice falls back to intersection type.
		wantsToBeAutoFixAnchor = false;
		preferredAnchor = null;
	}

	@Override
	public Ice2DILineNode get2DILineNode()
	{
		return paintableILineNode;
	}

	/***
	 * this will loop through all children and try to find a child that is of a certain instance
	 */
	@Override
	public EntityObject getChildByInterface(Class interfaze)
	{
		// Returns the first child that is an instance of the class, in iteration order, or null.
		EntityObject result = null;
		Iterator it = getChildren();
		while (it.hasNext())
		{
			EntityObject eo = (EntityObject) it.next();
			Class j = interfaze;
			if (j.isInstance(eo))
			{
				result = eo;
				return result;
			}
		}
		return result;
	}

	@Override
	public void setWantsToBeAutoFixAnchor(boolean wantsTo)
	{
		wantsToBeAutoFixAnchor = wantsTo;
	}

	@Override
	public boolean wantsToBeAutoFixAnchor()
	{
		return wantsToBeAutoFixAnchor;
	}

	/***
	 * this will get the intersection that the auto fix code should use as an anchor to get relative positioning<br>
	 * it will choose the intersection that is most important<br>
	 */
	@Override
	public GeneralIntersectionInterface getAutoFixAnchorIntersection()
	{
		// A preferred anchor overrides the type ranking even if that end has no intersection, in
		// which case null is returned.
		if (preferredAnchor != null)
		{
			return getIntersection(this.preferredAnchor);
		}
		GeneralIntersectionInterface choice = null;
		for (GeneralIntersectionInterface inter : getSortedIntersections())
		{
			// The comparison is strict, so on equal types the earliest intersection in sorted
			// order is kept. With no intersections the result is null.
			if (choice == null || inter.getIntersectionType() > choice.getIntersectionType())
			{
				choice = inter;
			}
		}
		return choice;
	}

	@Override
	public void setPreferredAutoFixAnchor(Direction direction)
	{
		preferredAnchor = direction;
	}

	@Override
	public GeneralIntersectionInterface getIntersection(Direction direction)
	{
		if (direction == Direction.Start)
		{
			return getStartIntersection();
		}
		else if (direction == Direction.End)
		{
			return getEndIntersection();
		}
		// Any direction other than Start or End has no intersection.
		return null;
	}

	/***
	 * If no segment has this i line's panel height, the height of the first segment is taken<br>
	 */
	private void checkPanelHeight()
	{
		Vector<Segment> segments = getSegments();
		if (segments.size() > 0)
		{
			Segment seg = segments.get(0);
			String heightKey = seg.getSegmentHeighKeytAttributeName();
			// Nothing happens when this line has no value for the height key. The tolerance is
			// 0.001, and the line's height is kept if any one segment matches it.
			if (this.getAttributeValueAsString(heightKey) != null)
			{
				float currentHeight = this.getAttributeValueAsFloat(heightKey);
				boolean needUpdate = true;
				for (Segment s : segments)
				{
					if (MathUtilities.isSameFloat(currentHeight, ((EntityObject) s).getAttributeValueAsFloat(heightKey), 0.001F))
					{
						needUpdate = false;
						break;
					}
				}
				if (needUpdate)
				{
					this.modifyAttributeValue(heightKey, segments.get(0).getAttributeValueAsString(heightKey));
				}
			}
		}
	}

	@Override
	public boolean isUserDeletable()
	{
		return true;
	}

	/***
	 * Returns true if this wall ILine has sub wall ilines selected.
	 */
	private boolean hasWallSubILineSelected()
	{
		for (SubILineInterface sub : this.getSubWallILines())
		{
			if (sub.isSelected())
			{
				return true;
			}
		}
		return false;
	}

	/***
	 * This method will shift the subilines off the existing intersections if they are supposed to move with the delete.<br>
	 */
	@Override
	public void handlePreDelete()
	{
		// The base pre-delete runs before sub i-lines are shifted off this line's intersections.
		super.handlePreDelete();
		// loop through all the intersections if we are deleting this wall
		Solution s = this.getSolution();
		if (s != null)
		{
			// Sub i-lines are shifted only with respect to what is currently selected in the
			// solution.
			for (GeneralIntersectionInterface i : this.getSortedIntersections())
			{
				i.shiftConnectedSubILines(s.getSelectedEntities());
			}
		}
	}

	/***
	 * Returns a list of the valid wall heights or null if that stack type is not valid for the given wall geometry.
	 */
	public List<Float> getValidStackPanelHeights()
	{
		// A stack can be built in a wall if every segment in the wall
		// allows at least one common height.
		if (wallSolver != null && wallSolver.isActive())
		{
			this.getHeight();

			Vector<SubILineInterface> subWalls = this.getSubWallILines();

			if (subWalls == null || subWalls.size() < 1)
			{
				return null;
			}

			// Check that all segments will fit
			float[] lengths = null;
			Vector<OptionProxyValue> opvs = null;
			List<Float> allowedHeights = new ArrayList<Float>();
			SubILineInterface wall = null;
			for (SubILineInterface sub : subWalls)
			{
				if (sub == null)
				{
					continue;
				}
				for (Segment s : sub.getSegments())
				{
					if (s == null)
					{
						continue;
					}
					// The first non-null segment supplies the standard heights and option values
					// that every later segment is checked against.
					if (lengths == null && opvs == null) // First segment
					{
						lengths = ((BasicSegment) s).getSortedStandardSegmentHeightArray();
						BasicPanelSubILine wSub = (BasicPanelSubILine) ((BasicSegment) s).getChildByInterface(BasicPanelSubILine.class);
						if (wSub == null)
						{
							// If it does not have a sub wall we
							// are going to assume this is going to
							// be a problem and fail.
							return null;
						}
						Attribute totalLength = wSub.getDesiredSegmentLengthAttribute();
						if (totalLength == null || !(totalLength instanceof OptionAttribute))
						{
							return null;
						}
						OptionAttributeProxy totalLengthP = (OptionAttributeProxy) ((OptionAttribute) totalLength).getAttributeProxy();
						opvs = totalLengthP.getPossibleValues();
						for (OptionProxyValue opv : opvs)
						{
							// Candidate heights are the option values of the panel sub i-line's
							// desired segment length. A non-numeric option value throws
							// NumberFormatException.
							allowedHeights.add(Float.parseFloat(opv.getValue()));
						}
						if (allowedHeights.size() == 0)
						{
							return null;
						}
					}

					List<Float> validHeights = ((BasicSegment) s).getValidStackPanelHeights(lengths, opvs);
					if (validHeights == null || validHeights.size() == 0)
					{
						return null;
					}
					// The result is narrowed to heights that every segment accepts. It returns
					// null as soon as no common height is left.
					allowedHeights.retainAll(validHeights);

					if (allowedHeights.size() == 0)
					{
						return null;
					}
				}
			}
			return allowedHeights;
		}
		return null;
	}

	// returns this i line and the items its sub i lines select
	@Override
	public Collection<TransformableEntity> getItemsToSelect()
	{
		Collection<TransformableEntity> entities = new Vector<TransformableEntity>();

		// The line itself comes first, followed by what each sub i-line adds, in sub i-line order.
		entities.add(this);
		Vector<SubILineBaseInterface> subiLines = getSubILines();
		for (SubILineBaseInterface subiLine : subiLines)
		{
			entities.addAll(subiLine.getItemsToSelect());
		}

		return entities;
	}

	@Override
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip)
	{
		return null;
	}
}
