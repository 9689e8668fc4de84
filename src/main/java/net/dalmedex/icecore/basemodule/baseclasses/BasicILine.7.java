package net.dalmedex.icecore.basemodule.baseclasses;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineOverheadSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWorksurfaceSolver;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.industry.electrical.PowerIntentHostable;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine,
				AutoDimensionable, ILineInterface, BasicAttributeGrippable,
				PanelStylePastable,
				PowerIntentHostable
					{
	private static Logger logger = Logger.getLogger(BasicILine.class);

	// work is being done on these objects when this wall is modified
	protected BasicILineWallSolver wallSolver = new BasicILineWallSolver(this);
	/**
	 * One solver per side, each holding this ILine from field initialisation. The getters always
	 * return these same instances, since no shown code reassigns them.
	 */
	private BasicILineWorksurfaceSolver worksurfaceSolverA = new BasicILineWorksurfaceSolver(this, ILineSide.A);
	private BasicILineWorksurfaceSolver worksurfaceSolverB = new BasicILineWorksurfaceSolver(this, ILineSide.B);
	private BasicILineOverheadSolver overheadSolverA = new BasicILineOverheadSolver(this, ILineSide.A);
	private BasicILineOverheadSolver overheadSolverB = new BasicILineOverheadSolver(this, ILineSide.B);

	protected ILine iLine = new SolvePreviewILine();

	private String id;

	protected JoinedGrip joinedHeightGrip;
	private ICadLineNode cadLineNode;

	public void timeStampModifiedIntersections() {
		for (GeneralIntersectionInterface gii : getIntersections()) {
			gii.updateChangedTimeStamp();
		}
	}

	public void resetTimeStampVariablesForIntersections() {
		for (GeneralIntersectionInterface gii : getIntersections()) {
			gii.resetTimeStampVariables();
		}
	}

	public void timeStampStartIntersection() {
		// Either end may have no intersection, in which case nothing is stamped.
		GeneralIntersectionInterface startGii = getStartIntersection();

		if (startGii != null) {
			startGii.updateChangedTimeStamp();
		}
	}

	public void timeStampEndIntersection() {
		GeneralIntersectionInterface endGii = getEndIntersection();

		if (endGii != null) {
			endGii.updateChangedTimeStamp();
		}
	}

	@Override
	public float getThickness()
	{
		// Thickness is the Y dimension.
		return getYDimension();
	}

	@Override
	public float getOffsetX()
	{
		return 0.0f;
	}

	@Override
	public float getOffsetY()
	{
		return 0.0f;
	}

	/**
	 * Computes the marker text of the elevations on the given side (-2 for both sides) and adds it
	 * to the tag map when a scheduling token is given.
	 */
	public String solveElevationLabelForTag(String schedulingToken, int direction, TreeMap<String, String> tagValHash) {
		String markerText = "";

		// Only the last matching elevation's marker text is returned, and a later empty text
		// replaces an earlier one. With no match the result is "". schedulingToken must not be
		// null.
		Iterator<ElevationEntity> eleIter = (Iterator<ElevationEntity>) getElevations();
		while (eleIter.hasNext()) {
			ElevationEntity currElevEnt = eleIter.next();

			boolean isRightDirection = false;

			// If it's looking in both directions
			if (direction == -2) {
				isRightDirection = true;
			}
			// If its direction matches the direction it's looking in
			else if (currElevEnt.getSide() == direction) {
				isRightDirection = true;
			}

			if (isRightDirection == true) {
				markerText = currElevEnt.calcMarkerText();
				// Tags are added only for a non-empty token and a non-empty marker text.
				if (schedulingToken.length() > 0 && !markerText.equals("")) {
					Solution.addElevationTagForSearching(schedulingToken, markerText, tagValHash);
				}
			}
		}
		return markerText;
	}

	public void addToSolution(Solution solution) {
		GeneralSnapSet snapSet = this.getGeneralSnapSet();
		if (snapSet != null) {
			snapSet.updateBounds();
			solution.addToTree(snapSet, -1);
			snapSet.setModified(true);
		}
	}

	/**
	 * Moves the worksurface segments of side A of this ILine onto another ILine of the solution
	 * that lies within a small tolerance of this one.
	 *
	 * @param solution - the solution searched for a close ILine
	 * @return true if a close ILine was found, false otherwise
	 */
	private boolean mergeToOtherILine(Solution solution) {
		// 50 is the largest distance allowed between this ILine's geometric centre and the other
		// ILine's start/end line.
		ILineInterface iLine = findCloseILine(solution, 50);
		if (iLine != null) {
			return mergeToOtherILine(iLine);
		}
		return false;
	}

	private boolean mergeToOtherILine(ILineInterface iLine) {
		SubILineWorksurfaceInterface lastWindow = null;

		// The loop breaks after one element, so lastWindow is the first side-A worksurface
		// sub-ILine of the other ILine, not the last.
		Iterator<SubILineWorksurfaceInterface> iter = iLine.getWorksurfaceSubILines(ILineSide.A).iterator();
		while (iter.hasNext()) {
			lastWindow = iter.next();
			break;
		}

		if (lastWindow != null) {
			iter = getWorksurfaceSubILines(ILineSide.A).iterator();
			while (iter.hasNext()) {
				SubILineWorksurfaceInterface win = iter.next();

				Iterator<WorksurfaceSegment> segIter = win.getSegments().iterator();
				while (segIter.hasNext()) {
					WorksurfaceSegment currSeg = segIter.next();

					// addToTree places each side-A segment of this ILine under the other ILine's
					// first side-A worksurface sub-ILine.
					lastWindow.addToTree((EntityObject) currSeg);
				}
			}
		}
		// Returns true even when the other ILine has no side-A worksurface sub-ILine and nothing
		// was moved.
		return true;
	}

	private ILineInterface findCloseILine(Solution solution, float toleranceDistance) {
		Point3f myMiddle = getGeometricCenterPointWorld();

		// find another iLine which is going to be in the solution
		Iterator iter = new EnumerationIterator<>(solution.breadthFirstEnumeration());
		// Returns the first match in breadth-first order, not the closest one.
		while (iter.hasNext()) {
			Object eo = iter.next();
			if (eo instanceof ILineInterface) {
				ILineInterface iLine = (ILineInterface) eo;

				// Skips this ILine, since its own centre lies on its own line at distance 0.
				if (iLine != this) {
					float dist = MathUtilities.calculateDistanceFromPointToLine(myMiddle, iLine.getStartPoint3f(), iLine.getEndPoint3f());
					if (dist < toleranceDistance) {
						return iLine;
					}
				}
			}
		}
		return null;
	}

	public SnapSetEntity getSnapSet() {
		// Always returns null. Snap set lookups go through getGeneralSnapSet().
		logger.trace("CALLING WRONG SNAPSET. SHOULD BE CALLING getGeneralSnapSet()");
		return null;
	}

	public void setStyleOwnerSelected(Attribute attrib) {
		setSelected(true);
	}

	public void drawCad(ICadTreeNode root, int drawSchedule) {

		// The dirty flag is cleared first, so the line node is rebuilt only once per draw
		// schedule. The dimension, warning and children are still drawn every call.
		if (isDirty(drawSchedule)) {
			setNotDirty(drawSchedule);
			ICadLayerTreeNode layer = (ICadLayerTreeNode) ((ICadRootNode) root).getLayers().get(0);

			// A new node gets scheduled action 0 and goes on layer 0. An existing node is moved to
			// the current end points with action 2, the same action setCadNode uses.
			if (cadLineNode == null) {
				cadLineNode = new ICadLineNode(this, getStartPoint3f(), getEndPoint3f());
				cadLineNode.setScheduledAction(0);
				layer.addChild(cadLineNode);
			}
			else {
				cadLineNode.setStartPoint(getStartPoint3f());
				cadLineNode.setEndPoint(getEndPoint3f());
				cadLineNode.setScheduledAction(2);
			}
		}

		if (getIceDimension() != null) {
			// Dimensions go on layer 1. root must be an ICadRootNode for both casts.
			ICadLayerTreeNode layer = (ICadLayerTreeNode) ((ICadRootNode) root).getLayers().get(1);
			if (layer != null)
				getIceDimension().drawCad(layer, drawSchedule, this);
		}

		drawCadWarning(root);
		drawChildrenCad(root, drawSchedule);
	}

	public void destroyCad() {
		if (cadLineNode != null) {
			// The node gets action 1 and the reference is dropped, so the next drawCad creates a
			// fresh node.
			cadLineNode.setScheduledAction(1);
			cadLineNode = null;
		}
		super.destroyCad();
	}

	/**
	 * @see net.dalmedex.icecore.basemodule.interfaces.ILineInterface#setCadNode(net.lanmerex.icecad.cadtree.ICadTreeNode)
	 */

	public void setCadNode(ICadTreeNode cadNode) {
		// A null node is accepted and clears the reference, so the next drawCad creates a node.
		cadLineNode = (ICadLineNode) (cadNode);
		if (cadLineNode != null)
			cadLineNode.setScheduledAction(2);
	}

	public void addToCutSolution(Vector transForIDV, Vector savesVector, net.lanmerex.icelib.main.Solution existingSolution, boolean existingSolutionIsOriginal) {
		// Keeps this ILine in savesVector at most once.
		if (!VectorUtilities.vectorContains(savesVector, this)) {
			savesVector.add(this);
		}

		// descendants of this ILine, except chairs, are taken out of the transfer vector
		Iterator eoIter = new EnumerationIterator<>(breadthFirstEnumeration());
		while (eoIter.hasNext()) {
			EntityObject eo = (EntityObject) eoIter.next();
			if (eo != this) {
				if (transForIDV.contains(eo)  && ! (eo instanceof BasicChair)) {
					transForIDV.remove(eo);
				}
			}
		}
	}

	@Override
	public boolean isSelectedOnMouseDrag() {
		return true;
	}

	public void realTimeSolveLength(boolean isTemp) {
	}

	public ILinePaintable getStampableILine() {
		return this;
	}

	public GeneralSnapSet buildSnapSet(GeneralSnapSet snapSet) {
		// The snapSet argument has no effect. The result is a new snap set that is not linked to
		// this ILine, and its type may be null.
		GeneralSnapSet ss = new GeneralSnapSet("GeneralSnapSet", Solution.typeObjectByName("GeneralSnapSet_Type"));
		return ss;
	}

	public GeneralSnapSet buildSnapSet() {
		TypeObject myType = Solution.typeObjectByName("GeneralSnapSet_Type");
		if (myType != null) {
			// A null id makes the name end in "null". Returns null when the snap set type is not
			// defined.
			GeneralSnapSet generalSnapSet = new GeneralSnapSet("GeneralSnapSet - for " + id, myType);
			generalSnapSet.addToTree(this);
			return generalSnapSet;
		}

		return null;
	}

	public Collection<BasicOutletIntent> getOutletIntents() {
		Collection<BasicOutletIntent> outIntents = new Vector<BasicOutletIntent>();
		// Only direct children are scanned, and a new vector is built on every call.
		Iterator children = getChildren();
		while (children.hasNext()) {
			Object object = children.next();
			if (object instanceof BasicOutletIntent) {
				outIntents.add(((BasicOutletIntent) object));
			}
		}
		return outIntents;
	}

	public Collection<BasicPowerSourceIntent> getPowerSourceIntents() {
		Collection<BasicPowerSourceIntent> powerSourceIntents = new Vector<BasicPowerSourceIntent>();
		Iterator children = getChildren();
		while (children.hasNext()) {
			Object object = children.next();
			if (object instanceof BasicPowerSourceIntent) {
				powerSourceIntents.add(((BasicPowerSourceIntent) object));
			}
		}
		return powerSourceIntents;
	}

	public Collection<Powerable> getPowerIntents() {
		Collection<Powerable> powerIntents = new Vector<Powerable>();
		Iterator children = getChildren();
		while (children.hasNext()) {
			Object object = children.next();
			if (object instanceof Powerable) {
				powerIntents.add(((Powerable) object));
			}
		}
		return powerIntents;
	}

	public boolean is3DInteractive() {
		return false;
	}

	public boolean is3DStampable() {
		return false;
	}

	public void destroy3D() {
		// The preview ILine is torn down before the superclass 3D, and the height grip after it.
		iLine.destroy3D();
		super.destroy3D();
		if(joinedHeightGrip != null){
			joinedHeightGrip.destroy3D();
		}
	}

	public boolean drawElevationCeilingLine() {
		return true;
	}

	public boolean drawElevationStartLine() {
		return true;
	}

	public boolean drawElevationEndLine() {
		return true;
	}

	/**
	 * The world snapping points 0, 2, 3 and 1, 4, 5 form two groups. A point of a group in which
	 * any point already has snapping targets is not secondary snappable; otherwise the point is
	 * secondary snappable when it has no snapping targets itself.
	 */
	public boolean isSecondarySnappable(ILineSnapPoint iLineSnapPoint) {
		// Indexes 0 to 5 must all exist in the world snapping points, or get(5) throws. Group 0,
		// 2, 3 is tested first, then group 1, 4, 5, and only then the point's own targets.
		ArrayList myGeneralSnapPoints = getWorldSnapData().getWorldSnappingPoints();
		if (((ILineSnapPoint) myGeneralSnapPoints.get(0)).getSnappingTargetsVector().size() != 0 || ((ILineSnapPoint) myGeneralSnapPoints.get(2)).getSnappingTargetsVector().size() != 0 || ((ILineSnapPoint) myGeneralSnapPoints.get(3)).getSnappingTargetsVector().size() != 0) {
			if (iLineSnapPoint == myGeneralSnapPoints.get(0) || iLineSnapPoint == myGeneralSnapPoints.get(2) || iLineSnapPoint == myGeneralSnapPoints.get(3)) {

				return false;
			}
		}

		if (((ILineSnapPoint) myGeneralSnapPoints.get(1)).getSnappingTargetsVector().size() != 0 || ((ILineSnapPoint) myGeneralSnapPoints.get(4)).getSnappingTargetsVector().size() != 0 || ((ILineSnapPoint) myGeneralSnapPoints.get(5)).getSnappingTargetsVector().size() != 0) {
			if (iLineSnapPoint == myGeneralSnapPoints.get(1) || iLineSnapPoint == myGeneralSnapPoints.get(4) || iLineSnapPoint == myGeneralSnapPoints.get(5)) {
				return false;
			}
		}

		return iLineSnapPoint.getSnappingTargetsVector().size() == 0;
	}


	public void pseudoTranslate2DNodes(Matrix4f myPseudoTrans, Vector3f delta) {
		Enumeration e = breadthFirstEnumeration();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			// Detail entities are skipped. A paintable node gets the matrix, and only when it is
			// absent does the plain node get the delta, so never both.
			if (o instanceof TransformableEntity && !(o instanceof DetailEntity)) {
				TransformableEntity ent = (TransformableEntity) o;
				Ice2DPaintableNode paintableNode = ent.getIce2DPaintableNode();
				Ice2DNode node = ent.getIce2DNode();
				if (paintableNode != null) {
					paintableNode.setPseudoTranslateMatrix(myPseudoTrans);
				} else {
					if (node != null) {
						node.pseudoTranslate(delta);
					}
				}
			}
		}
	}

	public void buildFrom(ILineInterface iLine) {
	}

	protected GeneralIntersectionContainer getIntersectionContainer() {
		// Relies on getGeneralSnapSet() returning non-null, so a snap set ancestor or the
		// "GeneralSnapSet_Type" type must exist.
		return getGeneralSnapSet().getGeneralIntersectionContainer();
	}

	public GeneralSnapSet getGeneralSnapSet() {
		EntityObject parent = getParentEntity();
		while (parent != null) {
			if (parent instanceof GeneralSnapSet) {
				return (GeneralSnapSet) parent;
			}
			parent = parent.getParentEntity();
		}

		// damage control
		return buildSnapSet();
	}

	public SubILineInterface createNewSubWall() {
		TypeObject cto = getChildTypeFor(SubILineInterface.class);
		// Without a configured child type, falls back to "BaseSubILine_Type". Returns null when
		// neither exists.
		if (cto == null) {
			TypeObject typeObject = Solution.typeObjectByName("BaseSubILine_Type");
			if (typeObject != null) {
				return new BasicSubILine(typeObject.getId(), typeObject, ((TypeObject) typeObject).getDefaultOption());
			}
			else {
				return null;
			}
		}
		else {
			return (SubILineInterface) EntityObject.createNewEntity(cto.getId(), cto, cto.getDefaultOption());
		}
	}

		/**
		* for subclasses; don't do anything here
		*/
	 protected void setDimensionFromAttributes() {}

	 protected float getStartSnapOffset() {
		 // Half the panel depth from each end, e.g. a depth of 4 gives an offset of 2.
		 return getPanelDepthForPanels() / 2f;
	 }
	 protected float getEndSnapOffset() {
		 return getPanelDepthForPanels() / 2f;
	 }

	/**
	 * Tells whether panel placement should be flipped.
	 * @return - If true, flip, else, False
	 */
	public boolean getSegmentFlip(){
		// False when the attribute is absent. The attribute is assumed to be a BooleanAttribute.
		if (getAttributeHashMap().containsKey("Segment_Flip")) {
			return ((BooleanAttribute) getAttributeObject("Segment_Flip")).getCurrentValue();
		}
		return false;
	}

	/**
	 * Returns the name of the attribute that contains the key to an attribute that tells DesiredLength for this ILine.
	 * @return name of the attribute that is used to find the Desired Length Attribute
	 */
	protected String getSegmentLengthKeyAttributeName() {
		return "Segment_Length_Key";
	}

	@Override
	public Attribute getDesiredSegmentLengthAttribute() {
		Attribute desiredSegmentLengthAttribute = null;
		// Two-step lookup. The first sub-wall's "Segment_Length_Key" value names an attribute on
		// this ILine. Returns null with no sub-walls, no key, or no such attribute.
		Vector allSubWallILines = getSubWallILines();
		if (allSubWallILines.size() > 0) {
			String segWidthKey = ((SubILineInterface) allSubWallILines.get(0)).getAttributeValueAsString(getSegmentLengthKeyAttributeName());
			if (segWidthKey != null) {
				desiredSegmentLengthAttribute = getAttributeObject(segWidthKey);
			}
		}
		return desiredSegmentLengthAttribute;
	}

	@Override
	public void modifyIntersections() {

		// Does nothing outside a solution. The line is marked modified before its intersections
		// are.
		if (getSolution() != null) {
			Vector intersections = getIntersections();
			setModified(true);
			modifyIntersections(intersections);
		}
	}

	@Override
	public void selectAllSegments() {
		// Clears the previous selection so only these segments remain selected.
		deselectIncludingChildren(); // clear out selected walls and things
		Vector<Segment> theseSegments = getSegments();
		Iterator<Segment> segIter = theseSegments.iterator();
		while (segIter.hasNext()) {
			Segment nextSeg = segIter.next();
			nextSeg.setSelected(true);
		}
	}

	@Override
	public void selectAllWorksurfaceSegments(ILineSide side) {
		boolean cycleBackSide = false;
		// Checked before deselecting, because deselectIncludingChildren would clear the opposite
		// side's selection state.
		if (!areAnyWorksurfacesSelected(side.getOppositeSide())) {
			cycleBackSide = true;
		}
		deselectIncludingChildren(); // clear out selected walls and things
		//Select worksurfaces and worksurface ILineSegments
		Vector<WorksurfaceSegment> theseSegments = getWorksurfaceSegments(side);
		Iterator<WorksurfaceSegment> segIter = theseSegments.iterator();
		while (segIter.hasNext()) {
			WorksurfaceSegment nextSeg = segIter.next();
			nextSeg.setSelected(true);
			WorksurfaceInterface ws = nextSeg.getMyWorksurface();
			if (ws != null) {
				ws.setSelected(true);
			}
		}
		// Also select the opposite side when nothing was selected there
		if (cycleBackSide) {
			theseSegments = getWorksurfaceSegments(side.getOppositeSide());
			segIter = theseSegments.iterator();
			while (segIter.hasNext()) {
				WorksurfaceSegment nextSeg = segIter.next();
				nextSeg.setSelected(true);
				WorksurfaceInterface ws = nextSeg.getMyWorksurface();
				if (ws != null) {
					ws.setSelected(true);
				}
			}
		}
	}

	private boolean areAnyWorksurfacesSelected(ILineSide side) {
		// check worksurfaces and children of worksurfaces
		Vector<SubILineWorksurfaceInterface> allWorksurfaces = this.getWorksurfaceSubILines(side);
		Iterator<SubILineWorksurfaceInterface> workIter = allWorksurfaces.iterator();
		while (workIter.hasNext()) {
			SubILineBaseInterface nextWorkSubWall = workIter.next();
			if (nextWorkSubWall.isSelected()) {
				return true;
			}
			else if (nextWorkSubWall.areAnyChildrenSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setSelected(boolean aFlag) {
		super.setSelected(aFlag);

		// The flag goes to breaking intersections and to the circuit configuration on both select
		// and deselect.
		if (shouldSelectIntersectionsOnSelect()) {
			Vector intersections = getBreakingIntersections();
			for (int i = 0; i < intersections.size(); i++) {
				GeneralIntersectionInterface gii = (GeneralIntersectionInterface) intersections.get(i);
				gii.setSelected(aFlag);
			}
		}
		BasicElectricalCircuitConfiguration circuitConfig = getCircuitConfiguration();
		if (circuitConfig != null) {
			circuitConfig.setSelected(aFlag);
		}
	}

	public boolean shouldSelectIntersectionsOnSelect() {
		return true;
	}

	public BasicILineWallSolver getWallSolver() {
		return wallSolver;
	}

	/**
	 * Null for any side other than A or B.
	 */
	public BasicILineWorksurfaceSolver getWorksurfaceSolver(ILineSide side) {
		if (side == ILineSide.A) {
			return worksurfaceSolverA;
		}
		else if (side == ILineSide.B) {
			return worksurfaceSolverB;
		}
		return null;
	}

	public BasicILineOverheadSolver getOverheadSolver(ILineSide side) {
		if (side == ILineSide.A) {
			return overheadSolverA;
		}
		else if (side == ILineSide.B) {
			return overheadSolverB;
		}
		return null;
	}

	public Vector<SubILineWorksurfaceInterface> getWorksurfaceSubILines(ILineSide side) {
		Vector<SubILineWorksurfaceInterface> rtnVector = new Vector<SubILineWorksurfaceInterface>();
		EntityObject child = null;
		Iterator it = this.getChildren();
		while (it.hasNext()) {
			child = (EntityObject) it.next();
			// Direct children only, filtered by the side each sub-ILine reports.
			if ((child instanceof SubILineWorksurfaceInterface) && ((SubILineWorksurfaceInterface) child).getSide() == side) {
				rtnVector.add((SubILineWorksurfaceInterface) child);
			}
		}
		return rtnVector;
	}

	public Vector<SubILineOverheadInterface> getOverheadSubILines(ILineSide side) {
		Vector<SubILineOverheadInterface> rtnVector = new Vector<SubILineOverheadInterface>();
		EntityObject child = null;
		Iterator it = this.getChildren();
		while (it.hasNext()) {
			child = (EntityObject) it.next();
			if ((child instanceof SubILineOverheadInterface) && ((SubILineOverheadInterface) child).getSide() == side) {
				rtnVector.add((SubILineOverheadInterface) child);
			}
		}
		return rtnVector;
	}

	public SubILineWorksurfaceInterface createNewSubWorksurfaceILine() {
		TypeObject cto = getChildTypeFor(SubILineWorksurfaceInterface.class);
		// Unlike createNewSubWall there is no fallback type, so null means no child type is
		// configured.
		if (cto == null) {
			return null;
		}
		else {
			return (SubILineWorksurfaceInterface) EntityObject.createNewEntity(cto.getId(), cto, cto.getDefaultOption());
		}
	}

}
