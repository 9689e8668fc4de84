package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableFilter;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfigurationFilter;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralCableSolverContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILinePartName;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.ILineSplitter;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.XYMirror;
import net.dalmedex.industry.electrical.PowerIntentHostable;

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable,
	InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface,
	BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
    protected JoinedGrip joinedHeightGrip;

    @Override
    public List<BasicAttributeGrip> getGrips() {
	List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();

	grips.add(joinedHeightGrip);

	return grips;
    }

    @Override
    public void setupGripPainters() {
	// Clear out caption and grip painters.
	if (joinedHeightGrip != null) {
	    joinedHeightGrip.destroy();
	}
	joinedHeightGrip = null;

	// Find grips that can be joined.
	List<RelativeAttributeGrip> potentialJoinedGrips = new LinkedList<RelativeAttributeGrip>();
	for (Segment segment : getSegments()) {
	    if (segment instanceof BasicAttributeGrippable) {
		BasicAttributeGrippable grippable = (BasicAttributeGrippable) segment;

		for (BasicAttributeGrip grip : grippable.getGrips()) {
		    if (grip instanceof RelativeAttributeGrip) {
			RelativeAttributeGrip relativeGrip = (RelativeAttributeGrip) grip;

			if (relativeGrip.getGroup() == 1) {
			    potentialJoinedGrips.add(relativeGrip);
			}
		    }
		}
	    }
	}

	// Get the target height for the joined height grip.
	RelativeAttributeGrip tallestRelativeAttributeGrip = null;
	for (RelativeAttributeGrip potentialJoinedGrip : potentialJoinedGrips) {
	    // The strict greater-than keeps the earlier grip on a tie, so the tallest grip is the
	    // first one in segment order with the maximum entity height.
	    if ((tallestRelativeAttributeGrip != null) && !(potentialJoinedGrip.getEntity().getHeight() > tallestRelativeAttributeGrip.getEntity().getHeight())) {
		continue;
	    }

	    tallestRelativeAttributeGrip = potentialJoinedGrip;
	}

	if (tallestRelativeAttributeGrip != null) {
	    // Iterate again in order to join height grips together in one joined height grip.
	    for (RelativeAttributeGrip potentialJoinedGrip : potentialJoinedGrips) {
		// The first grip in the list builds the joined grip, even if it is not the tallest; it
		// first takes the tallest grip's chosen attribute so the joined grip starts at that
		// height.
		if (joinedHeightGrip == null) {
		    // The first grip takes the chosen attribute of the tallest grip.
		    potentialJoinedGrip.setChosenAttribute(tallestRelativeAttributeGrip.getChosenAttribute());

		    setupJoinedHeightGrip(tallestRelativeAttributeGrip, potentialJoinedGrip);
		} else {
		    joinedHeightGrip.joinGrip(potentialJoinedGrip);
		}
	    }
	    // This line is only reached when the list is non-empty, so the loop above has always
	    // created joinedHeightGrip.
	    joinedHeightGrip.lockGrip();
	}
    }

    public void setupJoinedHeightGrip(RelativeAttributeGrip maxRelativeGrip, RelativeAttributeGrip newRelativeGrip) {
	// The grip sits at the middle of the ILine's X dimension. For example, an X dimension of 60
	// and a tallest entity height of 42 give an anchor of (30, 0, 0) and a joined location of (30,
	// 0, 42).
	joinedHeightGrip = new JoinedGrip(this, 1, newRelativeGrip, new Point3f(getXDimension() / 2.0f, 0f, 0f), true);
	joinedHeightGrip.setAnchorLocation(new Point3f(getXDimension() / 2.0f, 0f, 0f));
	joinedHeightGrip.setJoinedLocation(new Point3f(getXDimension() / 2.0f, 0f, maxRelativeGrip.getEntity().getHeight()));
	joinedHeightGrip.setCaption(" Height ");
	// The grip is disabled while the ILine is not selected.
	joinedHeightGrip.setDisabled(!isSelected());
	joinedHeightGrip.setLinkID((byte) 30);
    }

    @Override
    public void updateGrips(BasicAttributeGrip changedGrip) {
    }

	@Override
    public void shiftAllSegments(float amount) {
	// Panel, worksurface and overhead segments on both sides are gathered so they all shift by the
	// same amount.
	Vector<SegmentBase> segments = new Vector<SegmentBase>();

	segments.addAll(getSegments());
	segments.addAll(getWorksurfaceSegments(ILineSide.A));
	segments.addAll(getWorksurfaceSegments(ILineSide.B));
	segments.addAll(getOverheadSegments(ILineSide.A));
	segments.addAll(getOverheadSegments(ILineSide.B));

	for (SegmentBase segment : segments) {
	    segment.shift(amount);
	}

    }

    @Override
    public Iterator<? extends SubILineBaseInterface> getSubILinesIterator(AutoFixController controller) {
	Iterator<? extends SubILineBaseInterface> returned = null;
	// Any other controller yields null, which needAutoFix treats as nothing to fix.
	if (controller == AutoFixController.Panels) {
	    BasicILineWallSolver wallSolver = getWallSolver();
	    returned = wallSolver.getSortedSubILines();
	} else if (controller == AutoFixController.Worksurfaces_A) {
	    BasicILineWorksurfaceSolver worksurfaceSolverA = getWorksurfaceSolver(ILineSide.A);
	    returned = worksurfaceSolverA.getSortedSubILines();
	} else if (controller == AutoFixController.Worksurfaces_B) {
	    BasicILineWorksurfaceSolver worksurfaceSolverB = getWorksurfaceSolver(ILineSide.B);
	    returned = worksurfaceSolverB.getSortedSubILines();
	} else if (controller == AutoFixController.Overheads_A) {
	    BasicILineOverheadSolver overheadSolverA = getOverheadSolver(ILineSide.A);
	    returned = overheadSolverA.getSortedSubILines();
	} else if (controller == AutoFixController.Overheads_B) {
	    BasicILineOverheadSolver overheadSolverB = getOverheadSolver(ILineSide.B);
	    returned = overheadSolverB.getSortedSubILines();
	}
	return returned;
    }

    /**
     * Determines if a autofix operation is needed or not, by checking the
     * sub ilines of the current autofix controller for a non-zero difference.
     * 
     * @return true if an autofix is needed
     */
    public boolean needAutoFix() {
	Iterator<? extends SubILineBaseInterface> subILinesIterator = getSubILinesIterator(getAutoFixController());

	while ((subILinesIterator != null) && subILinesIterator.hasNext()) {
	    SubILineBaseInterface subILine = subILinesIterator.next();
	    // Differences within 0.001 of zero count as already fixed.
	    if (!MathUtilities.isSameFloat(0.0f, subILine.getDifference(), 0.001f)) {
		return true;
	    }
	}

	return false;
    }

    @Override
    public void makeAllSegmentsWantToBeOnModule() {
	// The breadth-first walk reaches every descendant segment, not only direct children.
	Enumeration enumeration = breadthFirstEnumeration();
	Iterator<EntityObject> iterator = new EnumerationIterator<EntityObject>(enumeration);

	while (iterator.hasNext()) {
	    EntityObject entity = iterator.next();
	    if (entity instanceof SegmentBase) {
		((SegmentBase) entity).setWantsToBeOnModule(true);
	    }
	}
    }

    /**
     * Checks the valid worksurface segments for a shape other than
     * rectangular or for differing depths on each side.
     * 
     * @return true if any worksurface is not a plain rectangle
     */
    @Override
    public boolean hasWorksurfaceNotRectangle() {
	for (WorksurfaceSegment segment : getValidWorksurfaceSegment()) {
	    String shape = segment.getWorksurfaceShape();
	    // A null shape counts as rectangular.
	    if ((shape != null) && !shape.equals("Rectangular")) {
		return true;
	    }

	    if (!depthsMatch(segment)) {
		// depths don't match
		return true;
	    }
	}

	return false;
    }

    @Override
    public boolean isIlineOnlyStamp() {
	return false;
    }

    private static boolean depthsMatch(WorksurfaceSegment segment) {
	WorksurfaceInterface worksurface = segment.getMyWorksurface();

	if (worksurface != null) {
	    String depthA = worksurface.getAttributeValueAsString("Worksurface_DepthA");
	    String depthB = worksurface.getAttributeValueAsString("Worksurface_DepthB");

	    // Non rectangle: has different depths on each side.
	    if ((depthA != null) && (depthB != null) && !depthA.equals(depthB)) {
		return false;
	    }
	}

	return true;
    }

    @Override
    public void split(float positionX, float positionY) {
	ILineSplitter splitter = new ILineSplitter(this);
	splitter.split(positionX, positionY);
    }

    @Override
    public void updateElevation(Point3f oldILineStart, Point3f oldILineEnd, boolean needReset) {
	// ilineStart, ilineEnd is start, end of the ILine after updated
	Point3f ilineStart = new Point3f(getStartPoint3f());
	Point3f ilineEnd = new Point3f(getEndPoint3f());

	// offsets of the start and end from their old locations
	ilineStart.sub(oldILineStart);
	ilineEnd.sub(oldILineEnd);

	Iterator<ElevationEntity> i = getElevations();

	while (i.hasNext()) {
	    ElevationEntity ee = i.next();
	    Point3f basePoint = ee.getBasePoint3f();
	    Point3f newBasePoint = new Point3f(basePoint);

	    // Side 0 elevations follow the start offset; every other side follows the end offset.
	    if (ee.getSide() == 0) {
		newBasePoint.add(ilineStart);
	    } else {
		newBasePoint.add(ilineEnd);
	    }

	    ee.setBasePoint(newBasePoint);

	    if (needReset) {
		ee.updateMarkerText();
	    }
	}
    }

    @Override
    public void transferFieldsAfterConvertProduct(EntityObject previousEntity, EntityObject currentEntity) {
	super.transferFieldsAfterConvertProduct(previousEntity, currentEntity);

	if (!(previousEntity instanceof BasicILine)) {
	    return;
	}

	BasicILine targetILine = (BasicILine) previousEntity;

	// The geometry is copied from previousEntity, not currentEntity. Entities that are not
	// BasicILines leave the end points unchanged.
	setStartPoint(targetILine.getStartPoint3f());
	setEndPoint(targetILine.getEndPoint3f());
    }

    @Override
    public void calculateAfterConvertProduct() {
	super.calculateAfterConvertProduct();

	calculate();
    }

    private String getCircuitConfigurationType() {
	// The filter limits the breadth-first walk to electrical cables.
	TypeIterator<BasicElectricalCable> iterator = new TypeIterator<BasicElectricalCable>(breadthFirstEnumeration(), new BasicElectricalCableFilter());

	String circuitConfigurationType = null;

	Iterator<BasicElectricalCable> iter = iterator.iterator();
	// Only the first cable in breadth-first order decides the required circuit configuration type.
	if (iter.hasNext()) {
	    circuitConfigurationType = iter.next().getRequiredCircuitConfigurationType();
	}
	return circuitConfigurationType;
    }

    private GeneralCableSolverContainer getGeneralCableSolverContainer(GeneralSnapSet generalSnapSet) {
	GeneralCableSolverContainer generalCableSolverContainer = null;

	List<EntityObject> children = generalSnapSet.getChildrenVector();

	for (EntityObject child : children) {
	    if (child instanceof GeneralCableSolverContainer) {
		// Only direct children of the snap set are searched, and the first container found wins.
		generalCableSolverContainer = (GeneralCableSolverContainer) child;
		break;
	    }
	}

	return generalCableSolverContainer;
    }

    public static BasicElectricalCircuitConfiguration getBasicElectricalCircuitConfiguration(String circuitConfigurationType, GeneralCableSolverContainer cache) {
	BasicElectricalCircuitConfiguration circuitConfiguration = null;

	TypeIterator<BasicElectricalCircuitConfiguration> circuitConfigurationIterator = new TypeIterator<BasicElectricalCircuitConfiguration>(cache.breadthFirstEnumeration(),
		new BasicElectricalCircuitConfigurationFilter());
	for (BasicElectricalCircuitConfiguration currentCircuitConfiguration : circuitConfigurationIterator) {
	    // A null type never matches, so the result is then null.
	    if ((circuitConfigurationType != null) && (currentCircuitConfiguration != null) && circuitConfigurationType.equals(currentCircuitConfiguration.getCurrentType().getId())) {
		circuitConfiguration = currentCircuitConfiguration;
		break;
	    }
	}

	return circuitConfiguration;
    }

    public BasicElectricalCircuitConfiguration getCircuitConfiguration() {
	BasicElectricalCircuitConfiguration circuitConfiguration = null;

	GeneralSnapSet generalSnapSet = getGeneralSnapSet();
	if (generalSnapSet != null) {

	    String circuitConfigurationType = getCircuitConfigurationType();

	    if (circuitConfigurationType != null) {

		GeneralCableSolverContainer generalCableSolverContainer = getGeneralCableSolverContainer(generalSnapSet);
		if (generalCableSolverContainer != null) {

		    circuitConfiguration = getBasicElectricalCircuitConfiguration(circuitConfigurationType, generalCableSolverContainer);
		}
	    }

	    // The euro union solver is also asked when no type was found, in which case it receives
	    // null.
	    if (circuitConfiguration == null) {
		// Maybe using a euro union cable?
		BasicElectricalEuroUnionCableSolver euroUnionCableSolver = generalSnapSet.getEuroUnionCableSolver();
		if (euroUnionCableSolver != null) {
		    circuitConfiguration = euroUnionCableSolver.getCircuitConfig(circuitConfigurationType);
		}
	    }
	}

	// The intersection factory is the last fallback, and it also applies when there is no snap
	// set.
	if (circuitConfiguration == null) {
	    IntersectionFactoryInterface factory = getMyIntersectionFactory();
	    if (factory != null) {
		circuitConfiguration = factory.getCircuitConfiguration();
	    }
	}

	return circuitConfiguration;
    }

    public IntersectionFactoryInterface getMyIntersectionFactory() {
	GeneralIntersectionContainer container = getIntersectionContainer();
	if (container != null) {
	    return container.getIntersectionFactoryInterface(getIntersectionFactoryClassName(), getIntersectionFactoryTypeName());
	}
	return null;
    }

    public void changeAttributeOwnerForChildrenAfterMerge() {
	ILineInterface targetILine = getMergedToILine();
	// An ILine that has not been merged keeps its attribute owners.
	if (targetILine == null) {
	    return;
	}

	for (Segment segment : getSegments()) {
	    // Every segment must be a BasicSegment, or the cast throws ClassCastException.
	    BasicSegment basicSegment = (BasicSegment) segment;
	    Iterator breadthFirstIterator = basicSegment.getBreadthFirstEnumerationIterator();
	    while (breadthFirstIterator.hasNext()) {
		EntityObject node = (EntityObject) breadthFirstIterator.next();
		for (Object value : node.getAttributeHashMap().values()) {
		    if (value instanceof Attribute) {
			Attribute attribute = (Attribute) value;
			EntityObject attributeOwner = attribute.getOwner();
			// Owners are compared with equals() rather than ==.
			if (equals(attributeOwner)) {
			    // Update the attribute owner.
			    attribute.setOwner((EntityObject) targetILine);

			    // Take over the merged ILine's value, if it has one.
			    String targetattributeValue = ((TypeableEntity) targetILine).getAttributeValueAsString(attribute.getKey());
			    // A null value keeps the attribute's current value, but its owner has still been
			    // changed.
			    if (targetattributeValue != null) {
				attribute.setCurrentValueAsString(targetattributeValue);
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Unlocks the length of all panel, worksurface and overhead segments.
     */
    @Override
    public void unhardCodeSegmentsLength() {
	// The overloads without a side are used here, so this applies to every panel, worksurface and
	// overhead segment returned.
	for (Segment segment : getPanelSegments()) {
	    segment.unHardCodeLength();
	}
	for (WorksurfaceSegment segment : getWorksurfaceSegments()) {
	    segment.unHardCodeLength();
	}
	for (OverheadSegment segment : getOverheadSegments()) {
	    segment.unHardCodeLength();
	}
    }

    @Override
    public boolean hasFixedSegment() {
	// first check if panels have fixed segment or not
	for (Segment segment : getPanelSegments()) {
	    if (segment.isLengthHardcoded()) {
		return true;
	    }
	}

	// check worksurface segments
	for (WorksurfaceSegment segment : getWorksurfaceSegments()) {
	    if (segment.isLengthHardcoded()) {
		return true;
	    }
	}

	// check overhead segments
	for (OverheadSegment segment : getOverheadSegments()) {
	    if (segment.isLengthHardcoded()) {
		return true;
	    }
	}

	return false;
    }

    /**
     * Override this to supply preferred worksurface segment property keys
     * for cloning segments in the sub iline solver.
     * 
     * @return the preferred property keys, null by default
     */
    public String[] getPreferedWorksurfaceSegmentPropertyWhenCloneSegmentForSubIlineSolver() {
	return null;
    }

    /**
     * Mirrors the ILine's intersections and end points with the given mirror,
     * then flips the ILine unless it is mirrored in both X and Y.
     */
    @Override
    public void mirror(Mirror mirror) {
	// Intersection arms are mirrored before the end points move.
	mirrorStartAndEndIntersectionArms(mirror);
	
	Point3f newStart = mirror.getMirroredPoint(getStartPoint3f());
	Point3f newEnd = mirror.getMirroredPoint(getEndPoint3f());
	setStartPoint(newStart);
	setEndPoint(newEnd);
	
	// Reverse direction unless the mirror is flipped in both X and Y.
	if (!(mirror instanceof XYMirror && ((XYMirror)mirror).isMirrorX() && ((XYMirror)mirror).isMirrorY())) {
	    flip();
	}
	
	resetAttributesAfterMirror(mirror);
    }
    
    private void mirrorStartAndEndIntersectionArms(Mirror mirror) {
	// Check if we have arms to mirror after setting positions.
	GeneralIntersectionInterface startIntersection = getStartIntersection();
	// Only intersections of type 1 get their rotation and arms mirrored. The world-space rotation
	// is read, mirrored, and written back with setRotation.
	if (startIntersection != null && startIntersection.getIntersectionType() == 1) {
	    float originalGeneralIntersectionRotation = startIntersection.getRotationWorldSpace();
	    startIntersection.setRotation(mirror.getMirroredRotation(originalGeneralIntersectionRotation));

	    startIntersection.mirrorArms(mirror);
	}

	// Check if we have arms to mirror after setting positions.
	GeneralIntersectionInterface endIntersection = getEndIntersection();
	if (endIntersection != null && endIntersection.getIntersectionType() == 1) {
	    float originalGeneralIntersectionRotation = endIntersection.getRotationWorldSpace();
	    endIntersection.setRotation(mirror.getMirroredRotation(originalGeneralIntersectionRotation));
	    
	    endIntersection.mirrorArms(mirror);
	}
    }

    /**
     * Finds the depth A of a valid worksurface on the given side. The last one
     * found is returned, or only the first segment is checked if returnFirstFound is set.
     */
    public float findWorksurfaceDepthAt(ILineSide side, boolean returnFirstFound) {
	// 0 is returned when the side has no valid worksurface.
	float depth = 0;
	
	Vector<WorksurfaceSegment> wss = getWorksurfaceSegments(side);
	for (WorksurfaceSegment ws : wss) {
	    ILineWorksurfaceInterface worksurface = ws.getMyWorksurface();

	    if ((worksurface != null) && !worksurface.isSuppressedOrInvalid()) {
		depth = worksurface.getWorksurfaceDepthA();
	    }
	    
	    // With returnFirstFound set, only the first segment is examined. If it has no valid
	    // worksurface, 0 is returned even when a later segment has one.
	    if (returnFirstFound) {
		return depth;
	    }
	}
	
	return depth;
    }

    public GeneralSnapSet findParentGeneralSnapSet() {
	EntityObject parent = getParentEntity();
	while (parent != null ) {
	    if (parent instanceof GeneralSnapSet) {
		return (GeneralSnapSet) parent;
	    }
	    parent = parent.getParentEntity();
	}
	return null;
    }
    
    /**
     * Returns the fixed arch wall this ILine is mounted to, or null.
     */
    public FixedArchWallInterface getMountedFixedArchWall() {
	GeneralSnapSet snapSet = findParentGeneralSnapSet();
	if (snapSet != null) {
		// The first wall that reports being mounted by this ILine is returned.
		for (FixedArchWallInterface fawi : snapSet.getAllArchWallORFixedWalls()) {
    		if (fawi.isMountedBy(this)) {
    			return fawi;
    		}
    	}
	}
	return null;
    }
    
    /**
     * Returns true if this ILine is mounted to a fixed arch wall.
     */
    @Override
    public boolean isMountedToFixedArchWall() {
    return (getMountedFixedArchWall() != null);
	}
    
    
    /**
     * Returns true if the given ILine is parallel to this one and both of its
     * end points lie either on this ILine or at half this ILine's thickness from it.
     */
    public boolean isMountedBy(BasicILine wall) {
	// An ILine is never mounted by itself.
	if (this != wall) {
	    float rotation = MathUtilities.normalizeRotation(getRotationWorldSpace() - wall.getRotationWorldSpace());
	    // Walls facing the same way or the opposite way both count as parallel, within 0.1
	    // radians.
	    if (MathUtilities.isSameFloat(rotation, 0f, 0.1f) || MathUtilities.isSameFloat(rotation, (float)Math.PI, 0.1f)) {
		Line2D myLine = new Line2D.Float(getStartPoint3f().x, getStartPoint3f().y, getEndPoint3f().x, getEndPoint3f().y);
		Point2D.Float point1 = new Point2D.Float(wall.getStartPoint3f().x, wall.getStartPoint3f().y);
		Point2D.Float point2 = new Point2D.Float(wall.getEndPoint3f().x, wall.getEndPoint3f().y);
		// ptSegDist measures to the segment, not the infinite line, so an end point beyond this
		// ILine's ends is measured to the nearer end point.
		float minDist1 = (float) myLine.ptSegDist(point1);
		float minDist2 = (float) myLine.ptSegDist(point2);
		
		// Both end points must lie within 2.5 of the same distance, and that distance must be
		// within 2.5 of either half this ILine's thickness or zero. For example, with a thickness
		// of 10, end distances of 4.0 and 5.5 count as mounted.
		if (MathUtilities.isSameFloat(minDist1, minDist2, 2.5f) &&
			(MathUtilities.isSameFloat(minDist1, getThickness() / 2f, 2.5f) || MathUtilities.isSameFloat(minDist1, 0f, 2.5f)) )
		    {
			
			return true;
		    }
	    }
	}
	return false;
    }

    @Override
    public boolean shouldDrawSingleElevation() {
    	// The parent's condition must hold, and this ILine must also have panels or be mounted to
    	// a fixed arch wall.
    	return super.shouldDrawSingleElevation() && (hasPanels() || isMountedToFixedArchWall());
    }

	@Override
	public float getElevationHeight() {
		float height = super.getElevationHeight();
		FixedArchWallInterface mountedFixedArchWall = getMountedFixedArchWall();
		if (mountedFixedArchWall != null) {
			// Use the height of the arch wall this ILine is mounted to.
			height = mountedFixedArchWall.getHeight();
		}
		return height;
	}

	@Override
	public ILinePaintable getILineToResize(Point3f at) {
		return this;
	}

    @Override
    public String getAttributeExplorerCategory() {
        String ret = super.getAttributeExplorerCategory();
        // Show ILines under the "ILine" category instead of "Other".
        if ("Other".equals(ret)) {
            ret = "ILine";
        }
        return ret;
    }
    @Override
    public boolean hasOnlyOverheads() {
		boolean onlyHasOverheadLines = false;

		// iterate through the children of self to determine type of children
		if (getChildCount() > 0) {
			// With no children the result is false. Children that are not sub-ilines are ignored,
			// so children that include no sub-ilines at all give true.
			onlyHasOverheadLines = true;

			Iterator children = getChildren();
			while (children.hasNext()) {
				Object check = children.next();

				if (check instanceof BasicSubIlineBase) {
					onlyHasOverheadLines = onlyHasOverheadLines && (check instanceof BasicOverheadSubILine);
				}
				// stop at the first sub iline that is not an overhead
				if (!onlyHasOverheadLines)
					return false;
			}
		}
 		return onlyHasOverheadLines;
	}

    @Override
    public ILinePartName getMatchPart() {
	// Panels first, then worksurfaces, then overheads, side A before side B.
	if (hasPanels()) {
	    return ILinePartName.Panel;
	}
	else if (hasWorksurfaceAtSide(ILineSide.A)) {
	    return ILinePartName.WorksurfaceSideA;
	}
	else if (hasWorksurfaceAtSide(ILineSide.B)) {
	    return ILinePartName.WorksurfaceSideB;
	}
	else if (hasOverheadAtSide(ILineSide.A)) {
	    return ILinePartName.OverheadSideA;
	}
	else if (hasOverheadAtSide(ILineSide.B)) {
	    return ILinePartName.OverheadSideB;
	}
	else {
	    // An ILine with no panels, worksurfaces or overheads still matches as Panel.
	    return ILinePartName.Panel;
	}
    }
}
