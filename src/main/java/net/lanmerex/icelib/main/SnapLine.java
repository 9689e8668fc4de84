/*
 * Builds an editable snap line: a straight segment whose two end points other objects can snap to,
 * drawn as a 2D line node and grouped into a snap set. Each instance gets its own snap data, made
 * of one edge joining two point entries. calculate(), run after every end point change, rewrites
 * those points from the current length and end positions and resizes the end selection cubes. Snap
 * sets are created on demand through getSnapSet(), and the line acts as its own host and its only
 * snappable child. Destroying the line first flags each intersection that the wall snap set's
 * factory links to it as modified.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.dimensions.DefaultIceAlignmentAspect;
import com.dalmedex.icebox.icecore.dimensions.IceAlignmentAspect;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapLineSnapEdge;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

import org.apache.log4j.Logger;

public class SnapLine
		extends LineEntity
		implements
				SnappableEntityInterface,
		Hostable,
		SnappableILine, Measureable {
	public static Logger logger = Logger.getLogger(SnapLine.class);

	protected boolean free = true;

	// When set, the snap targets of this line's snap points are marked pseudo-free,
	// so objects snapping onto this line are not tracked.
	protected boolean isSnapHide = false;

	/**
	 * Shared by every SnapLine; it is created empty on first use by hackSnappingData() and handed
	 * to each instance's SnappingData.
	 */
	protected static Vector snappingRules = null;
	/**
	 * These alias the lists held by worldSnappingData and are set in the constructor. Point index
	 * 0 is the start and 1 the end, matching the constants in SnappableILine, and edge 0 joins
	 * them.
	 */
	protected ArrayList worldSpaceSnappingEdges;
	protected ArrayList worldSpaceSnappingPoints;

	/**
	 * Identity transform, never reassigned in this class.
	 */
	private AffineTransform transform = new AffineTransform();

	protected WorldSnappingData worldSnappingData;
	/**
	 * Field initialisers run before the constructor body, so getSnapData() is already usable when
	 * the constructor builds worldSnappingData.
	 */
	protected SnappingData snappingData = hackSnappingData();

	/**
	 * Created lazily by draw2D() and cleared by destroy2DAsset(), so the next draw after a destroy
	 * builds a fresh node.
	 */
	protected Ice2DILineNode paintableILineNode;

	/**
	 * Hit areas at each end of the line in local coordinates, sized by
	 * calcStartEndSelectionCubeSize().
	 */
	protected BoundingCube startSelectionCube = new BoundingCube();
	protected BoundingCube endSelectionCube = new BoundingCube();

	public SnapLine(String id, TypeObject type) {
		super(id, type);

		// Make sure the named end points exist even if the option constructor is never called.
		try {
			if (!getNamedPointsHashMap().containsKey("P1"))
				getNamedPointsHashMap().put("P1", new Point3f(0, 0, 0));
			if (!getNamedPointsHashMap().containsKey("P2"))
				getNamedPointsHashMap().put("P2", new Point3f(0, 0, 0));

			// World data is derived from the local snapping data. If that throws a
			// NullPointerException, an empty WorldSnappingData over the local named points is
			// used, so the lines below still have lists to alias.
			worldSnappingData = new WorldSnappingData(
					this.getSnapData().getSnappingPoints(),
					this.getSnapData().getSnappingEdges(),
					this.getWorldNamedPointsHashMap());
		} catch (NullPointerException ex) {
			logger.error("SnapLine(String, TypeObject, OptionObject, basePoint) worldSnappingData is null");
			worldSnappingData = new WorldSnappingData(new Vector(), new Vector(), getNamedPointsHashMap());
		}
		worldSnappingData.setOwner(this);
		worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
		worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();

		transformWorldSnapData();
	}

	public SnapLine(String id, TypeObject type, OptionObject option) {
		this(id, type);
		setCurrentOption(option);
		transformWorldSnapData();
	}

	public Object clone() {
		// The copy is built through the option constructor, so it gets its own freshly built snap
		// data rather than this line's objects.
		SnapLine newSnapLine = new SnapLine(getId(), currentType, currentOption);
		buildClone(newSnapLine);
		return newSnapLine;
	}

	public SnapLine buildClone(SnapLine theClone) {
		super.buildClone(theClone);
		// Copying the ends through the setters recalculates the clone's snap points and selection
		// cubes; each setter does nothing if the point is already within 0.01.
		theClone.setStartPoint(getStartPoint());
		theClone.setEndPoint(getEndPoint());
		theClone.setSnapping(isSnapping());
		return theClone;
	}

	/**
	 * After the parent's calculation, the snap points and selection cubes are refreshed from the
	 * current X dimension and end points.
	 */
	public void calculate() {
		super.calculate();

		updateSnappingPoint();
		calcStartEndSelectionCubeSize();
	}

	public void draw2D(int resolution, Ice2DContainer container, SolutionSetting theSet) {
		// Work happens only when this resolution is dirty. The line is drawn in local space from
		// (0,0) to (X dimension,0) and placed by the world matrix.
		if (isDirty(resolution)) {
			if (paintableILineNode == null)
			{
				paintableILineNode = new Ice2DILineNode(getLayerName(), this,
						getEntWorldSpaceMatrix(), false);
				paintableILineNode.setStroke(1);
				paintableILineNode.setStartPoint(0, 0);
				paintableILineNode.setEndPoint(getXDimension(), 0);
				paintableILineNode.setColor(Color.black);
				paintableILineNode.setSelectedColor(Color.red);
				// Hidden unless selected, but setForceVisible(true) keeps it shown; selected lines
				// paint red.
				paintableILineNode.setUnSelectedVisible(false);
				paintableILineNode.setForceVisible(true);
			} else {
				paintableILineNode.setMatrix(getEntWorldSpaceMatrix());
				paintableILineNode.setStartPoint(0, 0);
				paintableILineNode.setEndPoint(getXDimension(), 0);
			}

			// The containment check stops repeated draws from adding the same node twice.
			if (!container.containsNode(paintableILineNode)) {
				container.add(paintableILineNode);
			}
			drawBoundingCubeNode(container);
			setNotDirty(resolution);
		}
	}

	public void destroy2DAsset() {
		super.destroy2DAsset();

		paintableILineNode = null;
	}

	public void destroy() {
		setSnapLineIntersectionsModified();

		super.destroy();
	}

	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableILineNode != null) {
			paintableILineNode.removeFromParent();
		}
	}

	/**
	 * Takes one index and returns the next free one; for example, 7 is assigned and 8 is returned.
	 */
	public int assignAssemblyIndex(int assemblyIndex) {
		setAssemblyIndex(assemblyIndex);
		assemblyIndex++;
		return assemblyIndex;
	}

	/**
	 * Builds the local snap template: point P1 at the origin and P2 at (48,0,0), both tagged
	 * IL.SLP.1, and one edge E1 between them. The world points derived from it are later
	 * repositioned by updateSnappingPoint().
	 */
	protected SnappingData hackSnappingData() {
		Vector sourceSnapPoints = new Vector(1);
		Vector iLineSnapPoints = new Vector(2);

		ILineSnapPoint e1c1 = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SLP.1");
		ILineSnapPoint e1c2 = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SLP.1");
		SnapLineSnapEdge el1s = new SnapLineSnapEdge(e1c1, e1c2, "IL.SLE.1", "E1");
		iLineSnapPoints.add(e1c1);
		iLineSnapPoints.add(e1c2);
		// The edge goes into the first vector and the two points into the second, in that order in
		// SnappingData's constructor.
		sourceSnapPoints.add(el1s);

		if (snappingRules == null) {
			snappingRules = new Vector();
		}

		SnappingData theData = new SnappingData(sourceSnapPoints, iLineSnapPoints, snappingRules);
		return theData;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public void transformWorldSnapData() {
		worldSnappingData.transformWorldSnapData(transform);
	}

	public Point3f getSnapCenterPoint() {
		return getBasePoint3f();
	}

	public SnappingData getSnapData() {
		return snappingData;
	}

	public WorldSnappingData getWorldSnapData() {
		return worldSnappingData;
	}

	public Shape getBoundingShape() {
		return getRealBounds(0);
	}

	public void calculateSnap(Solution sol) {
	}

	public Rectangle getBoundingRect() {
		Rectangle2D theRect = getRealBounds(0);
		return new Rectangle((int) theRect.getX(), (int) theRect.getY(), (int) theRect.getWidth(), (int) theRect.getHeight());
	}

	public Rectangle getRealBoundingRect() {
		return getBoundingRect();
	}

	public boolean isSnapHide() {
		return isSnapHide;
	}

	/**
	 * Only targets attached at the time of the call are updated; targets gained later keep their
	 * current pseudo-free state.
	 */
	public void setSnapHide(boolean snapHide) {
		isSnapHide = snapHide;

		Iterator iter = worldSpaceSnappingPoints.iterator();
		while (iter.hasNext()) {
			ILineSnapPoint snapPoint = (ILineSnapPoint) iter.next();
			//These the points that this snap point snaps to...
			Iterable sourceSnapping = snapPoint.getSnappingTargetsVector();
			Iterator sourceSnappingIter = sourceSnapping.iterator();
			while (sourceSnappingIter.hasNext()) {
				SnappingEntity snapTarget = (SnappingEntity) sourceSnappingIter.next();
				if (isSnapHide) {
					snapTarget.setPseudoFree(true);
				} else {
					snapTarget.setPseudoFree(false);
				}
			}
		}
	}

	public void freeAllEdges() {
	}

	public void setBounds(float rotation) {
	}

	public void setRealBounds() {
	}

	/**
	 * The breadth-first walk includes this entity, which is skipped so setSnapping does not
	 * recurse into itself forever.
	 */
	public void setSnapping(boolean snapping) {
		this.snapping = snapping;

		// Propagate snapping setting to the transformable descendants...
		Iterator breadthFirstEnumeration = getBreadthFirstEnumerationIterator();
		while (breadthFirstEnumeration.hasNext()) {
			EntityObject entity = (EntityObject) breadthFirstEnumeration.next();
			if (entity instanceof TransformableEntity) {
				if (entity != this) {
					((TransformableEntity) entity).setSnapping(snapping);
				}
			}
		}
	}

	/**
	 * Moves each world edge and then each world point to world space; a list that is still null is
	 * skipped.
	 */
	public void transformWorldSnapData(AffineTransform affineTransform) {
		if (worldSpaceSnappingEdges != null) {
			Iterator worldSnappingEdgeIter = worldSpaceSnappingEdges.iterator();
			while (worldSnappingEdgeIter.hasNext()) {
				SnappingEdge snappingEdge = (SnappingEdge) worldSnappingEdgeIter.next();
				snappingEdge.transformToWorld(transform);
			}
		}
		if (worldSpaceSnappingPoints != null) {
			Iterator worldSnappingPointIter = worldSpaceSnappingPoints.iterator();
			while (worldSnappingPointIter.hasNext()) {
				SnapPoint snapPoint = (SnapPoint) worldSnappingPointIter.next();
				snapPoint.transformToWorld(transform);
			}
		}
	}

	public void setSnapDebugPoint(Point3f debugPoint) {
	}

	/**
	 * Appends the live snap objects, not copies, to the caller's vectors.
	 */
	public void getDebugSnapDataInfo(Vector snapEdges, Vector snapPoints) {
		snapEdges.addAll(worldSpaceSnappingEdges);
		snapPoints.addAll(worldSpaceSnappingPoints);
	}

	/**
	 * Needs at least two world points and one world edge. Local points sit symmetric about the
	 * origin: with X dimension 10, the start is at (-5,0,0) and the end at (5,0,0), while the
	 * world points copy the actual end positions. Both points are marked free and owned by this
	 * line, and edge 0 is rewired to them.
	 */
	protected void updateSnappingPoint() {
		ILineSnapPoint startPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
		ILineSnapPoint endPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);
		startPoint.setLocalPoint(new Point3f(-0.5f * getXDimension(), 0, 0));
		endPoint.setLocalPoint(new Point3f(0.5f * getXDimension(), 0, 0));
		startPoint.setWorldPoint(getStartPoint().getCopyPoint());
		endPoint.setWorldPoint(getEndPoint().getCopyPoint());
		startPoint.setOwner(this);
		endPoint.setOwner(this);
		startPoint.setFree(true);
		endPoint.setFree(true);

		((SnapLineSnapEdge) worldSpaceSnappingEdges.get(0)).setStartPoint(startPoint);
		((SnapLineSnapEdge) worldSpaceSnappingEdges.get(0)).setEndPoint(endPoint);
		((SnapLineSnapEdge) worldSpaceSnappingEdges.get(0)).setOwner(this);
	}

	/**
	 * Folds the child's general snap set into the parent's; both arguments must be EntityObject
	 * instances, or the casts throw.
	 */
	public void mergeSnappables(Snappable parent, Snappable child, boolean multiple) {
		((EntityObject) parent).getGeneralSnapSet().mergeSnapSets(
			((EntityObject) child).getGeneralSnapSet());
	}

	/**
	 * Points come first, then edges, in a new vector on each call.
	 */
	public Vector getWorldSnapPointsAndEdges() {
		Vector snapPointsAndEdges = new Vector();
		snapPointsAndEdges.addAll(getWorldSnapData().getWorldSnappingPoints());
		snapPointsAndEdges.addAll(getWorldSnapData().getWorldSnappingEdges());
		return snapPointsAndEdges;
	}

	/**
	 * When the parent has none, a new snap set is built around this line and flagged dirty.
	 */
	public SnapSetEntity getSnapSet() {
		SnapSetEntity mySnapSet = super.getSnapSet();
		if (mySnapSet == null) {
			mySnapSet = buildSnapSet();
			mySnapSet.setDirty();
		}
		return mySnapSet;
	}

	/**
	 * The snap set type is looked up by name on Solution, and addToTree(this) links this line and
	 * the new set in the entity tree.
	 */
	public SnapSetEntity buildSnapSet() {
		SnapSetEntity ss = new GeneralSnapSet(
			"WallSnapSet - for " + getId(),
			Solution.typeObjectByName("DWL_WallSnapSetType"));

		ss.addToTree(this);
		return ss;
	}

	/**
	 * Any child is accepted, so this line always hosts whatever snaps onto it.
	 */
	public boolean isHost(Snappable child, Snappable parent) {
		return true;
	}

	public Hostable findHost(Snappable child, Snappable alreadyHost) {
		return this;
	}

	public Vector getSnappableChildren() {
		Vector children = new Vector();
		children.add(this);
		return children;
	}

	/**
	 * True when either end lies within squared distance 4, that is 2 units, of the other line's
	 * segment; an end 1.5 units away gives 2.25 and counts as close.
	 */
	public boolean isCloseEnough(SnappableILine line2) {
		boolean nearby = false;
		float distance1 = line2.distanceToLineSq(getStartPoint().getCopyPoint());
		float distance2 = line2.distanceToLineSq(getEndPoint().getCopyPoint());

		if ((distance1 <= SnappableILine.SNAP_DISTANCE_SQ) || (distance2 <= SnappableILine.SNAP_DISTANCE_SQ)) {
			nearby = true;
		}
		return nearby;
	}

	/**
	 * Distance is measured in the XY plane only, with z ignored, and to the finite segment, so a
	 * point beyond an end is measured to that end.
	 */
	public float distanceToLineSq(Point3f intersectPoint) {
		return (float) Line2D.ptSegDistSq(
			getStartPoint().getX(),
				getStartPoint().getY(), getEndPoint().getX(), getEndPoint().getY(),
				intersectPoint.x, intersectPoint.y);
	}

	/**
	 * Lines longer than EXTEND_BOUND (15) get 5-unit cubes 5 wide and a drag tolerance of 25, the
	 * squared cube size. Shorter lines get 2-unit cubes 2 wide and a tolerance of 4. For length
	 * 20, the cubes span x 0 to 5 and 15 to 20; for length 10, they span 0 to 2 and 8 to 10.
	 */
	public void calcStartEndSelectionCubeSize() {

		if (getXDimension() > SnappableILine.EXTEND_BOUND) {
			this.startSelectionCube.setLower(0, -SnapLine.START_END_SEL_CUBE_SIZE / 2.0f, 0);
			this.startSelectionCube.setUpper(SnapLine.START_END_SEL_CUBE_SIZE, SnapLine.START_END_SEL_CUBE_SIZE / 2.0f, 0);

			this.endSelectionCube.setLower(getXDimension() - SnapLine.START_END_SEL_CUBE_SIZE, -SnapLine.START_END_SEL_CUBE_SIZE / 2.0f, 0);
			this.endSelectionCube.setUpper(getXDimension(), SnapLine.START_END_SEL_CUBE_SIZE / 2.0f, 0);
			this.iLine.setDragTolerance(SnapLine.START_END_SEL_CUBE_SIZE * SnapLine.START_END_SEL_CUBE_SIZE);
		} else {
			this.endSelectionCube.setLower(getXDimension() - 2, -1, 0);
			this.endSelectionCube.setUpper(getXDimension(), 1, 0);
			this.startSelectionCube.setLower(0, -1, 0);
			this.startSelectionCube.setUpper(2, 1, 0);
			this.iLine.setDragTolerance(4f);
		}
	}

	public BoundingCube getStartSelectionCube() {
		return startSelectionCube;
	}

	public BoundingCube getEndSelectionCube() {
		return endSelectionCube;
	}

	public void setEndPoint(Point3fWithUndo endPoint) {
		setEndPoint(endPoint.getCopyPoint());
	}

	/**
	 * A move under 0.01 is ignored, so no modified flag is set and no recalculation happens.
	 */
	public void setEndPoint(Point3f endPoint) {
		if (!MathUtilities.isSamePoint(endPoint, getEndPoint3f(), 0.01f))
			setEndPoint(endPoint.x, endPoint.y, endPoint.z);
	}

	/**
	 * The stored end point and the iLine are both updated before calculate(), which reads the new
	 * end point to reposition the end snap point.
	 */
	public void setEndPoint(float x, float y, float z) {
		setModified(true);
		getEndPoint().set(x, y, z);
		iLine.setEndPoint(x, y, z);
		calculate();
	}

	public void setStartPoint(Point3fWithUndo startPoint) {
		setStartPoint(startPoint.getCopyPoint());
	}

	public void setStartPoint(Point3f startPoint) {
		if (!MathUtilities.isSamePoint(startPoint, getStartPoint3f(), 0.01f))
			setStartPoint(startPoint.x, startPoint.y, startPoint.z);
	}

	public void setStartPoint(float x, float y, float z) {
		setModified(true);
		getStartPoint().set(x, y, z);
		iLine.setStartPoint(x, y, z);
		calculate();
	}

	public Point3f getIntersectionPoint(SnappableILine line2) {
		return MathUtilities.getIntersectionPoint(getStartPoint3f(), getEndPoint3f(), line2.getStartPoint3f(), line2.getEndPoint3f(), false);
	}

	public Ice2DNode getIce2DNode() {
		return paintableILineNode;
	}

	public Ice2DILineNode getIce2DILineNode() {
		return paintableILineNode;
	}

	public int getCadColor() {
		return 3;
	}

	public static final String SNAP_LINE_SNAP_ID = "SnapLine";
	public static final String SNAP_LINE_END_SNAP_ID = "SnapLineEnd";

	public String getClassSnapSignature() {
		return "Fixed";
	}

	/**
	 * Each call rebinds the iLine to this line as both its paintable and its snappable owner
	 * before returning it.
	 */
	public ILine getILine() {
		iLine.setILinePaintable(this);
		iLine.setSnappableILine(this);
		return iLine;
	}

	public String getDescription() {
		return "SnapLine";
	}

	public Vector getDimensionPoints() {
		Vector dimisionPoints = new Vector();
		dimisionPoints.add(getStartPoint3f());
		dimisionPoints.add(getEndPoint3f());
		return dimisionPoints;
	}

	/**
	 * Uses the base point, not the start point, as the first end.
	 */
	public Point3f getMidPoint() {
		return MathUtilities.calculateMidpoint(getBasePoint3f(), getEndPoint3f());
	}
	
	/**
	 * The midpoint is transformed in place by the world matrix.
	 */
	public Point3f getMidPointWorldSpace() {
	    Point3f midPt = getMidPoint();
	    getEntWorldSpaceMatrix().transform(midPt);
	    return midPt;
	}

	/**
	 * Nothing happens without a wall snap set or an intersection factory; otherwise each
	 * intersection the factory reports for this line is flagged modified.
	 */
	public void setSnapLineIntersectionsModified() {
		if (getWallSnapSet() != null) {
			IntersectionFactory iFactory = getWallSnapSet().getIntersectionFactory();
			if (iFactory != null) {
				Vector affectedIntersections = iFactory.getSnapLineIntersections(this);
				Iterator iter = affectedIntersections.iterator();
				AbstractIntersection currentIntersection = null;
				while (iter.hasNext()) {
					currentIntersection = (AbstractIntersection) iter.next();
					currentIntersection.setModified(true);
				}
			}
		}
	}

	/**
	 * ILines are collected and bounds updated before the snap set is added to the parent at
	 * position -1; then the set is flagged modified.
	 */
	public void addToSolution(Solution parent){
		SnapSetEntity mySnapSet = getSnapSet();
		mySnapSet.collectILines();
		mySnapSet.updateBounds();
		parent.addToTree(mySnapSet, -1);
		mySnapSet.setModified(true);
	}
	/**
	 * This line is added to the cut list at most once, and its children are taken out of the move
	 * list.
	 */
	public void addToCutSolution (Vector moveEntities, Vector cutEntities, Solution parentSolution, boolean sameSolution){
		if (!VectorUtilities.vectorContains(cutEntities, this))
			cutEntities.add(this);
		Iterator iter = getChildren();
		while (iter.hasNext()) {
			EntityObject child = (EntityObject) iter.next();
			if (moveEntities.contains(child))
				moveEntities.remove(child);
		}
	}

	/**
	 * Builds a new GeneralSnapSet named WallSnapSet with the wall snap set type, without adding
	 * this line to it.
	 */
	public SnapSetEntity buildSnapSet(SnapSetEntity snapSet) {
		GeneralSnapSet newSnapSet =
			new GeneralSnapSet("WallSnapSet", Solution.typeObjectByName("DWL_WallSnapSetType"));
		return newSnapSet;
	}

	/**
	 * A point with no snap targets counts as secondary.
	 */
	public boolean isSecondarySnappable(ILineSnapPoint point) {
		return point.getSnappingTargetsVector().size() == 0;
	}

	/**
	 * The general paintable node takes the matrix; only when that node is absent is the ILine node
	 * translated by the vector instead.
	 */
	public void pseudoTranslate2DNodes(Matrix4f transformMatrix, Vector3f translateVector) {
		Ice2DPaintableNode paintableNode = getIce2DPaintableNode();
		Ice2DNode taperLinesNode = getIce2DNode();

		if (paintableNode != null) {
			paintableNode.setPseudoTranslateMatrix(transformMatrix);
		} else if (taperLinesNode != null) {
			taperLinesNode.pseudoTranslate(translateVector);
		}
	}

	/**
	 * Half the thickness; for example, a thickness of 6 gives 3.
	 */
	public float getSnappingThickness() {
		return getThickness() / 2.0f;
	}

	/**
	 * Fixed answers from here down: heights always match, ends never report touching, and
	 * different-height joins and straight-line checks are always declined.
	 */
	public boolean areTwoLinesAtTheSameHeight(SnappableILine line2, float tolerance) {
		return true;
	}

	public Point3f doTwoEndsTouchXY(SnappableILine line2, float tolerance, boolean allowSnap) {
		return null;
	}

	public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch() {
		return false;
	}

	public boolean isOtherLineStraightToThisOne(SnappableILine other, float angularTolerance) {
		return false;
	}

	public boolean canCreateIntersectionWithILine(SnappableILine line) {
		return true;
	}

	public boolean canSnapWith(Snappable s2) {
		return true;
	}

	/**
	 * Only the ILine node's pseudo matrices are reset.
	 */
	public void cancelAllPseudoActions() {
		Ice2DNode paintable2DNode = getIce2DILineNode();
		if (paintable2DNode != null)
			paintable2DNode.resetPseudoMatrices();
	}

	public boolean shouldSnap() {
		return true;
	}

	/**
	 * After the parent's targets, adds one world snap line along local x from 0 to the length,
	 * plus end snap points at both ends.
	 */
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargets) {
		super.addSimpleSnapTargets(snapTargets);

		snapTargets.addWorldSpaceSnapLine(
			SNAP_LINE_SNAP_ID,
				convertPointToWorldSpace(new Point3f(0, 0, 0)),
				convertPointToWorldSpace(new Point3f(getLength(), 0, 0)),
				getRotationWorldSpace(), this);
		
		snapTargets.addWorldSpaceSnapPoint(
			SNAP_LINE_END_SNAP_ID,
				convertPointToWorldSpace(new Point3f(0, 0, 0)),
				0f);
		
		snapTargets.addWorldSpaceSnapPoint(
			SNAP_LINE_END_SNAP_ID,
			convertPointToWorldSpace(new Point3f(getLength(), 0, 0)),
			0f);
	
	}

	public String getDefaultLayerName() {
		return "Snap Lines";
	}

	protected IceCadLayer getCadLayer(IceCadNodeContainer container) {
		return container.getLayer("ICE Snap Lines");
	}

	protected void createAspects() {
		super.createAspects();

		IceAlignmentAspect alignmentAspect = new DefaultIceAlignmentAspect();
		putAspect(IceAlignmentAspect.class, alignmentAspect);
	}
}
