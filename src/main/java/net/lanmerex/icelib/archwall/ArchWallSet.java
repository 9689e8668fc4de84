/*
 * Models an architectural wall that, on each solve, keeps one arch sub-wall along its local X
 * axis, sorts existing arch segments into two buckets, recalculates, and then reports and destroys
 * any segments left unclaimed. Wall-to-wall intersections pull the sub-wall's ends back. A change
 * in thickness marks those intersections and the neighbouring walls as modified so they re-solve
 * too. The wall also publishes snap points, edges, rules, named mounting points and doorway snap
 * points. It hosts panels, three-form sets, baseboards and monitors by placing them on the nearer
 * wall face. Drawing covers the 3D scene graph, 2D front and side elevations with an optional
 * colour fill, and CAD output, where an override path uses an externally supplied CAD wall node.
 */
package net.lanmerex.icelib.archwall;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import jcw.AecXArchBase.AecWall;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadADTWallNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.generic.GenericPanel;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.ILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.ILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapKey;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icecore.basemodule.baseclasses.BasicAccessory;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.LCDMonitorHostable;
import net.dalmedex.icecore.basemodule.baseclasses.LCDWallMonitorInterface;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerSpaceManager;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SideElevationEntity;
import net.dalmedex.icecore.basemodule.interfaces.SideElevationHost;
import net.dalmedex.icecore.basemodule.interfaces.SideElevationPaintable;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerInterface;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerManager;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerRequest;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.AbstractFrameFilter;
import net.dalmedex.industry.walls.AbstractIntersection;
import net.dalmedex.industry.walls.AbstractIntersectionArm;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.CoreWallSet;
import net.dalmedex.industry.walls.ProductEditableILine;
import net.dalmedex.industry.walls.sheetgoods.GenericBaseboard;
import net.dalmedex.industry.walls.sheetgoods.GenericILine;
import net.dalmedex.industry.walls.sheetgoods.GenericPanelSnapSet;
import net.dalmedex.industry.walls.sheetgoods.GenericSnapSet;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Switch;

public class ArchWallSet extends CoreWallSet implements ProductEditableILine, FixedArchWallInterface, LCDMonitorHostable, SideElevationHost, SideElevationPaintable {

	public static Logger logger = Logger.getLogger(ArchWallSet.class);

	/**
	 * Segments handed over during solve, keyed by a Float position along the first arch sub-wall,
	 * so values() come out in ascending position; whatever is still here after the children are
	 * processed is reported to the user and destroyed.
	 */
	private TreeMap tryToSaveSegments = new TreeMap();
	/**
	 * Segments handed back by sub-walls during solve; anything still held after the children are
	 * processed is destroyed in emptySegmentBuckets.
	 */
	private Vector reusableSegments = new Vector();

	/**
	 * Thickness (Y dimension) at which intersections were last marked modified; because it starts
	 * at 0, the first check against any non-zero thickness counts as a change.
	 */
	private float oldThickness = 0;

	/**
	 * Used only while adtOverride is true; drawCad and destroyCad then schedule this node instead
	 * of the inherited CAD drawing.
	 */
	private ICadADTWallNode cadNode = null;
	private boolean adtOverride = false;
	/**
	 * Half-width side offsets for the snap points; updateSnappingPoint and the doorway methods
	 * overwrite them, so 2.0 only holds until the first update.
	 */
	protected float startSnapOffset = 2.0f;
	protected float endSnapOffset = 2.0f;

	/**
	 * Gets the wasModified flag at the end of every solve and takes part in trigger debug
	 * collection and in cutting triggers.
	 */
	private TriggerSpaceManager triggerSpaceManager = new TriggerSpaceManager(this);

	/**
	 * The shorter constructors fill in the type's default option and the class name "ArchWallSet";
	 * all paths end in the four-argument form, so every instance has its named points registered
	 * before calculateNamedPoints positions them.
	 */
	public ArchWallSet(String id, TypeObject typeObject) {
		this(id, typeObject, typeObject.getDefaultOption());
	}

	public ArchWallSet(TypeObject typeObject) {
		this("ArchWallSet", typeObject);
	}

	public ArchWallSet(String id, TypeObject type, OptionObject optionObject) {
		this(id, "ArchWallSet", type, optionObject);
	}

	public ArchWallSet(String id, String className, TypeObject type, OptionObject optionObject) {
		super(id, className, type, optionObject);
		setupNamedPoints();
	}

	/**
	 * Order matters: buckets are emptied and the sub-wall is validated before segments are
	 * collected, children are solved before leftovers are checked, and leftovers are destroyed
	 * before thickness-driven intersection updates and trigger handling run.
	 */
	@Override
	public void solve() {
		clearSnapTrans();
		if (isModified()) {
			clearAllSegmentBuckets();
			validateChildTypes();
			//recalc the change in length if the start point moved.  Need to do this first so that it can be passed into addToBuckets
			float newCalculatedLength = 0.0f;
			// The length change is computed only when the start point moved by more than 0.001,
			// e.g. old (0,0,0)-(100,0,0) and new start (10,0,0) give 90 - 100 = -10 for
			// addToBuckets; an end-only move passes 0.
			if (!MathUtilities.isSamePoint(getStartPoint3f(), getOldStartPoint(), 0.001f)) {
				float oldLength = MathUtilities.calculateLength(getOldStartPoint(), getOldEndPoint());
				float newLength = MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f());
				// The stored old points are refreshed only here, so after an end-only move they
				// still hold the previous end until the start next moves.
				setOldStartPoint(getStartPoint3f());
				setOldEndPoint(getEndPoint3f());
				newCalculatedLength = newLength - oldLength;
			}

			// Must run before collecting, so that an arch sub-wall exists and spans the current
			// length; its pull-back handling can call setModified(true) again.
			validateArchSubWall();
			collectSegmentsFromAllSubWalls(newCalculatedLength);
			calculate();
		}
		// Children are processed on every solve, even when this wall was not modified, and the
		// modified flag is still set while they run.
		getChildSolver().processChildren();
		// Only after the children have run is the wall marked dirty for redraw and the modified
		// flag cleared.
		if (isModified()) {
			setDirty();
			setModified(false);
		}
		// The user is warned before the buckets are emptied, because emptySegmentBuckets clears
		// the map whose size the message reports.
		checkSegmentBucket();
		emptySegmentBuckets();
		// Runs on every solve, but acts only when the thickness differs from oldThickness.
		setChangedIntersectionsModified();
		// Gets wasModified, the flag kept by the superclass, not the isModified() value that was
		// just cleared above.
		triggerSpaceManager.handleTriggerSpaces(wasModified);
	}

	@Override
	public void collectTriggerDebugInfo(Collection<TriggerManager> propList, Collection<TriggerInterface> entList, Collection<TriggerInterface> cutEnts, Collection<TriggerRequest> propRequests) {
		super.collectTriggerDebugInfo(propList, entList, cutEnts, propRequests);
		triggerSpaceManager.collectTriggerDebugInfo(propList, entList, cutEnts, propRequests);
	}

	@Override
	public void cutTriggers() {
		super.cutTriggers();
		triggerSpaceManager.cutTriggers();
	}

	/**
	 * Compares thickness with a 0.01 tolerance: 4.0 to 4.005 does nothing, while 4.0 to 5.0 marks
	 * every intersection of this wall and every other wall on those intersections, then records
	 * 5.0 so later solves do not repeat the work.
	 */
	@Override
	protected void setChangedIntersectionsModified() {
		//changed parameter is thickness
		if (!MathUtilities.isSameFloat(oldThickness, getYDimension(), 0.01f)) {
			Vector intersections = getWallSnapSet().getIntersectionsForWall(this);
			Iterator iterator = null;
			for (AbstractIntersection intersection : (Vector<AbstractIntersection>) intersections) {
				intersection.setModified(true);
				setIntersectingWallsModified(intersection);
			}
			oldThickness = getYDimension();
		}
	}

	/**
	 * Arms that belong to this wall are skipped, so only the other walls at the intersection are
	 * flagged modified and re-solve.
	 */
	private void setIntersectingWallsModified(AbstractIntersection intersection) {
		Iterator iterator = null;
		for (AbstractIntersectionArm interArm : intersection.getAbstractArmVector()) {
			if (interArm.getWallSet().equals(this)) {
				continue;
			} else {
				interArm.getWallSet().setModified(true);
			}
		}
	}

	/**
	 * Do not call directly. Empties both segment buckets.
	 */
	@Override
	protected void clearAllSegmentBuckets() {
		// Only the references are dropped; segments are not destroyed here, which is why
		// emptySegmentBuckets destroys them before calling this.
		tryToSaveSegments.clear();
		reusableSegments.clear();
	}

	/**
	 * Do not call directly.  All ArchSegments sort themselves into one of the Segment Buckets ...
	 * either tryToSaveSegmentBucket or reusableSegmentBucket
	 */
	@Override
	protected void collectSegmentsFromAllSubWalls(float changeInLengthFromCallingMethod) {
		Iterator iterator = null;
		// Only ArchSubWall children take part; each sorts its own segments into this wall's
		// buckets using the passed length change.
		for (AbstractSubWall subWall : getSubWalls()) {
			if (subWall instanceof ArchSubWall) {
				((ArchSubWall) subWall).addToBuckets(changeInLengthFromCallingMethod);
			}
		}
	}

	/**
	 * Checks to see if any segments are getting thrown away and informs user
	 */
	protected void checkSegmentBucket() {
		// In demo mode the loss warning is skipped entirely, although the segments are still
		// destroyed afterwards.
		if(IceApp.IS_DEMO_ON) {
			return;
		}
		// The count shown is the number of map entries, so segments that were stored under an
		// equal key and replaced are not counted.
		if (tryToSaveSegments.size() > 0) {
			IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), tryToSaveSegments.size() + " architectural wall segment(s) will be lost in this edit", Font.BOLD, 12);
		}
	}

	/**
	 * This is called at the end of solve() so that we dont hold on to any segments
	 */
	protected void emptySegmentBuckets() {
		Iterator iterator = null;
		// Every segment left in either bucket is destroyed, and then both collections are cleared
		// so no references survive past solve.
		if (tryToSaveSegments.size() > 0) {
			for (ArchSegment archSegment : (Collection<ArchSegment>) tryToSaveSegments.values()) {
				archSegment.destroy();
			}
		}
		if (reusableSegments.size() > 0) {
			for (ArchSegment archSegment : (Vector<ArchSegment>) reusableSegments) {
				archSegment.destroy();
			}
		}
		clearAllSegmentBuckets();
	}

	/**
	 * Ensures an arch sub-wall exists, creating and attaching one of type "Arch_SubWallType" if
	 * there is none; only the first one is repositioned, and any others are left as they are.
	 */
	public void validateArchSubWall() {
		Iterator iterator = null;
		ArchSubWall archSubWall = null;
		Vector subWalls = getArchSubWalls();
		if (subWalls.isEmpty()) {
			archSubWall = new ArchSubWall("Arch AbstractSubWall", Solution.typeObjectByName("Arch_SubWallType"));
			addToTree(archSubWall);
		} else {
			archSubWall = (ArchSubWall) subWalls.firstElement();
		}
		//update its start Point, main arch must be set at 0,0,0 and running along local x axis
		archSubWall.setStartPoint(new Point3f(0, 0, 0));
		archSubWall.setEndPoint(new Point3f(getLength(), 0, 0));
		archSubWall.setRotationVector(0, 0, 0);
		archSubWall.setModified(true);
		// Pull-backs then move the sub-wall ends inward from 0 and the length wherever this wall
		// ends at an intersection.
		handlePullBacks(archSubWall);

	}

	/**
	 * Lets the superclass copy state into the given instance and returns that same instance, typed
	 * as ArchWallSet.
	 */
	public ArchWallSet buildClone(ArchWallSet copyWall) {
		super.buildClone(copyWall);
		return copyWall;
	}

	/**
	 * The copy is built from the same id and current type, so it starts with the type's default
	 * option until buildClone copies the rest.
	 */
	@Override
	public Object clone() {
		return buildClone(new ArchWallSet(getId(), currentType));
	}

	/**
	 * Tests the ray against every segment of every arch sub-wall; a hit picks that segment,
	 * otherwise the wall itself is picked.
	 */
	@Override
	public void addToPickedArray(Solution solution, Ray ray, Point3f pickClick2D) {
		Iterator iterator = null;
		ArchSegment testSeg = null;

		Vector vector = getArchSubWalls();
		for (Object obj : vector) {
			ArchSubWall subWall = (ArchSubWall) obj;

			for (EntityObject entObj : (Vector<EntityObject>) subWall.getArchSegments()) {
				if (entObj instanceof ArchSegment) {
					ArchSegment archSegment = (ArchSegment) entObj;
					// A later hit overwrites an earlier one, so the segment picked is the last hit
					// in child order, not the nearest one along the ray.
					if (archSegment.contains(ray)) {
						testSeg = archSegment;
					}
				}
			}
		}
		if (testSeg != null) {
			solution.addPickEntity(testSeg);
		} else {
			solution.addPickEntity(this);
		}
	}

	/**
	 * Everything under the wall is deselected first, so afterwards only the arch segments chosen
	 * by each sub-wall are selected.
	 */
	public void selectAllArchSegments() {
		deselectIncludingChildren();
		Iterator iterator = null;
		Vector subWalls = getArchSubWalls();
		for (ArchSubWall archSubWall : (Vector<ArchSubWall>) subWalls) {
			archSubWall.selectAllArchSegments();
		}
	}

	/**
	 * Scans direct children only, in child order, and returns a new Vector on each call, so
	 * callers can change the list without touching the tree.
	 */
	public Vector getArchSubWalls() {
		Vector subWalls = new Vector();
		Iterator iterator = null;
		Iterator childEnum = getChildren();
		while (childEnum.hasNext()) {
			EntityObject child = (EntityObject) childEnum.next();
			if (child instanceof ArchSubWall) {
				subWalls.add(child);
			}

		}
		return subWalls;
	}

	/**
	 * Values are parsed with Float.parseFloat, so a non-numeric attribute throws
	 * NumberFormatException; the old thickness is captured before the new one is set, so a change
	 * from 4 to 6 marks intersections immediately.
	 */
	@Override
	protected void setDimensionFromAttributes() {
		if (containsAttributeKey("ArchWallHeight")) {
			float height = Float.parseFloat(getAttributeValueAsString("ArchWallHeight"));
			setZDimension(height);
		}
		if (containsAttributeKey("ArchWallThickness")) {
			oldThickness = getYDimension();
			float width = Float.parseFloat(getAttributeValueAsString("ArchWallThickness"));
			setYDimension(width);
			setChangedIntersectionsModified();
		}
	}

	public TreeMap getTryToSaveSegments() {
		return tryToSaveSegments;
	}

	public Vector getReusableSegments() {
		return reusableSegments;
	}

	/**
	 * The key is the segment origin's x in the first arch sub-wall's space plus distFromStart,
	 * e.g. origin at x 30 with distFromStart 10 gives key 40; with no arch sub-wall, firstElement
	 * on the empty Vector throws.
	 */
	public void addToTryToSaveSegmentsBucket(ArchSegment segment, float distFromStart) {
		Point3f pt = new Point3f(0, 0, 0);
		pt = MathUtilities.convertSpaces(pt, segment, (ArchSubWall) getArchSubWalls().firstElement());
		// TreeMap.put replaces any segment already stored under an equal key, so only the last
		// segment with a given position stays in the bucket.
		tryToSaveSegments.put(new Float(pt.x + distFromStart), segment);
	}

	public void addToReusableSegmentsBucket(ArchSegment segment) {
		reusableSegments.add(segment);
	}

	@Override
	protected boolean shouldDrawChildInElevation(EntityObject child) {
		return true;
	}

	/**
	 * Delegates with voids set to true, so mounted iLines are drawn as well.
	 */
	@Override
	public void draw2DElevation(int whichPane, Ice2DContainer iceSVGContainer, boolean drawer, SolutionSetting solutionSetting) {
		draw2DElevation(whichPane, iceSVGContainer, drawer, solutionSetting, true);
	}

	/**
	 * The superclass elevation is drawn first, then the colour fill, then each mounted iLine,
	 * which is called with voids false.
	 */
	@Override
	public void draw2DElevation(int whichPane, Ice2DContainer iceSVGContainer, boolean drawer, SolutionSetting solutionSetting, boolean voids) {
		super.draw2DElevation(whichPane, iceSVGContainer, drawer, solutionSetting, voids);
		drawElevationImage(iceSVGContainer);
		if (voids) {
			Vector mountees = getMountedILines();
			for (Iterator itr = mountees.iterator(); itr.hasNext();) {
				BasicILine panel = (BasicILine) itr.next();
				panel.draw2DElevation(whichPane, iceSVGContainer, drawer, solutionSetting, false);
			}
		}
	}

	/**
		* Finds the nearest parent GeneralSnapSet from this entity
		* @return nearest parent GeneralSnapSet, or null if not found
		*/
	public GeneralSnapSet findParentGeneralSnapSet() {
		EntityObject current = getParentEntity();
		while (current != null) {
			if (current instanceof GeneralSnapSet) {
				return (GeneralSnapSet) current;
			}
			current = current.getParentEntity();
		}
		return null;
	}

	/**
	 * Returns an empty Vector when there is no ancestor GeneralSnapSet; otherwise it returns the
	 * BasicILines of that set whose mounted wall is this exact instance (identity, not equals).
	 */
	public Vector<BasicILine> getMountedILines() {
		Vector<BasicILine> mountedILifnes = new Vector<BasicILine>();
		GeneralSnapSet triggerHost = findParentGeneralSnapSet();
		if (triggerHost != null) {
			Iterator itr = null;
			for (ILineInterface iLine : triggerHost.getILines()) {
				if (iLine instanceof BasicILine) {
					if (((BasicILine) iLine).getMountedFixedArchWall() == this) {
						mountedILifnes.add((BasicILine) iLine);
					}
				}
			}
		}
		return mountedILifnes;
	}

	/**
	 * Draws nothing unless "ArchWallColor" is set; the fill is a width-by-height rectangle from
	 * the origin with a light grey outline.
	 */
	private void drawElevationImage(Ice2DContainer iceSVGContainer) {
		String colorAttr = getAttributeValueAsString("ArchWallColor");
		if (colorAttr != null) {
			//transform the quad to get world space coordinates
			Rectangle2D.Float outerRec = new Rectangle2D.Float(0, 0, getWidth(), getHeight());
			// The attribute is read as comma-separated integers, e.g. "200,180,150"; fewer than
			// three tokens throws NoSuchElementException, and values outside 0-255 make Color
			// throw IllegalArgumentException.
			StringTokenizer st = new StringTokenizer(colorAttr, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			// Built as identity times world times elevation matrix, so the elevation transform is
			// applied to the rectangle first and the world transform after it.
			Matrix4f matrixAll = new Matrix4f();
			matrixAll.setIdentity();
			matrixAll.mul(getEntWorldSpaceMatrix());
			matrixAll.mul(getEntitySVGElevationTransformMatrix());
			Ice2DShapeNode out = new Ice2DShapeNode("Fixed", this, matrixAll, outerRec);
			out.setFillColor(new Color(r, g, b));
			out.setColor(Color.LIGHT_GRAY);
			iceSVGContainer.add(out);
		}
	}

	/**
	 * Rebuilds the scene graph only when this pane is dirty; children are drawn on every call
	 * either way.
	 */
	@Override
	public void draw3D(org.xith3d.scenegraph.Group universes, int whichPane) {
		if (isDirty(whichPane)) {

			destroy3D();
			wallGroup = new Group();

			WallShadow shadow = createWallShadow();
			if (shadow != null) {
				wallGroup.addChild(shadow);
			}

			entityMainTG = new TransformGroup();
			entityMainT = new Transform3D();
			// The base transform is view times world; the debug transform gets a clone of it
			// before the scale is applied, so debug geometry is not stretched by the wall
			// dimensions.
			Matrix4f viewT = Xith3DViewTransform.getViewMatrix();
			Matrix4f entMat = new Matrix4f();
			entMat.setIdentity();
			entMat.mul(viewT);
			entMat.mul(getEntWorldSpaceMatrix());

			entityDebugTG = new TransformGroup();
			debugSwitch = new Switch();

			entityDebugT = new Transform3D();
			entityDebugT.set((Matrix4f) entMat.clone());

			// Multiplying in the scale matrix last makes model geometry scale by the wall's X, Y
			// and Z dimensions inside the world placement.
			entMat.mul(getEntityASETransformMatrix());

			entityMainT.set(entMat);
			entityMainTG.setTransform(entityMainT);

			iceBranch = new IceBranchGroup(this);

			iceBranch.addChild(wallGroup);

			model3D = new org.xith3d.scenegraph.Group();
			if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
				Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
			}
			entityMainTG.addChild(model3D);

			// Child 0 is an empty group and child 1 holds the wall, so setWhichChild(1) shows the
			// wall and switching to 0 would hide it.
			layer3DSwitch = new Switch();
			layer3DSwitch.addChild(new org.xith3d.scenegraph.Group());
			layer3DSwitch.addChild(entityMainTG);
			layer3DSwitch.setWhichChild(1);

			iceBranch.addChild(layer3DSwitch);

			universes.addChild(iceBranch);

			transparencyLevelToggle();
			// The wall's iLine is drawn into the same universe group during this rebuild.
			getILine().draw3D(universes, whichPane);

			syncSelections();
			setNotDirty(whichPane);

		}
		super.drawChildren3D(universes, whichPane);

	}

	/**
	 * A pure scale matrix of X dimension, thickness (Y) and height (Z), e.g. 120, 4 and 96 stretch
	 * local axes by those factors, with no rotation or translation.
	 */
	@Override
	public Matrix4f getEntityASETransformMatrix() {
		Transform3D matrixTransform = new Transform3D();
		Vector3d scaleVector = new Vector3d(getXDimension(), getYDimension(), getZDimension());
		matrixTransform.setScale(scaleVector);
		Matrix4f aseTransform = new Matrix4f();
		matrixTransform.get(aseTransform);
		return aseTransform;
	}

	/**
	 * Looks for intersections within 3 units of the world start and end points; the sub-wall is
	 * told about both, including null when an end is free.
	 */
	private void handlePullBacks(ArchSubWall subWall) {
		AbstractIntersection iPointStart = getIntersectionAtPoint(getStartPoint3f());
		AbstractIntersection iPointEnd = getIntersectionAtPoint(getEndPoint3f());

		subWall.setStartIntersection(iPointStart);
		subWall.setEndIntersection(iPointEnd);

		if (iPointStart != null) {
			// The start arm is handled with the wall's world rotation, and the end arm below with
			// that rotation plus pi, since at the far end the wall points back the other way.
			handleSubWallIntersection(iPointStart, subWall, getRotationWorldSpace(), AbstractIntersectionArm.SubwallLocation.SUBWALL_START);

			Point3f startP = MathUtilities.convertSpaces(iPointStart.getBasePoint3f(), getEntWorldSpaceMatrix());
			// The start moves toward the end and the end moves toward the start by each pull-back,
			// e.g. a pull-back of 2 at both ends of a 120-long run gives x 2 and x 118; each
			// adjustment also marks the wall modified.
			startP.x += iPointStart.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_START, getFirstArchSubWall());

			subWall.setStartPoint(startP);
			setModified(true);
		}

		if (iPointEnd != null) {
			handleSubWallIntersection(iPointEnd, subWall, MathUtilities.normalizeRotation(getRotationWorldSpace() + (float) Math.PI), AbstractIntersectionArm.SubwallLocation.SUBWALL_END);

			Point3f endP = MathUtilities.convertSpaces(iPointEnd.getBasePoint3f(), getEntWorldSpaceMatrix());
			endP.x -= iPointEnd.getPullBack(AbstractIntersectionArm.SubwallLocation.SUBWALL_END, getFirstArchSubWall());

			subWall.setEndPoint(endP);
			setModified(true);
		}
	}

	/**
	 * Returns the first ArchSubWall in child order, or null when there is none, unlike
	 * getArchSubWalls().firstElement(), which would throw.
	 */
	public ArchSubWall getFirstArchSubWall() {
		for (Iterator itr = getChildren(); itr.hasNext();) {
			Object obj = itr.next();
			if (obj instanceof ArchSubWall) {
				return (ArchSubWall) obj;
			}
		}
		return null;
	}

	@Override
	public String getClassSnapSignature() {
		return "Arch";
	}

	/**
	 * Intersects the two walls' start-end lines; if there is a result, its z is replaced by a
	 * shared height or 0.
	 */
	public Point3f getArchWallIntersectionPoint(ArchWallSet otherWall) {
		Point3f thisStart = getStartPoint3f();
		Point3f thisEnd = getEndPoint3f();
		Point3f otherStart = otherWall.getStartPoint3f();
		Point3f otherEnd = otherWall.getEndPoint3f();
		Point3f intersectPoint = MathUtilities.getIntersectionPoint(thisStart, thisEnd, otherStart, otherEnd);
		if (intersectPoint != null) {
			intersectPoint.z = getArchIntersectionHeightFromWallHeight(thisStart, thisEnd, otherStart, intersectPoint);
		}

		return intersectPoint;
	}

	/**
	 * Returns this wall's start z only when this start, the other wall's start and this end agree
	 * within 0.001, e.g. all at 36 gives 36; any mismatch gives 0.
	 */
	private float getArchIntersectionHeightFromWallHeight(Point3f thisStart, Point3f thisEnd, Point3f otherStart, Point3f intersectPoint) {
		float zHeight = 0;
		if (MathUtilities.isSameFloat(thisStart.z, otherStart.z, 0.001f) && MathUtilities.isSameFloat(otherStart.z, thisEnd.z, 0.001f)) {
			zHeight = thisStart.z;
		}
		return zHeight;
	}

	/**
	 * Returns the first intersection in snap-set order whose base point lies within 3 units of
	 * testPt, or null.
	 */
	public AbstractIntersection getIntersectionAtPoint(Point3f testPt) {
		if (getSnapSet() != null) {
			Vector vector = getSnapSet().getIntersectionsForWall(this);
			for (Object obj : vector) {
				AbstractIntersection intersection = (AbstractIntersection) obj;
				if (MathUtilities.isSamePoint(intersection.getBasePoint3f(), testPt, 3)) {
					return intersection;
				}
			}
		}
		return null;
	}

	/**
	 * When the superclass has no snap set, a new one is built with this wall as its child and is
	 * marked dirty before it is returned.
	 */
	@Override
	public SnapSetEntity getSnapSet() {
		SnapSetEntity snapSet = super.getSnapSet();
		if (snapSet == null) {
			snapSet = buildSnapSet();
			snapSet.setDirty();
		}
		return snapSet;
	}

	/**
	 * The set is named after this wall's id and uses the "DWL_WallSnapSetType" type.
	 */
	@Override
	public SnapSetEntity buildSnapSet() {
		String snapSetName = "WallSnapSet - for " + getId();
		SnapSetEntity snapSet = new GeneralSnapSet(snapSetName, Solution.typeObjectByName("DWL_WallSnapSetType"));
		snapSet.addToTree(this);
		return snapSet;
	}

	/**
		* Cutouts are allowed on arch walls
		*/
	@Override
	public boolean isCutoutHost() {
		return true;
	}

	/**
		* Arch walls are wall box hosts
		*/
	@Override
	public boolean isWallBoxHost() {
		return true;
	}

	@Override
	public float getThickness() {
		return getYDimension();
	}

	/**
	 * Each panel's origin is converted to wall space; negative y puts it on side 0 with no
	 * rotation, otherwise side 1 with a pi rotation. The set's wall side is overwritten for each
	 * panel, so the last panel decides it.
	 */
	@Override
	public void addPanelSnapSet(GenericPanelSnapSet panelSnapSet) {
		addToTree((EntityObject) panelSnapSet);
		for (GenericPanel currPanel : panelSnapSet.getGenericPanels()) {
			float rotation = 0;
			float localX = 0;
			Point3f localPt = MathUtilities.convertSpaces(new Point3f(), (EntityObject) currPanel, this);
			if (localPt.y < 0) {
				panelSnapSet.setWallSide(0);
			} else {
				rotation = (float) Math.PI;
				panelSnapSet.setWallSide(1);
			}
			Point3f newLocalPt = new Point3f(localPt.x + localX, localPt.y, localPt.z);
			// The delta from the current base point to the converted position is applied as a
			// translation, which moves the base point onto that position.
			MathUtilities.point3fSubtract(newLocalPt, ((EntityObject) currPanel).getBasePoint3f());
			((EntityObject) currPanel).translateBasePoint(newLocalPt);
			((TransformableEntity) currPanel).changeRotation(rotation);
			((TransformableEntity) currPanel).calculate();
			((EntityObject) currPanel).setModified(true);
		}
		((SnapSetEntity) panelSnapSet).setRealBounds();
		// Bounds are recomputed after every panel has moved, and only then are the snap sets
		// merged.
		panelSnapSet.mergeSnapSets();
	}

	/**
		* Adds the thre-form snap set as a child of this wall, and translates + rotates it
		*   so that it is mounted onto this wall.
		*/
	@Override
	public void addThreeFormSnapSet(GenericSnapSet threeFormSnapSet) {
		addToTree((EntityObject) threeFormSnapSet);
		for (GenericILine currLine : threeFormSnapSet.getGenericILines()) {
			float rotation = 0;
			Point3f localPt = MathUtilities.convertSpaces(new Point3f(), (EntityObject) currLine, this);
			float localY = 0;
			// Each line's y is replaced by its slide-track offset with the opposite sign of its
			// side, e.g. offset 1.5 at y -3 goes to y 1.5 with no rotation, and at y 3 it goes to
			// y -1.5 rotated by pi; unlike panels, calculate is not called here.
			if (localPt.y < 0) {
				localY = currLine.getSlideTrackOffset();
				threeFormSnapSet.setWallSide(0);
			} else {
				localY = -currLine.getSlideTrackOffset();
				rotation = (float) Math.PI;
				threeFormSnapSet.setWallSide(1);
			}
			Point3f newLocalPt = new Point3f(localPt.x, localY, localPt.z);
			MathUtilities.point3fSubtract(newLocalPt, ((EntityObject) currLine).getBasePoint3f());
			((EntityObject) currLine).translateBasePoint(newLocalPt);
			((TransformableEntity) currLine).changeRotation(rotation);
			((EntityObject) currLine).setModified(true);
		}
		((SnapSetEntity) threeFormSnapSet).setRealBounds();
	}

	/**
	 * The baseboard's x and z from its converted position are discarded: it is placed at z 0 with
	 * y equal to plus or minus half its own depth, depending on the side it was dropped on.
	 */
	@Override
	public void addBaseboard(GenericBaseboard baseboard) {
		addToTree((EntityObject) baseboard);

		float rotation = 0;

		float localXOffset = 0;
		Point3f localPt = MathUtilities.convertSpaces((TransformableEntity) baseboard, this);
		if (localPt.y < 0) {
			localPt.y = -((TransformableEntity) baseboard).getYDimension() / 2;

			baseboard.setWallSide(0);
		} else {
			localPt.y = ((TransformableEntity) baseboard).getYDimension() / 2;

			rotation = (float) Math.PI;
			// On side 1 the board is rotated by pi, so its base point moves to the wall's far end
			// at x equal to the X dimension, and it runs back along the wall from there.
			localXOffset = getXDimension();

			baseboard.setWallSide(1);
		}

		((TransformableEntity) baseboard).setBasePoint(localXOffset, localPt.y, 0);
		((TransformableEntity) baseboard).changeRotation(rotation);
		((TransformableEntity) baseboard).calculate();
		((EntityObject) baseboard).setModified(true);
	}

	@Override
	public float getILineThickness() {
		return getYDimension();
	}

	/**
	 * Builds ten snap points in a fixed order: centre start and end, four outer corners and four
	 * inner points. updateSnappingPoint and printDebugInfo read them back by index, so this order
	 * must not change.
	 */
	@Override
	protected SnappingData hackSnappingData() {
		Vector snappingEdges = new Vector(1);
		Vector snappingPoints = new Vector(10);

		ILineSnapPoint startSnapPoint = new ILineSnapPoint("P1", new Point3f(0, 0, 0), "IL.SP.1");
		ILineSnapPoint endSnapPoint = new ILineSnapPoint("P2", new Point3f(48, 0, 0), "IL.SP.1");

		ILineSnapPoint startLeftPoint = new ILineSnapPoint("P3", new Point3f(0, 2, 0), "IL.Ar.SP.6");
		ILineSnapPoint startRightPoint = new ILineSnapPoint("P4", new Point3f(0, -2, 0), "IL.Ar.SP.6");
		ILineSnapPoint endLeftPoint = new ILineSnapPoint("P5", new Point3f(48, 2, 0), "IL.Ar.SP.6");
		ILineSnapPoint endRightPoint = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "IL.Ar.SP.6");

		ILineSnapPoint startLeftPointIn = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "Ar.SP.10");
		ILineSnapPoint startRightPointIn = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "Ar.SP.10");
		ILineSnapPoint endLeftPointIn = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "Ar.SP.10");
		ILineSnapPoint endRightPointIn = new ILineSnapPoint("P6", new Point3f(48, -2, 0), "Ar.SP.10");

		// The single snapping edge joins the two centre points.
		SnappingEdge mainSnapEdge = new SnappingEdge(startSnapPoint, endSnapPoint, "IL.SE.1", "E1");

		snappingPoints.add(startSnapPoint);
		snappingPoints.add(endSnapPoint);
		snappingPoints.add(startLeftPoint);
		snappingPoints.add(startRightPoint);
		snappingPoints.add(endLeftPoint);
		snappingPoints.add(endRightPoint);

		snappingPoints.add(startLeftPointIn);
		snappingPoints.add(startRightPointIn);
		snappingPoints.add(endLeftPointIn);
		snappingPoints.add(endRightPointIn);

		snappingEdges.add(mainSnapEdge);

		hackSnappingEdges(snappingEdges, startLeftPoint, startRightPoint, endLeftPoint, endRightPoint);

		// Rules are built once, on first use, and shared by later calls.
		if (snappingRules == null) {
			buildSnappingRules();
		}
		SnappingData snappingData = new SnappingData(snappingEdges, snappingPoints, snappingRules);
		return snappingData;
	}

	/**
	 * Four point-to-point rules link side and centre point keys with each other and with
	 * "IL.FWSP.1"; three point-to-line rules link centre points to the "IL.SE.1", "IL.SLE.1" and
	 * "IL.FWSE.1" edge keys.
	 */
	@Override
	protected void buildSnappingRules() {
		snappingRules = new Vector();

		snappingRules.add(new ILinePointToPointSnappingRule("IL.Ar.SP.6", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6));

		ILinePointToPointSnappingRule pt1Rule = new ILinePointToPointSnappingRule("IL.SP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 6);
		snappingRules.add(pt1Rule);

		ILinePointToPointSnappingRule pt16Rule = new ILinePointToPointSnappingRule("IL.Ar.SP.6", "IL.SP.1", false, "ILinePointToPoint Rule", 6);
		snappingRules.add(pt16Rule);

		ILinePointToPointSnappingRule pOpRule = new ILinePointToPointSnappingRule("IL.SP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 6);
		snappingRules.add(pOpRule);

		ILinePointToLineSnappingRule rigLineRule = new ILinePointToLineSnappingRule("IL.SP.1", "IL.SE.1", "ILinePointToLine Rule", 3);
		snappingRules.add(rigLineRule);

		ILinePointToLineSnappingRule slilines1 = new ILinePointToLineSnappingRule("IL.SP.1", "IL.SLE.1", "ILinePointToLine Rule", 3);
		snappingRules.add(slilines1);

		ILinePointToLineSnappingRule fwlines1 = new ILinePointToLineSnappingRule("IL.SP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3);
		snappingRules.add(fwlines1);
	}

	/**
	 * Positions the ten fixed snap points from the current thickness, dimensions and neighbouring
	 * arch walls, then replaces the doorway points and updates the edges.
	 */
	@Override
	protected void updateSnappingPoint() {
		ILineSnapPoint startSnapPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
		ILineSnapPoint endSnapPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);

		ILineSnapPoint startLeftPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(2);
		ILineSnapPoint startRightPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(3);
		ILineSnapPoint endLeftPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(4);
		ILineSnapPoint endRightPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(5);

		ILineSnapPoint startLeftPointIn = (ILineSnapPoint) worldSpaceSnappingPoints.get(6);
		ILineSnapPoint startRightPointIn = (ILineSnapPoint) worldSpaceSnappingPoints.get(7);
		ILineSnapPoint endLeftPointIn = (ILineSnapPoint) worldSpaceSnappingPoints.get(8);
		ILineSnapPoint endRightPointIn = (ILineSnapPoint) worldSpaceSnappingPoints.get(9);

		// Side offsets are half the thickness, so a 4-thick wall puts the corner points at y +2
		// and y -2.
		float wallThickness = getThickness();
		startSnapOffset = wallThickness / 2;
		endSnapOffset = wallThickness / 2;

		Point3f leftSnapOffsetLocal = new Point3f(0, startSnapOffset, 0);
		Point3f rightSnapOffsetLocal = new Point3f(0, -startSnapOffset, 0);
		Point3f endLeftOffsetWorld = new Point3f(getXDimension(), endSnapOffset, 0);
		Point3f endRightOffsetWorld = new Point3f(getXDimension(), -endSnapOffset, 0);

		// Each end is pushed inward by half the thickness of an arch wall meeting it there, or by
		// 0 when none does.
		float startArchOffSet = getArchWallIntersectionOffset(true);
		float endArchOffSet = getArchWallIntersectionOffset(false);

		// Example: thickness 4, X 120, a 6-thick wall meeting the start and none at the end give
		// inner start points at (7.68, +/-6.68) and inner end points at (115.32, +/-6.68).
		float innerWallPoint = 4.6800003f;
		Point3f startLeftPointInLocal = new Point3f(startArchOffSet + innerWallPoint, startSnapOffset + innerWallPoint, 0);
		Point3f startRightPointInLocal = new Point3f(startArchOffSet + innerWallPoint, -startSnapOffset - innerWallPoint, 0);
		Point3f endLeftPointInLocal = new Point3f(getXDimension() - endArchOffSet - innerWallPoint, endSnapOffset + innerWallPoint, 0);
		Point3f endRightPointInLocal = new Point3f(getXDimension() - endArchOffSet - innerWallPoint, -endSnapOffset - innerWallPoint, 0);

		// The centre points' local positions are centred on the origin at plus and minus half the
		// X dimension, while the corner points use 0 and X.
		startSnapPoint.setLocalPoint(new Point3f(-0.5f * getXDimension(), 0, 0));
		endSnapPoint.setLocalPoint(new Point3f(0.5f * getXDimension(), 0, 0));

		// Copies are stored as local points, because the originals are transformed into world
		// space in place just below.
		startLeftPoint.setLocalPoint(new Point3f(leftSnapOffsetLocal));
		startRightPoint.setLocalPoint(new Point3f(rightSnapOffsetLocal));
		endLeftPoint.setLocalPoint(new Point3f(endLeftOffsetWorld));
		endRightPoint.setLocalPoint(new Point3f(endRightOffsetWorld));

		startLeftPointIn.setLocalPoint(new Point3f(startLeftPointInLocal));
		startRightPointIn.setLocalPoint(new Point3f(startRightPointInLocal));
		endLeftPointIn.setLocalPoint(new Point3f(endLeftPointInLocal));
		endRightPointIn.setLocalPoint(new Point3f(endRightPointInLocal));

		getEntWorldSpaceMatrix().transform(leftSnapOffsetLocal);
		getEntWorldSpaceMatrix().transform(rightSnapOffsetLocal);
		getEntWorldSpaceMatrix().transform(endLeftOffsetWorld);
		getEntWorldSpaceMatrix().transform(endRightOffsetWorld);

		getEntWorldSpaceMatrix().transform(startLeftPointInLocal);
		getEntWorldSpaceMatrix().transform(startRightPointInLocal);
		getEntWorldSpaceMatrix().transform(endLeftPointInLocal);
		getEntWorldSpaceMatrix().transform(endRightPointInLocal);

		// The centre points take their world positions from copies of the actual start and end
		// points, not from a transform.
		startSnapPoint.setWorldPoint(getStartPoint().getCopyPoint());
		endSnapPoint.setWorldPoint(getEndPoint().getCopyPoint());

		startLeftPoint.setWorldPoint(leftSnapOffsetLocal);
		startRightPoint.setWorldPoint(rightSnapOffsetLocal);
		endLeftPoint.setWorldPoint(endLeftOffsetWorld);
		endRightPoint.setWorldPoint(endRightOffsetWorld);

		//set world points Inner points
		startLeftPointIn.setWorldPoint(startLeftPointInLocal);
		startRightPointIn.setWorldPoint(startRightPointInLocal);
		endLeftPointIn.setWorldPoint(endLeftPointInLocal);
		endRightPointIn.setWorldPoint(endRightPointInLocal);

		startSnapPoint.setOwner(this);
		endSnapPoint.setOwner(this);

		startLeftPoint.setOwner(this);
		startRightPoint.setOwner(this);
		endLeftPoint.setOwner(this);
		endRightPoint.setOwner(this);

		//Set owner for Inner Arch points
		startLeftPointIn.setOwner(this);
		startRightPointIn.setOwner(this);
		endLeftPointIn.setOwner(this);
		endRightPointIn.setOwner(this);

		startSnapPoint.setFree(true);
		endSnapPoint.setFree(true);

		startLeftPoint.setFree(true);
		startRightPoint.setFree(true);
		endLeftPoint.setFree(true);
		endRightPoint.setFree(true);

		//set free for Inner Arch Points
		startLeftPointIn.setFree(true);
		startRightPointIn.setFree(true);
		endLeftPointIn.setFree(true);
		endRightPointIn.setFree(true);

		// Doorway points from the previous update are removed before new ones are added, so they
		// do not pile up across updates.
		clearDoorWaySnapPoint();
		updateDoorwaySnapPoint(wallThickness);

		// Send in points in same order that they are created above
		updateSnapEdges(startSnapPoint, endSnapPoint, startLeftPoint, startRightPoint, endLeftPoint, endRightPoint);
	}

	/**
	 * In override mode, the external node is attached to the first layer and scheduled for add
	 * when it has no parent, or scheduled for update when it does; with no node nothing is drawn.
	 */
	@Override
	public void drawCad(ICadTreeNode parent, int whichPane) {
		if (isADTOverride()) {
			if (cadNode != null) {
				ICadLayerTreeNode layerNode = getMyCadLayerNode(parent);

				if (cadNode.getParent() == null) {
					layerNode.addChild(cadNode);
					cadNode.setScheduledAction(ICadTreeNode.SCHEDULE_ADD);
				} else {
					cadNode.setScheduledAction(ICadTreeNode.SCHEDULE_UPDATE);
				}
			}
		} else {
			super.drawCad(parent, whichPane);
		}
	}

	/**
	 * Dropping the reference after scheduling the delete means a later drawCad draws nothing until
	 * a node is set again.
	 */
	@Override
	public void destroyCad() {
		if (isADTOverride()) {
			if (cadNode != null) {
				cadNode.setScheduledAction(ICadTreeNode.SCHEDULE_DELETE);
				cadNode = null;
			}
		} else {
			super.destroyCad();
		}
	}

	/**
	 * Acts only when ICadHub.isADT() is true; it copies converted start and end points, then
	 * writes width and base height back as attribute strings for the thickness and height.
	 */
	public void createADTNode(AecWall wall) {
		try {
			if (ICadHub.isADT()) {
				setADTOverride(true);
				cadNode = new ICadADTWallNode(this, wall);

				Point3f start = ConversionUtilities.getIcePoint(wall.getStartPoint());
				Point3f end = ConversionUtilities.getIcePoint(wall.getEndPoint());

				setStartPoint(start.x, start.y, start.z);
				setEndPoint(end.x, end.y, end.z);

				float width = (float) wall.getWidth();
				width = ConversionUtilities.getIceFloat(width);
				modifyAttributeValue("ArchWallThickness", width + "");

				float baseHeight = (float) wall.getBaseHeight();
				baseHeight = ConversionUtilities.getIceFloat(baseHeight);
				modifyAttributeValue("ArchWallHeight", baseHeight + "");
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, and steps completed before it, such as
			// setting the override flag, stay in effect.
			System.out.println("Automatically Generated Exception Log(ArchWallSet.java,1160)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void setADTWallNode(ICadADTWallNode adtWallNode) {
		this.cadNode = adtWallNode;
	}

	/**
	 * Always the first layer of the root node; the parent's own layer is not used.
	 */
	@Override
	public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode parent) {
		ICadLayerTreeNode layerNode = parent.getRootNode().getLayers().get(0);
		return layerNode;
	}

	/**
	 * Returns the cad layer that this product should be put on.
	 */
	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer rootNode) {
		return rootNode.getLayer("ICE Architectural iLines");
	}

	public boolean isADTOverride() {
		return adtOverride;
	}

	public void setADTOverride(boolean adtOverride) {
		this.adtOverride = adtOverride;
	}

	/**
	 * Reports three zero counts no matter what segments the wall holds.
	 */
	@Override
	public int[] getWallSegmentCount() {
		int[] buckets = new int[3];
		buckets[0] = 0;
		buckets[1] = 0;
		buckets[2] = 0;

		return buckets;
	}

	/**
	 * Logs at trace level: the centre points as world positions and the side points as local
	 * positions, read by index from the snap point list.
	 */
	@Override
	public void printDebugInfo() {
		super.printDebugInfo();

		ILineSnapPoint startSnapPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(0);
		ILineSnapPoint endSnapPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);

		ILineSnapPoint startLeftPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(2);
		ILineSnapPoint startRightPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(3);
		ILineSnapPoint endLeftPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(4);
		ILineSnapPoint endRightPoint = (ILineSnapPoint) worldSpaceSnappingPoints.get(5);

		logger.trace("startSnapPoint: " + startSnapPoint.getWorldPoint());
		logger.trace("endSnapPoint: " + endSnapPoint.getWorldPoint());
		logger.trace("startLeftSnapPoint: " + startLeftPoint.getLocalPoint());
		logger.trace("startRightSnapPoint: " + startRightPoint.getLocalPoint());
		logger.trace("endLeftSnapPoint: " + endLeftPoint.getLocalPoint());
		logger.trace("endRightSnapPoint: " + endRightPoint.getLocalPoint());

	}

	/**
	 * Computed from the Y dimension on each call, independent of the startSnapOffset field.
	 */
	@Override
	public float getStartSnapOffset() {
		return getYDimension() / 2.0f;
	}

	@Override
	public float getEndSnapOffset() {
		return getYDimension() / 2.0f;
	}

	/**
	 * Intersects this wall's line with the given iLine, using the extra true argument; the result
	 * is rejected if it lies more than thickness + 2 from either line, e.g. more than 6 for a
	 * 4-thick wall.
	 */
	public ILine getExtendedOrTrimILine(ILine iLine) {
		ILine newILine = null;
		Point3f intersectionPt = MathUtilities.getIntersectionPoint(this.getStartPoint3f(), this.getEndPoint3f(), iLine.getStartPoint(), iLine.getEndPoint(), true);
		float fudgeFactor = getThickness() + 2.0f;
		if (intersectionPt != null) {
			//check if iLine is being extended or trimmed far away from itself
			if (MathUtilities.calculateDistanceFromPointToLine(intersectionPt, iLine.getStartPoint(), iLine.getEndPoint()) > fudgeFactor || MathUtilities.calculateDistanceFromPointToLine(intersectionPt, this.getStartPoint3f(), this.getEndPoint3f()) > fudgeFactor) {
				intersectionPt = null;
			}
		}

		// A clone of this wall's iLine gets its start moved when the point is near the start,
		// otherwise its end when near the end; if neither is near, the clone is returned
		// unchanged, and null is returned when there is no accepted point.
		if (intersectionPt != null) {
			newILine = (ILine) this.getILine().clone();
			newILine.setActiveLine(ILine.AID_C);
			newILine.setILinePaintable(this);
			newILine.setSnappableILine(this);

			if (MathUtilities.isSamePoint(intersectionPt, this.getStartPoint3f(), fudgeFactor)) {
				newILine.setStartPoint(intersectionPt);
			} else if (MathUtilities.isSamePoint(intersectionPt, this.getEndPoint3f(), fudgeFactor)) {
				newILine.setEndPoint(intersectionPt);
			}
		}
		return newILine;
	}

	/**
	 * Returns false unless some segment has a frame child; in that case the answer comes from
	 * shouldDrawSingleElevation, checked at the first such segment.
	 */
	@Override
	public boolean shouldDrawMultipleElevation() {
		Vector<AbstractWallSegment> segments = getSegments();
		for (AbstractWallSegment segment : segments) {
			//check if this segment has a pane in it - if so draw single elevation
			Object pane = segment.getChildByType(new AbstractFrameFilter());
			if (pane != null) {
				return shouldDrawSingleElevation();
			}
		}
		return false;
	}

	/**
	 * Selects only the first arch segment flagged as a wall segment, in getSegments order; no
	 * other selection is changed.
	 */
	public void setFirstWallSegmentSelected() {
		Vector<AbstractWallSegment> segments = getSegments();
		for (AbstractWallSegment segment : segments) {
			if (segment instanceof ArchSegment) {
				if (((ArchSegment) segment).isWallSegment()) {
					segment.setSelected(true);
					break;
				}
			}
		}
	}

	/**
	 * Named points are recomputed after the superclass calculation, so they use the updated
	 * dimensions.
	 */
	@Override
	public void calculate() {
		super.calculate();
		this.calculateNamedPoints();
	}

	@Override
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection simpleSnapPoints) {
		super.addSimpleSnapTargets(simpleSnapPoints);
		// WALL1 runs along the +Y face facing the rotation plus 180 degrees, and WALL2 runs along
		// the -Y face facing the wall rotation.
		simpleSnapPoints.addWorldSpaceSnapLine("WALL1", getNamedPointWorld("WALLMOUNT_BTM_P1"), getNamedPointWorld("WALLMOUNT_BTM_P2"), getRotationWorldSpace() + (float) Math.toRadians(180.0), this);
		simpleSnapPoints.addWorldSpaceSnapLine("WALL2", getNamedPointWorld("WALLMOUNT_BTM_P3"), getNamedPointWorld("WALLMOUNT_BTM_P4"), getRotationWorldSpace(), this);

		// Both faces are also published under the shared "Arch_Wall" key, turned 90 and 270
		// degrees.
		simpleSnapPoints.addWorldSpaceSnapLine("Arch_Wall", getNamedPointWorld("WALLMOUNT_BTM_P1"), getNamedPointWorld("WALLMOUNT_BTM_P2"), getRotationWorldSpace() + (float) Math.toRadians(90.0), this);
		simpleSnapPoints.addWorldSpaceSnapLine("Arch_Wall", getNamedPointWorld("WALLMOUNT_BTM_P3"), getNamedPointWorld("WALLMOUNT_BTM_P4"), getRotationWorldSpace() + (float) Math.toRadians(270.0), this);

		//hubble points - 4 points near the corners of the wall
		simpleSnapPoints.addWorldSpaceSnapPoint("RaceWaySnaps", getNamedPointWorld("hubbleSnapCorner"), null);
		simpleSnapPoints.addWorldSpaceSnapPoint("RaceWaySnaps", getNamedPointWorld("hubbleSnapCorner2"), null);
		simpleSnapPoints.addWorldSpaceSnapPoint("RaceWaySnaps", getNamedPointWorld("hubbleSnapCorner3"), null);
		simpleSnapPoints.addWorldSpaceSnapPoint("RaceWaySnaps", getNamedPointWorld("hubbleSnapCorner4"), null);

		// The corner points at the start and end are labelled left and right in mirrored pairs,
		// with rotations chosen by face: plus 180 degrees for the +Y face.
		simpleSnapPoints.addWorldSpaceSnapPoint("ArchCornerLeft", getNamedPointWorld("START_N"), getRotationWorldSpace() + (float) Math.toRadians(180.0));
		simpleSnapPoints.addWorldSpaceSnapPoint("ArchCornerRight", getNamedPointWorld("START_S"), getRotationWorldSpace());
		simpleSnapPoints.addWorldSpaceSnapPoint("ArchCornerRight", getNamedPointWorld("END_N"), getRotationWorldSpace() + (float) Math.toRadians(180.0));
		simpleSnapPoints.addWorldSpaceSnapPoint("ArchCornerLeft", getNamedPointWorld("END_S"), getRotationWorldSpace());
	}

	@Override
	public float getWallHeight() {
		return getZDimension();
	}

	/**
	 * Setting true also flags every ArchSegment descendant through setOnlyThisModified; setting
	 * false is not passed down.
	 */
	@Override
	public void setModified(boolean isModified) {
		super.setModified(isModified);
		if (isModified) {
			for (Iterator iterator = getChildrenByClass(ArchSegment.class, true).iterator(); iterator.hasNext();) {
				ArchSegment archSegment = (ArchSegment) iterator.next();
				archSegment.setOnlyThisModified(true);
			}
		}
	}

	/**
	 * Every named point starts at the origin and gets its real position in calculateNamedPoints.
	 */
	private void setupNamedPoints() {
		addNamedPoint("WALLMOUNT_BTM_P1", new Point3f(0, 0, 0));
		addNamedPoint("WALLMOUNT_BTM_P2", new Point3f(0, 0, 0));
		addNamedPoint("WALLMOUNT_BTM_P3", new Point3f(0, 0, 0));
		addNamedPoint("WALLMOUNT_BTM_P4", new Point3f(0, 0, 0));
		addNamedPoint("hubbleSnapCorner", new Point3f(0, 0, 0));
		addNamedPoint("hubbleSnapCorner2", new Point3f(0, 0, 0));
		addNamedPoint("hubbleSnapCorner3", new Point3f(0, 0, 0));
		addNamedPoint("hubbleSnapCorner4", new Point3f(0, 0, 0));

		addNamedPoint("START_N", new Point3f(0, 0, 0));
		addNamedPoint("START_S", new Point3f(0, 0, 0));
		addNamedPoint("END_N", new Point3f(0, 0, 0));
		addNamedPoint("END_S", new Point3f(0, 0, 0));
	}

	/**
	 * The mount lines lie on the two faces at plus and minus half the thickness and run from x 0
	 * to the X dimension, e.g. X 120 and thickness 4 put WALLMOUNT_BTM_P2 at (120, 2, 0).
	 */
	@Override
	protected void calculateNamedPoints() {

		super.calculateNamedPoints();

		getNamedPointLocal("WALLMOUNT_BTM_P1").set(0, getThickness() / 2, 0);
		getNamedPointLocal("WALLMOUNT_BTM_P2").set(getXDimension(), getThickness() / 2, 0);

		getNamedPointLocal("WALLMOUNT_BTM_P3").set(0, -getThickness() / 2, 0);
		getNamedPointLocal("WALLMOUNT_BTM_P4").set(getXDimension(), -getThickness() / 2, 0);

		// The four corner points are inset by a fixed 2.5 in both x and y, whatever the thickness.
		getNamedPointLocal("hubbleSnapCorner4").set(getXDimension() - 2.5f, -2.5f, 0);
		getNamedPointLocal("hubbleSnapCorner3").set(getXDimension() - 2.5f, 2.5f, 0);
		getNamedPointLocal("hubbleSnapCorner2").set(2.5f, -2.5f, 0);
		getNamedPointLocal("hubbleSnapCorner").set(2.5f, 2.5f, 0);

		// The start and end points are inset 2.35531497 from each end on both faces, e.g. X 120
		// puts END_N at x 117.64468503.
		float termiLineOffset = 0.35531497f;
		float offset = 2.0f + termiLineOffset;
		float pos = getYDimension() / 2;

		getNamedPointLocal("START_N").set(offset, pos, 0);
		getNamedPointLocal("START_S").set(offset, -pos, 0);
		getNamedPointLocal("END_N").set(getXDimension() - 2.0f - termiLineOffset, pos, 0);
		getNamedPointLocal("END_S").set(getXDimension() - 2.0f - termiLineOffset, -pos, 0);

	}

	/**
	 * The monitor becomes a child and keeps its position converted into wall space; on the +Y side
	 * it is rotated by pi, and otherwise its rotation is 0.
	 */
	@Override
	public void acceptMonitor(LCDWallMonitorInterface monitorInterface) {

		addToTree((EntityObject) monitorInterface);

		Point3f newLocalPos = MathUtilities.convertSpaces((TransformableEntity) monitorInterface, this);

		float rx = 0;
		if (newLocalPos.y > 0) {
			rx = (float) Math.PI;
		}

		monitorInterface.setBasePoint(newLocalPos);
		monitorInterface.setRotation(rx);
		monitorInterface.calculate();
	}

	/**
	 * The monitor's current base point is snapped onto a wall face and clamped within the wall
	 * length, then the monitor is recalculated.
	 */
	@Override
	public void adjustMonitorBasePoint(LCDWallMonitorInterface monitorInterface) {
		monitorInterface.setBasePoint(getMonitorSnapPoint(monitorInterface, monitorInterface.getBasePoint3f()));
		monitorInterface.calculate();

	}

	/**
	 * Raises the given point by half the accessory's height, e.g. a height of 20 adds 10; the
	 * caller's point is changed directly.
	 */
	@Override
	public void adjustWallMonitorBasePoint(Point3f basePoint, BasicAccessory accessory) {
		float zDim = accessory.getZDimension();
		basePoint.z += zDim / 2;
	}

	/**
	 * y goes to the +Y face unless the monitor's rotation is within 0.001 of 0, which sends it to
	 * the -Y face, matching the rotation set in acceptMonitor.
	 */
	private Point3f getMonitorSnapPoint(LCDWallMonitorInterface monitorInterface, Point3f snapPoint) {
		snapPoint.y = getThickness() / 2;
		float absThickness = getThickness();

		if (MathUtilities.isSameFloat(0, monitorInterface.getRotation(), 0.001f)) {
			snapPoint.y = -getThickness() / 2;
		}

		// x is clamped to half the monitor width from each end, e.g. wall X 120 and monitor width
		// 30 allow x 15 to 105, so x 5 becomes 15.
		float radius = monitorInterface.getXDimension() / 2;
		if (snapPoint.x < radius) {
			snapPoint.x = radius;
		} else if (snapPoint.x > getXDimension() - radius) {
			snapPoint.x = getXDimension() - radius;
		}

		return snapPoint;
	}

	/**
	 * The distance from the point to this wall's start-end line.
	 */
	@Override
	public float getMonitorDistance(Point3f snapPoint) {
		float distanceToWall = MathUtilities.calculateDistanceFromPointToLine(snapPoint, getStartPoint3f(), getEndPoint3f());
		return distanceToWall;
	}

	@Override
	public boolean isMonitorHost() {
		return true;
	}

	/**
	 * Scans the arch walls under the same general snap set and returns half the thickness of the
	 * first one whose intersection lies within 3 units of the chosen end, e.g. 3 for a 6-thick
	 * neighbour, or 0 when none does.
	 */
	private float getArchWallIntersectionOffset(boolean atStart) {
		float offSet = 0;
		if (getGeneralSnapSet() != null) {
			Iterator children = getGeneralSnapSet().getChildren();
			while (children.hasNext()) {
				Object child = children.next();
				if (child instanceof ArchWallSet) {
					ArchWallSet interWall = (ArchWallSet) child;
					if (this != interWall) {
						Point3f intersection = getArchWallIntersectionPoint(interWall);
						if (intersection != null) {
							if (atStart) {
								if (MathUtilities.isSamePoint(intersection, getStartPoint3f(), 3)) {
									return interWall.getThickness() / 2;
								}
							} else {
								if (MathUtilities.isSamePoint(intersection, getEndPoint3f(), 3)) {
									return interWall.getThickness() / 2;
								}
							}
						}
					}
				}
			}
		}
		return offSet;
	}

	/**
		* Search through snap points and remove the ones whose id is "DWSP", left over from the last update.
		*/
	private void clearDoorWaySnapPoint() {
		// Iterates backwards so that removing an entry does not shift the indices still to be
		// visited.
		for (int i = worldSpaceSnappingPoints.size() - 1; i >= 0; i--) {
			if ("DWSP".equals(((ILineSnapPoint) worldSpaceSnappingPoints.get(i)).getSnapPointId())) {
				worldSpaceSnappingPoints.remove(i);
			}
		}
	}

	/**
	 * Walks the whole subtree breadth-first; each doorway segment adds its centre-line start and
	 * end plus four corners offset by half the wall thickness, all converted from segment space to
	 * wall space.
	 */
	private void updateDoorwaySnapPoint(float wallThichness) {
		Iterator enumeration = new EnumerationIterator(breadthFirstEnumeration());
		while (enumeration.hasNext()) {
			EntityObject entity = (EntityObject) enumeration.next();
			if (entity instanceof ArchSegment) {
				ArchSegment AS = (ArchSegment) entity;
				if (AS.isDoorway() == true) {
					// These offsets overwrite the fields with the same half-thickness that
					// updateSnappingPoint has just set.
					startSnapOffset = wallThichness / 2;
					endSnapOffset = wallThichness / 2;

					float xDim;
					Point3f leftSnapOffsetLocal, rightSnapOffsetLocal, endLeftOffsetWorld, endRightOffsetWorld, startPoint, endPoint;

					xDim = AS.getXDimension();
					startPoint = MathUtilities.convertSpaces(new Point3f(), entity, this);
					endPoint = MathUtilities.convertSpaces(new Point3f(xDim, 0, 0), entity, this);
					leftSnapOffsetLocal = MathUtilities.convertSpaces(new Point3f(0, startSnapOffset, 0), entity, this);
					rightSnapOffsetLocal = MathUtilities.convertSpaces(new Point3f(0, -startSnapOffset, 0), entity, this);
					endLeftOffsetWorld = MathUtilities.convertSpaces(new Point3f(xDim, endSnapOffset, 0), entity, this);
					endRightOffsetWorld = MathUtilities.convertSpaces(new Point3f(xDim, -endSnapOffset, 0), entity, this);

					addDoorWaySnapPoint(startPoint, "IL.SP.1");
					addDoorWaySnapPoint(endPoint, "IL.SP.1");
					addDoorWaySnapPoint(leftSnapOffsetLocal, "IL.Ar.SP.13");
					addDoorWaySnapPoint(rightSnapOffsetLocal, "IL.Ar.SP.13");
					addDoorWaySnapPoint(endLeftOffsetWorld, "IL.Ar.SP.13");
					addDoorWaySnapPoint(endRightOffsetWorld, "IL.Ar.SP.13");
				}
			}
		}
	}

	/**
	 * Tagged "DWSP" so clearDoorWaySnapPoint can find it, and added only if no existing point has
	 * the same world position within 0.001, so a doorway edge that coincides with a fixed snap
	 * point adds no duplicate.
	 */
	private void addDoorWaySnapPoint(Point3f point, String snapId) {
		ILineSnapPoint ILSP;
		ILSP = new ILineSnapPoint("DWSP", new Point3f(0, 0, 0), snapId);
		ILSP.setLocalPoint(point);
		getEntWorldSpaceMatrix().transform(point);
		ILSP.setWorldPoint(point);
		ILSP.setOwner(this);
		ILSP.setFree(true);
		if (!alreadyInSnapPoints(ILSP)) worldSpaceSnappingPoints.add(ILSP);

	}

	/**
	 * A linear scan over every current snap point, including the ten fixed ones.
	 */
	private boolean alreadyInSnapPoints(ILineSnapPoint point) {
		for (ILineSnapPoint ILSP : (ArrayList<ILineSnapPoint>) worldSpaceSnappingPoints) {
			if (MathUtilities.isSamePoint(ILSP.getWorldPoint(), point.getWorldPoint(), 0.001f)) return true;
		}
		return false;
	}

	/**
	 * Copies all world snap points except those matching the "Ar.SP.10" key, which leaves out the
	 * four inner points.
	 */
	@Override
	public Vector getDimensionPoints() {
		ArrayList<SnapPoint> allPoints = getWorldSnapData().getWorldSnappingPoints();
		Vector points = new Vector();
		SnapKey innerWallThickness = new SnapKey("Ar.SP.10");
		for (SnapPoint snapPoint : allPoints) {
			if (!innerWallThickness.match(snapPoint.getSnapInfo())) {
				points.add(new Point3f(snapPoint.getWorldPoint()));
			}
		}
		return points;
	}

	/**
	 * Returns wall-local points: the two wall ends, then six per doorway, with a side offset of
	 * half the thickness plus half the offset, e.g. thickness 4 and offset 2 give plus and minus
	 * 3.
	 */
	public Vector<Point3f> getDoorwayAndStartEndPoints(float offset) {
		Vector points = new Vector();
		points.add(new Point3f(0, 0, 0));
		points.add(new Point3f(getXDimension(), 0, 0));
		Iterator enumeration = new EnumerationIterator(breadthFirstEnumeration());
		while (enumeration.hasNext()) {
			EntityObject entity = (EntityObject) enumeration.next();
			if (entity instanceof ArchSegment) {
				ArchSegment AS = (ArchSegment) entity;
				if (AS.isDoorway() == true) {
					float xDim;
					xDim = AS.getXDimension();
					points.add(MathUtilities.convertSpaces(new Point3f(), entity, this));
					points.add(MathUtilities.convertSpaces(new Point3f(xDim, 0, 0), entity, this));
					// The side-offset fields are overwritten here as well, and they keep these
					// values until the next snap point update.
					startSnapOffset = getThickness() / 2 + offset / 2;
					endSnapOffset = getThickness() / 2 + offset / 2;
					points.add(MathUtilities.convertSpaces(new Point3f(0, startSnapOffset, 0), entity, this));
					points.add(MathUtilities.convertSpaces(new Point3f(0, -startSnapOffset, 0), entity, this));
					points.add(MathUtilities.convertSpaces(new Point3f(xDim, endSnapOffset, 0), entity, this));
					points.add(MathUtilities.convertSpaces(new Point3f(xDim, -endSnapOffset, 0), entity, this));
				}
			}
		}
		return points;
	}

	/**
	 * Checks doorway segments in sorted order and returns the first whose world centre line
	 * crosses the given 2D line, ignoring z, or null.
	 */
	public ArchSegment getArchOpening(Point3f start, Point3f end) {
		ArchSegment retVal = null;
		Object[] segments = getSortedSegments();
		for (Object obj : segments) {
			if (obj instanceof ArchSegment) {
				ArchSegment archSegment = (ArchSegment) obj;
				if (archSegment.isDoorway()) {
					Point3f start1 = archSegment.convertPointToWorldSpace(new Point3f());
					Point3f end1 = archSegment.convertPointToWorldSpace(new Point3f(archSegment.getXDimension(), 0, 0));
					Line2D segmentLine = new Line2D.Float(start1.x, start1.y, end1.x, end1.y);
					// Line2D.intersectsLine also counts touching endpoints and collinear overlap
					// as crossing.
					if (segmentLine.intersectsLine(start.x, start.y, end.x, end.y)) {
						retVal = archSegment;
						return retVal;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Delegates to the superclass with the points unchanged.
	 */
	@Override
	protected void updateSnapEdges(ILineSnapPoint start, ILineSnapPoint end, ILineSnapPoint leftStart, ILineSnapPoint rightStart, ILineSnapPoint leftEnd, ILineSnapPoint rightEnd) {
		super.updateSnapEdges(start, end, leftStart, rightStart, leftEnd, rightEnd);
	}

	/**
	 * Compares squared endpoint distances with the larger snapping thickness squared plus 0.5,
	 * with a floor of 4: thicknesses 4 and 3 give 16.5 (about 4.06 units), and thickness 1 gives
	 * 1.5, which is raised to 4 (2 units).
	 */
	@Override
	public boolean isCloseEnough(SnappableILine beingDraggedLine) {
		boolean foundClosePoint = false;
		Point3f startPoint = this.getStartPoint().getCopyPoint();
		Point3f endPoint = this.getEndPoint().getCopyPoint();
		//get distance from the line being dragged around to the end points of this line
		float distanceStart = beingDraggedLine.distanceToLineSq(startPoint);
		float distanceEnd = beingDraggedLine.distanceToLineSq(endPoint);

		float thickForThisLine = this.getSnappingThickness();
		float thickOfDrawnLine = beingDraggedLine.getSnappingThickness();
		//find out which thickness is higher
		float largestThickness = thickForThisLine;
		if (thickForThisLine < thickOfDrawnLine) {
			largestThickness = thickOfDrawnLine;
		}
		//square the thickness to compare against squared distances
		float distMod = largestThickness * largestThickness;
		distMod += 0.5f;

		if (distMod < 4.0f) {
			distMod = 4.0f;
		}

		if (distanceStart <= distMod || distanceEnd <= distMod) {
			foundClosePoint = true;
		}
		return foundClosePoint;
	}

	@Override
	public String getDefaultLayerName() {
		return "Architectural";
	}

	@Override
	public boolean isWidthGripEnabled() {
		return false;
	}

	@Override
	public boolean isHeightGripEnabled() {
		return false;
	}

	/**
	 * Draws nothing unless "ArchWallColor" is set; the rectangle spans the thickness centred on 0
	 * and the full height, with a black outline.
	 */
	@Override
	public void drawSideElevationNodes(Ice2DContainer planeSVGContainer) {
		String colorAttr = getAttributeValueAsString("ArchWallColor");
		if (colorAttr != null) {
			float length = getYDimension();
			float height = getZDimension();
			Rectangle2D.Float outerRec = new Rectangle2D.Float(-length / 2, 0, length, height);
			StringTokenizer st = new StringTokenizer(colorAttr, ",");
			int r = Integer.parseInt(st.nextToken());
			int g = Integer.parseInt(st.nextToken());
			int b = Integer.parseInt(st.nextToken());
			Matrix4f matrixAll = new Matrix4f();
			matrixAll.setIdentity();
			matrixAll.mul(getEntWorldSpaceMatrix());
			matrixAll.mul(getEntitySVGElevationTransformMatrix());
			Matrix4f rotMat = new Matrix4f();
			rotMat.setIdentity();
			// The extra half-pi turn about Y is applied after the world and elevation transforms,
			// so the wall's end face is shown.
			rotMat.rotY(EntityObject.HALF_PI);
			matrixAll.mul(rotMat);
			Ice2DShapeNode out = new Ice2DShapeNode("Fixed", this, matrixAll, outerRec);
			out.setFillColor(new Color(r, g, b));
			out.setColor(Color.black);
			planeSVGContainer.add(out);
		}
	}

	/**
	 * Adds this wall to the side-elevation list, so it paints itself there.
	 */
	@Override
	public void addAdditonalPaintableEntities(List<SideElevationPaintable> sideElevDrawables) {
		sideElevDrawables.add(this);
	}

	/**
	 * Passes a closed outline in the x = 0 plane spanning plus and minus half the thickness and 0
	 * to the height; the fifth vertex repeats the first to close it.
	 */
	@Override
	public void drawSideElevationCadNodes(ICadBlockNode blockNode, SideElevationEntity sideElevHandler) {
		List<Point3f> vertices = new ArrayList<Point3f>();
		float length = getYDimension();
		float height = getZDimension();
		vertices.add(new Point3f(0, -length / 2, 0));
		vertices.add(new Point3f(0, -length / 2, height));
		vertices.add(new Point3f(0, length / 2, height));
		vertices.add(new Point3f(0, length / 2, 0));
		vertices.add(new Point3f(0, -length / 2, 0));
		sideElevHandler.createDefaultRectForSideElevationEntities(this, blockNode, vertices);
	}

	/**
	 * Only the DRAW insertion mode is offered.
	 */
	@Override
	public DrawMode[] getInsertionTypes() {
		return new DrawMode[] { DrawMode.DRAW };
	}

	@Override
	public boolean CanContainSplittersWithinBounds() {
		return false;
	}

	@Override
	public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch() {
		return true;
	}

	/**
	 * Start z is compared with start z and end z with end z, each within the tolerance; a null
	 * other line always counts as a different height.
	 */
	@Override
	public boolean areTwoLinesAtTheSameHeight(SnappableILine other, float tolerance) {
		boolean theSameHeight = true;
		if (other == null) {
			theSameHeight = false;
		} else {
			if (!MathUtilities.isSameFloat(getStartPoint3f().z, other.getStartPoint3f().z, tolerance) || !MathUtilities.isSameFloat(getEndPoint3f().z, other.getEndPoint3f().z, tolerance)) {
				theSameHeight = false;
			}
		}
		return theSameHeight;
	}

	/**
	 * Both endpoints move by the same delta, and keepModified is passed through to each setter.
	 */
	@Override
	protected void translateStartAndEndPoint(float dx, float dy, float dz, boolean keepModified) {
		setStartPoint(getStartPoint3f().x + dx, getStartPoint3f().y + dy, getStartPoint3f().z + dz, keepModified);
		setEndPoint(getEndPoint3f().x + dx, getEndPoint3f().y + dy, getEndPoint3f().z + dz, keepModified);
	}

	@Override
	public boolean drawElevationStartLine() {
		return true;
	}

	@Override
	public boolean drawElevationEndLine() {
		return true;
	}
}
