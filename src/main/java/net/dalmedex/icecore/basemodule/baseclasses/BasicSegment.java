/*
 * Models one segment of an ILine: a span along its parent sub ILine whose X dimension is the
 * length, whose Z dimension comes from a height attribute and whose Y dimension is the parent
 * ILine's panel depth. It finds neighbouring segments in two ways: through the sibling list of its
 * parent sub ILine, and through the intersections held in the solution's general snap set. Panels,
 * frames, raceways, beltways, tiles and vertical jumpers are reached through the panel sub ILine
 * child and the subtree below it. Up to three attribute grips (left width, right width and height)
 * are created in the constructor and refreshed by updateGrips after each solve; they are drawn,
 * selected and destroyed together with the segment's own 2D, 3D and elevation assets. The
 * isFlipped flag is copied into clones, toggled by flip and saved to XML, and it swaps start and
 * end when split locations are looked up.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import lombok.SneakyThrows;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DCubeNode;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILineChildrenInterface;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.panelschedule.PanelScheduleNode;
import net.lanmerex.icelib.report.panelschedule.PanelScheduleReport;
import net.lanmerex.icelib.report.panelschedule.PanelScheduleReportable;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.ILineTypicalGenerator;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.utilities.TypeIterator;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalReceptacle;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalVerticalJumper;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicFrame;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSegment;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTileGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.ILineSelectionGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SegmentSelectionHandler;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.ElectricalSegment;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleCopyable;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.Splitable;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.interfaces.panels.BeltwayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.FrameInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.RacewayInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileGroupInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TileInterface;
import net.dalmedex.icecore.basemodule.interfaces.panels.TopCapInterface;
import net.dalmedex.icecore.basemodule.util.ConvertProductUtility;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.icecore.basemodule.util.Flippable;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.walls.AbstractFrame;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * A segment is a logical unit of measure along an Iline. Their primary
 * purpose is to define perpendicular planes from which parametric placement of
 * items can occur.. i.e. dropping plugs, assigning tile lengths, and so
 * on.
 */
public class BasicSegment extends BasicSegmentBase implements Segment, ElevationPaintable, ILineChildrenInterface, BasicAttributeGrippable, PlanDetailPaintable, AutoDimensionable,
        Splitable, PanelStyleCopyable, PanelStylePastable, PanelStyleInterface, PanelScheduleReportable, Flippable, ElectricalSegment {

    private static final long serialVersionUID = -6801937673626448733L;

    /**
     * Used only by handleAttributeChange, to log length or height values that cannot be parsed.
     */
    private static Logger logger = Logger.getLogger(BasicSegment.class);

    /**
     * The segment selection handler
     */
    protected SegmentSelectionHandler segmentSelectionHandler;

    /**
     * The width grips
     */
    protected BasicAttributeGrip rightWidthGrip = null;

    /**
     * Created only when isLengthGripperEnabled returns true. It is anchored at the right end and
     * moves the left end, so a drag on it calls extendLeft. It stays null otherwise, and every
     * grip routine below checks for null before using it.
     */
    protected BasicAttributeGrip leftWidthGrip = null;

    /**
     * The height grip
     */
    protected BasicAttributeGrip heightGrip = null;

    /**
     * The 2D representation of the segment for elevation view.
     */
    private Ice2DShapeNode segment2DElevationNode;

    /**
     * 2D label for elevation.
     */
    private Ice2DSelectionLabelNode selectionLabelNode;

    /**
     * Cleared at the start of every solve. Only setElectricalRequired sets it, so a true value
     * lasts at most until the next solve begins.
     */
    private boolean electricalRequired = false;

	/**
	 * Copied by buildClone, buildClone2 and buildFrameClone and inverted by flip. It is stored in
	 * XML as the isFlipped element and read by getSplitLocation to swap the start and end sides.
	 */
	private boolean isFlipped = false;

	/**
	 * A plain flag that setHiLoTopCap writes and haveHiLoTopCap reads; nothing else in this class
	 * uses it.
	 */
	private boolean needHiLoTopCap = false;

    /**
     * Constructs a BasicSegment with the given ID representing the length.
     *
     * @param idIn            the id for the segment
     * @param typeIn          the typeIn.
     * @param currentOptionIn the currentOption.
     */
    public BasicSegment(String idIn, TypeObject typeIn, OptionObject currentOptionIn) {
        // The order matters here. The base constructor runs first, then the selection colour is
        // overridden, then the handler is created, then the named points are registered and the
        // grips are built. Grip creation calls the overridable isLengthGripperEnabled and
        // isHeightGripEnabled while construction is still under way, so a subclass override must
        // not depend on its own fields, which are not yet initialised at that point.
        super(idIn, typeIn, currentOptionIn);

        selectedColor = Color.RED;

        segmentSelectionHandler = new SegmentSelectionHandler(this);
        // Registers the eight corner names with zero points only. Their coordinates are filled
        // later by calculateNamedPoints, using the solved dimensions.
        setupNamedPoints();
        setupGripPainters();
    }

    /**
     * Gets the nearest ancestor that is a sub ILine
     *
     * @return the parent sub ILine, or null if none
     */
    public SubILineInterface getMyParentSubILine() {
        // Climbs parent links one level at a time and returns the first ancestor that is a sub
        // ILine. A sub ILine further up than the direct parent is still found. The method returns
        // null once it passes the root.
        EntityObject entity = getParentEntity();

        while (entity != null) {
            if (entity instanceof SubILineInterface) {
                return (SubILineInterface) entity;
            }
            entity = entity.getParentEntity();
        }

        return null;
    }

    /**
     * Create a new plan detail
     *
     * @param detailLocationIn
     * @param detailRotationIn
     * @return
     */
    public PlanDetailEntity addPlanDetail(Point3f detailLocationIn, float detailRotationIn) {
        // The utility builds the detail at the given location and rotation, relative to this
        // segment. Adding it to the tree makes it a child, so it shows up in later getChildren
        // scans.
        PlanDetailEntity planDetail = PlanDetailUtility.getPlanDetail(detailLocationIn, this, detailRotationIn);

        // Add it to the segment
        addToTree(planDetail);

        return planDetail;
    }

    /**
     * Fills the given clone after the base copy and returns that same object. clone() supplies a
     * new segment made from the same id, type and option.
     */
    public BasicSegment buildClone(BasicSegment clone) {
        super.buildClone(clone);

        selectedColor = Color.RED;

        // The flag is read from this segment and written to the clone as text; for example a true
        // value is stored as "true". If this segment has no such attribute, the clone keeps its
        // own value.
        BooleanAttribute attr = (BooleanAttribute) this.getAttributeObject("PlanAutoDimension"); // isAutoDimension
        if (attr != null) {
            clone.modifyAttributeValue("PlanAutoDimension", attr.getCurrentValue() + "");
        }

        clone.isFlipped = this.isFlipped;

        return (clone);
    }

    /**
     * Follows the same steps as buildClone, but over the base class's second clone path.
     */
    public BasicSegment buildClone2(BasicSegment clone) {
        super.buildClone2(clone);

        selectedColor = Color.RED;

        BooleanAttribute attr = (BooleanAttribute) this.getAttributeObject("PlanAutoDimension"); // isAutoDimension
        if (attr != null) {
            clone.modifyAttributeValue("PlanAutoDimension", attr.getCurrentValue() + "");
        }

        clone.isFlipped = this.isFlipped;
        return (clone);
    }

    /**
     * Because the target is created with new BasicSegment, a subclass that does not override clone
     * gets a plain BasicSegment back.
     */
    public Object clone() {
        // Hack! Create new object and build clone from existing object.
        return (buildClone(new BasicSegment(getId(), currentType, currentOption)));
    }

    /**
     * The base frame clone receives panelInputClone. Only the isFlipped flag is copied here, on
     * top of that.
     */
    public EntityObject buildFrameClone(BasicSegment clone, EntityObject panelInputClone) {
        super.buildFrameClone(clone, panelInputClone);

        clone.isFlipped = this.isFlipped;
        return (clone);
    }


    /**
     * Does nothing at this level, so a segment built from another segment keeps all of its own
     * state.
     */
    @Override
    public void buildFrom(Segment segment) {
    }

    /**
     * Spreads a true flag one level outward. Every intersection with an arm on this segment is
     * marked modified, and so is each direct child of those intersections. Nothing spreads while
     * the solution is loading, or when the flag is being cleared, so false never propagates.
     */
    public void setModified(boolean modifiedIn) {
        super.setModified(modifiedIn);
        Solution solution = getSolution();

        if (modifiedIn && solution != null && !solution.isLoading()) {
            // Mark child intersections as modified.
            Vector<GeneralIntersectionInterface> intersections = getIntersectionsForSegment();
            Iterator<GeneralIntersectionInterface> intersectionsIterator = intersections.iterator();
            while (intersectionsIterator.hasNext()) {
                GeneralIntersectionInterface mySlotJoint = intersectionsIterator.next();
                mySlotJoint.setModified(modifiedIn);

                // Mark child items as modified.
                EntityObject myEntity = null;
                // Only direct children of each intersection are marked. Null child slots are
                // skipped.
                for (int a = 0; a < mySlotJoint.getChildCount(); a++) {
                    myEntity = mySlotJoint.getChildEntityAt(a);
                    if (myEntity != null) {
                        myEntity.setModified(modifiedIn);
                    }
                }
            }
        }
    }

    /**
     * This override and the frame and style queries after it return neutral values (null, false,
     * or nothing at all). Panel-aware subclasses can override them.
     */
    @Override
    public AbstractFrame getChildFrame() {
        return null;
    }

    @Override
    public AbstractFrame getFirstFrameStructureChild() {
        return null;
    }

    @Override
    public boolean hasOversizedTiles() {
        return false;
    }

    @Override
    public boolean isNoFrame() {
        return false;
    }

    @Override
    public void setIsModfiedByIntersection(boolean isModfiedbyIntersectionIn) {
    }

    @Override
    public String getCurrentFrameStyleName() {
        return null;
    }

	@Override
	public boolean isFlipped() {
		return isFlipped;
	}

    /**
     * Calculate the geometric center of this item.
     */
    protected void calculateGeometricCenter() {
        // Places the centre at mid-length and mid-height, with Y at 0 because the segment is
        // centred in depth on its line. For example, a segment 48 long and 65 tall gets its centre
        // at (24, 0, 32.5).
        super.calculateGeometricCenter();

        setGeometricCenterPointLocal(new Point3f(getXDimension() * .5f, 0, getZDimension() * .5f));
    }

    /**
     * This is called by ice.tasks.Solution when a item has been modified.
     * This allows the item to change it's dimensions based on attributes
     * and load them into the objects own local space dimensional
     * container.
     */
    protected void calculateDimensions() {
        // Depth is taken from the parent ILine, then height is parsed from the height attribute.
        // If that attribute is missing, the Z dimension set by super is kept. The parse is not
        // guarded here, unlike the one in handleAttributeChange.
        super.calculateDimensions();

        // The depth comes from the parent ILine's panel depth
        setYDimension(getPanelDepthForPanels());

        Attribute segmentHeight = getAttributeObject(getSegmentHeighKeytAttributeName());

        if (segmentHeight != null) {
            setZDimension(Float.parseFloat(segmentHeight.getValueAsString()));
        }
    }

    /**
     * Every height lookup in this class goes through this key, so a subclass can redirect all of
     * them by overriding this one method.
     */
    public String getSegmentHeighKeytAttributeName() {
        return "Generic_Segment_Height";
    }


    /**
     * Convenience method for getting the attribute and relaying the
     * depth setting for panels.
     *
     * @return float
     */
    @Override
    public float getPanelDepthForPanels() {
        // Delegates to the parent ILine. Without an ILine, the depth falls back to 4 units.
        ILineInterface iLine = getMyParentILine();

        if (iLine != null) {
            return iLine.getPanelDepthForPanels();
        }
        return 4;
    }

    /**
     * Allows more granular control of segment visibility. Accessed at
     * runtime, ie. after construction.
     *
     * @return visibility setting
     */
    protected boolean isUnSelectedVisible() {
        return (true);
    }

    /**
     * Create a new Elevation
     *
     * @param elevationSideOrigIn
     * @param startingPositionIn
     * @return
     */
    public ElevationEntity addElevation(int elevationSideOrigIn, Point3f startingPositionIn, int elevationSubTypeIn) {
        // Builds the elevation for the given side and sub type, starting at the given point. It is
        // then added as a child and marked modified, so that the next solve computes it.
        ElevationEntity elevation = ElevationUtility.getElevation(elevationSideOrigIn, elevationSubTypeIn, startingPositionIn, this);

        // Add it to the segment
        addToTree(elevation);
        elevation.setModified(true);

        return elevation;
    }

    /**
     * Get the side of the elevation for this point.
     */
    public int getElevationSide(Point3f pointOfInterestIn) {
        // The segment's line in world space runs from its base point to the point one length
        // further along its rotation. The utility decides which side of that line the given point
        // lies on.
        return ElevationUtility.getElevationSide(this, convertPointToWorldSpace(getBasePoint3f()), convertPointToWorldSpace(MathUtilities.calculateNextPoint(getRotation(), getLength(), getBasePoint3f())), pointOfInterestIn);
    }

    /**
     * Return all the elevations attached to this segment
     *
     * @return
     */
    public Iterator getElevations() {
        // Filters the direct children down to ElevationEntity instances. Grandchildren are not
        // included.
        return new TypeIterator(getChildren(), ElevationEntity.class);
    }

    /**
     * Return whether or not to draw an elevation ceiling line
     *
     * @return
     */
    public boolean drawElevationCeilingLine() {
        return false;
    }

    /**
     * Return whether or not to draw an elevation start line
     *
     * @return
     */
    public boolean drawElevationStartLine() {
        return true;
    }

    /**
     * Return whether or not to draw an elevation end line
     *
     * @return
     */
    public boolean drawElevationEndLine() {
        return true;
    }

    /**
     * Set all of the elevations dirty
     */
    public void setElevationsDirty() {
        // Dirtiness is set through getElevations. setElevationsModified below applies the same
        // type filter itself, inline.
        Iterator elevations = getElevations();

        while (elevations.hasNext()) {
            ((ElevationEntity) elevations.next()).setDirty();
        }
    }

    /**
     * Set all of the elevations modified
     */
    public void setElevationsModified() {
        // Loop through all the children
        Iterator iter = getChildren();

        // Only direct children are visited. Any child that is not an elevation is ignored.
        while (iter.hasNext()) {
            Object entity = iter.next();

            if (entity instanceof ElevationEntity) {
                ((ElevationEntity) entity).setModified(true);
            }
        }
    }

    /**
     * Handle a segment selection
     *
     * @param isSelectedIn Is the ent going from isSelected
     * @param secondaryIn  Secondary select
     * @param groupIn      If they selected a entity and they are holding down the group key
     */
    public void handleSelect(boolean isSelectedIn, boolean secondaryIn, boolean groupIn) {
        // Builds this segment's own groups and then groups for the overlapping non-suppressed
        // entities, leaving out any entity already in the segment's own groups. Both sets of
        // groups are handed to scroll selection: the segment's own groups come first, followed by
        // the overlap groups.
        Solution soln = getSolution();

        // Grab my parent ILine.
        BasicILine myILine = getParentILine();

        // My groups.
        SelectionGroup[] mySelectionGroups = createOwnSelectionGroups();

        // My overlapping ents.
        Collection<Selectable> overlappingEnts = getOverlappingNonSuppressedEntities();

        // Create groups of any overlapping ents.
        SelectionGroup[] overlappingEntitySelectionGroups = SelectionGroup.createGroupsWithNoDuplicateEntities("AutoGeneratedGroups", overlappingEnts, mySelectionGroups);

        // On deselect, the own groups stay in ILine, sub ILine, self order. If the parent ILine is
        // itself selected, its children are also deselected afterwards.
        if (!isSelectedIn) {
            // Deselect.
            SelectionUtilities.scrollSelect(soln, null, isSelectedIn, SelectionGroup.mergeArrays(mySelectionGroups, overlappingEntitySelectionGroups));

            // Do [some of] a dirty hack.
            if (myILine != null && myILine.isSelected()) {
                myILine.deselectChildren();
            }
        } else {
            // Select.
            List<SelectionGroup> myGroups = Arrays.asList(mySelectionGroups);
            // Arrays.asList returns a view backed by the array, so this reverse also reorders
            // mySelectionGroups itself. The selection order becomes self, then sub ILines, then
            // the ILine.
            Collections.reverse(myGroups);
            SelectionUtilities.scrollSelect(soln, null, isSelectedIn, SelectionGroup.mergeArrays(myGroups.toArray(new SelectionGroup[mySelectionGroups.length]), overlappingEntitySelectionGroups));
        }
    }

    /**
     * Always returns three groups in a fixed order: parent ILine, its sub ILines, and this segment
     * alone. Without a parent ILine, the first two groups are empty but still present, so callers
     * can rely on the array length.
     */
    public SelectionGroup[] createOwnSelectionGroups() {
		// Grab my parent ILine.
		BasicILine myILine = getParentILine();

		// Group the selection of my ILine.
		ILineSelectionGroup groupILine = new ILineSelectionGroup("ILine");
		if (myILine != null) {
			groupILine.add(myILine);
		}

		// Group the selection of my ILine's subILines.
		ILineSelectionGroup groupSubILine = new ILineSelectionGroup("PanelSubILine");
		if (myILine != null) {
			for (SubILineInterface subILine : myILine.getSubWallILines()) {
				groupSubILine.add((TransformableEntity) subILine);
			}
		}

		// Create the group with only me in it.
		SelectionGroup groupSelf = SelectionGroup.createGroup("Segment", this);

		// Return my selection groups (ordered for scroll select).
		return new SelectionGroup[]{groupILine, groupSubILine, groupSelf};
	}

    /**
     * Return the raceway if there is one or null if there isn't
     *
     * @return the raceway (if exists) and null otherwise
     */
    public RacewayInterface getRaceWay() {
        // Searches the base frame's subtree breadth first, so the raceway nearest the frame in
        // depth is returned. Only a BasicFrame is searched; any other frame type, or no frame,
        // gives null.
        FrameInterface bottomFrame = getBaseFrame();
        if (bottomFrame != null && bottomFrame instanceof BasicFrame) {
            Iterator i = new EnumerationIterator(((BasicFrame) bottomFrame).breadthFirstEnumeration());
            while (i.hasNext()) {
                Object obj = i.next();
                if (obj instanceof RacewayInterface) {
                    return (RacewayInterface) obj;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same breadth-first search as getRaceWay, returning the first beltway found.
     */
    public BeltwayInterface getBeltway() {
        FrameInterface bottomFrame = getBaseFrame();
        if (bottomFrame != null && bottomFrame instanceof BasicFrame) {
            Iterator i = new EnumerationIterator(((BasicFrame) bottomFrame).breadthFirstEnumeration());
            while (i.hasNext()) {
                Object obj = i.next();
                if (obj instanceof BeltwayInterface) {
                    return (BeltwayInterface) obj;
                }
            }
        }
        return null;
    }

    /**
     * Reaches the panel through the panel sub ILine's base segment. It is null if either link is
     * missing.
     */
    public PanelInterface getBasePanel() {
        PanelSegmentInterface bottom = getBaseSegment();
        if (bottom != null) {
            return bottom.getChildPanel();
        }
        return null;
    }

    public PanelInterface getStackingPanel() {
        PanelSegmentInterface stacking = getStackingSegment();
        if (stacking != null) {
            return stacking.getChildPanel();
        }
        return null;
    }

    /**
     * Follows the chain from panel sub ILine to base segment, then to that segment's child panel,
     * then to the panel's physical frame. The first missing link returns null.
     */
    public FrameInterface getBaseFrame() {
        PanelSegmentInterface bottom = getBaseSegment();
        if (bottom != null) {
            PanelInterface panel = bottom.getChildPanel();
            if (panel != null) {
                return panel.getPhysicalFrame();
            }
        }
        return null;
    }

    /**
     * Returns every beltway under a BasicFrame base frame, in breadth-first order. The result is
     * an empty vector, not null, when there is no such frame.
     */
    public Collection<BeltwayInterface> getAllBeltways() {
        Vector<BeltwayInterface> rv = new Vector<BeltwayInterface>();
        FrameInterface bottomFrame = getBaseFrame();
        if (bottomFrame != null && bottomFrame instanceof BasicFrame) {
            Iterator i = new EnumerationIterator(((BasicFrame) bottomFrame).breadthFirstEnumeration());
            while (i.hasNext()) {
                Object obj = i.next();
                if (obj instanceof BeltwayInterface) {
                    rv.add((BeltwayInterface) obj);
                }
            }
        }
        return rv;
    }

    /**
     * Searches this segment's whole subtree, not just the base frame, and keeps the groups whose
     * side equals the argument, in breadth-first order.
     */
    public Collection<BasicTileGroup> getTileGroups(int side) {
        Collection<BasicTileGroup> rv = new Vector<BasicTileGroup>();
        Iterator i = new EnumerationIterator(this.breadthFirstEnumeration());
        while (i.hasNext()) {
            Object obj = i.next();
            if (obj instanceof BasicTileGroup) {
                BasicTileGroup tileGroup = (BasicTileGroup) obj;
                if (tileGroup.getSide() == side) {
                    rv.add(tileGroup);
                }
            }
        }
        return rv;
    }

    /**
     * Keeps the parent ILine's power intents whose geometric centre, converted into this segment's
     * space, lies strictly inside its length. For example, on a 48-long segment a centre at x 12
     * counts, while centres at x 0 or x 48 do not; an intent sitting exactly on a shared end
     * belongs to neither neighbour. Intents with no centre are skipped.
     */
    public Collection<Powerable> getPowerIntents() {
        Collection<Powerable> relevantPowerIntents = new Vector<Powerable>();
        ILineInterface myILine = getMyParentILine();
        if (myILine != null) {
        	Iterator<Powerable> i = myILine.getPowerIntents().iterator();
            while (i.hasNext()) {
            	Powerable pi = i.next();
        		Point3f pointIn = pi.getGeometricCenterPointLocal();
        		if ( pointIn!= null) {
        			// Transform the point to my space.
                    Point3f pullPointMySpace = MathUtilities.convertSpaces(pointIn, (EntityObject) pi,this);

                    // If the x value of the point is between zero and my length...
                    if (pullPointMySpace.x > 0.0f && pullPointMySpace.x < getXDimension()) {
                    	relevantPowerIntents.add(pi);
                    }
                }
            	else {
            		// No geometric center; the intent is skipped.
            		pi.getIntentID();
            		OptionObject option = pi.getCurrentOption();
            		if (option != null) {
            			option.getId();
            		}
            	}
            }
        }
        return relevantPowerIntents;
    }

	public Collection<Segment> getConnectingSegments() {
		return getConnectingSegments(false);
	}

    /**
     * The anonymous Vector refuses duplicates and this segment itself on add, so the code below
     * adds without checking. The first intersection that builds its own graph edges with this
     * segment and has panel segment children decides the result early: its first child, then the
     * neighbours within the parent sub ILine, are added and returned. Otherwise the arm segments
     * of each intersection are gathered, followed by the neighbours on both sides.
     */
    public Collection<ElectricalSegment> getConnectingElectricalSegments(Collection<ElectricalSegment> avoidThese) {
        Collection<ElectricalSegment> connectingSegments = new Vector<ElectricalSegment>() {
            // No duplicates, no this.
            public synchronized boolean add(ElectricalSegment o) {
                if (contains(o) || o == BasicSegment.this) {
                    return (false);
                }
                return (super.add(o));
            }
        };

        // Get all intersections touching this segment.
		Vector<GeneralIntersectionInterface> intersections = getIntersectionsForSegment();
		for (GeneralIntersectionInterface intersection : intersections) {
            if (intersection.canBuildOwnGraphEdges(this)) {
                List<BasicPanelSegment> childPanelSegments = intersection.getChildrenByClass(BasicPanelSegment.class, true, true);
                if (childPanelSegments.size()>0) {
                    // Check whether the segment is already in the list to avoid.
                    boolean otherPathExists = false;
                    Iterator<ElectricalSegment> i = avoidThese.iterator();
                    while (i.hasNext()) {
                       ElectricalSegment segment = i.next();
                       // A segment to avoid is matched by hash code, not by equals or identity.
                       if (segment.hashCode() == childPanelSegments.get(0).hashCode()) {
                    	   otherPathExists = true;
                       }
                    }
                    if (!otherPathExists) {
                        connectingSegments.add((ElectricalSegment) childPanelSegments.get(0));

                        // On this early-return path the neighbour lookup stays within the parent
                        // sub ILine and does not cross intersections.
                        Segment adjSegment = getAdjacentSegment(true,true);
                        if (adjSegment!=null && adjSegment instanceof Segment)
                        		connectingSegments.add((ElectricalSegment) adjSegment);

                        adjSegment = getAdjacentSegment(false,true);
                        if (adjSegment!=null && adjSegment instanceof Segment)
                        		connectingSegments.add((ElectricalSegment) adjSegment);

                        return connectingSegments;
                    }
                }
            }

            // This point is reached when the intersection does not build its own edges with this
            // segment, has no panel segment children, or its first child matched one in
            // avoidThese.
            for (Segment segment : intersection.getSegmentsFromArms()) {
                if (segment instanceof Segment) {
                    connectingSegments.add((ElectricalSegment) segment);
                }
            }
        }

        // With parentSubwallOnly false, the neighbour search can cross to another sub ILine
        // through that side's intersection.
        Segment adjSegment = getAdjacentSegment(true);
        if (adjSegment!=null && adjSegment instanceof Segment)
        		connectingSegments.add((ElectricalSegment) adjSegment);

        adjSegment = getAdjacentSegment(false);
        if (adjSegment!=null && adjSegment instanceof Segment)
        		connectingSegments.add((ElectricalSegment) adjSegment);
        return connectingSegments;
	}

    /**
     * Return a collection of segments that are physically connected to this segment via an intersection
     *
     * @return a collection of segments
     */
	public Collection<Segment> getConnectingSegments(boolean considerConnectionsOnMyOwnEdges) {
        // The add override refuses duplicates and this segment itself. The flag chooses between
        // two modes. In own-edges mode, adjacency stays within the parent sub ILine. In the
        // default mode, adjacency may also cross sub ILines through intersections.
        Collection<Segment> connectingSegments = new Vector<Segment>() {
            // No duplicates, no this.
            public synchronized boolean add(Segment o) {
                if (contains(o) || o == BasicSegment.this) {
                    return (false);
                }
                return (super.add(o));
            }
        };

        // Get all intersections touching this segment.
		Vector intersections = getIntersectionsForSegment();
		Iterator i = intersections.iterator();
		GeneralIntersectionInterface intersection = null;
        while (i.hasNext()) {
            intersection = (GeneralIntersectionInterface) i.next();
            // In own-edges mode the loop stops at the first intersection that builds its own edges
            // with this segment. No arm segments are collected from that intersection or from any
            // after it.
            boolean i_canBuildOwnGraphEdgesWithMe = intersection.canBuildOwnGraphEdges(this);
            if(considerConnectionsOnMyOwnEdges && i_canBuildOwnGraphEdgesWithMe)
            	break;
            // In the default mode, the first child segment of such an intersection is added and
            // the loop stops, unless that child is this segment. If it is this segment, or there
            // are no children, the arm segments are collected and the loop continues.
            if(!considerConnectionsOnMyOwnEdges && i_canBuildOwnGraphEdgesWithMe) {
	           List<Segment> childPanelSegments = intersection.getChildrenByClass(Segment.class, true, true);
	           if(childPanelSegments.size()>0 && ! childPanelSegments.get(0).equals(this)) {
	        	   connectingSegments.add(childPanelSegments.get(0));
	        	   break;
	           }
	           else if(childPanelSegments.size()>0 && childPanelSegments.get(0).equals(this)) {
	        	   // Nothing to add when the first child is this segment.
	           }
            }

            for (Segment segment : intersection.getSegmentsFromArms()) {
                if (segment instanceof Segment) {
                    connectingSegments.add(segment);
                }
            }
        }

        Segment adjSegment = null;
        if(considerConnectionsOnMyOwnEdges) {
        	adjSegment = getAdjacentSegment(true, true);
            if (adjSegment!=null && adjSegment instanceof Segment) {
                connectingSegments.add(adjSegment);
            }

            adjSegment = getAdjacentSegment(false, true);
            if (adjSegment!=null && adjSegment instanceof Segment) {
                connectingSegments.add(adjSegment);
            }
        }
        else {
        	adjSegment = getAdjacentSegment(true);
            if (adjSegment!=null && adjSegment instanceof Segment) {
                connectingSegments.add(adjSegment);
            }

            adjSegment = getAdjacentSegment(false);
            if (adjSegment!=null && adjSegment instanceof Segment) {
                connectingSegments.add(adjSegment);
            }
        }
        return connectingSegments;
    }

    /**
     * Return the intersections intersecting this segment.
     *
     * @return
     */
    public Vector<GeneralIntersectionInterface> getIntersectionsForSegment() {
        // Scans every intersection in the snap set's container and keeps each one that has an arm
        // for this segment, so the cost grows with the total number of intersections. The result
        // is an empty vector, never null, when there is no snap set or no container.
        Vector<GeneralIntersectionInterface> intersectionsForSegment = new Vector<GeneralIntersectionInterface>();

        // If the solution has a general snap set...
        GeneralSnapSet generalSnapSet = getGeneralSnapSet();
        if ((generalSnapSet != null) && (generalSnapSet.getGeneralIntersectionContainer() != null)) {
            // Grab the intersection container from the GeneralSnapSet.
            GeneralIntersectionContainer generalIntersectionContainer = generalSnapSet.getGeneralIntersectionContainer();

            if (generalIntersectionContainer != null) {
                // Iterate over all the intersections in the solution.
                Iterator myIntersectionIterator1 = generalIntersectionContainer.getAllIntersections().iterator();
                while (myIntersectionIterator1.hasNext()) {
                    GeneralIntersectionInterface myIntersection1 = (GeneralIntersectionInterface) myIntersectionIterator1.next();
                    // If the intersection contains this segment, add it to the list of myIntersections.
                    if (myIntersection1.getArmForSegment(this) != null) {
                        intersectionsForSegment.add(myIntersection1);
                    }
                }
            }
        }
        return intersectionsForSegment;
    }

    /**
     * Return the intersection for a segment at startSide:true; endSide:false;
     */
    public GeneralIntersectionInterface getIntersectionForSegment(boolean startSide) {
        // Grab my parent subwall.
        SubILineInterface myParentSubILine = getMyParentSubILine();

        // Picks the parent sub ILine's start or end intersection and returns it only if the sub
        // ILine reports this segment at that intersection's location. A segment in the middle of
        // its sub ILine therefore gets null for both sides.
        if (myParentSubILine != null) {
            GeneralIntersectionInterface intersection = null;

            // Grab the intersection at which I think we are connected, based on client side param.
            if (startSide) {
                intersection = myParentSubILine.getStartIntersection();
            } else {
                intersection = myParentSubILine.getEndIntersection();
            }

            // If there was one...
            if (intersection != null) {
                // If _I_ am actually the segment at the 'proper' location on the parent subwall...
                Point3f pointOfInterest = new Point3f();

                // The intersection's local origin, converted to world space, stands for its
                // location.
                pointOfInterest = intersection.convertPointToWorldSpace(pointOfInterest);

                SegmentBase otherSegment = myParentSubILine.getSegmentAt(pointOfInterest);

                if (otherSegment == this) {
                    return intersection;
                }
            }
        }

        return null;
    }

    /**
     * Return the segment adjacent to this segment that is part of this segment's parent subwall
     *
     * @return a segment, or null if none
     */
    public Segment getAdjacentSegmentFromParentSubwall(boolean startSide) {
        // On the start side, the reference is this segment's base x, and a sibling matches when
        // its end (base plus length) falls within 0.01 of it. On the end side, the reference is
        // this segment's end, and a sibling matches when its base falls there. For example, with
        // base 48 and length 24, the start side finds a sibling with base 0 and length 48, and the
        // end side finds one with base 72.
        Segment adjacentSegment = null;

        // Grab my parent subwall.
        SubILineInterface myParentSubILine = getMyParentSubILine();

        float localAdjacencyReferenceXPosition = getBasePoint3f().x;
        if (!startSide) {
            localAdjacencyReferenceXPosition += getLength();
        }

        // If I found my parent subwall...
        if (myParentSubILine != null) {
            // Iterate over the segments of my parent subwall...
            Iterator siblingSegmentIterator = myParentSubILine.getSegments().iterator();
            while (siblingSegmentIterator.hasNext()) {
                Segment sibling = (Segment) siblingSegmentIterator.next();
                // If this sibling isn't me...
                if (!sibling.equals(this)) {
                    float parentSubwallXPosition = sibling.getBasePoint3f().x;
                    if (startSide) {
                        parentSubwallXPosition += sibling.getLength();
                    }

                    // ...if it abuts the location of interest...
                    if (MathUtilities.isSameFloat(localAdjacencyReferenceXPosition, parentSubwallXPosition, .01f)) {
                        // That's our winner.
                        adjacentSegment = sibling;
                        // The first sibling found in list order wins; any later match is not
                        // considered.
                        break;
                    }
                }
            }
        }

        return adjacentSegment;
    }


	/**
	 * Takes the sub ILine's intersection on the requested side and returns the segment on the arm
	 * opposite this segment's arm. When the flag is set, a BasicIntersection is ignored unless it
	 * is a two-way 180 no-pullback panel intersection. Intersections of other types are still
	 * used.
	 */
	public Segment getAdjacentSegmentsCrossSubwall(boolean startSide, boolean justconsiderNoPullbackIntersection) {
          Segment adjacentSegment = null;

          SubILineInterface myParentSubILine = getMyParentSubILine();
          if (myParentSubILine != null) {
              GeneralIntersectionInterface intesectionAtLocation = null;

              if (startSide) {
                  intesectionAtLocation = myParentSubILine.getStartIntersection();
              } else {
                  intesectionAtLocation = myParentSubILine.getEndIntersection();
              }

              if(justconsiderNoPullbackIntersection) {
            	  if (intesectionAtLocation instanceof BasicIntersection){
            		BasicIntersection intersection = (BasicIntersection) intesectionAtLocation;
            		if(!intersection.is2Way180NoPullbackPanelIntersection())
            			intesectionAtLocation = null;
            	  }
              }
              if (intesectionAtLocation != null) {
                  IntersectionArmInterface arm = intesectionAtLocation.getArmForSegment(this);

                  IntersectionArmInterface oppArm = intesectionAtLocation.getOppositeArm(arm);

                  if (oppArm != null) {
                      Segment seg = oppArm.getSegment();

                      if (seg != null) {

                          adjacentSegment = seg;
                      }
                  }
              }
          }
          return adjacentSegment;
      }



    /**
     * Return the segment adjacent to this segment
     *
     * @return a segment, or null if none
     */
    public Segment getAdjacentSegment(boolean startSide) {
    	return getAdjacentSegment(startSide,false);
    }

    /**
     * A neighbour inside the parent sub ILine is preferred. The intersection route is tried only
     * when none abuts and parentSubwallOnly is false.
     */
    public Segment getAdjacentSegment(boolean startSide, boolean parentSubwallOnly) {
        Segment adjacentSegment = null;

        /* Attempt to find the segment abutting us (at the specified location) from the list of
        segments in our parent subwall. If none is found, search for one built off another
        subwall (using the snap set).  */
        adjacentSegment = getAdjacentSegmentFromParentSubwall(startSide);
        if (adjacentSegment != null) {
            return adjacentSegment;
        }

        if(!parentSubwallOnly) {
            adjacentSegment = getAdjacentSegmentsCrossSubwall(startSide,false);
        }
        return adjacentSegment;
    }


    /**
     *  Returns max standard segment height (from the segment height attribute)
     *
     */
    public float getMaxStandardSegmentHeight() {
    	// Takes the last element of the ascending array, which is the maximum. For example,
    	// options 42, 65 and 30 sort to 30, 42, 65, giving 65. Callers need a height attribute
    	// with at least one option, since the array is null otherwise.
    	float[] sortedStandardSegmentHeights = getSortedStandardSegmentHeightArray();

    	return sortedStandardSegmentHeights[sortedStandardSegmentHeights.length-1];
    }

    /**
     * Parses each option of the height attribute as a float and sorts the values in ascending
     * order. It returns null, not an empty array, when the attribute is absent, is not an
     * OptionAttribute, or has no options.
     */
    public float[] getSortedStandardSegmentHeightArray() {
        Attribute segAttribute = this.getAttributeObject(getSegmentHeighKeytAttributeName());
        float standardSegmentHeights[] = null;
        if (segAttribute != null && segAttribute instanceof OptionAttribute) {
            Vector possibleValues = ((OptionAttributeProxy) ((OptionAttribute) segAttribute).getAttributeProxy()).getPossibleValues();
            if(possibleValues.size()>0) {
            	standardSegmentHeights = new float[possibleValues.size()];
            	for (int i = 0; i < possibleValues.size(); i++) {
            		standardSegmentHeights[i] = Float.parseFloat(((OptionProxyValue) possibleValues.get(i)).getValue());
            	}
            }
        }
        if(standardSegmentHeights!= null) {
            Arrays.sort(standardSegmentHeights);
        }
        return standardSegmentHeights;
    }

    /**
     * These are the eight corners of the segment's box: bottom and top, each on side A and side B.
     */
    protected void setupNamedPoints() {
        addNamedPoint("SEGMENT_BOTTOM_LEFT_A", new Point3f());
        addNamedPoint("SEGMENT_BOTTOM_RIGHT_A", new Point3f());
        addNamedPoint("SEGMENT_BOTTOM_LEFT_B", new Point3f());
        addNamedPoint("SEGMENT_BOTTOM_RIGHT_B", new Point3f());
        addNamedPoint("SEGMENT_TOP_LEFT_A", new Point3f());
        addNamedPoint("SEGMENT_TOP_RIGHT_A", new Point3f());
        addNamedPoint("SEGMENT_TOP_LEFT_B", new Point3f());
        addNamedPoint("SEGMENT_TOP_RIGHT_B", new Point3f());
    }

    /**
     * Side A lies at y = -depth/2 and side B at y = +depth/2; the bottom is at z 0 and the top at
     * the height. The LEFT and RIGHT names on side B sit at the opposite x ends from side A, so
     * each side is named as seen from that side. For example, a segment 48 long, 4 deep and 65
     * tall has TOP_LEFT_B at (48, 2, 65).
     */
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();

        float yDep = getYDimension() / 2.0f;
        float xDep = getXDimension();
        float zDep = getZDimension();

        getNamedPointLocal("SEGMENT_BOTTOM_LEFT_A").set(
                0, -yDep, 0);
        getNamedPointLocal("SEGMENT_BOTTOM_RIGHT_A").set(
                xDep, -yDep, 0);
        getNamedPointLocal("SEGMENT_BOTTOM_LEFT_B").set(
                xDep, yDep, 0);
        getNamedPointLocal("SEGMENT_BOTTOM_RIGHT_B").set(
                0, yDep, 0);

        getNamedPointLocal("SEGMENT_TOP_LEFT_A").set(0, -yDep, zDep);
        getNamedPointLocal("SEGMENT_TOP_RIGHT_A").set(xDep, -yDep,
                zDep);
        getNamedPointLocal("SEGMENT_TOP_LEFT_B").set(xDep, yDep, zDep);
        getNamedPointLocal("SEGMENT_TOP_RIGHT_B").set(0, yDep, zDep);
    }

    //calculates width points for the cap when flanked by isSpanToPost
    protected void calculateSegmentSpanToPostNamedPoints(Point3f bottomLeft, Point3f bottomRight, Point3f topRight, Point3f topLeft) {
        // Fills four caller-owned points with a footprint rectangle at z 0. The x range starts as
        // 0 to length. For the first segment of its sub ILine, the left x moves to the start
        // intersection's origin in this segment's space; for the last segment, the right x moves
        // to the end intersection's origin. A sole segment gets both changes. For example, a start
        // intersection 2 units before the base gives a left x of -2.
        float bottomLeftX = 0;
        float bottomRightX = getXDimension();

        float yDep = getYDimension() / 2.0f;

        SubILineInterface parentSubWall = getMyParentSubILine();

        if( parentSubWall != null ) {
            if( parentSubWall.getFirstSegment() == this ) {
                GeneralIntersectionInterface start = parentSubWall.getStartIntersection();
                if( start != null ) {
                    Point3f convertPoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) start, this);
                    bottomLeftX = convertPoint.x;
                }
            }

            if( parentSubWall.getLastSegment() == this ) {
                GeneralIntersectionInterface end = parentSubWall.getEndIntersection();
                if( end != null ) {
                    Point3f convertPoint = MathUtilities.convertSpaces(new Point3f(), (EntityObject) end, this);
                    bottomRightX = convertPoint.x;
                }
            }
        }

        bottomLeft.set(bottomLeftX, -yDep, 0);
        bottomRight.set(bottomRightX, -yDep, 0);
        topRight.set(bottomRightX, yDep, 0);
        topLeft.set(bottomLeftX, yDep, 0);
    }

    /**
     * Handles attribute changes to the segment length and height.
     */
    public void handleAttributeChange(String keyIn, String valueIn) {
        // keyIn is compared with the value stored under the length key attribute name, then with
        // the current value of the height attribute. A length change is first passed to
        // checkLengthChange with both flags false, and only then hard coded. A height change is
        // hard coded directly. Values that cannot be parsed are logged and otherwise ignored.
        if (keyIn.equals(getAttributeValueAsString(getSegmentLengthKeyAttributeName()))) {
            try {
                float newLength = Float.parseFloat(valueIn);
                checkLengthChange(newLength, false,false);
                userHardCodeLength(newLength);
            } catch (NumberFormatException e) {
                logger.error("BasicSegment::handleAttributeChange  --  Invalid segment length: " + valueIn, e);
            }
        } else if (keyIn.equals(getAttributeValueAsString(getSegmentHeighKeytAttributeName()))) {
            try {
                userHardCodeHeight(Float.parseFloat(valueIn));
            } catch (NumberFormatException e) {
                logger.error("BasicSegment::handleAttributeChange  --  Invalid segment length: " + valueIn, e);
            }
        }
    }

	/**
	 * Block work happens only when the segment is dirty for this solution index. The first time, a
	 * block reference is built from the segment block file, using the world centre, the world
	 * rotation and the three dimensions as scale, scheduled with action 0 and added to layer index
	 * 2. On later calls it is updated in place and scheduled with action 2. The dimension,
	 * warnings and children are drawn on every call, dirty or not.
	 */
	public void drawCad(ICadTreeNode layerIn, int solnIndex) {
		if (!useSegmentCADPainter()){
			super.drawCad(layerIn, solnIndex);
		}
		else {
			if(isDirty(solnIndex)) {
				// The dirty flag is cleared before the work, so a second call for the same index
				// skips the block step.
				setNotDirty(solnIndex);
				ICadRootNode rootNode = (ICadRootNode) layerIn;
             	ICadLayerTreeNode componentLayer = rootNode.getLayers().get(2);
			    if(blockRefNode==null){
			    	convertPointToWorldSpace(blockInsertionPoint);
			    	blockRefNode = new ICadBlockRefNode(this, get2DCadBlockFileName(), get2DCadBlockPathAndFile(),
                            getGeometricCenterPointWorld(), getRotationWorldSpace(), getXDimension(),getYDimension(),getZDimension());
	                // Schedule the blockRefNode to be added.
					blockRefNode.setScheduledAction(0);
					componentLayer.addChild(blockRefNode);
				}
				else{
					blockRefNode.setInsertionPoint(getGeometricCenterPointWorld());
					blockRefNode.setRotation(getRotationWorldSpace());
					blockRefNode.setXScale(getXDimension());
					blockRefNode.setYScale(getYDimension());
					blockRefNode.setZScale(getZDimension());
					blockRefNode.setScheduledAction(2);
				}
			}
	
	        // The dimension goes to layer index 1, but only when both the dimension and that layer
	        // exist.
	        if(getIceDimension() != null) {
				ICadRootNode rootNode = (ICadRootNode) layerIn;
				ICadLayerTreeNode dimensionLayer = rootNode.getLayers().get(1);
				if (dimensionLayer != null) {
					getIceDimension().drawCad(dimensionLayer, solnIndex, this);
				}
			}
			drawCadWarning(layerIn);
			drawChildrenCad(layerIn, solnIndex);
		}
	}

	/**
	 * Follows useSegmentCADPainter, so the segment is CAD-paintable exactly when its own block
	 * painter is in use.
	 */
	public boolean isCadPaintable(){
		return useSegmentCADPainter();
	}

	/**
	 * get the position for the ICad object in the CAD file
	 */
	@Override
	public Point3f getIceCadPosition() {
		// Uses the same world centre that drawCad passes as the block insertion point.
		return getGeometricCenterPointWorld();
	}

	/**
	 * get the scale for the ICad object in the CAD file
	 */
	@Override
	protected Point3f getIceCadScale() {
		// The three dimensions are used directly as the X, Y and Z scale factors.
		return new Point3f(getXDimension(), getYDimension(), getZDimension());
	}

	/**
	 * Uses layer 2 whenever the segment painter is on; otherwise the base class chooses the layer.
	 */
	@Override
	protected IceCadLayer getCadLayer(IceCadNodeContainer solutionData){	
		if(!useSegmentCADPainter()){
			return super.getCadLayer(solutionData);
		}
		else {
			return CadLayer.LAYER_2.getLayer();
		}
	}

	/**
	 * this is only for 2D cad block of Segment.
	 */
	@Override
	protected String get2DCadBlockPathAndFile() {
		// Builds the path as the current path, then the walls CAD folder constant, then the block
		// name and ".dwg". For example, the block name segment gives a file ending in segment.dwg.
		if (!useSegmentCADPainter()){
			return super.get2DCadBlockPathAndFile(); 
		}
		else {
			String blockPathandFile = IceFileUtilities.getCurrentPath() + Path.LANMEREX_WALLS_CAD;
			blockPathandFile += get2DCadBlockFileName() + ".dwg";	
			return blockPathandFile;
		}
	}

	/**
	 * this is only for 2D cad block of Segment.
	 */
	@Override
	protected String get2DCadBlockFileName() {
		if (!useSegmentCADPainter()){
			return super.get2DCadBlockFileName(); 
		}
		else {
			return "segment";
		}
	}

	/**
	 * Returns true here, so the super branches in the CAD methods above run only in subclasses
	 * that return false.
	 */
	public boolean useSegmentCADPainter(){
		return true;
	}
	
	/**
	 * Child solving is skipped while the snap set is in auto-fix solve mode. With no snap set, it
	 * always runs.
	 */
	protected ChildSolver createChildSolver() {
	    return new ChildSolver(this) {
	        protected void solve() {
	            GeneralSnapSet snapSet = BasicSegment.this.getGeneralSnapSet();
	            if(snapSet == null || !snapSet.isAutoFixSolve())
	                super.solve();
	        }
	    };
	}

	public ILineSide getSide() {
		return ILineSide.Middle;
	}
	
	/**
	 * Off by default, so heightGrip stays null, and the height branches elsewhere do nothing,
	 * unless a subclass turns it on.
	 */
	public boolean isHeightGripEnabled() {
		return false;
	}

    /**
     * Builds the snap choices for one grip. Width grips get one point per standard sub ILine
     * segment size (including the module offset). The height grip gets one point per height
     * option. Each point carries a clone of the relevant attribute set to that value, with the
     * value also used as its weight. The original attributes are never changed.
     */
    public SortedSet<AttributeGripPoint> getAttributeMap( BasicAttributeGrip gripIn) {
    	SortedSet<AttributeGripPoint> attributeMap = new TreeSet<AttributeGripPoint>();
    	
    	SubILineInterface subILineParent = getMyParentSubILine();
    	
    	// Without a parent sub ILine, no grip gets snap points.
    	if(subILineParent==null) {
    		return attributeMap;
    	}
		if ((gripIn.equals(leftWidthGrip) || gripIn.equals(rightWidthGrip))) {
			boolean isRightWidth = gripIn.equals(rightWidthGrip);
	        float[] sortedSS = subILineParent.getSortedStandardSegmentSizeArrayWithModuleOffset();
	        Attribute originalAttr = subILineParent.getDesiredSegmentLengthAttribute();
	        if(originalAttr!=null) {
	        	float y = 0;
	    		for (int i = 0; i < sortedSS.length; i++) { /* Loop through the sorted lengths. */
	    			// Each size is truncated to a whole number before it is used as the value, the
	    			// weight and the x position. For example, 47.75 becomes 47.
	    			int currentVal = (int) sortedSS[i];
	    			float x = currentVal;
	    			// The right grip is placed at x = size and the left grip at x = length - size,
	    			// both measured from this segment's base. For example, on a 60-long segment
	    			// with size 48, the right point is at 48 and the left point at 12.
	    			if (!isRightWidth) {
	    				x = getXDimension() - x;
	    			}
	    			Attribute cloneAttr = (Attribute) originalAttr.clone();
	    			cloneAttr.setCurrentValueAsString(currentVal+"");
	    			AttributeGripPoint agp = new AttributeGripPoint(cloneAttr);
	    			agp.setWeight(currentVal);
	    			agp.setPoint(new Point3f(x, y, getWidthGripLocationZ()));
	    			attributeMap.add(agp);
	    			agp.setChoices(getWidthGripChoices(gripIn.equals(leftWidthGrip), currentVal));
	    		} /* Loop through the sorted lengths. */
	    	}
			// Each time the map is built for a width grip, that grip is reset to the resize
			// choice.
			if(gripIn!=null) {
				gripIn.setCurrentChoice(RESIZE_ITEMS_CHOICE);
			}
		}
		
		// Each height option becomes a point at mid-length, with z equal to the option. The panel
		// height from the panel sub ILine's base segment feeds isValidHeight, which filters the
		// options only when needValidateHeightForGrip is true.
		if ((gripIn.equals(heightGrip))) {
			Attribute originalAttr = getAttributeObject(getSegmentHeighKeytAttributeName());

			float x = getXDimension() / 2.0f;
			float y = 0;
			float panelHeight=0;
			float segX=getXDimension();
			getZDimension();
			
			PanelSubILineInterface panelSubILine = getPanelSubILine();
			if(panelSubILine != null) {
				PanelSegmentInterface baseSegment = panelSubILine.getBaseSegment();
				if(baseSegment != null) {
					panelHeight = baseSegment.getPanelHeight();
				}
			}
			if (originalAttr != null) {
				if(originalAttr.getAttributeProxy()!=null) {
				    // The proxy is cast to OptionAttributeProxy, so the height attribute must be
				    // option based. Points go into a TreeSet, so their order, and which equal
				    // points survive, follow AttributeGripPoint's ordering.
				    Vector<OptionProxyValue> posibleAttr = ((OptionAttributeProxy) originalAttr.getAttributeProxy()).getPossibleValues();
	
				    for (OptionProxyValue optVal : posibleAttr) {
					    float currentVal = Float.parseFloat(optVal.getValue());
					    if(!needValidateHeightForGrip() || isValidHeight(panelHeight, currentVal, segX)) {
						   	Attribute cloneAttr = (Attribute) originalAttr.clone();
						    cloneAttr.setCurrentValueAsString(optVal.getValue());
						    AttributeGripPoint agp = new AttributeGripPoint(cloneAttr);
						    agp.setWeight(currentVal);
						    agp.setPoint(new Point3f(x, y, currentVal));
						    attributeMap.add(agp);
					    }
					}
				}
			}
		}
		return attributeMap;
	}
    
	protected boolean needValidateHeightForGrip(){
		return false;
	}
	
	/**
	 * Setup the grip painters for this item
	 */
	public void setupGripPainters() {
		// Both width grips share one listener shape. A free drag, reported as an AbsolutePoint
		// change, extends the segment to the grip, marks it modified and returns false for
		// onChangeWillSolve. A value picked from the list marks the neighbours, adjusts the length
		// by the module offset, checks it and hard codes it, then returns true.
		if (isLengthGripperEnabled()) {
			// Setup the left grip
			leftWidthGrip = new RelativeAttributeGrip(this, 0);
			leftWidthGrip.setCanLink(false);
			leftWidthGrip.addListener(new GripListener() {
				public boolean gripChanged(BasicAttributeGrip source, String propIn, String newValueIn) {
					
					boolean onChangeWillSolve = true;
					if (propIn.equals("AbsolutePoint")) {					// if abs point was moved
						// The left distance is the negated sum of the grip's x and the base x. For
						// example, with base 0 and the grip dragged to x -6, the distance is 6.
						BasicSegment.this.extendLeft(((source.getAbsolutePoint().x+BasicSegment.this.getBasePoint3f().x)*-1.0f),true,true);
						BasicSegment.this.setModified(true);
						onChangeWillSolve = false;
					}
					else {																				// else length value was selected from a box
						
						BasicSegment.this.setAdjacentSegmentModified();
						float len = Float.parseFloat(newValueIn);
						BasicILine parentWall = BasicSegment.this.getParent(BasicILine.class);
						
						// With a parent ILine, the length becomes the picked value minus the
						// ILine's module offset for that value.
						if (parentWall!=null)
							len =+ len - parentWall.getModuleOffset(len);
						
						// Children move with the edge only when the grip's current choice is the
						// move-items choice.
						boolean attachChildren = BasicSegmentBase.MOVE_ITEMS_CHOICE.equals(source.getCurrentChoice(source.getChoicesFromChosenGripPoint()));
						BasicSegment.this.checkLengthChange(len, true, attachChildren);
						BasicSegment.this.userHardCodeLength(len);
					}
					return onChangeWillSolve;
				}
			});
	
			// Setup the right grip
			rightWidthGrip = new RelativeAttributeGrip(this, 0);
			rightWidthGrip.setCanLink(false);
			rightWidthGrip.addListener(new GripListener() {
				public boolean gripChanged(BasicAttributeGrip source, String propIn, String newValueIn) {
					
					boolean onChangeWillSolve = true;
					if (propIn.equals("AbsolutePoint")) {					// if abs point was moved
						// The right distance is the grip's x minus the width. For example, with a
						// width of 48 and the grip dragged to 54, the segment extends right by 6.
						BasicSegment.this.extendRight((source.getAbsolutePoint().x - BasicSegment.this.getWidth()),true,true);

						BasicSegment.this.setModified(true);
						onChangeWillSolve = false;
					}
					else {																				// else length value was selected from a box
						BasicSegment.this.setAdjacentSegmentModified();
						float len = Float.parseFloat(newValueIn);
						BasicILine parentWall = BasicSegment.this.getParent(BasicILine.class);
						
						if (parentWall!=null)
							len =+ len - parentWall.getModuleOffset(len);
						
						boolean attachChildren = BasicSegmentBase.MOVE_ITEMS_CHOICE.equals(source.getCurrentChoice(source.getChoicesFromChosenGripPoint()));
						// The right grip passes false where the left grip passes true; everything
						// else matches the left listener.
						BasicSegment.this.checkLengthChange(len, false, attachChildren);
						BasicSegment.this.userHardCodeLength(len);
					}
					return onChangeWillSolve;
				}
			});
		}
		if (isHeightGripEnabled()) {
			// Setup the height grip.
			heightGrip = new RelativeAttributeGrip(this, 1);
			heightGrip.setCaption(" Height ");
			heightGrip.setLinkID((byte) 20);
		}
	}
	
	protected boolean isLengthGripperEnabled() {
		return true;
	}
	
	public void updateGrips(BasicAttributeGrip changedGripIn) {	
		// A null argument refreshes every grip. The width grips show the attribute named by
		// Segment_Length_Key, cloned so that any preview value never changes the real attribute.
		if (changedGripIn==null || changedGripIn.equals(leftWidthGrip) || changedGripIn.equals(rightWidthGrip)) {
			String lengthAttributeKey = getAttributeValueAsString("Segment_Length_Key");
			if (containsAttributeKey(lengthAttributeKey)) {
				float actualLength;
				Attribute lengthAttr = (Attribute) getAttributeObject(lengthAttributeKey).clone();
				BasicILine parentILine = this.getParent(BasicILine.class);
				if (parentILine != null) {
					// If the stored length differs from the X dimension by more than 0.001, the X
					// dimension is used instead. The parent ILine then turns it into a preview
					// length, which is rounded to a whole number; for example, 47.6 shows as 48.
					actualLength = getAttributeValueAsFloat(lengthAttributeKey);
		    		if (!MathUtilities.isSameFloat(actualLength, getXDimension(), 0.001f))
		    			actualLength = getXDimension();
		    		
					float previewLength = parentILine.getPreviewLength(actualLength);
					lengthAttr.setCurrentValueAsString(Math.round(previewLength) + "");
				}
				AttributeGripPoint attrGripPoint = new AttributeGripPoint(lengthAttr);
				boolean mirrorGrips =false;
		  		Point3f basepoint = getBasePoint3f();
				Point3f rightLimitPoint = new Point3f(basepoint);
				rightLimitPoint.x += getXDimension();
				Point3f originPoint = new Point3f();
				// The grips are mirrored when the base point lies farther from the world origin
				// than the right end. The right grip takes that flag and the left grip takes its
				// opposite.
				if (originPoint.distance(convertPointToWorldSpace(basepoint)) > originPoint.distance(convertPointToWorldSpace(rightLimitPoint))) {
					mirrorGrips = true;	
				}
				if (rightWidthGrip != null) {
					rightWidthGrip.updateGrip(attrGripPoint);
					// Each width grip is anchored at the opposite end from where it sits. The
					// right grip is anchored at the base and placed at the length; the left grip
					// is anchored at the length and placed at 0.
					rightWidthGrip.setAnchorLocation(new Point3f(0, 0, getWidthGripLocationZ()));
					rightWidthGrip.setLocation(new Point3f(getXDimension(), 0, getWidthGripLocationZ()));
					rightWidthGrip.setNotifyEntityOnchange(false);
					rightWidthGrip.setFlipped(mirrorGrips);
				}
	
				if (leftWidthGrip != null) {
					leftWidthGrip.updateGrip(attrGripPoint);
					leftWidthGrip.setAnchorLocation(new Point3f(getXDimension(), 0, getWidthGripLocationZ()));
					leftWidthGrip.setNotifyEntityOnchange(false);
					leftWidthGrip.setLocation(new Point3f(0, 0,  getWidthGripLocationZ()));
					leftWidthGrip.setFlipped(!mirrorGrips);
				}
			}
		}
		// The height grip is anchored at mid-length on the floor and placed at mid-length at the
		// top, showing the current height attribute.
		if (changedGripIn==null || changedGripIn.equals(heightGrip)) {
			Attribute heightAttr = getAttributeObject(getSegmentHeighKeytAttributeName());
			AttributeGripPoint attrGripPoint = new AttributeGripPoint(heightAttr);
	
			if (heightGrip != null) {
				heightGrip.updateGrip(attrGripPoint);
				heightGrip.setAnchorLocation(new Point3f(getXDimension() / 2, 0, 0));
				heightGrip.setLocation(new Point3f(getXDimension() / 2, 0, getHeight()));
			}
		}
	}
	
	/**
	 * The z value comes from the geometric centre in world space. For example, a 65-tall segment
	 * standing at z 0 puts its width grips at z 32.5.
	 */
	protected float getWidthGripLocationZ(){
		return getGeometricCenterPointWorld().z;
	}
	
	/**
	 * Set this segment to a new isSelected state.
	 *
	 * @param isSelected   The boolean isSelected state to be applied.
	 * @param mainSolution The solution the selection applies to.
	 */
	public void setSelected(boolean isSelected, Solution mainSolution) {
		// Each existing grip follows the segment's selection state, so the grips show and hide
		// with it.
		super.setSelected(isSelected, mainSolution);
	
		if (leftWidthGrip != null)
			leftWidthGrip.setSelected(isSelected);
		if (rightWidthGrip != null)
			rightWidthGrip.setSelected(isSelected);
		if (heightGrip != null) {
			heightGrip.setSelected(isSelected);
		}
	}
	
	
	/**
	 * The electrical flag is cleared before the base solve, so only requirements raised during
	 * this solve remain afterwards. Veneer tile sets for sides 0 and 1 are recalculated after the
	 * base solve.
	 */
	public void solve() {
		setElectricalRequired(false);
		super.solve();
		calculateVeneerTileSet();
	}

	public void afterSolve(Collection<EntityObject> excludedEntities) {
		// All grips are refreshed, with null meaning every grip, before the base after-solve runs.
		updateGrips(null);
		super.afterSolve(excludedEntities);
	}

	public void destroy2DAsset() {
		super.destroy2DAsset();

		if (leftWidthGrip != null) {
			leftWidthGrip.destroy2DAsset();
		}

		if (rightWidthGrip != null) {
			rightWidthGrip.destroy2DAsset();
		}

		if (heightGrip != null) {
		    heightGrip.destroy2DAsset();
		}

		// clear reference to avoid re-attaching tag to the (potentially) removed node 
		tagNode = null;
	}
	
	/**
	 * Unlike destroy2DAsset, this keeps the tag node reference after detaching the node, so the
	 * tag can be attached again.
	 */
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if(leftWidthGrip != null)
			leftWidthGrip.cutFromTree2D();
		if(rightWidthGrip != null)
			rightWidthGrip.cutFromTree2D();
		if(heightGrip != null)
		    heightGrip.cutFromTree2D();
		if(tagNode != null)
			tagNode.removeFromParent();
	}

	/**
	 * Draws the 2D for the segment.
	 *
	 * @param solnIndex the SolutionContext index
	 * @param container the Ice2DContainer to add the 2D to
	 * @param solnSet   the SolutionSetting containing related information
	 */
	public void draw2D(int solnIndex, Ice2DContainer container, SolutionSetting solnSet) {
		// The grips are drawn after the segment, into the same container.
		super.draw2D(solnIndex, container, solnSet);

		if (leftWidthGrip != null) {
			leftWidthGrip.draw2D(solnIndex, container, solnSet);
		}

		if (rightWidthGrip != null) {
			rightWidthGrip.draw2D(solnIndex, container, solnSet);
		}

		if (heightGrip != null) {
			heightGrip.draw2D(solnIndex, container, solnSet);
		}
	}
	
	/**
	 * Direct call to {@link #draw3DForProxyEntity(Group, int)}
	 * 
	 * @param parentGroup the parent group
	 * @param solnIndex the solution index for dirty and snappable indices
	 */
	public void draw3DForProxyEntity(Group parentGroup, int solnIndex) {
		super.draw3DForProxyEntity(parentGroup, solnIndex) ;
	}

	/**
	 * Renders the 3D for the Entity. If it was dirty, attaches the branch
	 * when it has no parent and draws the grips.
	 *
	 * @param parentTransformGroup the group to which the 3D will be added
	 * @param solnIndex            the SolutionContext index
	 */
	public void draw3D(Group parentTransformGroup, int solnIndex) {
		// Dirtiness is read before super.draw3D runs. The reattach and grip redraw below follow
		// the state the segment had on entry.
		boolean dirty = isDirty(solnIndex);
		
		super.draw3D(parentTransformGroup, solnIndex);

		if (dirty) {
			// The branch is attached only when it has no parent, so it is never added to a group
			// twice.
			if (iceBranch != null && iceBranch.getParent() == null) {
				parentTransformGroup.addChild(iceBranch);
			}

			if (leftWidthGrip != null) {
				leftWidthGrip.draw3D(parentTransformGroup, solnIndex);
			}

			if (rightWidthGrip != null) {
				rightWidthGrip.draw3D(parentTransformGroup, solnIndex);
			}

			if (heightGrip != null) {
				heightGrip.draw3D(parentTransformGroup, solnIndex);
			}
		}
	}

	public void destroy3D() {
		super.destroy3D();
	
		if (leftWidthGrip != null) {
			leftWidthGrip.destroy3D();
		}
	
		if (rightWidthGrip != null) {
			rightWidthGrip.destroy3D();
		}
	
		if (heightGrip != null) {
			heightGrip.destroy3D();
		}
	}

	public boolean is3DInteractive() {
		return(false);
	}


	/**
	 * Always returns three entries, in left, right, height order. Grips that were never created
	 * appear as nulls, so callers must check each entry.
	 */
	public List<BasicAttributeGrip> getGrips() {
		List<BasicAttributeGrip> returnGrips = new LinkedList<BasicAttributeGrip>();
		returnGrips.add(leftWidthGrip);
		returnGrips.add(rightWidthGrip);
		returnGrips.add(heightGrip);
		return returnGrips;
	}

	/**
	 * Set the x dimension for this item, must be in local space
	 *
	 * @param xDimIn
	 */
	public boolean setXDimension(float xDimIn) {
		boolean returnVal = super.setXDimension(xDimIn);

		return returnVal;
	}
	

	/**
	 * Draws the 2D data for the given elevation.
	 * For those of you wondering why the other solnset and container entities are being
	 * added to the elevation view rather than the solution view - this is because
	 * the selection handlers for the view differentiate the planview icon and the
	 * elevation view icon. In order for the selection handlers to get the proper
	 * 2D ent for the view it runs off of the container the ent was added to.
	 *
	 * @param viewIndex      the SolutionContext index
	 * @param container      the Ice2DContainer to add the shape to
	 * @param filled         if true, draws a filled shape, otherwise draws an outline
	 * @param solnSet        the SolutionSetting containing related information
	 */
	public void draw2DElevation(int viewIndex, Ice2DContainer container, boolean filled, SolutionSetting solnSet) {
		// The red outline is drawn only under the old elevation system, or when 3D elevation is
		// used. The super call and the three grips run either way.
		if(!ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) {
			// Draw the outline of the segment
			draw2DElevationShape(viewIndex, container, solnSet);
		}

		// Call down to super to paint the grips and such
		super.draw2DElevation(viewIndex, container, filled, solnSet);

		// Draw the Elevation Grips.
		if (leftWidthGrip != null) {
			leftWidthGrip.draw2DElevation(viewIndex, container, solnSet);
		}

		if (rightWidthGrip != null) {
			rightWidthGrip.draw2DElevation(viewIndex, container, solnSet);
		}

		if (heightGrip != null) {
			heightGrip.draw2DElevation(viewIndex, container, solnSet);
		}
	}

	/**
	 * The rectangle is inset by 0.25 on every edge. For a segment 48 long and 65 tall centred at z
	 * 32.5, it spans x 0.25 to 47.75 and z 0.25 to 64.75. The world matrix is followed by a
	 * quarter turn about X, so the rectangle's second axis becomes height.
	 */
	private void draw2DElevationShape(int viewIndex, Ice2DContainer container, SolutionSetting solnSet) {
		Point3f geometricCenterPointLocal = getNamedPointLocal("geometricCenterPoint");
		if (geometricCenterPointLocal == null) {
			geometricCenterPointLocal = new Point3f();
		}

		Rectangle2D.Float rectangle = new Rectangle2D.Float(0.25f, geometricCenterPointLocal.z - (getZDimension() / 2) + 0.25f, getXDimension() - 0.5f, getZDimension() - 0.5f);

		// Setup and transform the matrix to the world space location
		// of the shape.
		Matrix4f entToWorldSpaceMatrix = new Matrix4f();
		entToWorldSpaceMatrix.setIdentity();
		entToWorldSpaceMatrix.mul(getEntWorldSpaceMatrix());

		// Apply a 90 degree rotation in X so the shape is on the XZ plane.
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		rotationMatrix.rotX((float) (Math.PI / 2));
		entToWorldSpaceMatrix.mul(rotationMatrix);

		segment2DElevationNode = new Ice2DShapeNode("Dimensions", this, entToWorldSpaceMatrix, rectangle);
		// The outline is hidden unless selected, red in both states, and drawn with a thicker
		// stroke when selected.
		segment2DElevationNode.setUnSelectedVisible(false);

		segment2DElevationNode.setStroke(1.0f);
		segment2DElevationNode.setSelectedStroke(2.0f);

		segment2DElevationNode.setSelectedColor(Color.RED);
		segment2DElevationNode.setColor(Color.RED);

		segment2DElevationNode.setPseudoMoveable(true);

		container.add(segment2DElevationNode);
	}


	/**
	 * Destroys the 2D elevation view.
	 */
	public void destroy2DElevation() {
		// Each node is removed and its reference nulled, so a repeated call is harmless.
		super.destroy2DElevation();

		if (segment2DElevationNode != null) {
			segment2DElevationNode.removeFromParent();
			segment2DElevationNode = null;
		}

		if (leftWidthGrip != null) {
			leftWidthGrip.destroy2DElevation();
		}

		if (rightWidthGrip != null) {
			rightWidthGrip.destroy2DElevation();
		}

		if (heightGrip != null) {
		    heightGrip.destroy2DElevation();
		}

		if (selectionLabelNode != null) {
			selectionLabelNode.removeFromParent();
			selectionLabelNode = null;
		}
	}

	/**
	 * Destroy the 2D for both the normal and elevations tasks extending this
	 * and any elevation assets
	 */
	public void destroy2D() {
		// The elevation assets are destroyed as well, after the base 2D.
		super.destroy2D();
		destroy2DElevation();
	}

	/**
	 * Create and setup the selection cube
	 *
	 * @param container  the 2D container to add the shape node to.
	 * @param cubeNameIn the name of the node.
	 * @param m4fIn      the transformation matrix to transform the node.
	 */
	public void drawSelectionCubeNode(Ice2DContainer container, String cubeNameIn, Matrix4f m4fIn) {
		// The cube is added to the container before it is sized to the bounding cube and given its
		// red colours.
		selectionCubeNode = new Ice2DCubeNode(cubeNameIn, this, m4fIn);

		container.add(selectionCubeNode);

		// Size the cube to reflect the segment's size
		selectionCubeNode.setSize(getBoundingCube());

		// Set the colors
		selectionCubeNode.setColor(Color.red);
		selectionCubeNode.setSelectedColor(Color.red);
	}

	/**
	 * Shows the current option's description beneath the segment in elevation, rebuilt on every
	 * call.
	 */
	private void drawSelectionLabelNode(Ice2DContainer container) {
		// Create the selection to display (the option description)
		String selectionText = getCurrentOption().getDescription();

		Matrix4f shapeMatrix = new Matrix4f();
		shapeMatrix.setIdentity();
		shapeMatrix.mul(getEntWorldSpaceMatrix());

		// Apply a 90 degree rotation in X so the shape is on the XZ plane.
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		rotationMatrix.rotX((float) (Math.PI / 2));
		shapeMatrix.mul(rotationMatrix);

		float xOffest = 0f;
		// Side 1 is the back elevation.
		if (container.getSide() == 1) {
			// This item needs to be rotated PI degrees so display side B
			//  shows as the 'front'
			Matrix4f sideMatrix = new Matrix4f();
			sideMatrix.setIdentity();
			sideMatrix.rotY((float) Math.PI);
			shapeMatrix.mul(sideMatrix);

			// Now we need to translate it by the length of the segment to
			//  the left, in order to get it back in place.
			// This is because 90 deg the y-axis is negated, which is great
			//  for side A, but it flips the yz positive/negative coords.
			//  See getEntWorldSpaceMatrix() for more explination.
			xOffest = -getLength();
		}

		// Adjust the placement of the text for the direction of the side we are
		//  set to place the text on.
		Matrix4f transMatrix = new Matrix4f();
		transMatrix.setIdentity();
		// The text sits 6 units below the base along local Y after the X rotation, shifted left by
		// the length on side B.
		transMatrix.setTranslation(new javax.vecmath.Vector3f(xOffest, -6, 0));
		shapeMatrix.mul(transMatrix);

		// Create/recreate the label
		if (selectionLabelNode != null) {
			selectionLabelNode.removeFromParent();
		}
		selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, shapeMatrix, selectionText);

		// The label is visible only while the segment is selected.
		selectionLabelNode.setVisible(isSelected());
		selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
		selectionLabelNode.setSelectionColor(Color.BLACK);

		container.add(selectionLabelNode);
	}

	/**
	 * Returns the first child that implements the interface, or null.
	 */
	public PanelSubILineInterface getPanelSubILine() {
		return (PanelSubILineInterface) getChildByInterface(PanelSubILineInterface.class);
	}

	/**
	 * Adds this item and all children to the cut solution and if the item
	 * to have children cut should be included, then this is called on
	 * all of its children
	 *
	 * @param attached      attached items to be cut
	 * @param children      children to be cut
	 * @param cutSoln       The solution to add to
	 * @param showOnlyAreas is this is a showOnlyAreas
	 */
	public void addToCutSolution(Vector attached, Vector children, Solution cutSoln, boolean showOnlyAreas) {
		// The base cut is skipped unless allowAddToCutSolution is true, which it is not at this
		// level.
		if (allowAddToCutSolution())
			super.addToCutSolution(attached, children, cutSoln, showOnlyAreas);
	}

	/**
	 * Return true if this entity is allowed to be added to a cut solution
	 * @return
	 */
	protected boolean allowAddToCutSolution() {
		return false;
	}


	/**
	 * This method is called when a 2D drag start event is received.
	 */
	public void handle2DDragStart() {
		// Starting a drag hands the selection to the parent ILine, so the drag moves the ILine
		// rather than this segment.
		if (getMyParentILine() != null) {
			getMyParentILine().setSelected(true);

			this.setSelected(false);
		}
	}
	
	/**
	 * Returns the stack heights whose sum with this segment's height lands within 0.1 of a
	 * standard height and passes isValidHeight. For example, with height 42, standard heights 30,
	 * 42, 65, 80 and stack options 23 and 38, both qualify, since 42 + 23 = 65 and 42 + 38 = 80.
	 * An empty result is returned as null.
	 */
	public List<Float> getValidStackPanelHeights(float baseHeights[], Vector <OptionProxyValue>possStackHeights) {
		float baseHeight = getHeight();
		if(baseHeights==null) {
			baseHeights = getSortedStandardSegmentHeightArray();

			BasicPanelSubILine panelSubILine = (BasicPanelSubILine) getChildByInterface(BasicPanelSubILine.class);
			if (panelSubILine != null) {
				Attribute stackAttr = panelSubILine.getDesiredSegmentLengthAttribute();
				if (stackAttr != null && stackAttr instanceof OptionAttribute) {
					possStackHeights = ((OptionAttributeProxy) ((OptionAttribute) stackAttr).getAttributeProxy()).getPossibleValues();
				}
			}
			if(baseHeights==null || possStackHeights ==null) {
				return null;
			}
		}
		
		float panelHeight = 0;
		float segX=getWidth();
		
		// The panel height is looked up only if isValidHeight rejects a zero height, which never
		// happens at this level, since that method always returns true.
		if(!isValidHeight(panelHeight, 0, segX)) {
			PanelSubILineInterface panelSubILine = getPanelSubILine();
			if(panelSubILine != null) {
				PanelSegmentInterface baseSegment = panelSubILine.getBaseSegment();
				if(baseSegment != null) {
					panelHeight = baseSegment.getPanelHeight();
				}
			}
		}
		
		List<Float> validStackHeights = new ArrayList<Float>();
		int i = 0;
		int counter = 0;
		for (i = 0; i < possStackHeights.size(); i++) {
			float currentVal = Float.parseFloat(possStackHeights.get(i).getValue());	
			float totalHeight = baseHeight + currentVal;
			if (isValidHeight(panelHeight, totalHeight, segX)){
				// The inner scan relies on baseHeights being in ascending order: it stops at the
				// first standard height above the total.
				for (float basicVal : baseHeights) {
					if (MathUtilities.isSameFloat(basicVal, totalHeight, 0.1f)) {
						counter++;
						validStackHeights.add(currentVal);
						break;
					}
					else if (basicVal>totalHeight) {
						// no need to check any more
						break;
					}
				}
			}
		}
		
		if(validStackHeights.size() == 0){
			return null;
		}
		return validStackHeights; 
	}

	/**
	 * Side 0 maps to A and side 1 to B; any other value defaults to A. A non-blank worksurface
	 * counts when its origin is within 4 units of this segment's origin along the ILine.
	 * getValidWorksurfaceSegment uses a tolerance of 0.001 instead.
	 */
	public boolean hasValidWorksurface(int side) {
		boolean hasWorksurface = false;
		ILineSide iLineSide = ILineSide.A;
		if (side == 0) {
			iLineSide = ILineSide.A;
		} else if (side == 1) {
			iLineSide = ILineSide.B;
		}
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			Point3f myPosition = MathUtilities.convertSpaces(new Point3f(), this, (EntityObject) iLine);
			Iterator i = iLine.getWorksurfaceSegments(iLineSide).iterator();
			while (i.hasNext()) {
				WorksurfaceSegment worksurface = (WorksurfaceSegment) i.next();
				Point3f worksurfacePosition = MathUtilities.convertSpaces(new Point3f(), (EntityObject) worksurface, (EntityObject) iLine);
				// A non-blank worksurface starting at this segment's position counts.
				if (!worksurface.isBlank() && MathUtilities.isSameFloat(worksurfacePosition.x, myPosition.x, 4.0f)) {
					hasWorksurface = true;
					break;
				}
			}
		}
		return hasWorksurface;
	}

	/**
	 * Does nothing at this level.
	 */
	public void setDockSide(boolean isDocked, float dockPosition, boolean isStart, ILineSide side) {
	}

	/**
	 * Adds one width dimension, with its text at mid-width offset by the plan detail's first
	 * dimension line offset. It then recurses into the direct children that can be
	 * auto-dimensioned.
	 */
	public void populateDimensionForPlanDetail(PlanDetailEntity planDetail, IceDimensionUpdater updater) {
		updater.addDimension(this, this, new Point3f(), new Point3f(getWidth(), 0, 0),
				new Point3f(getWidth() / 2.0f, planDetail.getFirstDimensionLineOffset(), 0), getWidth()).calculateDimensionShapes();

		Iterator children = getChildren();
		while (children.hasNext()) {
			EntityObject child = (EntityObject) children.next();
			if (child instanceof AutoDimensionable) {
				((AutoDimensionable) child).populateDimensionForPlanDetail(planDetail, updater);
			}
		}
	}

	public void populateDimensionForElevation(TransformableEntity elevationEntity, IceDimensionUpdater updater, int side,
			BitSet bitSet, float first, float second) {
		// The height dimension is added before the base class adds its own dimensions.
		populateHeightDimensionForElevation(updater);
		super.populateDimensionForElevation(elevationEntity, updater, side, bitSet, first, second);
	}

	protected IceDimension populateHeightDimensionForElevation(IceDimensionUpdater updater) {
		// The id is the numeric sum of hash code and height, turned into text, not a
		// concatenation. For example, hash 1234 and height 65 give "1299.0". The dimension runs
		// along local x from 0 to the height, with its label 10 units off.
		IceDimension heightDimension = updater.addDimension(hashCode() + getHeight() + "", this, new Point3f(),
				new Point3f(getHeight(), 0, 0), new Point3f(getHeight() / 2.0f, 10, 0), getHeight());
		heightDimension.calculateDimensionShapes();
		return heightDimension;
	}

	/**
	 * Returns this segment's origin x in ILine space, or 0 without an ILine. getOffsetY returns
	 * the z coordinate in the same way.
	 */
	public float getOffsetX() {
		EntityObject iLine = (EntityObject) getMyParentILine();
		if (iLine != null) {
			return MathUtilities.convertSpaces(new Point3f(), this, iLine).x;
		}
		return 0;
	}

	public float getOffsetY() {
		EntityObject iLine = (EntityObject) getMyParentILine();
		if (iLine != null) {
			return MathUtilities.convertSpaces(new Point3f(), this, iLine).z;
		}
		return 0;
	}

	public void calculateLocalSpace() {
		super.calculateLocalSpace();
		// Auto-dimensioning runs after each local-space update, so the dimensions follow the new
		// placement.
		calculateAutoDimension();
	}

	/**
	 * Returns the tag of this segment's bucket in the panel schedule report, or null if the
	 * solution, the report or the bucket is missing.
	 */
	protected String getTags() {
		Solution soln = getSolution();
		if (soln != null) {
			Report report = soln.getReport(ReportType.StaticReport.PANEL_SCHEDULE.getId());
			if (report != null) {
				PanelScheduleNode bucket = (PanelScheduleNode) getBucketInReport(report);
				if (bucket != null) {
					return bucket.getTag();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the nearest ancestor implementing ILineInterface, cast to BasicILine, so any such
	 * ancestor is expected to be a BasicILine.
	 */
	protected BasicILine getParentILine() {
		BasicILine iLine = null;
		EntityObject entity = getParentEntity();
		while (iLine == null && entity != null) {
			if (entity instanceof ILineInterface) {
				iLine = (BasicILine) entity;
			}
			entity = entity.getParentEntity();
		}
		return iLine;
	}

	/**
	 * Uses the same side mapping as hasValidWorksurface, but requires the worksurface origin to
	 * match within 0.001. It returns the first match.
	 */
	public WorksurfaceSegment getValidWorksurfaceSegment(int side) {
		WorksurfaceSegment validWorksurface = null;
		ILineSide iLineSide = ILineSide.A;
		if (side == 0) {
			iLineSide = ILineSide.A;
		} else if (side == 1) {
			iLineSide = ILineSide.B;
		}
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			Point3f myPosition = MathUtilities.convertSpaces(new Point3f(), this, (EntityObject) iLine);
			Iterator i = iLine.getWorksurfaceSegments(iLineSide).iterator();
			while (i.hasNext()) {
				WorksurfaceSegment worksurface = (WorksurfaceSegment) i.next();
				Point3f worksurfacePosition = MathUtilities.convertSpaces(new Point3f(), (EntityObject) worksurface, (EntityObject) iLine);
				if (!worksurface.isBlank() && MathUtilities.isSameFloat(worksurfacePosition.x, myPosition.x, 0.001f)) {
					validWorksurface = worksurface;
					break;
				}
			}
		}
		return validWorksurface;
	}

	/**
	 * When there is no segment before this one and the change does not come from a grip,
	 * worksurfaces and overheads starting at the sub ILine's front are stretched by the same
	 * distance first.
	 */
	public void extendLeft(float distance, boolean isGripMove, boolean moveChildren) {
		if (getSegmentBefore() == null && !isGripMove) {
			adjustFrontWorksurfacesAndOverheads(distance);
		}
		super.extendLeft(distance, isGripMove, moveChildren);
	}

	public void extendRight(float distance, boolean isGripMove, boolean moveChildren) {
		if (getSegmentAfter() == null && !isGripMove) {
			adjustBackWorksurfacesAndOverheads(distance);
		}
		super.extendRight(distance, isGripMove, moveChildren);
	}

	/**
	 * Probes 2 units in from the front of the sub ILine, on both sides, for a worksurface and an
	 * overhead.
	 */
	private void adjustFrontWorksurfacesAndOverheads(float distance) {
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			SubILineInterface subILine = getMyParentSubILine();
			if (subILine != null) {
				adjustFrontSegment(iLine.findWorksurfaceSegmentAtPoint(2.0f, subILine, ILineSide.A), distance);
				adjustFrontSegment(iLine.findWorksurfaceSegmentAtPoint(2.0f, subILine, ILineSide.B), distance);
				adjustFrontSegment(iLine.findOverheadSegmentAtPoint(2.0f, subILine, ILineSide.A), distance);
				adjustFrontSegment(iLine.findOverheadSegmentAtPoint(2.0f, subILine, ILineSide.B), distance);
			}
		}
	}

	/**
	 * Lengthens the item and moves its base back by the same distance, so its far end stays fixed.
	 * For example, an item at base 0 with length 60 and distance 6 becomes length 66 at base -6.
	 */
	private static void adjustFrontSegment(SegmentBase segment, float distance) {
		if (segment != null) {
			float startX = segment.getBasePoint3f().x;
			// Only items starting at the front of the sub ILine are extended.
			if (MathUtilities.isSameFloat(0.0f, startX, 0.001f)) {
				segment.systemHardCodeLength(segment.getLength() + distance, false);
				segment.setBasePoint(startX - distance, 0, 0);
			}
		}
	}

	/**
	 * Probes 2 units in from the back of the sub ILine, on both sides, for a worksurface and an
	 * overhead.
	 */
	private void adjustBackWorksurfacesAndOverheads(float distance) {
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			SubILineInterface subILine = getMyParentSubILine();
			if (subILine != null) {
				adjustBackSegment(iLine.findWorksurfaceSegmentAtPoint(subILine.getLength() - 2.0f, subILine, ILineSide.A), distance, subILine.getLength());
				adjustBackSegment(iLine.findWorksurfaceSegmentAtPoint(subILine.getLength() - 2.0f, subILine, ILineSide.B), distance, subILine.getLength());
				adjustBackSegment(iLine.findOverheadSegmentAtPoint(subILine.getLength() - 2.0f, subILine, ILineSide.A), distance, subILine.getLength());
				adjustBackSegment(iLine.findOverheadSegmentAtPoint(subILine.getLength() - 2.0f, subILine, ILineSide.B), distance, subILine.getLength());
			}
		}
	}

	/**
	 * Only the length changes, because the start stays put. For example, in a 120-long sub ILine,
	 * an item at base 60 with length 60 and distance 6 becomes length 66, ending at 126.
	 */
	private static void adjustBackSegment(SegmentBase segment, float distance, float subILineLength) {
		// Only items ending at the back of the sub ILine are extended.
		if (segment != null && MathUtilities.isSameFloat(subILineLength, segment.getBasePoint3f().x + segment.getLength(), 0.001f)) {
			segment.systemHardCodeLength(segment.getLength() + distance, false);
		}
	}

	public boolean isLengthHardcoded() {
		return super.isLengthHardcoded();
	}

	/**
	 * Tries the next neighbour first, then the previous one. It takes the first neighbour taller
	 * than height + 0.1 whose panel sub ILine offers a best match that is a BasicPanelSegment. It
	 * returns null unless the direct parent is a BasicSubILine.
	 */
	public BasicPanelSegment getBestPanelSegmentForClone(float height, String optionId) {
		BasicSubILine subILine = null;
		EntityObject parent = getParentEntity();
		if (parent != null && parent instanceof BasicSubILine) {
			subILine = (BasicSubILine) parent;
		}
		if (subILine == null) {
			return null;
		}
		int position = subILine.getChildPosition(this);
		// Look at the next neighbour first, then the previous one.
		int[] directions = {1, -1};
		for (int direction : directions) {
			BasicSegment neighbour = subILine.getNeighbourSegment(position, direction);
			if (neighbour != null && neighbour.getHeight() > height + 0.1f) {
				BasicPanelSubILine neighbourPanelSubILine = (BasicPanelSubILine) neighbour.getChildByInterface(BasicPanelSubILine.class);
				PanelSegmentInterface bestMatch = neighbourPanelSubILine == null ? null : neighbourPanelSubILine.getBestMatchSegment(height, optionId);
				if (bestMatch instanceof BasicPanelSegment) {
					return (BasicPanelSegment) bestMatch;
				}
			}
		}
		return null;
	}

	/**
	 * Before deletion, splits the ILine over this segment's span in ILine coordinates. The span is
	 * widened by the start pullback if this is the sub ILine's first segment, and by the end
	 * pullback if it is the last. For example, a segment at ILine x 48 with length 24 and end
	 * pullback 2 splits from 48 to 74.
	 */
	public void handlePreDelete() {
		ILineInterface iLine = getMyParentILine();
		if (iLine != null) {
			float startPullBack = 0;
			float endPullBack = 0;
			EntityObject parent = getParentEntity();
			if (parent instanceof BasicSubILine) {
				if (this == ((BasicSubILine) parent).getSegmentAtStart()) {
					startPullBack = ((BasicSubILine) parent).getStartPullBack();
				}
				if (this == ((BasicSubILine) parent).getSegmentAtEnd()) {
					endPullBack = ((BasicSubILine) parent).getEndPullBack();
				}
			}
			iLine.split(MathUtilities.convertSpaces(new Point3f(-startPullBack, 0, 0), this, (EntityObject) iLine).x,
					MathUtilities.convertSpaces(new Point3f(getLength() + endPullBack, 0, 0), this, (EntityObject) iLine).x);
		}
	}
	
	/**
	 * Accepts every height at this level; subclasses can narrow it.
	 */
	public boolean isValidHeight(float panelHeight, float baseHeight, float segWidth){
		return true;
	}

	public void verticalSplit(int splitId) {
		verticalSplit(splitId,true);
	}

	/**
	 * Splits only when there are exactly two split parameters. Each resulting piece is selected,
	 * then the whole solution is solved. Neither splitId nor isSplitOnEnd affects the result at
	 * this level.
	 */
	public void verticalSplit(int splitId, boolean isSplitOnEnd) {
	          Vector splitParams = getSplitParameters();
	          if(splitParams.size()==2) {
	              for(Iterator i=split(splitParams).iterator();i.hasNext();) {
	            	  SegmentBase splitSegment = (SegmentBase)i.next();
		              splitSegment.setSelected(true);
	              }
				  getSolution().solve();
	          }
	}

	/**
	 * Requires exactly two Float parameters whose sum equals the length within the split
	 * tolerance. For example, 24 and 24 on a 48-long segment qualifies.
	 */
	public boolean isVerticallySplitable() {
	 	  Vector splitParams = getSplitParameters();
	      if(splitParams.size()==2) {
	          float sum=0;
	          for(Iterator i=splitParams.iterator();i.hasNext();) {
	              sum+=((Float)i.next()).floatValue();
	          }
	          if(MathUtilities.isSameFloat(sum,getLength(), getSplitLengthTolerance())) 
	              return true;
	      }
	      return false;
	}
	
	protected float getSplitLengthTolerance(){
		return 0.001f;
	}

	/**
	 * Horizontal splitting is not offered at this level, and both horizontalSplit methods below do
	 * nothing.
	 */
	public boolean isHorizontallySplitable() {
		return false;
	}

	public void horizontalSplit(int splitId1, boolean b) {
		
	}

	public void horizontalSplit(int splitId) {
		
	}
	
 	public boolean showDimensions(){
 		return false;

 	}

 	/**
 	 * Holds only a translation, with no rotation: y by the depth, and z by half the length minus
 	 * the number of characters in the text. For example, length 48 with text "65x48" gives z = 24
 	 * - 5 = 19.
 	 */
 	public Matrix4f getTextRotation() {
 		Matrix4f m4f = new Matrix4f();
 		m4f.setIdentity();
 		m4f.setTranslation(new javax.vecmath.Vector3f(0, this.getYDimension(), this.getLength()/2-this.getDimensionText().length()));
 		return m4f;
 	}
 	public String getDimensionText() {
		// Height, then length, each rounded. For example, 64.6 and 47.5 give "65x48".
		return(Math.round(getHeight())) + "x" + Math.round(getLength());
 	}
	
 	
 	/**
 	 * create sorted veneer tileset for this segment.
 	 * @param pointFacingDirection
 	 * @param side
 	 * 
 	 * @return
 	 */
 	public Vector<TileInterface> getSortedVeneerTiles(String pointFacingDirection, int side) {
 		// No veneer tiles at this level.
 		return null;
 	}
	

 	/**
 	 * Recalculates sides 0 and 1 in turn. The per-side hook below does nothing unless overridden.
 	 */
 	private void calculateVeneerTileSet(){
		calculateVeneerTileSet(0);
		calculateVeneerTileSet(1);
 	}

	protected void calculateVeneerTileSet(int side) {
	
	}

	/**
	 * Collects the receptacles behind every outlet intent in the snap set, leaving out the
	 * excluded one and any that is a none hole, a base power feed or data. If none remain, this
	 * segment's jumpers and every other segment's jumpers are destroyed. Otherwise, only this
	 * segment's jumpers are destroyed, and only when both lists are non-empty. A general snap set
	 * is required.
	 */
	public void deleteVerticalJumpersIfNoOtherReceptacle(BasicElectricalReceptacle elecExclusion) {		
	 		GeneralSnapSet gss = this.getGeneralSnapSet();
	 		Collection<BasicOutletIntent> outletIntents = gss.getBasicOutletIntents();
	 		Collection<BasicElectricalReceptacle> electricalRecs = new Vector<BasicElectricalReceptacle>();
	 		Iterator<BasicOutletIntent> i = outletIntents.iterator();
	 		while (i.hasNext()) {
	 			BasicOutletIntent outletIntent = i.next();
	 			PowerIntentinator intentInvis = outletIntent.getRealEntity();
	 			if (intentInvis != null && intentInvis instanceof BasicElectricalReceptacle) {
	 		 		BasicElectricalReceptacle rec = (BasicElectricalReceptacle) intentInvis;
	 		 		if (rec != elecExclusion) {
	 		 			if (!rec.isNoneHole() && !rec.isBasePowerFeed() && !rec.isData()) {
	 		 				electricalRecs.add(rec);
	 		 			}
	 		 		}
	 			}
	 		}
	 		// Passing false leaves out end-holder jumpers, both here and in the neighbour scan.
	 		Collection<BasicElectricalVerticalJumper> ourJumpers = this.getVerticalJumpers(false);
	 		Collection<BasicElectricalVerticalJumper> neighbourJumpers = new Vector<BasicElectricalVerticalJumper>();
	 		Iterator i2 = gss.getAllILines().iterator();
	 		while (i2.hasNext()) {
	 			ILineInterface iLine = (ILineInterface) i2.next();
	 			Vector<Segment> segments = iLine.getSegments();
	 			Iterator<Segment> i3 = segments.iterator();
	 			while(i3.hasNext()) {
	 				Segment segment = i3.next();
	 				if (segment == this) {
	 					continue;
	 				}
	 				Collection<BasicElectricalVerticalJumper> jumpers = segment.getVerticalJumpers(false);
	 				Iterator<BasicElectricalVerticalJumper> i4 = jumpers.iterator();
	 				while (i4.hasNext()) {
	 					BasicElectricalVerticalJumper seg = i4.next();
	 					neighbourJumpers.add(seg);
	 				}
	 			}
	 		}
	 		
	 		if (electricalRecs.size() == 0) {
	 			Iterator<BasicElectricalVerticalJumper> j = neighbourJumpers.iterator();
	 			while (j.hasNext()) {
	 				BasicElectricalVerticalJumper jumper = j.next();
	 				jumper.destroy();
	 			}
	 			Iterator<BasicElectricalVerticalJumper> j2 = ourJumpers.iterator();
	 			while (j2.hasNext()) {
	 				BasicElectricalVerticalJumper jumper = j2.next();
	 				jumper.destroy();
	 			}
	 		} else if (ourJumpers.size() > 0 && neighbourJumpers.size() >0) {	
	 			Iterator<BasicElectricalVerticalJumper> j = ourJumpers.iterator();
	 			while (j.hasNext()) {
	 				BasicElectricalVerticalJumper jumper = j.next();
	 				jumper.destroy();
	 			}			
	 		}
	 }
	
	
	/**
	 * Searches the subtree breadth first and keeps wireable jumpers, including end holders only
	 * when includeFeed is true. It also adds each receptacle's vertical jumper end, if it has one,
	 * regardless of includeFeed.
	 */
	@Override
	public Collection<BasicElectricalVerticalJumper> getVerticalJumpers(boolean includeFeed) {
	 		Collection<BasicElectricalVerticalJumper> jumpers = new Vector<BasicElectricalVerticalJumper>();
	 		Iterator i = new EnumerationIterator(this.breadthFirstEnumeration());
	 		while (i.hasNext()) {
	 			Object obj = i.next();
	 			if (obj instanceof BasicElectricalVerticalJumper) {
	 				BasicElectricalVerticalJumper vJumper = (BasicElectricalVerticalJumper) obj;
	 				if (vJumper.isWireablePart()) {
	 					if (includeFeed) {
	 						jumpers.add(vJumper);
	 					} else if (!vJumper.isVerticalJumperEndHolder()){
	 						jumpers.add(vJumper);
	 					}
	 				}
	 			} 
	 			if (obj instanceof BasicElectricalReceptacle) {
	 				if (((BasicElectricalReceptacle)obj).getVerticalJumperEnd() != null) {
	 					jumpers.add(((BasicElectricalReceptacle)obj).getVerticalJumperEnd());
	 				}
	 			}
	 		}
	 		
	 		return jumpers;
	}

	/**
	 * Ordinals 0 and 1 both delegate to the base panel segment. Any other ordinal, or a missing
	 * base segment, returns false.
	 */
	public boolean createBeltway(int beltwayCustomTypeOrdinal) {
			if (0 == beltwayCustomTypeOrdinal) {
				PanelSegmentInterface baseSegment = getBaseSegment();
				if (baseSegment != null) {
					return baseSegment.createBeltway(beltwayCustomTypeOrdinal);
				}
			} else if (1 == beltwayCustomTypeOrdinal){
				PanelSegmentInterface baseSegment = getBaseSegment();
				if (baseSegment != null) {
					return baseSegment.createBeltway(beltwayCustomTypeOrdinal);
				}
			}
		return false;
	}

	@Override
	public PanelSegmentInterface getBaseSegment() {
			// Both this and getStackingSegment read from the panel sub ILine and return null
			// without one.
			PanelSubILineInterface  subILine = getPanelSubILine();
			if (subILine != null) {
				return subILine.getBaseSegment();
			}
		return null;
	}	

	@Override
	public PanelSegmentInterface getStackingSegment() {
			PanelSubILineInterface  subILine = getPanelSubILine();
			if (subILine != null) {
				return subILine.getStackingSegment();
			}
		return null;
	}

	public boolean isBeltwayExist(int beltwayCustomTypeOrdinal) {
			PanelSegmentInterface baseSegment = getBaseSegment();
			if (baseSegment != null) {
				return baseSegment.isBeltwayExist(beltwayCustomTypeOrdinal);
			}
		return false;
	}

	/**
	 * Hard codes the length first. In the main solution, the segment then records its current
	 * on-module state as its wish. In any other solution, it only clears that wish, and only when
	 * the ILine has worksurfaces.
	 */
	protected void handleHardcodingAndModularityForValidSegmentLength(
			float valueLength) {
    	
    	systemHardCodeLength(valueLength);
		Solution soln = getSolution();
		if(soln!=null){
			if(soln.isMainSolution()){
				setWantsToBeOnModule(isOnModule());
			}
			else if(iLineHasWorksurfaces()){
				setWantsToBeOnModule(false);
			}
		}
		
	}
	public String getAttributeExplorerCategory() {
		String category = super.getAttributeExplorerCategory();
		// The generic "Other" category is shown as "Segment"; any other category passes through
		// unchanged.
		if("Other".equals(category)){
			category = "Segment";
		}
		return category;
	}

	public CompareNode getCompareTreeForPanelSchedule() {
        CompareNode sKUCompareRoot = new CompareNode();
        PanelScheduleReport.buildCompareTreeFromSKUs(this, sKUCompareRoot);
		return sKUCompareRoot;
	}
	
	public boolean isValidPanelStylePastable(){
		return true;
	}

	/**
	 * The paste goes ahead only when the style supplies a cloned panel sub ILine. The height is
	 * hard coded first. Then, if this segment already has a panel sub ILine, that one is
	 * destroyed, the clone is added, the segment is marked modified and its children are
	 * validated.
	 */
	public void pastePanelStyle(PanelStyleInterface panelstyleInput) {
        if (panelstyleInput != null) {
        	float styleHeight = panelstyleInput.getStyleHeight();
        	PanelSubILineInterface pSubILine = panelstyleInput.getClonedPanelSubILine();
        	if (pSubILine != null) {		
        		hardCodeHeight(styleHeight);
                PanelSubILineInterface currentPanelSubILine = getPanelSubILine();
                if(currentPanelSubILine != null){
                	currentPanelSubILine.destroy();
                	EntityObject pSubILineEnt = (EntityObject) pSubILine;
                	addToTree(pSubILineEnt);
                	setModified(true);
                	validateChildAfterConvertProduct();
                }
        	}
        }	
	}

	/**
	 * Adds 0.1 to the height. For example, 65 gives 65.1, which pastePanelStyle then hard codes on
	 * the receiving segment.
	 */
	public float getStyleHeight() {
		return getHeight()+0.1f;
	}

	public PanelStyleInterface copyPanelStyle() {
		// The whole segment is cloned and used as the style carrier.
		PanelStyleInterface panelStyle = (PanelStyleInterface) this.clone();
		return panelStyle;
	}

	/**
	 * Lombok lets a checked exception from clone propagate without being declared. Each call
	 * returns a fresh clone, or null when there is no panel sub ILine.
	 */
	@SneakyThrows
	public PanelSubILineInterface getClonedPanelSubILine(){
   	  	PanelSubILineInterface currentPanelSubILine = getPanelSubILine();
   	  	PanelSubILineInterface clonedSubILine = null;
   	  	if(currentPanelSubILine != null){
   	  	 clonedSubILine = (PanelSubILineInterface) currentPanelSubILine.clone();
   	  	}
   	  	return clonedSubILine;
	}

	/**
	 * Returns true as soon as any tile group in the subtree reports a glass tile.
	 */
	public boolean hasGlassTile() {
		List<TileGroupInterface> tiles = getChildrenByClass(TileGroupInterface.class, true, true);
		 for (TileGroupInterface tgi : tiles) {
			if (tgi.hasGlassTile()) {
				return true;
			}
		}
        return false;
	}

	/**
	 * A no-op hook that both width grip listeners call before applying a picked length.
	 */
	protected void setAdjacentSegmentModified() {
	}

	public boolean isElectricalRequired() {
		return electricalRequired;
	}

	public void setElectricalRequired(boolean electricalRequired) {
		this.electricalRequired = electricalRequired;
	}

	/**
	 * Returns true for this segment itself or for either neighbour found by getAdjacentSegment. A
	 * null argument also returns true when a side has no neighbour.
	 */
	public boolean isAdjacentSegmentForMerge(Segment adjSeg) {
		boolean returnVal = this == adjSeg;
		Segment adjacentSegStart = getAdjacentSegment(true);
		Segment adjacentSegEnd = getAdjacentSegment(false);
		if (adjSeg == adjacentSegStart) {
			returnVal = true;
		}
		if (adjSeg == adjacentSegEnd) {
			returnVal = true;
		}
		return returnVal;
	}

	public PanelInterface getChildPanelAt(float d) {
		PanelSubILineInterface subILine = getPanelSubILine();
		if (subILine != null) {
			return subILine.getChildPanelAt(d);
		}
		
		
		return null;
	}

	/**
	 * Joins the panel sub ILine's tiles for side 0, then side 1, then -1, in that order.
	 */
	@Override
	public Vector<TileInterface> getAllTiles() {
		Vector<TileInterface> tiles = new Vector<TileInterface>();
		PanelSubILineInterface subILine = getPanelSubILine();
		if (subILine != null) {
			Vector tiles2 = subILine.getAllTiles(0);
			if (tiles2.size()>0) {
				tiles.addAll(tiles2);
			}
			tiles2 = subILine.getAllTiles(1);
			if (tiles2.size()>0) {
				tiles.addAll(tiles2);
			}
			tiles2 = subILine.getAllTiles(-1);
			if (tiles2.size()>0) {
				tiles.addAll(tiles2);
			}
		}
		
		return tiles;
	}
	
	public void flip() {
		// Inverts the flag and marks the segment modified, so the next solve rebuilds the result.
		isFlipped = !isFlipped;
		setModified(true);
	}
	
	@SuppressWarnings("unchecked")
	protected void setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node ent, DefaultMutableTreeNode TreeNode, net.lanmerex.utilities.PersistentFileManager.FileReader pfmReader) {
		super.setFieldInfoFromXML(ent, TreeNode, pfmReader);	
		
		// Defaults to false when the element is absent.
		isFlipped = getBooleanValueFromXML("isFlipped", ent, false);
	}
	

	protected void writeXMLFields(XMLWriter pfmWriter, PersistentFileManager.FileWriter pfmWriter2) throws IOException {
		
		super.writeXMLFields(pfmWriter, pfmWriter2);
		// Written as "true" or "false", matching what setFieldInfoFromXML reads back.
		pfmWriter.writeTextElement("isFlipped", isFlipped + ""); 

	}


	/**
	 * After a product conversion, if the converted entity's height value differs from this
	 * segment's, this segment gets a new height attribute. Its value is the utility's closest
	 * value for the converted value, and it copies the inherit, user-edited and confirmed flags
	 * from the converted attribute.
	 */
	public void transferAttributesAfterConvertProduct(EntityObject clonedEntity) {
    	super.transferAttributesAfterConvertProduct(clonedEntity);
    	
    	if (!(clonedEntity instanceof BasicSegment)) {
    		return;
    	}
    	
    	BasicSegment clonedWall = (BasicSegment) clonedEntity;
    	
    	// change the height with closest height if there is not exact match
    	
    	String segBoxKey = getSegmentHeighKeytAttributeName();
    	String clonedSegBoxKey = clonedWall.getSegmentHeighKeytAttributeName();
    	
    	clonedWall.getAttributeValueAsString(clonedSegBoxKey);
    	String currentHeight = getAttributeValueAsString(segBoxKey);
    	Attribute segBoxAttribute = clonedWall.getAttributeObject(clonedSegBoxKey);

    	if (segBoxAttribute != null) {
    		String segBoxValue = segBoxAttribute.getValueAsString();
    		if (segBoxValue != null && !segBoxValue.equals(currentHeight)) {
    			String closestValue = ConvertProductUtility.findClosestValue(segBoxKey, segBoxValue);
    			this.createNewAttribute(segBoxKey, closestValue);
    			Attribute newSegBoxAttribute = this.getAttributeObject(segBoxKey);
    			newSegBoxAttribute.setLikeToInherit(segBoxAttribute.isLikeToInherit());
    			newSegBoxAttribute.setEditedByUser(segBoxAttribute.isEditedByUser());
    			newSegBoxAttribute.setAlreadyConfirmed(segBoxAttribute.isAlreadyConfirmed());
    		}
    	}
	}
	

	public boolean drawElevationFloorLine(){
		return true;
	}
	
	public float getLengthForElectrical() {
		return getLength();
	}

	public void setHiLoTopCap(boolean b) {
		needHiLoTopCap = b;
	}

	public boolean haveHiLoTopCap() {
		return needHiLoTopCap;
	}

	/**
	 * The value is zero and the overhead mount height is the plain height at this level.
	 */
	@Override
	public float getCorePanelHeightDiff() {
		return 0;
	}

	@Override
	public float getMountHeightForOverhead() {
		return getHeight();
	}
	
	/**
	 * Asks the panel found one unit below the location's z; it returns false when there is no
	 * panel there.
	 */
	public boolean hasExtrusionAtLocation(Point3f location){
		PanelInterface childPanel = getChildPanelAt(location.z-1);
		if(childPanel !=null){
			return childPanel.hasExtrusionAtLocation(location);
		}
		return false;
	}
	
	/**
	 * The start side is used when the given intersection is this segment's start intersection; any
	 * other intersection, null included, means the end side.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Float> getSplitLocation(BasicIntersection intersectionIn){
		boolean isStart = false;
		GeneralIntersectionInterface myIntersection = getIntersectionForSegment(true); 
		if (myIntersection == intersectionIn) {
			isStart = true;
		}
		return getSplitLocation(isStart);
	}

	/**
	 * A flipped segment swaps start and end first. Split locations are then gathered from the
	 * child panel of every panel segment in the panel sub ILine, skipping segments that have no
	 * panel.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Float> getSplitLocation(boolean isStart){
		Vector<Float> returnVal = new Vector<Float>();
		if (isFlipped()) {
			isStart = !isStart;
		}
		PanelSubILineInterface subILine = getPanelSubILine();
		if (subILine != null) {
			for (Object object : subILine.getSegments()) {
				if (object instanceof PanelSegmentInterface) {
					PanelSegmentInterface segment = (PanelSegmentInterface) object;
					PanelInterface panel = segment.getChildPanel();
					if (panel == null) {
						continue;
					}
					returnVal.addAll(panel.getAllSplitLocation(isStart));
				}
			}
		}
		return returnVal;
	}
	
	/**
	 * The panel sub ILine is re-solved when its X dimension differs from this segment's height by
	 * more than 0.5. For example, a height of 65 and an X of 64.4 triggers it.
	 */
	public void validatePanelSubILineIfHeightDifferent(){
		PanelSubILineInterface pSub = getPanelSubILine();
		if(pSub != null){
			BasicPanelSubILine pSubILine = (BasicPanelSubILine) pSub;
			if(Math.abs(getHeight() - pSubILine.getXDimension()) > 0.5f){
				pSubILine.setModified(true);
				pSubILine.solve();
			}
		}
	}
	
	/**
	 * Adds the module offset to the length; at this level that offset is 0, so the width equals
	 * the length.
	 */
	public float getAvailableExpandedShelfWidth() {
        return getXDimension() + getModuleOffset();
	}

	@Override
	public void setFrameWithoutTopcap() {
	}

	@Override
	public float getElevationMarkerPullback(int side) {
		return 5;
	}

	@Override
	public float getTopCapPositionFrameHeight() {
		return 0;
	}

	@Override
	public boolean canSpecifyTopCapPositionFrame() {
		return false;
	}

	/**
	 * The frame height is added only when canSpecifyTopCapPositionFrame is true, so this returns
	 * the plain height at this level.
	 */
	@Override
	public float getHeightWithTopCapPositionFrame() {
		float height = getHeight();
		if (canSpecifyTopCapPositionFrame()) {
			height = height + getTopCapPositionFrameHeight();
		}
		return height;
	}

	/**
	 * Follows base segment, then child panel, then physical frame, then top cap, returning null at
	 * the first missing link.
	 */
	public TopCapInterface getMyTopCap(){
		TopCapInterface topcap = null;
		
    	PanelSegmentInterface baseSegment = getBaseSegment();
        if (baseSegment != null) {
            PanelInterface childPanel = baseSegment.getChildPanel();
            if (childPanel != null) {
                FrameInterface frame = childPanel.getPhysicalFrame();
                if (frame != null) {
                    topcap = frame.getTopCap();
                }
            }
        }
        
        return topcap;
	}
	
	public boolean isSlidingDoorSegment() {
    	PanelSegmentInterface baseSegment = getBaseSegment();
        if (baseSegment != null) {
            PanelInterface childPanel = baseSegment.getChildPanel();
            if (childPanel != null) {
                return childPanel.isSlidingDoor();
            }
        }
        return false;
	}

	public float getModuleOffset() {
		return 0;
	}

	/**
	 * These endpoints match the line that getElevationSide uses: the base point, and the point one
	 * length further along the rotation, in world space.
	 */
	@Override
	public Point3f getStartPoint3fForClusterElevation(
			ElevationClusterEntity clusterEntity) {
		return convertPointToWorldSpace(getBasePoint3f());
	}

	@Override
	public Point3f getEndPoint3fForClusterElevation(
			ElevationClusterEntity clusterEntity) {
		return convertPointToWorldSpace(MathUtilities.calculateNextPoint(
                getRotation(), getLength(), getBasePoint3f()));
	}
	
	public boolean canBeRotated() {
		return false;
	}

	/**
	 * Draws the side A elevation into a fresh node under the root, then paints the root with a
	 * transform that fits the segment into an image of the given size. The last two arguments to
	 * calcViewTransform are the image width and height.
	 */
	@Override
	public void saveQuoteIcon(Graphics2D g2D, Ice2DRootNode rootNode, Matrix4f transformMatrixWorldSpace, SolutionSetting solutionSetting, int segmentImgWidth, int segmentImgHeigth) {
		float segmentLength = getXDimension();
		float effectiveXDimension = segmentLength;
		{
			draw2DElevation(-1, StyleUtilities.createSideANode(rootNode, transformMatrixWorldSpace), true, solutionSetting);
			rootNode.paint(g2D, calcViewTransform(segmentLength, effectiveXDimension, segmentImgWidth, segmentImgHeigth), transformMatrixWorldSpace);
		}
	}
	
	/**
	 * Scales uniformly by the smaller of image width over length and image height over height, and
	 * centres along the other axis. For example, length 48, height 65 and an image 96 by 100 give
	 * ratios 2 and 1.54, so the scale is 1.54, the x offset is (96 - 73.8) / 2, about 11.1, and
	 * the y offset is 0. The translation's y is the scaled height plus that offset.
	 */
	private Transform3D calcViewTransform(float segLen, float widthOfPanel, float effectiveWidthCopy, float effectiveHeight) {
		float effectiveWidth = segLen;
		float effectiveDepth = getZDimension();
		
		float deltaXRatio = effectiveWidthCopy / effectiveWidth;
		float deltaYRatio = effectiveHeight / effectiveDepth;
		
		float scale;
		float deltaX = 0.0f;
		float deltaY = 0.0f;
		float a = 1.0f;
		if (deltaXRatio < deltaYRatio) {
			a = deltaXRatio;
			scale = a;
			deltaY = (effectiveHeight - (a * effectiveDepth)) / 2.0f;
		}
		else {
			a = deltaYRatio;
			scale = a;
			deltaX = (effectiveWidthCopy - (a * effectiveWidth)) / 2.0f;
		}
		
		Transform3D viewTransform = new Transform3D();

		Vector3d viewVector = new Vector3d(deltaX, (scale * effectiveDepth) + deltaY, 0.);
		Vector3d rotVector = new Vector3d(Math.PI / 2.0d, 0.0d, 0.0d);
		Vector3d scaleVector = new Vector3d(scale, scale, scale);
		
		Transform3D scaleTransform = new Transform3D();
		scaleTransform.setIdentity();
		scaleTransform.setScale(scaleVector);
		
		Transform3D translateTransform = new Transform3D();
		translateTransform.setIdentity();
		translateTransform.setTranslation(viewVector);
		
		Transform3D xRotTransform, yRotTransform, zRotTransform;
		xRotTransform = new Transform3D();
		yRotTransform = new Transform3D();
		zRotTransform = new Transform3D();
		
		xRotTransform.setIdentity();
		yRotTransform.setIdentity();
		zRotTransform.setIdentity();
		
		xRotTransform.rotX(rotVector.x);
		yRotTransform.rotY(rotVector.y);
		zRotTransform.rotZ(rotVector.z);
		
		// The matrices are composed as translation, then Z, Y and X rotations, then scale, so each
		// point is scaled first and translated last.
		viewTransform.setIdentity();
		// Apply the translation
		viewTransform.mul(translateTransform);
		
		// Apply the rotations
		viewTransform.mul(zRotTransform);
		viewTransform.mul(yRotTransform);
		viewTransform.mul(xRotTransform);
		
		// Apply the scaling
		viewTransform.mul(scaleTransform);
		
		return viewTransform;
	}

	/**
	 * Builds a new solution holding a typical ILine generated from this segment. Its description
	 * is this segment's description followed by the dimension text, such as "65x48".
	 */
	@Override
	public Solution getInventoryTypicalSolution() {
		Solution solution = new Solution();
		solution.addEntity(ILineTypicalGenerator.getILineTypical(this, false, "false", "false", null));
		solution.setDescription(this.getDescription() + " " + this.getDimensionText());
		return solution;
	}
	
	public boolean needHardCodeAdditionalStackPanel(){
		return true;
	}

	/**
	 * Returns the given position unchanged at this level.
	 */
	public Point3f validateBasePointFor2WayExtraConnectorKitsForHiLoValidation(
			BasicIntersection intersection, Point3f intersectionPosition) {
		return intersectionPosition;
	}
}
