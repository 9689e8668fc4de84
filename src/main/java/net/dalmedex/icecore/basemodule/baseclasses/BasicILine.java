/*
 * Models a straight plan line, from a start point to an end point, that hosts panel sub i-lines
 * and, on sides A and B, worksurface and overhead sub i-lines. solve() runs five ILineSolver
 * objects in a fixed order; each fills its buckets and solves its sub i-lines, then has its
 * offsets zeroed, and calculateOffset() supplies the length change since the previous pass.
 * setStartPoint and setEndPoint keep the undo points, the preview ILine and lone-armed end
 * intersections in step. updateSnappingPoint() rebuilds the world snap points and edges that the
 * enclosing GeneralSnapSet uses to join lines. Merging, flipping, mirroring and drawing work on
 * child sub i-lines found by scanning the children on each call.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DSelectionLabelNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolvePreviewILine;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineOverheadSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWorksurfaceSolver;
import net.dalmedex.icecore.basemodule.interfaces.AutoFixController;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineSolver;
import net.dalmedex.icecore.basemodule.interfaces.OverheadSegment;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.util.Direction;
import net.dalmedex.icecore.basemodule.util.ProductConvertLookups;
import net.dalmedex.industry.electrical.PowerIntentHostable;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Group;
import java.awt.Font;
import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.ice3dviewer.WallShadow;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralIntersectionContainer;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSharedWorksurfaceContainer;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.xith.TransformGroup;
import org.xith3d.scenegraph.Switch;
import java.io.IOException;
import javax.swing.tree.DefaultMutableTreeNode;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.Outlet;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.interfaces.FixedArchWallInterface;
import net.dalmedex.icecore.basemodule.interfaces.SubILineOverheadInterface;
import net.dalmedex.industry.walls.tiles.GenericCutout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.BasicILinePointToLineSnappingRule;
import net.lanmerex.icelib.main.snapping.BasicILinePointToPointReturnExtendSnappingRule;
import net.lanmerex.icelib.main.snapping.BasicILinePointToPointSnappingRule;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.SnappingEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.utilities.TypeIterator;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.TreeMap;
import javax.swing.JPanel;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceDimensionUpdater;
import net.lanmerex.icelib.main.PlanDetailUtility;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicCutoutIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicDataIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import java.util.Enumeration;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadRootNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfiguration;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicOutletIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerSourceIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;
import java.util.ConcurrentModificationException;
import java.util.StringTokenizer;
import net.dalmedex.icecore.basemodule.util.ILineNode;
import java.util.List;
import java.util.SortedSet;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.interfaces.RemainderBias;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCable;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableFilter;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCircuitConfigurationFilter;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalEuroUnionCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralCableSolverContainer;
import net.dalmedex.icecore.basemodule.interfaces.ILinePartName;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionFactoryInterface;
import net.dalmedex.icecore.basemodule.util.ILineSplitter;
import net.dalmedex.icecore.basemodule.util.Mirror;
import net.dalmedex.icecore.basemodule.util.XYMirror;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.util.OffModuleAutoFixer;
import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;
import com.dalmedex.icebox.icecore.aspects.BaseILineDrawableAspect;
import com.dalmedex.icebox.icecore.aspects.ILineDrawableAspect;
import java.util.HashMap;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.utilities.Pair;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IntersectionUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.SnapSetHandler;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;

/**
 * An ILine whose wall, worksurfaces and overheads are each handled by a solver of their own, with
 * one worksurface and one overhead solver per side.
 *
 * Wall i-line. It keeps one wall solver, the i-line it was merged into, and the auto-fix anchor
 * settings that decide which intersection other sub i-lines are positioned from.
 *
 * Standard iline holding panel, worksurface and overhead segments. It handles snapping, merging,
 * elevation post offsets, off-module auto-fixing and segment lookup by sub-iline position.
 */
public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
    /**
     * Class-wide logger; it records a failed world snapping data build in the constructor, the
     * trace in getSnapSet and overhead segments that have no geometric centre during a merge.
     */
    private static Logger logger = Logger.getLogger(BasicILine.class);
	// work is being done on these objects when this wall is modified
	protected BasicILineWallSolver wallSolver = new BasicILineWallSolver(this);
	/**
	 * Worksurface solvers, one per side; solveWorksurfaces(side) runs the matching one before the
	 * overhead solver of that side, and their isActive() answers hasWorksurfaceAtSide. The side
	 * given here is what getSolver and mergeBucketGroups match on.
	 */
	private BasicILineWorksurfaceSolver worksurfaceSolverA = new BasicILineWorksurfaceSolver(this, ILineSide.A);
    private BasicILineWorksurfaceSolver worksurfaceSolverB = new BasicILineWorksurfaceSolver(this, ILineSide.B);
    /**
     * Overhead solvers for sides A and B; they run after the worksurface solver of the same side,
     * and their isActive() answers hasOverheadAtSide.
     */
    private BasicILineOverheadSolver overheadSolverA = new BasicILineOverheadSolver(this, ILineSide.A);
    private BasicILineOverheadSolver overheadSolverB = new BasicILineOverheadSolver(this, ILineSide.B);
    // the geometry of this object
    protected Point3fWithUndo startPoint = new Point3fWithUndo(0,0,0);
    protected Point3fWithUndo endPoint = new Point3fWithUndo(0.0F, 0.0F, 0.0F);
    private float oldRotation = 0.0F;
    /**
     * Preview line holding the same end points as startPoint and endPoint. getILine() binds it
     * back to this entity on each call, and setFromILine() copies an edited preview back. It also
     * draws itself, reports extreme points and answers the view tests.
     */
    protected ILine iLine = new SolvePreviewILine();
    /**
     * Recomputed in place by updateBounds(); getRealBounds, getBoundingShape and getBoundingRect
     * all hand out or read this one rectangle.
     */
    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0, 0, 0, 0); //whole bounds with panels
    protected Ice2DShapeNode snapRectangleNode;
    /**
     * Plan-view node for the line itself. initializePaintableILineNode creates it on the first
     * draw2D and afterwards only updates its matrix. destroy2DAsset drops it, so the next draw
     * builds a new one.
     */
    protected Ice2DILineNode paintableILineNode;
    protected Ice2DShapeNode paintableShapeNode;
    /**
     * Yellow outline drawn in legacy elevations by draw2DElevationShape; a new node is made on
     * each such draw.
     */
    private Ice2DShapeNode elevationNode = null;
    private Ice2DSelectionLabelNode selectionLabelNode;
    //FIRST SELECTABLE FIELDS
    protected BoundingCube startSelectionCube = new BoundingCube();
    protected BoundingCube endSelectionCube = new BoundingCube();
    /**
     * Text node showing the manufacture tag; refreshTextNodes builds it only while the solution
     * shows manufacture assembly tags.
     */
    private Ice2DTextNode manufactureTagNode;
    private boolean free = true;
    private boolean isSnapHide = false;                    // if true the snapping is 'hidden' from all others
    // the overall snapping data
    private WorldSnappingData worldSnappingData;
    /**
     * Local snap template with six points named P1 to P6 and three edges; its point count fixes
     * how many fixed entries updateSnappingPoint keeps in the world point list.
     */
    protected SnappingData snappingData = hackSnappingData();
    protected ArrayList worldSpaceSnappingEdges; // snapping edges in world coords
    /**
     * Entries 0 to 5 are the start, end and four side points that other methods read by index; the
     * entries after them are rebuilt on every updateSnappingPoint call.
     */
    protected ArrayList worldSpaceSnappingPoints; // snapping points in world coords
	/**
	 * transformWorldSnapData hands this to transformToWorld for every world snap point and edge,
	 * and buildClone clones it for the copy.
	 */
	private AffineTransform transform = new AffineTransform();
    private float startSnapOffset;
    private float endSnapOffset;
    public static boolean SELECTION_DEBUG;
    /**
     * Identifier set only through setId. clone() uses it as the new line's instance name and
     * buildSnapSet() puts it in the snap set's name, so both see null until it is set.
     */
    private String id;
    /**
     * 3D group for the children and the floor shadow; draw3D replaces it on each dirty redraw, and
     * addWallShadow adds to whichever group is current.
     */
    protected Group wallGroup;
    /**
     * Shadow appearances shared by every instance; draw3D, draw3DForProxyEntity or addWallShadow
     * creates them on first use and they are reused afterwards.
     */
    protected static Appearance middleShadowApp;
    protected static Appearance endShadowApp;
    public static final float DEFAULT_FAT_INTERSECTION_TOLERANCE = 3.0F;
    /**
     * End points as of the last calculateOffset call. Both are null until the first solve, which
     * therefore treats the whole length as growth at the end.
     */
    private Point3f oldStart;
    private Point3f oldEnd;
    /**
     * Line that merge() absorbed this one into; it is set on the donor at the end of merge and
     * read by changeAttributeOwnerForChildrenAfterMerge.
     */
    private ILineInterface mergedToILine;
    public boolean calculateOffsetInSolvePanels;
	/**
	 * End whose intersection getAutoFixAnchorIntersection returns ahead of any ranking; null means
	 * the anchor is picked by intersection type. resetPreferredAnchors clears it.
	 */
	private Direction							preferredAnchor						= null;
    /**
     * One grip joining the group-1 height grips of the panel segments. setupGripPainters rebuilds
     * it after each solve and leaves it null when no segment offers such a grip, so every use
     * checks for null.
     */
    protected JoinedGrip joinedHeightGrip;
    /**
     * Replacement line created by convertProductLine when the product line maps to another type.
     * It is set before this line is destroyed, so callers can reach the new one.
     */
    private BasicILine convertedToILine;
    /**
     * World-space worksurface corner points rebuilt by updateSnappingPoint; only corners deeper
     * than 4 from the line are kept, and the list stays null until the first update.
     */
    private ArrayList<Point3f> iLineWorksurfaceCornersWS;
    /**
     * Set once solve() runs inside the main solution; nothing here resets it.
     */
    private boolean hasSolvedInMainSolution;
    // initialized after snappingData, so it is null again once construction is done
    protected Vector snappingRules = null;
    /**
     * CAD line node for this line. drawCad creates it on the first dirty draw and afterwards
     * updates its ends; destroyCad schedules its removal and clears it.
     */
    private ICadLineNode cadLineNode;
	/**
	 * Chooses whose sorted sub i-lines getSubILinesIterator returns for needAutoFix and
	 * temporaryDisableAutoFixForPullBack; panels by default.
	 */
	private AutoFixController					autoFixController					= AutoFixController.Panels;
    /**
     * Flag set through setWantsToBeAutoFixAnchor and cleared by resetPreferredAnchors.
     */
    private boolean wantsToBeAutoFixAnchor;

    /**
     * Sets the defaults, the named points and the world snapping data. The world data is built
     * against the named point map, so setupNamedPoints and the P1–P6 checks come before it.
     */
    public BasicILine(String instanceName, String commonName, TypeObject type, OptionObject option, Point3fWithUndo basePoint) {
        super(instanceName, commonName, type, option, basePoint);
        this.iLine = new SolvePreviewILine();
        // Calling hackSnappingData again here builds a fresh SnappingData with its own rule list,
        // because snappingRules is null at this point.
        this.snappingData = this.hackSnappingData();
        this.transform = new AffineTransform();
        this.startSnapOffset = 2.0F;
        this.endSnapOffset = 2.0F;
        this.oldStart = null;
        this.oldEnd = null;
        this.mergedToILine = null;
        this.calculateOffsetInSolvePanels = false;
        this.preferredAnchor = null;
        this.convertedToILine = null;
        this.iLineWorksurfaceCornersWS = null;
        this.hasSolvedInMainSolution = false;
        this.snappingRules = null;
        this.autoFixController = AutoFixController.Panels;
        this.wantsToBeAutoFixAnchor = false;
        // Colour given to the plan line node while it is selected; see buildPaintableLineNode.
        this.selectedColor = Color.yellow;
        // Adds P1 and the eight CADELP points that prepareCadElevationScript fills for elevation
        // scripts.
        this.setupNamedPoints();

        // P1 to P6 are the names of the six template snap points. Each is made sure to exist, at
        // the origin, before the world snapping data is built against the world named point map.
        try {
            if (!this.getNamedPointsHashMap().containsKey("P1")) {
                this.getNamedPointsHashMap().put("P1", new Point3f(0.0F, 0.0F, 0.0F));
            }

            if (!this.getNamedPointsHashMap().containsKey("P2")) {
                this.getNamedPointsHashMap().put("P2", new Point3f(0.0F, 0.0F, 0.0F));
            }

            if (!this.getNamedPointsHashMap().containsKey("P3")) {
                this.getNamedPointsHashMap().put("P3", new Point3f(0.0F, 0.0F, 0.0F));
            }

            if (!this.getNamedPointsHashMap().containsKey("P4")) {
                this.getNamedPointsHashMap().put("P4", new Point3f(0.0F, 0.0F, 0.0F));
            }

            if (!this.getNamedPointsHashMap().containsKey("P5")) {
                this.getNamedPointsHashMap().put("P5", new Point3f(0.0F, 0.0F, 0.0F));
            }

            if (!this.getNamedPointsHashMap().containsKey("P6")) {
                this.getNamedPointsHashMap().put("P6", new Point3f(0.0F, 0.0F, 0.0F));
            }

            // Built from the template's points and edges and the world named points. On a
            // NullPointerException the catch below falls back to empty point and edge lists with
            // the local named point map.
            this.worldSnappingData = new WorldSnappingData(this.getSnapData().getSnappingPoints(), this.getSnapData().getSnappingEdges(), this.getWorldNamedPointsHashMap());
        } catch (NullPointerException e) {
            logger.error("AbstractWallSet(String, TypeObject, OptionObject, basePoint) worldSnappingData is null", e);
            this.worldSnappingData = new WorldSnappingData(new Vector(), new Vector(), this.getNamedPointsHashMap());
        }

        // The owner and the two cached lists are set after either branch, so they refer to
        // whichever WorldSnappingData was built.
        this.worldSnappingData.setOwner(this);
        this.worldSpaceSnappingEdges = this.worldSnappingData.getWorldSnappingEdges();
        this.worldSpaceSnappingPoints = this.worldSnappingData.getWorldSnappingPoints();
        // Puts the world snap data through the transform field, an identity AffineTransform at
        // construction.
        this.transformWorldSnapData();
        this.getILine().setUseABC(true);
        // With detail undo debugging on, the two points are named with this object's hash code and
        // instance name so they can be told apart in undo logs.
        if (UndoManager.enableDetailDebug) {
            this.startPoint.setDebugName("F-SP(WS): " + this.hashCode() + ", " + instanceName);
            this.endPoint.setDebugName("F-EP(WS): " + this.hashCode() + ", " + instanceName);
        }

    }

    /**
     * Defaults to the common name "Basic ILine" and a base point at the origin.
     */
    public BasicILine(String instanceName, TypeObject type, OptionObject option) {
        this(instanceName, "Basic ILine", type, option, new Point3fWithUndo(0.0F, 0.0F, 0.0F));
    }

    /**
     * Uses the type's default option.
     */
    public BasicILine(String instanceName, TypeObject type) {
        this(instanceName, type, type.getDefaultOption());
    }

    /**
     * Uses "Basic ILine" as the instance name as well.
     */
    public BasicILine(TypeObject type) {
        this("Basic ILine", type);
    }

    /**
     * Puts the local frame at the start point and turns it to face the end point, so local x runs
     * from 0 at the start to the length at the end. Every local coordinate in this class, such as
     * sub i-line and segment x positions, relies on this.
     */
    @Override
    public void calculateLocalSpace() {
        this.setBasePoint(this.getStartPoint3f());
        this.setRotation(MathUtilities.calculateRotation(this.getStartPoint3f(), this.getEndPoint3f()));
        this.calculateAutoDimension();
    }

    /**
     * CADELP1 to CADELP8 begin at the origin; prepareCadElevationScript resets and fills them
     * before each CAD elevation draw.
     */
    private void setupNamedPoints() {
        this.addNamedPoint("P1", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP1", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP2", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP3", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP4", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP5", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP6", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP7", new Point3f(0.0F, 0.0F, 0.0F));
        this.addNamedPoint("CADELP8", new Point3f(0.0F, 0.0F, 0.0F));
    }

    /**
     * Keeps P1 at local (0, 0, height), so it rises with getZDimension; e.g. a tallest panel
     * segment of 65 puts P1 at z 65.
     */
    @Override
    protected void calculateNamedPoints() {
        this.getNamedPointLocal("P1").set(0.0F, 0.0F, this.getZDimension());
    }

    /**
     * Builds a new Vector on each call in the order wall, worksurface A, worksurface B, overhead
     * A, overhead B. solve(), calculateOffset, getSolver and mergeBucketGroups all walk this list,
     * so this order is the solving order.
     */
    @Override
    public Collection<ILineSolver> getAllILineSolvers() {
        Collection<ILineSolver> allSolvers = new Vector();
        allSolvers.add(this.wallSolver);
        allSolvers.add(this.worksurfaceSolverA);
        allSolvers.add(this.worksurfaceSolverB);
        allSolvers.add(this.overheadSolverA);
        allSolvers.add(this.overheadSolverB);
        return allSolvers;
    }

    /**
     * One solver pass. An inactive solver only has its sub i-lines destroyed. An active one gets
     * the current offsets and fills its buckets, drops overlapping blanks, validates its sub
     * i-lines only if this line was modified, and solves them. It then empties its buckets and has
     * both offsets reset to 0, so the next pass starts from no change.
     */
    public void solveILineSolver(ILineSolver solver) {
        if (solver.isActive()) {
            // calculateOffset pushes any length change to every solver at once and then records
            // the current points. So within one solve() only the first call sees a change; later
            // calls find equal lengths and leave the offsets already set.
            this.calculateOffset();
            solver.addToBuckets();
            solver.cleanUpOverlappingBlanks();
            // Validation is skipped on unmodified lines, so a pure re-solve keeps the sub i-lines
            // as they are.
            if (this.isModified()) {
                solver.validateSubILines();
            }

            solver.solveSubILines();
            solver.cleanBuckets();
            solver.setStartOffset(0.0F);
            solver.setEndOffset(0.0F);
        } else {
            solver.destroySubILines();
        }

    }

    /**
     * Passes the hard-coding and modularity step to each solver, in the same order as solve().
     */
    @Override
    public void handleHardcodingAndModularity() {
        Iterator solverIterator = this.getAllILineSolvers().iterator();

        while(solverIterator.hasNext()) {
            ILineSolver allIILineSolver = (ILineSolver)solverIterator.next();
            allIILineSolver.handleHardcodingAndModularity();
        }

    }

    /**
     * Runs only the wall solver; worksurfaces and overheads are left untouched.
     */
    @Override
    public void solvePanels() {
        this.solveILineSolver(this.wallSolver);
    }

    /**
     * Worksurface solver first, then the overhead solver of the same side; ILineSide.Middle or any
     * other value does nothing.
     */
    public void solveWorksurfaces(ILineSide side) {
        if (side == ILineSide.A) {
            this.solveILineSolver(this.worksurfaceSolverA);
            this.solveILineSolver(this.overheadSolverA);
        }

        if (side == ILineSide.B) {
            this.solveILineSolver(this.worksurfaceSolverB);
            this.solveILineSolver(this.overheadSolverB);
        }

    }

    /**
     * Side A is solved completely before side B.
     */
    @Override
    public void solveWorksurfaces() {
        this.solveWorksurfaces(ILineSide.A);
        this.solveWorksurfaces(ILineSide.B);
    }

    /**
     * Whole solve. A modified line first has its option and child types refreshed. Then every
     * solver runs and the superclass solves the rest. Changed intersections, default segment
     * lengths, panel height, selection and snap points are then brought up to date in that order.
     */
    @Override
    public void solve() {
        // Taken before solving so that the selection check at the end reflects whether the line
        // was modified on entry, whatever the steps below do to the flag.
        boolean oldModified = this.isModified();
        if (this.isModified()) {
            this.modifyCurrentOption();
            this.validateChildTypes();
        }

        // Solvers run in getAllILineSolvers order, so panels are solved before worksurfaces and
        // overheads.
        Iterator solverIterator = this.getAllILineSolvers().iterator();

        while(solverIterator.hasNext()) {
            ILineSolver solver = (ILineSolver)solverIterator.next();
            this.solveILineSolver(solver);
        }

        super.solve();
        // Intersections that report hasChanged after solving are marked modified so that they
        // solve again.
        this.setChangedIntersectionsModified();
        // Default segment lengths are adjusted only inside the main solution; other solutions
        // leave the stored lengths alone.
        if (this.getSolution() != null && this.getSolution().isMainSolution()) {
            this.checkDefaultSegmentLength();
            this.hasSolvedInMainSolution = true;
        }

        // Runs after the solvers so it sees the panel segments they produced.
        this.checkPanelHeight();
        if (oldModified) {
            this.checkSelectionConsistency();
        }

        // Done last so the snap points sit on the solved segments and sub i-lines.
        this.updateSnappingPoint();
    }

    /**
     * The joined height grip is rebuilt from the segments as they stand after solving.
     */
    @Override
    public void afterSolve(Collection<EntityObject> walls) {
        super.afterSolve(walls);
        this.setupGripPainters();
    }

    @Override
    public boolean hasSolvedInMainSolution() {
        return this.hasSolvedInMainSolution;
    }

    /**
     * Sets the worksurface and overhead attributes of both sides from whether their segments are
     * blank.
     */
    private void checkIndicators() {
        this.checkWorksurfaceIndicator(ILineSide.A);
        this.checkWorksurfaceIndicator(ILineSide.B);
        this.checkOverheadIndicator(ILineSide.A);
        this.checkOverheadIndicator(ILineSide.B);
    }

    /**
     * Switches the side's worksurface attribute on as soon as one non-blank segment is found; the
     * do-while leaves at that segment. When every segment is blank, or there are none, the
     * attribute is switched off unless alwaysKeepWSOrOHSubILineActive returns true.
     */
    public void checkWorksurfaceIndicator(ILineSide side) {
        Iterator segmentIterator = this.getWorksurfaceSegments(side).iterator();

        WorksurfaceSegment segment;
        do {
            if (!segmentIterator.hasNext()) {
                if (!this.alwaysKeepWSOrOHSubILineActive()) {
                    this.setWorksurface(side, false);
                }

                return;
            }

            segment = (WorksurfaceSegment)segmentIterator.next();
        } while(segment.isBlank());

        this.setWorksurface(side, true);
    }

    /**
     * false here, so the indicator checks switch off empty worksurface and overhead sides;
     * returning true keeps them on.
     */
    @Override
    public boolean alwaysKeepWSOrOHSubILineActive() {
        return false;
    }

    /**
     * Same scan as checkWorksurfaceIndicator over the side's overhead segments, writing the
     * overhead attribute instead.
     */
    public void checkOverheadIndicator(ILineSide side) {
        Iterator segmentIterator = this.getOverheadSegments(side).iterator();

        OverheadSegment segment;
        do {
            if (!segmentIterator.hasNext()) {
                if (!this.alwaysKeepWSOrOHSubILineActive()) {
                    this.setOverhead(side, false);
                }

                return;
            }

            segment = (OverheadSegment)segmentIterator.next();
        } while(segment.isBlank());

        this.setOverhead(side, true);
    }

    /**
     * Replaces this line when the ProductLine attribute names a product whose i-line type differs
     * from the current one. A new line of that type and option takes over the fields, attributes
     * and children, this line is destroyed, and the new one goes under the same parent. A missing
     * attribute, an unknown type or the same type leaves everything as it is.
     */
    @Override
    public void convertProductLine() {
        super.convertProductLine();
        Attribute productLineAttribute = this.getAttributeObject("ProductLine");
        if (productLineAttribute != null) {
            String value = productLineAttribute.getValueAsString();
            // Type and option names come from ProductConvertLookups, keyed on getProductPrefix()
            // and the attribute value.
            String newProductILineTypeName = this.getProductILineTypeName(value);
            TypeObject newProductILineType = Solution.typeObjectByName(newProductILineTypeName);
            if (newProductILineType != null && newProductILineType != this.currentType) {
                Solution solution = this.getSolution();
                if (solution != null) {
                    // The solution is told that a product conversion is pending as soon as a
                    // different type is found, before the new entity exists.
                    solution.setNeedToConvertProduct(true);
                }

                String newProductILineOptionName = this.getProductILineOptionName(value);
                OptionObject newProductILineOption = Solution.optionObjectByName(newProductILineOptionName);
                EntityObject newEntity = EntityObject.createNewEntity("", newProductILineType, newProductILineOption);
                // Only a BasicILine replacement continues; any other entity that was created gets
                // no further steps.
                if (newEntity instanceof BasicILine) {
                    BasicILine newBasicILine = (BasicILine)newEntity;
                    // The link to the replacement is set before anything moves, so code running
                    // during the transfer can already reach it.
                    this.setConvertedToILine(newBasicILine);
                    this.transferFieldsPreConvertProduct();
                    // The replacement takes its end points from this line here, since
                    // transferFieldsAfterConvertProduct copies start and end from the previous
                    // entity.
                    newBasicILine.transferFieldsAfterConvertProduct(this, null);
                    EntityObject parent = this.getParentEntity();
                    // Attributes and children move only when this line has a parent; without one
                    // the replacement receives only the fields.
                    if (parent != null) {
                        newBasicILine.transferAttributesAfterConvertProduct(this);
                        newBasicILine.transferChildrenAfterConvertProduct(this);
                        // Selection is read before destroy() and put on the replacement
                        // afterwards, so the user keeps the same selection.
                        boolean selected = this.isSelected();
                        newBasicILine.validateChildAfterConvertProduct();
                        this.destroy();
                        newBasicILine.setSelected(selected);
                        // The replacement is placed in the tree and recalculated only inside a
                        // solution.
                        if (solution != null) {
                            parent.addToTree(newBasicILine);
                            parent.setModified(true);
                            newBasicILine.calculateAfterConvertProduct();
                        }
                    }
                }
            }

        }
    }

    /**
     * Type name from the product prefix and the product value.
     */
    protected String getProductILineTypeName(String value) {
        return ProductConvertLookups.getProductTypeName(this.getProductPrefix(), value);
    }

    protected String getProductILineOptionName(String value) {
        return ProductConvertLookups.getProductOptionName(this.getProductPrefix(), value);
    }

    /**
     * null here; an override provides the prefix that the two lookups above are keyed on.
     */
    protected String getProductPrefix() {
        return null;
    }

    /**
     * Marks ProductLine as the user's own confirmed choice that does not inherit, flags the whole
     * tree as user-edited, then converts; a null product line does nothing.
     */
    @Override
    public void convertProductLineTo(String productLine) {
        if (productLine != null) {
            this.createNewAttribute("ProductLine", productLine);
            this.getAttributeObject("ProductLine").setLikeToInherit(false);
            this.getAttributeObject("ProductLine").setEditedByUser(true);
            this.getAttributeObject("ProductLine").setAlreadyConfirmed(true);
            this.traverseSetEditedByUser(true);
            this.convertProductLine();
        }
    }

    @Override
    public String getProductLine() {
        return this.getAttributeValueAsString("ProductLine");
    }

    /**
     * Non-blank worksurface segments of both sides, side A first, in sub i-line and segment order.
     */
    public Vector<WorksurfaceSegment> getValidWorksurfaceSegment() {
        Vector<WorksurfaceSegment> result = new Vector();

        Iterator segmentIterator = this.getWorksurfaceSegments().iterator();

        while(segmentIterator.hasNext()) {
            WorksurfaceSegment seg = (WorksurfaceSegment)segmentIterator.next();
            if (!seg.isBlank()) {
                result.add(seg);
            }
        }

        return result;
    }

    /**
     * Works out how much the line's length changed since the last call, and at which end, and
     * gives that to each solver whose offset is cleaned. If the start moved in XY, the whole
     * change goes to startOffset; otherwise it goes to endOffset. Old 0→100 and new 0→120 give
     * endOffset 20. Without earlier points the whole length counts as end growth.
     */
    protected void calculateOffset() {
        float startOffset = 0.0F;
        float endOffset = 0.0F;
        if (this.oldStart != null && this.oldEnd != null) {
            float oldLength = MathUtilities.calculateLength(this.oldStart, this.oldEnd);
            float length = this.getLength();
            // A change under 0.001 counts as none, so both offsets stay 0.
            if (!MathUtilities.isSameFloat(oldLength, length, 0.001F)) {
                // Only x and y of the start are compared; a start that moved only in z counts as
                // unmoved, and the change goes to the end.
                if (!MathUtilities.isSamePointXY(this.oldStart, this.startPoint.getCopyPoint(), 0.001F)) {
                    startOffset = length - oldLength;
                } else {
                    endOffset = length - oldLength;
                }
            }
        } else {
            startOffset = 0.0F;
            endOffset = this.getLength();
        }

        // Zero offsets are not written, so a solver keeps whatever offsets it already has when the
        // length did not change.
        if (!MathUtilities.isSameFloat(startOffset, 0.0F, 0.001F) || !MathUtilities.isSameFloat(endOffset, 0.0F, 0.001F)) {
            Iterator solverIterator = this.getAllILineSolvers().iterator();

            while(solverIterator.hasNext()) {
                ILineSolver solver = (ILineSolver)solverIterator.next();
                // Solvers whose offset is not cleaned are skipped and keep their current offsets.
                if (solver.isOffsetCleaned()) {
                    solver.setStartOffset(startOffset);
                    solver.setEndOffset(endOffset);
                }
            }
        }

        // Copies of the current points become the baseline for the next call, so each change is
        // reported once.
        this.oldStart = new Point3f(this.startPoint.getCopyPoint());
        this.oldEnd = new Point3f(this.endPoint.getCopyPoint());
    }

    /**
     * Only active worksurface sides are checked, plus the middle when panels are on.
     */
    protected void checkDefaultSegmentLength() {
        if (this.hasWorksurfaceAtSide(ILineSide.A)) {
            this.changeDefaultSegmentLength(ILineSide.A);
        }

        if (this.hasWorksurfaceAtSide(ILineSide.B)) {
            this.changeDefaultSegmentLength(ILineSide.B);
        }

        if (this.hasPanels()) {
            this.changeDefaultSegmentLength(ILineSide.Middle);
        }

    }

    /**
     * Acts only when the side has exactly one sub i-line with zero difference and one segment of
     * non-zero length. The sub i-line's Segment_Length_Key value names an attribute, and this
     * line's value of it is compared with the standard length closest to the segment. On a
     * mismatch, that closest length is written to the sub i-line's attribute. Segment 47.5,
     * closest standard 48, stored 42: the attribute becomes 48.
     */
    protected void changeDefaultSegmentLength(ILineSide side) {
        Vector subILines = this.getSubILines(side);
        if (subILines.size() == 1) {
            SubILineBaseInterface subILine = (SubILineBaseInterface)subILines.get(0);
            if (MathUtilities.isSameFloat(subILine.getDifference(), 0.0F, 0.001F)) {
                Vector segments = subILine.getSegments();
                if (segments.size() == 1) {
                    float realSegmentLength = ((SegmentBase)segments.get(0)).getLength();
                    // A zero-length segment is not used to pick a standard length, so nothing is
                    // changed.
                    if (realSegmentLength != 0.0F) {
                        String atributeKey = subILine.getAttributeValueAsString(this.getSegmentLengthKeyAttributeName());
                        if (atributeKey != null) {
                            float subILineSegmentLength = 0.0F;
                            String subILineSegmentLengthString = this.getAttributeValueAsString(atributeKey);
                            if (subILineSegmentLengthString != null) {
                                // An unparsable stored value stays 0, so any non-zero closest
                                // length is written.
                                try {
                                    subILineSegmentLength = Float.parseFloat(subILineSegmentLengthString);
                                } catch (NumberFormatException ignored) {
                                }
                            }

                            float closestStandardLength = subILine.getClosestStandardSegmentLength(realSegmentLength);
                            if (!MathUtilities.isSameFloat(closestStandardLength, subILineSegmentLength, 0.001F)) {
                                // The worksurface key keeps the fractional value and other keys
                                // are cut to an int: 47.5 is written as "47.5" for worksurfaces
                                // and "47" otherwise.
                                if ("Worksurface_Segment_Length".equals(atributeKey)) {
                                    subILine.modifyAttributeValue(atributeKey, closestStandardLength + "");
                                } else {
                                    subILine.modifyAttributeValue(atributeKey, (int)closestStandardLength + "");
                                }
                            }
                        }
                    }

                    // Returns after the single-segment case whether or not a value was written.
                    return;
                }
            }
        }

    }

    /**
     * 0 when panels are off, so the snap side offsets and worksurface corner depths then start at
     * the line itself.
     */
    @Override
    public float getPanelDepthForPanels() {
        return this.wallSolver.isActive() ? this.getRealPanelDepthForPanels() : 0.0F;
    }

    @Override
    public float getPanelDepthForWorksurfaces() {
        return this.wallSolver.isActive() ? this.getRealPanelDepthForWorksurfaces() : 0.0F;
    }

    /**
     * Fixed at 2.5 here; half of it, 1.25, is the snapping thickness and the drawing offset on
     * each side.
     */
    public float getRealPanelDepthForPanels() {
        return 2.5F;
    }

    /**
     * Worksurfaces use the panel depth unless an override returns something else.
     */
    public float getRealPanelDepthForWorksurfaces() {
        return this.getRealPanelDepthForPanels();
    }

    /**
     * Returns the panel sub i-line whose world-space start–end line passes nearest to localP, if
     * nearer than 50. Ties keep the earlier one, and nothing within 50 gives null. localP is
     * compared against world-space ends.
     */
    public SubILineInterface findCloseSubWall(Point3f localP) {
        SubILineInterface closeSubWall = null;
        float closeDistance = 50.0F;
        float distance = 0.0F;

        SubILineInterface subWall;
        Point3f start;
        Point3f end;
        for(Iterator subWallIterator = this.getSubWallILines().iterator(); subWallIterator.hasNext(); ) {
            subWall = (SubILineInterface)subWallIterator.next();
            start = this.convertPointToWorldSpace(subWall.getStartPoint());
            end = this.convertPointToWorldSpace(subWall.getEndPoint());
            distance = MathUtilities.calculateDistanceFromPointToLine(localP, start, end);
            if (distance < closeDistance) {
                closeSubWall = subWall;
                closeDistance = distance;
            }
        }

        return closeSubWall;
    }

    /**
     * Moves the donor's children to this line, adding each at the same index. Side A walks the
     * donor's cloned list from its end and side B from its start. Where addToTree inserts at that
     * index, side A keeps the donor's order and side B reverses it.
     */
    public void adoptChildren(ILineInterface donor, int index, boolean isWallA) {
        Iterator childIterator;
        EntityObject child;
        if (isWallA) {
            for(int i = donor.getClonedChildrenVector().size() - 1; i >= 0; --i) {
                child = (EntityObject)donor.getClonedChildrenVector().get(i);
                this.addToTree(child, index);
            }
        } else {
            childIterator = donor.getClonedChildren();

            while(childIterator.hasNext()) {
                child = (EntityObject)childIterator.next();
                this.addToTree(child, index);
            }
        }

    }

    /**
     * Only intersections that report hasChanged are marked; unchanged ones keep their flag.
     */
    protected void setChangedIntersectionsModified() {
        Vector<GeneralIntersectionInterface> intersections = this.getIntersections();
        Iterator intersectionIterator = intersections.iterator();

        while(intersectionIterator.hasNext()) {
            GeneralIntersectionInterface intersection = (GeneralIntersectionInterface)intersectionIterator.next();
            if (intersection.hasChanged()) {
                intersection.setModified(true);
            }
        }

    }

    static {
        SELECTION_DEBUG = false;
    }

    /**
     * Intersections come from the container of the enclosing snap set, sorted for this line; an
     * empty Vector is returned when there is no container.
     */
    public Vector<GeneralIntersectionInterface> getIntersections()
    {
        GeneralIntersectionContainer gc = getIntersectionContainer();
        if(gc != null)
            return gc.getSortedIntersections(this);
        return new Vector<GeneralIntersectionInterface>();
    }

    /**
     * Worksurface intersections that involve this line, or an empty Vector when there is no
     * container.
     */
    public Collection<WorksurfaceIntersection> getWorksurfaceIntersections()
    {
        GeneralSharedWorksurfaceContainer scc = getGeneralWorksurfaceContainer();
        if(scc != null)
            return scc.getWorksurfaceIntersectionsForILine(this);
        return new Vector<WorksurfaceIntersection>();
    }

    /**
     * Returns the same sorted list as getIntersections.
     */
    public Vector<GeneralIntersectionInterface> getSortedIntersections()
    {
        GeneralIntersectionContainer gc = getIntersectionContainer();
        if(gc != null)
            return gc.getSortedIntersections(this);
        return new Vector<GeneralIntersectionInterface>();
    }

    public GeneralIntersectionInterface getFirstIntersection()
    {
        Vector<GeneralIntersectionInterface> v = this.getSortedIntersections();
        if(v.size() == 0)
            return null;
        //the intersections are guaranteed to be sorted in order
        return v.firstElement();
    }

    public GeneralIntersectionInterface getLastIntersection()
    {
        Vector<GeneralIntersectionInterface> v = this.getSortedIntersections();
        if(v.size() == 0)
            return null;
        //the intersections are guaranteed to be sorted in order
        return v.lastElement();
    }

    /**
     * Sub i-line of any side with the smallest start x in this line's space. Ties keep the
     * earliest child, and null means there are none. getStartIntersection and
     * getOldStartAndEndPullBack rely on it.
     */
    private SubILineBaseInterface getFirstSubILineBase()
    {
        Vector<SubILineBaseInterface> v = getSubILines();
        SubILineBaseInterface sub = null;
        for(SubILineBaseInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x < sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    /**
     * Sub i-line with the largest start x: the last one to start, which is not necessarily the one
     * ending last.
     */
    private SubILineBaseInterface getLastSubILineBase()
    {
        Vector<SubILineBaseInterface> v = getSubILines();
        SubILineBaseInterface sub = null;
        for(SubILineBaseInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x > sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    /**
     * Worksurface sub i-line of the side that starts first; used to add start worksurfaces and to
     * create new ones at the start.
     */
    private SubILineWorksurfaceInterface getFirstWorksurfaceSubILine(ILineSide side)
    {
        Vector<SubILineWorksurfaceInterface> v = this.getWorksurfaceSubILines(side);
        SubILineWorksurfaceInterface sub = null;
        for(SubILineWorksurfaceInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x < sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    /**
     * Worksurface sub i-line of the side with the largest start x; used for end worksurfaces.
     */
    private SubILineWorksurfaceInterface getLastSubWorksurfaceSubILine(ILineSide side)
    {
        Vector<SubILineWorksurfaceInterface> v = this.getWorksurfaceSubILines(side);
        SubILineWorksurfaceInterface sub = null;
        for(SubILineWorksurfaceInterface sl : v)
        {
            if(sub == null || sl.getStartPoint().x > sub.getStartPoint().x)
                sub = sl;
        }
        return sub;
    }

    /**
     * Read from the first sub i-line rather than from the end point, so a line without sub i-lines
     * reports no start intersection.
     */
    public GeneralIntersectionInterface getStartIntersection()
    {
        SubILineBaseInterface sl = this.getFirstSubILineBase();
        if(sl != null)
            return sl.getStartIntersection();
        return null;
    }

    /**
     * Read from the sub i-line that starts last; null without sub i-lines.
     */
    public GeneralIntersectionInterface getEndIntersection()
    {
        SubILineBaseInterface sl = this.getLastSubILineBase();
        if(sl != null)
            return sl.getEndIntersection();
        return null;
    }

    public Point3f getStartPoint3f()
    {
        return startPoint.getCopyPoint();
    }

    public Point3fWithUndo getStartPoint()
    {
        return startPoint;
    }

    public Point3f getEndPoint3f()
    {
        return endPoint.getCopyPoint();
    }

    public Point3fWithUndo getEndPoint()
    {
        return endPoint;
    }

    /**
     * Goes through the copy so that the 0.01 check below applies.
     */
    public void setStartPoint(Point3fWithUndo p)
    {
        setStartPoint(p.getCopyPoint());
    }

    /**
     * A point within 0.01 of the current start is ignored, so a repeated value neither marks the
     * line modified nor recalculates.
     */
    public void setStartPoint(Point3f p)
    {
        if(!MathUtilities.isSamePoint(p, getStartPoint3f(), 0.01f))
            setStartPoint(p.x, p.y, p.z);
    }

    /**
     * Default path: drag a lone-armed start intersection, mark modified and recalculate.
     */
    public void setStartPoint(float x, float y, float z)
    {
        setStartPoint(x, y, z, false, true, true);
    }

    /**
     * clear true leaves the start intersection where it is, as loading and flipping need.
     * doCalculate controls both the modified flag and the call to calculate().
     */
    public void setStartPoint(float x, float y, float z, boolean clear, boolean calculate, boolean doCalculate)
    {
        // The intersection is moved first, while getStartIntersection still finds it through the
        // sub i-lines.
        moveStartIntersectionWIthStartPoint(x, y, z, clear);
        if(doCalculate)
            setModified(true);

        // The undo point and the preview line get the same coordinates; the preview uses its
        // no-calculate setter, and only this line's calculate() follows.
        startPoint.set(x, y, z);
        iLine.setStartPointNoCalculate(x, y, z);
        if(doCalculate)
            calculate();
    }

    /**
     * The start intersection follows the new point only when its extended arm list has exactly one
     * entry; intersections with more arms stay where they are.
     */
    protected void moveStartIntersectionWIthStartPoint(float x, float y, float z, boolean clear)
    {
        if(!clear)
        {
            GeneralIntersectionInterface iStart = getStartIntersection();
            if(iStart != null && iStart.getExtendedArmVector().size() == 1)
                iStart.setBasePoint(x, y, z);
        }
    }

    public void setEndPoint(Point3fWithUndo p)
    {
        setEndPoint(p.getCopyPoint());
    }

    public void setEndPoint(Point3f p)
    {
        if(!MathUtilities.isSamePoint(p, getEndPoint3f(), 0.01f))
            setEndPoint(p.x, p.y, p.z);
    }

    public void setEndPoint(float x, float y, float z)
    {
        setEndPoint(x, y, z, false, true, true);
    }

    /**
     * Unlike setStartPoint, the modified flag follows calculate and the recalculation follows
     * doCalculate. setFromILine and move pass doCalculate false and call calculate() once after
     * both ends are set.
     */
    public void setEndPoint(float x, float y, float z, boolean clear, boolean calculate, boolean doCalculate)
    {
        moveEndIntersectionWithEndPoint(x, y, z, clear);
        if(calculate)
            setModified(true);
        endPoint.set(x, y, z);
        iLine.setEndPointNoCalculate(x, y, z);
        if(doCalculate)
            calculate();
    }

    /**
     * Same rule as at the start: only an end intersection with exactly one extended arm is moved.
     */
    protected void moveEndIntersectionWithEndPoint(float x, float y, float z, boolean clear)
    {
        if(!clear)
        {
            GeneralIntersectionInterface iEnd = getEndIntersection();
            if(iEnd != null && iEnd.getExtendedArmVector().size() == 1)
                iEnd.setBasePoint(x, y, z);
        }
    }

    /**
     * Snap points are rebuilt whenever the base point moves, since they are derived from the world
     * matrix.
     */
    public void setBasePoint(float x, float y, float z)
    {
        super.setBasePoint(x, y, z);
        this.updateSnappingPoint();
    }

    /**
     * Snap points and the selection cubes depend on the length the superclass works out, so they
     * are refreshed after it.
     */
    public void calculate()
    {
        super.calculate();

        this.updateSnappingPoint();
        this.calcStartEndSelectionCubeSize();
    }

    /**
     * Length along x, height from the tallest panel segment, then attribute-driven dimensions,
     * with the geometric centre at half length and half height; length 120 and height 65 give
     * centre (60, 0, 32.5).
     */
    protected void calculateDimensionsCenterPoint()
    {
        setXDimension(MathUtilities.calculateLength(getStartPoint3f(), getEndPoint3f()));
        calculateZDimension();
        setDimensionFromAttributes();
        setGeometricCenterPointLocal(new Point3f(getXDimension() * 0.5f, 0, getZDimension() * 0.5f));
    }

    protected void calculateZDimension()
    {
        // Starts at 1, so a line without panel segments has height 1; segments of 42 and 65 give
        // 65.
        float h = 1;
        for(Segment seg : this.getSegments())
        {
            if(h < seg.getZDimension())
                h = seg.getZDimension();
        }
        setZDimension(h);
    }

    /**
     * Builds a proxy 3D branch when dirty. The transform chains the view matrix, this line's world
     * matrix and the ASE matrix, and the model goes under a switch. The children, a floor shadow
     * and the preview line are then added. A clean line only passes the call to its children.
     */
    public void draw3DForProxyEntity(Group tree, int level)
    {
        if(this.isDirty(level))
        {
            this.setNotDirty(level);

            TransformGroup transGroup = new TransformGroup();
            Transform3D ice3DMatrix = new Transform3D();

            Matrix4f worldMatrix = Xith3DViewTransform.getViewMatrix();
            Matrix4f rotMatrix = new Matrix4f();
            rotMatrix.setIdentity();
            rotMatrix.mul(worldMatrix);

            Matrix4f ownMatrix = this.getEntWorldSpaceMatrix();
            rotMatrix.mul(ownMatrix);
            Matrix4f logTwo = new Matrix4f(rotMatrix);
            Transform3D logThree = new Transform3D();
            logThree.set(logTwo);

            rotMatrix.mul(this.getEntityASETransformMatrix());
            ice3DMatrix.set(rotMatrix);

            transGroup.setTransform(ice3DMatrix);

            IceBranchGroup iceBranch = new IceBranchGroup(this);
            Group wallObject = null;
            try
            {
                // A failing model load is printed and leaves wallObject null for the steps below.
                wallObject = this.get3DModel();
            }
            catch(Exception e)
            {
                System.out.println("Automatically Generated Exception Log(BasicILine.java,1729)[" + e.getClass() + "]: " + e.getMessage());
                e.printStackTrace();
            }

            // Models with shapes, or options with more than two automatic LODs, go under a switch
            // in the branch; other models only have materials applied and are not added here.
            if(Utility3D.hasShape3D(wallObject) || currentOption.getAutoLods().length > 2)//if there's some shapes it's not an lod format
            {
                Switch lodSwitch = new Switch();
                if(use3DLOD())
                {
                    // Each LOD is shared-copied, keeps its node names and gets cloned appearances
                    // before this line's materials are applied.
                    for(Group lodGroup : currentOption.getAutoLods())
                    {
                        Group copy = (Group)lodGroup.sharedCopy();
                        Utility3D.copyNodeNames(lodGroup, copy);
                        Utility3D.traverseCloneApps(copy);
                        this.applyMaterialsTo3DModel(copy);
                        lodSwitch.addChild(copy);
                    }
                    lodSwitch.setWhichChild(5);
                }
                else
                {
                    // Without LOD use, the model itself goes under the switch as its only child.
                    Group lodGroup = wallObject;
                    this.applyMaterialsTo3DModel(lodGroup);
                    lodSwitch.addChild(lodGroup);
                    lodSwitch.setWhichChild(0);
                }

                transGroup.addChild(lodSwitch);

                // Index 0 is an empty group and index 1 the transformed model; selecting 1 shows
                // the model.
                Switch transSwitch = new Switch();
                transSwitch.addChild(new Group());
                transSwitch.addChild(transGroup);
                transSwitch.setWhichChild(1);

                iceBranch.addChild(transSwitch);
            }
            else
            {
                this.applyMaterialsTo3DModel(wallObject);
            }

            // Children draw into a local group here, not into the wallGroup field used by draw3D.
            Group wallGroup = new Group();
            for(int i = 0; i < this.getChildCount(); i++)
            {
                getChildEntityAt(i).draw3DForProxyEntity(wallGroup, level);
            }

            // Created on first need and shared through the static fields afterwards.
            if(endShadowApp == null)
            {
                endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
            }
            if(middleShadowApp == null)
            {
                middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
            }
            wallGroup.addChild(new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4.0f, 20.0f, middleShadowApp, endShadowApp, endShadowApp));

            Switch wallSwitch = new Switch();
            wallSwitch.addChild(new Group());
            wallSwitch.addChild(wallGroup);
            wallSwitch.setWhichChild(1);

            iceBranch.addChild(wallSwitch);
            tree.addChild(iceBranch);
            // The preview line adds its own 3D nodes to the same tree.
            iLine.draw3DForProxyEntity(tree, level);

            this.setNotDirty(level);

            if(joinedHeightGrip != null)
                joinedHeightGrip.draw3DForProxyEntity(tree, level);
        }
        else
        {
            // Clean line: only the dirty children redraw.
            this.drawChildren3DForProxyEntity(tree, level);
        }
    }

    /**
     * Dirty path. The superclass builds iceBranch, the children draw into a fresh wallGroup and
     * the shadow is added. The group goes under layer3DSwitch at index 1 before the branch joins
     * the tree, and selection state is then synced to the new nodes.
     */
    public void draw3D(Group tree, int level)
    {
        if(isDirty(level))
        {
            super.draw3D(tree, level);

            // wallGroup must be set before addWallShadow, which adds to this field.
            wallGroup = new Group();
            for(int i = 0; i < this.getChildCount(); i++)
                getChildEntityAt(i).draw3D(wallGroup, level);

            addWallShadow();

            layer3DSwitch = new Switch();
            layer3DSwitch.addChild(new Group());
            layer3DSwitch.addChild(wallGroup);
            layer3DSwitch.setWhichChild(1);

            iceBranch.addChild(layer3DSwitch);
            tree.addChild(iceBranch);
            iLine.draw3D(tree, level);

            this.setNotDirty(level);
            syncSelections();

            if(joinedHeightGrip != null)
                joinedHeightGrip.draw3D(tree, level);
        }
        else
        {
            this.drawChildren3D(tree, level);
        }
    }

    /**
     * Needs wallGroup set; draw3D assigns it before calling this.
     */
    protected void addWallShadow()
    {
        if(endShadowApp == null)
            endShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallEndShadow.tga");
        if(middleShadowApp == null)
            middleShadowApp = Utility3D.createShadowAppearance(Path.THREE_D_IMAGES, "WallCenterShadow.tga");
        wallGroup.addChild(new WallShadow(getStartPoint3f(), getEndPoint3f(), 1, 4.0f, 20.0f, middleShadowApp, endShadowApp, endShadowApp));
    }

    /**
     * Children draw first on every call, even when this line is clean. The line's own nodes,
     * question marks, dimensions, tags and warnings are rebuilt only when it is dirty. The joined
     * grip draws on every call.
     */
    public void draw2D(int level, Ice2DContainer ice2DTree, SolutionSetting solutionSetting)
    {
        this.drawChildren2D(level, ice2DTree, solutionSetting);
        if(this.isDirty(level))
        {
            initializePaintableILineNode();
            buildPaintableLineNode();
            this.drawQuestionNodes(ice2DTree);

            // The node is kept between draws, so it is added only when the tree does not hold it
            // yet.
            if(!ice2DTree.containsNode(paintableILineNode))
            {
                ice2DTree.add(paintableILineNode);
            }

            this.drawDebug(ice2DTree);

            if(this.getIceDimension() != null)
                this.getIceDimension().draw2D(level, ice2DTree, solutionSetting, this.getEntWorldSpaceMatrix());

            this.drawBoundingCubeNode(ice2DTree);
            this.drawNamedPointsDebug(ice2DTree);

            this.refreshTextNodes(level, ice2DTree, solutionSetting);
            this.refreshTagNode(level, ice2DTree, solutionSetting);
            this.drawWarning(ice2DTree);
            this.setNotDirty(level);
        }
        if(joinedHeightGrip != null)
            joinedHeightGrip.draw2D(level, ice2DTree, solutionSetting);
    }

    /**
     * Only with VERBOSE_BOXES: a red box of the padded world bounds, drawn with the identity
     * matrix because getRealBounds already gives world coordinates.
     */
    public void drawDebug(Ice2DContainer ice2DTree)
    {
        if(IceBoxApp.VERBOSE_BOXES)
        {
            if(shapeNode == null)
            {
                shapeNode = new Ice2DShapeNode("Box Debug", this, IDENTITY_MATRIX4F, getRealBounds(0));
                shapeNode.setColor(Color.RED);
            }
            else
            {
                shapeNode.setShape(getRealBounds(0));
                shapeNode.setMatrix(IDENTITY_MATRIX4F);
            }
            if(!ice2DTree.containsNode(shapeNode))
                ice2DTree.add(shapeNode);
        }
    }

    /**
     * The first call creates the node with the world matrix; later calls only move it.
     */
    protected void initializePaintableILineNode()
    {
        if(paintableILineNode == null)
        {
            paintableILineNode = new Ice2DILineNode(getLayerName(), this, this.getEntWorldSpaceMatrix());
        }
        else
        {
            paintableILineNode.setMatrix(this.getEntWorldSpaceMatrix());
        }
    }

    /**
     * Line drawn in local space from 0 to the length along x. It is hidden until selected, then
     * drawn 3 wide in the selected colour, and it stays touchable so picking works while it is
     * hidden.
     */
    public void buildPaintableLineNode()
    {
        paintableILineNode.setStartPoint(0, 0);
        paintableILineNode.setEndPoint(getXDimension(), 0);
        paintableILineNode.setSelectedStroke(3.0f);
        paintableILineNode.setSelectedColor(selectedColor);
        paintableILineNode.setUnSelectedVisible(false);
        paintableILineNode.setStroke(1.5f);
        paintableILineNode.setColor(Color.BLUE);
        paintableILineNode.setForceTouch(true);
    }

    /**
     * Two passes: all other children first, then plan details and electrical boxes, so these are
     * added to the 2D tree after the rest.
     */
    public void drawChildren2D(int level, Ice2DContainer ice2DTree, SolutionSetting solutionSetting)
    {
        Vector<EntityObject> childVector = new Vector<EntityObject>();

        Iterator it = this.getClonedChildren();

        // plan details and electrical boxes are drawn after the other children
        while(it.hasNext())
        {
            EntityObject obj = (EntityObject)it.next();
            if(obj instanceof PlanDetailEntity || obj instanceof GenericElectricalBox)
            {
                childVector.add(obj);
            }
            else
            {
                obj.draw2D(level, ice2DTree, solutionSetting);
            }
        }
        for(EntityObject obj : childVector)
        {
            obj.draw2D(level, ice2DTree, solutionSetting);
        }
    }

    /**
     * Label with the option description, visible only while selected. The matrix turns the label a
     * quarter turn about X. For container side 1 it adds a half turn about Y and moves the start
     * to −length so the text reads the same way. The label is then moved 6 below the line.
     */
    public void drawSelectionLabelNode(Ice2DContainer ice2DTree)
    {
        String s = getCurrentOption().getDescription();

        Matrix4f labelMatrix = new Matrix4f();
        labelMatrix.setIdentity();
        labelMatrix.mul(getEntWorldSpaceMatrix());

        Matrix4f undoRot = new Matrix4f();
        undoRot.setIdentity();
        undoRot.rotX((float)Math.PI / 2f);
        labelMatrix.mul(undoRot);

        float xStart = 0;

        if(ice2DTree.getSide() == 1)
        {
            Matrix4f rotY180 = new Matrix4f();
            rotY180.setIdentity();
            rotY180.rotY((float)Math.PI);
            labelMatrix.mul(rotY180);
            xStart = -getLength();
        }

        Matrix4f offset = new Matrix4f();
        offset.setIdentity();
        offset.setTranslation(new Vector3f(xStart, -6, 0));

        labelMatrix.mul(offset);

        selectionLabelNode = new Ice2DSelectionLabelNode("Elevation Selection", this, labelMatrix, s);
        selectionLabelNode.setVisible(isSelected());
        selectionLabelNode.setFont(new Font("Arial", Font.PLAIN, 4));
        selectionLabelNode.setSelectionColor(Color.BLACK);
        ice2DTree.add(selectionLabelNode);
    }

    /**
     * Intersections draw their part first, and the CADELP points are filled before the superclass
     * draw.
     */
    public void drawCadElevation(ElevationEntity parent, ICadBlockNode block, int level, SolutionSetting solutionSetting)
    {
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface sl : intersections)
        {
            sl.drawCadElevation(parent, block, level, solutionSetting);
        }
        prepareCadElevationScript(parent);
        super.drawCadElevation(parent, block, level, solutionSetting);
    }

    public void drawIceCadElevationDotNet(ElevationEntity parent, IceCadIceApp app, IceCadNodeContainer container, IceCadBlock block, int level)
    {
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface sl : intersections)
        {
            sl.drawIceCadElevationDotNet(parent, app, container, block, level);
        }
        prepareCadElevationScript(parent);
        super.drawIceCadElevationDotNet(parent, app, container, block, level);
    }

	/**
	 * Resets CADELP1 to CADELP8 to the origin. Then, for each worksurface intersection with this
	 * line as arm 1 or arm 2 whose sub i-line faces the elevation's side, it writes a rectangle in
	 * local x/z. The rectangle runs from worksurface height minus thickness up to the height. Near
	 * the sub i-line's start it uses CADELP1–4 from x 0 to the width; otherwise CADELP5–8 from
	 * length minus width to length.
	 */
	private void prepareCadElevationScript(ElevationEntity elevation) {
		Collection<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersections();
		getNamedPointLocal("CADELP1").set(0, 0, 0);
		getNamedPointLocal("CADELP2").set(0, 0, 0);
		getNamedPointLocal("CADELP3").set(0, 0, 0);
		getNamedPointLocal("CADELP4").set(0, 0, 0);
		getNamedPointLocal("CADELP5").set(0, 0, 0);
		getNamedPointLocal("CADELP6").set(0, 0, 0);
		getNamedPointLocal("CADELP7").set(0, 0, 0);
		getNamedPointLocal("CADELP8").set(0, 0, 0);
		for (WorksurfaceIntersection wsi : worksurfaceIntersections) {
			if (wsi instanceof BasicWorksurfaceIntersection) {
				BasicWorksurfaceIntersection bwsi = (BasicWorksurfaceIntersection) wsi;
				WorksurfaceSegment arm1Segment = null;
				WorksurfaceSegment arm2Segment = null;
				WorksurfaceSegment myWorksurfaceSegment = null;
				arm1Segment = bwsi.getArm1Segment();
				arm2Segment = bwsi.getArm2Segment();
				if (this == bwsi.getArm1ILine()) {
					myWorksurfaceSegment = arm1Segment;
				} else if (this == bwsi.getArm2ILine()) {
					myWorksurfaceSegment = arm2Segment;
				}
				if (myWorksurfaceSegment != null) {
					// The sub i-line that owns this line's segment decides the side and which end
					// the intersection is at.
					SubILineBaseInterface subILineWS = myWorksurfaceSegment.getMyParentSubILine();
					if (subILineWS != null) {
						ILineSide s = subILineWS.getSide();
						// A sub i-line with no side, or one facing away from the elevation, adds
						// no outline.
						if (s == null || elevation.getSide() != s.getIntSide()) {
							continue;
						}
						BasicIntersection subILineStartIntersection = (BasicIntersection) subILineWS.getStartIntersection();
						Point3f wsiPoint = bwsi.getBasePointWorldSpace();
						// Counted as the start when the intersection lies within 0.2 in XY of the
						// sub i-line's start intersection.
						boolean isStart = MathUtilities.isSamePointXY(subILineStartIntersection.getBasePointWorldSpace(), wsiPoint, 0.2f);
						float wsStart = 0;
						float wsEnd = 0;
						float wsh = 0;
						float wsd = 0;
						// For returns the worksurface depends on the hand: left hand takes arm 1's
						// worksurface, anything else arm 2's, and that worksurface's width sets
						// the outline length.
						if ("Return".equals(bwsi.getWorksurfaceIntersectionStyle())) {
							BasicWorksurface basicWS = null;
							if ("Left Hand".equals(bwsi.getReturnType())) {
								if (arm1Segment != null) {
									basicWS = (BasicWorksurface) arm1Segment.getMyWorksurface();
								}
							} else {
								if (arm2Segment != null) {
									basicWS = (BasicWorksurface) arm2Segment.getMyWorksurface();
								}
							}
							if (basicWS != null) {
								wsh = basicWS.getWorksurfaceHeight();
								wsd = basicWS.getThickness();
								wsEnd = basicWS.getWorksurfaceWidth();
							}
						} else {
							// Other styles take the corner worksurface child and use the larger of
							// its two widths.
							BasicCornerWorksurface basicCWS = (BasicCornerWorksurface) bwsi.getChildCornerWorksurface();
							if (basicCWS != null) {
								wsh = basicCWS.getWorksurfaceHeight();
								wsd = basicCWS.getThickness();
								// We take the widest offset for this script.
								wsEnd = basicCWS.getWidthA();
								float wsEndTemp = basicCWS.getWidthB();
								if (wsEndTemp > wsEnd) {
									wsEnd = wsEndTemp;
								}
							}
						}
						// Widths of 1 or less leave the points at the origin. For an end outline
						// on a 120 line with width 30, height 29 and thickness 1: CADELP5
						// (90,0,28), CADELP6 (90,0,29), CADELP7 (120,0,29) and CADELP8 (120,0,28).
						// A later intersection at the same end overwrites an earlier one.
						if (wsEnd > 1.0f) {
							if (isStart) {
								getNamedPointLocal("CADELP1").set(wsStart, 0, wsh - wsd);
								getNamedPointLocal("CADELP2").set(wsStart, 0, wsh);
								getNamedPointLocal("CADELP3").set(wsEnd, 0, wsh);
								getNamedPointLocal("CADELP4").set(wsEnd, 0, wsh - wsd);
							} else {
								float d = getLength();
								getNamedPointLocal("CADELP5").set(d - wsEnd, 0, wsh - wsd);
								getNamedPointLocal("CADELP6").set(d - wsEnd, 0, wsh);
								getNamedPointLocal("CADELP7").set(d, 0, wsh);
								getNamedPointLocal("CADELP8").set(d, 0, wsh - wsd);
							}
						}
					}

				}
			}
		}
	}

	/**
	 * Adds two closed loops, CADELP1 to 4 back to 1 and CADELP5 to 8 back to 5. When no outline
	 * was written, all the points sit at the origin and the loops have no size.
	 */
	@Override
	protected Vector<String> getCadElevationScript(ElevationEntity elevation) {
		Vector<String> retVector = super.getCadElevationScript(elevation);
		if (retVector == null) {
			retVector = new Vector<String>();
		}
		retVector.add("PL:SS(CADELP1:CADELP2:CADELP3:CADELP4:CADELP1)");
		retVector.add("PL:SS(CADELP5:CADELP6:CADELP7:CADELP8:CADELP5)");
		return retVector;
	}

	/**
	 * The new elevation system and 3D elevations use the superclass drawing; otherwise the legacy
	 * path below runs with eliminateWorkers true.
	 */
	@Override
	public void draw2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution) {
		if (ElevationEntity.USE_NEW_ELEVATION_SYSTEM || use3DElevation()) {
			super.draw2DElevation(floor, container, drawMultiELs, solution);
		} else {
			draw2DElevation(floor, container, drawMultiELs, solution, true);
		}
	}

	/**
	 * Legacy elevation. Intersections, worksurface intersections and, when eliminateWorkers is
	 * true, the mounted fixed arch wall draw first. Then this line draws through the superclass,
	 * followed by a warning mark, the outline shape and the joined grip.
	 */
	public void draw2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution, boolean eliminateWorkers) {
		Vector<GeneralIntersectionInterface> intersections = getIntersections();
		BasicIntersection bi = null;
		for (GeneralIntersectionInterface next : intersections) {
			if (next instanceof BasicIntersection) {
				bi = (BasicIntersection) next;
				// elevationDimensionIncludePost is true here, so every BasicIntersection draws; an
				// override returning false skips those that are wall ends for this line.
				if (!bi.isWallEndIntersection(this) || elevationDimensionIncludePost()) {
					bi.draw2DElevation(floor, container, true, solution);
				}
			}
		}
		Collection<WorksurfaceIntersection> worksurfaceIntersections = getWorksurfaceIntersections();
		WorksurfaceIntersection wsi = null;
		for (Iterator<WorksurfaceIntersection> iter = worksurfaceIntersections.iterator(); iter.hasNext(); ) {
			wsi = iter.next();
			wsi.draw2DElevation(floor, container, true, solution);
		}
		if (eliminateWorkers) {
			// The mounted wall is drawn with false as its last argument.
			FixedArchWallInterface mountedWall = getMountedFixedArchWall();
			if (mountedWall != null) {
				mountedWall.draw2DElevation(floor, container, drawMultiELs, solution, false);
			}
		}
		super.draw2DElevation(floor, container, drawMultiELs, solution);

		if (hasVisibleWarning()) {
			drawAngryElevation(container);
		}
		draw2DElevationShape(floor, container, solution);
		if (joinedHeightGrip != null) {
			joinedHeightGrip.draw2DElevation(floor, container, solution);
		}
	}

	/**
	 * Outline inset by 0.25 on every side. For length 60, height 42 and centre z 21, the rectangle
	 * runs x 0.25 to 59.75 and y 0.25 to 41.75. A quarter turn about X then lays local z onto the
	 * 2D y.
	 */
	private void draw2DElevationShape(int floor, Ice2DContainer container, SolutionSetting solution) {
		Point3f geometricPoint = getNamedPointLocal("geometricCenterPoint");
		float geometricHeight = getZDimension();
		Rectangle2D.Float theRectangle = new Rectangle2D.Float(0.25f, -0.5f * geometricHeight + geometricPoint.z + 0.25f, getXDimension() - 0.5f, geometricHeight - 0.5f);
		Matrix4f theMatrix = new Matrix4f();
		theMatrix.setIdentity();
		theMatrix.mul(getEntWorldSpaceMatrix());
		Matrix4f flip = new Matrix4f();
		flip.setIdentity();
		flip.rotX((float) (Math.PI / 2.0f));
		theMatrix.mul(flip);
		elevationNode = new Ice2DShapeNode("Dimensions", this, theMatrix, theRectangle);
		elevationNode.setUnSelectedVisible(false);
		elevationNode.setStroke(1.0f);
		elevationNode.setSelectedStroke(2.0f);
		elevationNode.setSelectedColor(Color.YELLOW);
		elevationNode.setColor(Color.YELLOW);
		elevationNode.setPseudoMoveable(true);
		container.add(elevationNode);
	}

	/**
	 * Children in reverse order, leaving out outlets and cutouts.
	 */
	@Override
	public void drawChildren2DElevation(int floor, Ice2DContainer container, boolean drawMultiELs, SolutionSetting solution) {
		Vector cVec = getChildrenVector();
		EntityObject currentEnt = null;
		for (int i = cVec.size() - 1; i >= 0; i--) {
			currentEnt = (EntityObject) cVec.get(i);
			if (!(currentEnt instanceof Outlet || currentEnt instanceof GenericCutout)) {
				currentEnt.draw2DElevation(floor, container, drawMultiELs, solution);
			}
		}
	}

	@Override
	public String getDefaultLayerName() {
		return "I-Line";
	}

	@Override
	public int getCadColor() {
		return 2;
	}

	/**
	 * Two extended-data entries whose type codes pair with the values from getXDataValues at the
	 * same index.
	 */
	@Override
	public short[] getXDataTypes() {
		short[] retVal = new short[2];
		retVal[0] = 1001;
		retVal[1] = 1000;
		return retVal;
	}

	/**
	 * The second value tags the CAD entity with this object's hash code.
	 */
	@Override
	public Object[] getXDataValues() {
		Object[] retVal = new Object[2];
		retVal[0] = "Ice_Application";
		retVal[1] = "Ice_ILine_" + hashCode();
		return retVal;
	}

	/**
	 * With manufacture tags shown, a centred "Side A" label sits at mid-length, 10 below the line,
	 * in the solution's tag font size. It is added to the container only when it has no parent
	 * yet. The dimension is then recalculated and drawn whether or not tags are shown.
	 */
	private void refreshTextNodes(int floor, Ice2DContainer container, SolutionSetting solution) {
		if (solution.isShownManufactureAssemblyIDTag()) {
			Point3f textMountPoint = new Point3f(getXDimension() / 2f, -10, 0);
			if (manufactureTagNode == null) {
				manufactureTagNode = new Ice2DTextNode("Manufacture Info", this, getEntWorldSpaceMatrix(), "Side A", Color.blue, textMountPoint);
				manufactureTagNode.showWithWhiteBackground(true);
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
				manufactureTagNode.setCentered(true);
			} else {
				manufactureTagNode.setText("Side A");
				manufactureTagNode.setMatrix(getEntWorldSpaceMatrix());
				manufactureTagNode.setFont(new Font("Arial", Font.PLAIN, getSolution().getTagFontSize()));
			}
			if (manufactureTagNode.getParent() == null) {
				container.add(manufactureTagNode);
			}
		}
		if (getIceDimension() != null) {
			getIceDimension().calculateDimensionShapes();
			getIceDimension().draw2D(floor, container, solution, getEntWorldSpaceMatrix());
		}
	}

	/**
	 * Marks every elevation child dirty so that it redraws.
	 */
	@Override
	public void setElevationsDirty() {
		for (Iterator<ElevationEntity> elevations = getElevations(); elevations.hasNext(); ) {
			ElevationEntity e = elevations.next();
			e.setDirty();
		}
	}

	/**
	 * Same set of children as getElevations, but flagged modified so they solve again.
	 */
	@Override
	public void setElevationsModified() {
		for (Iterator i = getChildren(); i.hasNext(); ) {
			Object thisChild = i.next();
			if (thisChild instanceof ElevationEntity) {
				((ElevationEntity) thisChild).setModified(true);
			}
		}
	}

	/**
	 * Drops the 2D node references after the superclass cleanup, so the next draw2D builds new
	 * nodes.
	 */
	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		paintableILineNode = null;
		paintableShapeNode = null;
		elevationNode = null;
		manufactureTagNode = null;
		selectionLabelNode = null;
		if (joinedHeightGrip != null) {
			joinedHeightGrip.destroy2DAsset();
		}
	}

	@Override
	public void destroy2DElevation() {
		super.destroy2DElevation();
		if (joinedHeightGrip != null) {
			joinedHeightGrip.destroy2DElevation();
		}
	}

	/**
	 * Intersections are marked modified before super.destroy(), while getIntersections still
	 * reaches them through the parent snap set; the world snap points and edges are disconnected
	 * afterwards.
	 */
	@Override
	public void destroy() {
		setIntersectionsModified(true);
		super.destroy();
		updateSnapGraph();
	}

	/**
	 * Each node is detached from its parent, but the references are kept for reuse.
	 */
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (paintableILineNode != null) {
			paintableILineNode.removeFromParent();
		}
		if (paintableShapeNode != null) {
			paintableShapeNode.removeFromParent();
		}
		if (elevationNode != null) {
			elevationNode.removeFromParent();
		}
		if (manufactureTagNode != null) {
			manufactureTagNode.removeFromParent();
		}
		if (selectionLabelNode != null) {
			selectionLabelNode.removeFromParent();
		}
		if (joinedHeightGrip != null) {
			joinedHeightGrip.cutFromTree2D();
		}
	}

	/**
	 * Copies the points through setStartPoint/setEndPoint, so a clone already within 0.01 of a
	 * point skips that setter. The world snapping data and the transform are cloned, and the clone
	 * is made their owner. The PlanAutoDimension value is copied when present.
	 */
	public BasicILine buildClone(BasicILine clone) {
		super.buildClone(clone);
		
		clone.setStartPoint(startPoint);
		clone.setEndPoint(endPoint);
		clone.free = free;
		clone.worldSnappingData = (WorldSnappingData) worldSnappingData.clone();
		clone.worldSpaceSnappingEdges = clone.worldSnappingData.getWorldSnappingEdges();
		clone.worldSpaceSnappingPoints = clone.worldSnappingData.getWorldSnappingPoints();
		clone.worldSnappingData.setOwner(clone);
		clone.transform = (AffineTransform) this.transform.clone();
		BooleanAttribute ba = (BooleanAttribute) getAttributeObject("PlanAutoDimension");
		if (ba != null) {
			clone.modifyAttributeValue("PlanAutoDimension", ba.getCurrentValue() + "");
		}
		return clone;
	}

	/**
	 * New line with id as instance name (null when unset) and the current type, filled in by
	 * buildClone.
	 */
	@Override
	public Object clone() {
		return buildClone(new BasicILine(id, currentType));
	}

	/**
	 * Number of panel sub i-lines among the direct children.
	 */
	@Override
	public int getSubWallCount() {
		return getSubWallILines().size();
	}

	/**
	 * Worksurface sub i-lines of both sides, in child order.
	 */
	public Vector<SubILineWorksurfaceInterface> getWorksurfaceSubILines() {
		Vector<SubILineWorksurfaceInterface> retVector = new Vector<SubILineWorksurfaceInterface>();
		SubILineWorksurfaceInterface next = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineWorksurfaceInterface) {
				next = (SubILineWorksurfaceInterface) currChild;
				retVector.add(next);
			}
		}
		return retVector;
	}

	/**
	 * Overhead sub i-lines of both sides, in child order.
	 */
	public Vector<SubILineOverheadInterface> getOverheadSubILines() {
		Vector<SubILineOverheadInterface> retVector = new Vector<SubILineOverheadInterface>();
		SubILineOverheadInterface next = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineOverheadInterface) {
				next = (SubILineOverheadInterface) currChild;
				retVector.add(next);
			}
		}
		return retVector;
	}

	/**
	 * Panel sub i-lines among the direct children, in child order.
	 */
	@Override
	public Vector<SubILineInterface> getSubWallILines() {
		Vector<SubILineInterface> retVector = new Vector<SubILineInterface>();
		SubILineInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineInterface) {
				retRnt = (SubILineInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	/**
	 * Direct child sub i-lines of one side, compared by identity; changeDefaultSegmentLength
	 * passes ILineSide.Middle for the panel side.
	 */
	@Override
	public Vector<SubILineBaseInterface> getSubILines(ILineSide s) {
		Vector<SubILineBaseInterface> retVector = new Vector<SubILineBaseInterface>();
		SubILineBaseInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineBaseInterface && ((SubILineBaseInterface) currChild).getSide() == s) {
				retRnt = (SubILineBaseInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	/**
	 * All sub i-lines of every kind and side, in child order.
	 */
	@Override
	public Vector<SubILineBaseInterface> getSubILines() {
		Vector<SubILineBaseInterface> retVector = new Vector<SubILineBaseInterface>();
		SubILineBaseInterface retRnt = null;
		Iterator children = getChildren();
		EntityObject currChild = null;
		while (children.hasNext()) {
			currChild = (EntityObject) children.next();
			if (currChild instanceof SubILineBaseInterface) {
				retRnt = (SubILineBaseInterface) currChild;
				retVector.add(retRnt);
			}
		}
		return retVector;
	}

	/**
	 * Points are written in Point3f's text form; setFieldInfoFromXML reads them back.
	 */
	@Override
	protected void writeXMLFields(XMLWriter xwriter, PersistentFileManager.FileWriter writer) throws IOException {
		super.writeXMLFields(xwriter, writer);
		xwriter.writeTextElement("startPoint", getStartPoint3f() + "");
		xwriter.writeTextElement("endPoint", getEndPoint3f() + "");
	}

	/**
	 * Ends are set with clear true, so loading does not drag intersections, and each setter
	 * recalculates; a missing value falls back to the origin.
	 */
	@Override
	protected void setFieldInfoFromXML(Node theRoot, DefaultMutableTreeNode theData, PersistentFileManager.FileReader file) {
		super.setFieldInfoFromXML(theRoot, theData, file);
		Point3f startPoint = getPoint3fValueFromXML("startPoint", theRoot, new Point3f(0, 0, 0));
		setStartPoint(startPoint.x, startPoint.y, startPoint.z, true, true, true);
		Point3f endPoint = getPoint3fValueFromXML("endPoint", theRoot, new Point3f(0, 0, 0));
		setEndPoint(endPoint.x, endPoint.y, endPoint.z, true, true, true);
	}

	/**
	 * Re-binds the preview line to this entity on every call, which matters after setILine swaps
	 * it.
	 */
	@Override
	public ILine getILine() {
		iLine.setILinePaintable(this);
		iLine.setSnappableILine(this);
		return iLine;
	}

	/**
	 * Copies an edited preview back. Both ends are set, marking the line modified without
	 * recalculating, then one calculate() runs with both ends in place. Afterwards segments are
	 * shifted if only the start moved, snap points are refreshed, wire intents are turned and
	 * detail children are updated.
	 */
	@Override
	public void setFromILine() {
		// The preview's flip flag is cleared before its points are read.
		iLine.clearFlipFlag();
		// The old ends are copied first, because the setters below overwrite startPoint and
		// endPoint.
		Point3f previousStart = new Point3f(getStartPoint3f());
		Point3f previousEnd = new Point3f(getEndPoint3f());
		Point3f newStart = iLine.getStartPoint();
		Point3f newEnd = iLine.getEndPoint();
		setStartPoint(newStart.x, newStart.y, newStart.z, false, true, false);
		setEndPoint(newEnd.x, newEnd.y, newEnd.z, false, true, false);
		calculate();
		// When only the start point moved, shift the sub-line segments so they keep their place along the line.
		if (MathUtilities.isSamePoint(previousEnd, iLine.getEndPoint(), 0.02f) && !MathUtilities.isSamePoint(previousStart, iLine.getStartPoint(), 0.02f)) {
			// Positive when the line got longer and negative when it got shorter. On a 100 line,
			// moving the start 10 inward gives length 90 and a shift of −10; moving it 10 outward
			// gives 110 and +10.
			float distanceMoved = iLine.getStartPoint().distance(previousStart);
			if (previousStart.distance(previousEnd) > iLine.getLength()) {
				distanceMoved = -distanceMoved;
			}
			BasicSubIlineBase.shiftAllSubILinesSegmentsToTheRight(distanceMoved, getSubILines());
			// Segments waiting in the solver buckets shift by the same amount as the sub i-line
			// segments.
			this.shiftSegmentsInBucketsToTheRight(distanceMoved);
		}
		updateSnappingPoint();
		updateWireIntents(previousStart, previousEnd, new Point3f(iLine.getStartPoint()), new Point3f(iLine.getEndPoint()));
		// Has an effect only when wantKeepDetailEntityOnCreation returns true, which it does not
		// here; the detail entities would then move by the start point's coordinates.
		updateDetailEntityChildren(true, iLine.getStartPoint());
	}

    // snapping members end

    private void shiftSegmentsInBucketsToTheRight(float offset) {
        // Every solver shifts its bucketed segments by the same offset.
        for (ILineSolver solver : getAllILineSolvers()) {
            solver.shiftSegmentsToTheRight(offset);
        }
    }

    private void updateWireIntents(Point3f startOld, Point3f endOld, Point3f startNew, Point3f endNew) {
        Collection wireIntents = getWireIntents();
        if (wireIntents.size() > 0) {
            boolean start = false;
            if (!MathUtilities.isSamePoint(startOld, startNew, .001f)) start = true;
            float rotOld, rotNew;
            if (start) {
                rotOld = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(endOld, startOld));
                rotNew = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(endNew, startNew));
            } else {
                rotOld = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(startOld, endOld));
                rotNew = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(startNew, endNew));
            }
            if (!MathUtilities.isSameFloat(rotOld, rotNew, .001f)) {
                float diff = rotNew - rotOld;
                for (BasicWireIntent wireIntent : (Collection<BasicWireIntent>) wireIntents) {
                    Point3f bp = wireIntent.getBasePoint3f();
                    if (start) {
                        float rot = MathUtilities.calculateRotation(endOld, bp);
                        float dist = endOld.distance(bp);
                        wireIntent.setBasePoint(MathUtilities.calculateNextPoint(MathUtilities.normalizeRotation(rot) + diff, dist, endOld));
                    } else {
                        float rot = MathUtilities.calculateRotation(startOld, bp);
                        float dist = startOld.distance(bp);
                        wireIntent.setBasePoint(MathUtilities.calculateNextPoint(MathUtilities.normalizeRotation(rot) + diff, dist, startOld));
                    }
                }
            }
        }
    }

    public void setLocalVariables() {
        setDimensionFromAttributes();
        super.setLocalVariables();
    }

    public boolean touch(Ray ray) {
        float bn = 4.0f;
        if (!hasPanels()) bn = 1.0f;
        Point3f startP = getStartPoint3f();
        Point3f endP = getEndPoint3f();
        return (Line2D.Float.ptSegDistSq(startP.x, startP.y, endP.x, endP.y, ray.getBasePoint().x, ray.getBasePoint().y) < bn);
    }

    public void addToPickedArray(Solution pickArray, Ray ray, Point3f modelPoint) {
        //check all subwalls for hits with geometry
        Iterator iterator;
        iterator = getSubWallILines().iterator();
        while (iterator.hasNext()) {
            Iterator segments = ((SubILineBaseInterface) iterator.next()).getSegments().iterator();
            while (segments.hasNext()) {
                SegmentBase segmentBase = (SegmentBase) segments.next();
                if (segmentBase.contains(ray)) {
                    pickArray.addPickEntity((EntityObject) segmentBase);
                    return;
                }
            }
        }
        pickArray.addPickEntity(this);
    }

    public boolean contains(Ray p) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            boolean contains = silbi.contains(p);
            if (contains) {
                return true;
            }
        }
        return false;
    }

    protected boolean contains(Point3f p) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            boolean contains = silbi.contains(p);
            if (contains) {
                return true;
            }
        }
        return false;
    }

    public void setSelected(boolean select, Solution solution) {
        if (joinedHeightGrip != null) {
            joinedHeightGrip.setDisabled(!select);
            joinedHeightGrip.setSelected(select);
        }
        super.setSelected(select, solution);
        drawSubILineBounds(select);
    }

    private void drawSubILineBounds(boolean drawBounds) {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            if (silbi instanceof SubILineInterface) continue;
            silbi.showBounds(drawBounds);
        }
    }

    private void checkSelectionConsistency() {
        if (!isSelected() && hasWallSubILineSelected()) {
            for (SubILineInterface subWallILine : getSubWallILines()) {
                subWallILine.setSelected(true);
            }
        }
    }

    /**
     * Every child that is not an ElevationEntity is deselected.
     */
    public void deselectChildren() {
        Iterator children = getChildren();
        while (children.hasNext()) {
            TypeableEntity child = (TypeableEntity) children.next();
            if (!(child instanceof ElevationEntity)) {
                child.setSelected(false);
                child.deselectChildren();
            }
        }
    }

    public boolean areAnyChildrenSelected() {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            if (silbi.isSelected()) {
                return true;
            }
            if (silbi.areAnyChildrenSelected()) return true;
        }
        return false;
    }

    public boolean areAnySubILinesSelected() {
        Iterator<SubILineBaseInterface> iterator = getSubILines().iterator();
        while (iterator.hasNext()) {
            SubILineBaseInterface silbi = iterator.next();
            if (silbi.isSelected()) return true;
        }
        return false;
    }

    public void setModified(boolean modified) {
        super.setModified(modified);
        Solution sol = getSolution();

        if (modified && sol != null && !sol.isLoading()) {
            GeneralSnapSet gss = getGeneralSnapSet();

            if (null != gss) {
                gss.setModified(modified); //notify snap sets that ILines have been modified, and snap checks may need to be done
                gss.setNeedsAutoFixSolve();
            }

            setDetailsModified(modified);
        }
    }

    public void setDetailsModified(boolean modified) {
        Iterator children = getChildren();
        while (children.hasNext()) {
            EntityObject child = (EntityObject) children.next();
            if (child instanceof DetailEntity) {
                child.setModified(modified);
            }
        }
    }

    public void removeElevation() {
        Iterator children = getClonedChildren();
        while (children.hasNext()) {
            EntityObject entityObject = (EntityObject) children.next();
            if (entityObject instanceof ElevationEntity) {
                removeFromTree(entityObject);
            }
        }
    }

    protected void setIntersectionsModified(boolean modified) {
        for (GeneralIntersectionInterface intersection : getIntersections()) {
            intersection.setModified(modified);
        }
    }

    public SubILineInterface getFirstSubWall() {
        Vector subWallILines = getSubWallILines();
        if (subWallILines.size() > 0) return (SubILineInterface) subWallILines.firstElement();
        return null;
    }

    public SubILineInterface getLastSubWall() {
        Vector subWallILines = getSubWallILines();
        if (subWallILines.size() > 0) return (SubILineInterface) subWallILines.lastElement();
        return null;
    }


    /* the adjust parameter is not used; the bounds are recomputed and returned */
    public Rectangle2D.Float getRealBounds(float adjust) {
        updateBounds();
        return realBounds;
    }


    public void updateBounds() {
        float dx1 = -Float.MAX_VALUE;
        float dy1 = -Float.MAX_VALUE;
        float dx0 = Float.MAX_VALUE;
        float dy0 = Float.MAX_VALUE;
        Point3f sp = getStartPoint3f();
        Point3f ep = getEndPoint3f();
        if (sp.x > dx1) dx1 = sp.x;
        if (sp.x < dx0) dx0 = sp.x;
        if (sp.y > dy1) dy1 = sp.y;
        if (sp.y < dy0) dy0 = sp.y;
        if (ep.x > dx1) dx1 = ep.x;
        if (ep.x < dx0) dx0 = ep.x;
        if (ep.y > dy1) dy1 = ep.y;
        if (ep.y < dy0) dy0 = ep.y;
        // pad the bounds by 15 on each side
        dx0 -= 15;
        dx1 += 15;
        dy0 -= 15;
        dy1 += 15;
        realBounds.setFrameFromDiagonal(dx0, dy0, dx1, dy1);
    }

    public Point3f getIntersectionPoint(ILineInterface partner) {
        return MathUtilities.getWallIntersectionPoint(getStartPoint3f(), getEndPoint3f(), partner.getStartPoint3f(), partner.getEndPoint3f());
    }

    /* squared distance from the line segment defined by the start point of the wall
    and the end point of the wall */
    public float distanceToLineSq(Point3f geometryPoint) {
        return (float) Line2D.ptSegDistSq(startPoint.getX(), startPoint.getY(), endPoint.getX(), endPoint.getY(), geometryPoint.x, geometryPoint.y);
    }

    public EntityObject frameClone(EntityObject predecessor) {
        return null;
    }


    // method for returning a fully specified snapping rule set.
    protected SnappingData hackSnappingData() {
        Vector edges = new Vector(1);
        Vector points = new Vector(6);

        ILineSnapPoint s1 = new ILineSnapPoint("P1", new Point3f(0f, 0f, 0f), "IL.SP.1");
        ILineSnapPoint s2 = new ILineSnapPoint("P2", new Point3f(48f, 0f, 0f), "IL.SP.1");

        ILineSnapPoint upperLeft = new ILineSnapPoint("P3", new Point3f(0f, 2f, 0f), "IL.SP.6");
        ILineSnapPoint lowerLeft = new ILineSnapPoint("P4", new Point3f(0f, -2f, 0f), "IL.SP.6");
        ILineSnapPoint upperRight = new ILineSnapPoint("P5", new Point3f(48f, 2f, 0f), "IL.SP.6");
        ILineSnapPoint lowerRight = new ILineSnapPoint("P6", new Point3f(48f, -2f, 0f), "IL.SP.6");

        SnappingEdge e1 = new SnappingEdge(s1, s2, "IL.SE.1", "E1");

        points.add(s1);
        points.add(s2);
        points.add(upperLeft);
        points.add(lowerLeft);
        points.add(upperRight);
        points.add(lowerRight);
        edges.add(e1);

        // add edges e5 and e6
        hackSnappingEdges(edges, upperLeft, lowerLeft, upperRight, lowerRight);

        if (snappingRules == null) {
            buildSnappingRules();
        }

        return new SnappingData(edges, points, snappingRules);
    }

    protected void buildSnappingRules() {
        // define the snapping rules
        snappingRules = new Vector();
        //              target type      source type     ?     cap 
        // a rule for target endpoint - source endpoint
        BasicILinePointToPointSnappingRule rule1 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.FWSP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule1);
        // a rule for target endpoint - source endpoint
        BasicILinePointToPointSnappingRule rule2 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 10);
        snappingRules.add(rule2);
        // a rule for target endpoint - source midpoint
        BasicILinePointToPointSnappingRule rule3 = new BasicILinePointToPointSnappingRule("IL.SP.1", "SG.SP.1", false, "ILinePointToPoint Rule", 4);
        snappingRules.add(rule3);
        // a rule for wire intent return to endpoint - endpoint
        BasicILinePointToPointReturnExtendSnappingRule rule4 = new BasicILinePointToPointReturnExtendSnappingRule("IL.SP.1", "BI.RP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule4);
        // a rule for endpoint - wire intent return point
        BasicILinePointToPointReturnExtendSnappingRule rule5 = new BasicILinePointToPointReturnExtendSnappingRule("BI.RP.1", "IL.SP.1", false, "ILinePointToPoint Rule", 1);
        snappingRules.add(rule5);
        // a rule for target endpoint - source basePoint
        BasicILinePointToPointSnappingRule rule6 = new BasicILinePointToPointSnappingRule("IL.SP.1", "BI.SP.1", false, "ILinePointToPoint Rule", 120);
        snappingRules.add(rule6);
        // a rule for endpoint - line (normal)
        BasicILinePointToLineSnappingRule rule7 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.SE.1", "ILinePointToLine Rule", 1);
        snappingRules.add(rule7);
        // a rule for target endpoint - source leg point
        BasicILinePointToPointSnappingRule rule8 = new BasicILinePointToPointSnappingRule("IL.SP.1", "IL.SLP.1", false, "ILinePointToPoint Rule", 120);
        snappingRules.add(rule8);
        // a rule for endpoint - leg line
        BasicILinePointToLineSnappingRule rule9 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.SLE.1", "ILinePointToLine Rule", 1);
        snappingRules.add(rule9);
        // a rule for endpoint - Fairway Wall (parallel) line
        BasicILinePointToLineSnappingRule rule10 = new BasicILinePointToLineSnappingRule("IL.SP.1", "IL.FWSE.1", "ILinePointToLine Rule", 3);
        snappingRules.add(rule10);
        // add in arch wall rule
        buildArchWallSnappingRule();
    }

    protected void buildArchWallSnappingRule() {
        // a rule for endpoint - Arch Wall line
        BasicILinePointToLineSnappingRule rule11 = new BasicILinePointToLineSnappingRule("IL.SP.6", "IL.ArSE.5", "ILinePointToLine Rule", 1);
        snappingRules.add(rule11);
        // and the second arch line
        BasicILinePointToLineSnappingRule rule12 = new BasicILinePointToLineSnappingRule("IL.SP.6", "IL.ArSE.6", "ILinePointToLine Rule", 1);
        snappingRules.add(rule12);
        // a rule for target endpoint - Arch Wall point
        BasicILinePointToPointSnappingRule rule13 = new BasicILinePointToPointSnappingRule("IL.SP.6", "IL.Ar.SP.13", false, "ILinePointToPoint Rule", 100);
        snappingRules.add(rule13);
    }


    protected void hackSnappingEdges(Vector edges, ILineSnapPoint upperLeft,
                                     ILineSnapPoint lowerLeft,
                                     ILineSnapPoint upperRight,
                                     ILineSnapPoint lowerRight) {
        SnappingEdge e5 = new SnappingEdge(upperRight, upperLeft, "IL.SE.5", "IL_E5");
        SnappingEdge e6 = new SnappingEdge(lowerLeft, lowerRight, "IL.SE.6", "IL_E6");
        edges.add(e5);
        edges.add(e6);
    }

    public boolean isFree() {
        return true;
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
        // nothing for basicILine - normal iline
    }

    public Rectangle getBoundingRect() {
        Rectangle2D rectangle2D = getRealBounds(0);
        return new Rectangle((int) rectangle2D.getX(), (int) rectangle2D.getY(), (int) rectangle2D.getWidth(), (int) rectangle2D.getHeight());
    }

    public Rectangle getRealBoundingRect() {
        return getBoundingRect();
    }

    // 'hide me from all other' functions
    public boolean isSnapHide() {
        return isSnapHide;
    }

    public void setSnapHide(boolean isSnapUnHideable) {
        this.isSnapHide = isSnapUnHideable;
        // now set the snapping targets of the points to pseudo free.
        Iterator it2 = worldSpaceSnappingPoints.iterator();
        while (it2.hasNext()) {
            ILineSnapPoint point = (ILineSnapPoint) it2.next();
            for (SnappingEntity target : point.getSnappingTargetsVector()) {
                if (this.isSnapHide) {
                    target.setPseudoFree(true);
                } else {
                    target.setPseudoFree(false);
                }
            }
        }
    }

    protected float getStartSegmentX(SegmentBase s) {
        Point3f startPoint = new Point3f();
        // convert to plan coords
        startPoint = MathUtilities.convertSpaces(startPoint, (TransformableEntity) s, this);
        return startPoint.x;
    }

    protected float getEndSegmentX(SegmentBase s) {
        Point3f endPoint = new Point3f(s.getXDimension(), 0f, 0f);
        // convert to plan coords
        endPoint = MathUtilities.convertSpaces(endPoint, (TransformableEntity) s, this);
        return endPoint.x;
    }

    public void freeAllEdges() {
    }

    public void setBounds(float amount) {
    }

    public void setRealBounds() {
    }

    public void transformWorldSnapData(AffineTransform trans) {
        // transform the entity's snap edges and points with this entity's own transform
        if (worldSpaceSnappingEdges != null) {
            Iterator it = worldSpaceSnappingEdges.iterator();
            while (it.hasNext()) {
                // get a world space snapping edge
                SnappingEdge edge = (SnappingEdge) it.next();
                // transform it
                edge.transformToWorld(transform);
            }
        }
        if (worldSpaceSnappingPoints != null) {
            Iterator it = worldSpaceSnappingPoints.iterator();
            while (it.hasNext()) {
                // get a world space snapping point
                SnapPoint point = (SnapPoint) it.next();
                // transform it
                point.transformToWorld(transform);
            }
        }
    }

    /**
     * sets snapping on this entity and on all transformable descendants, including the children of the children, and their children, etc.
     */
    public void setSnapping(boolean clear) {
        this.snapping = clear;
        Iterator eos = new EnumerationIterator<EntityObject>(breadthFirstEnumeration());
        while (eos.hasNext()) {
            EntityObject child = (EntityObject) eos.next();
            if (child instanceof TransformableEntity && child != this) {
                ((TransformableEntity) child).setSnapping(clear);
            }
        }
    }

    public void setSnapDebugPoint(Point3f p) {
    }
	
    protected void updateSnappingPoint () {
    	ILineSnapPoint startSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(0); // start
    	ILineSnapPoint endSnap =   (ILineSnapPoint)worldSpaceSnappingPoints.get(1); // end
    	ILineSnapPoint startTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
    	ILineSnapPoint startBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
    	ILineSnapPoint endTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
    	ILineSnapPoint endBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(5);

    	// drop the segment and corner points appended by the previous update
    	int baseSnapPointCount = getSnapData().getSnappingPoints().size();
    	while (worldSpaceSnappingPoints.size() > baseSnapPointCount) {
    		worldSpaceSnappingPoints.remove(worldSpaceSnappingPoints.size() - 1);
    	}

    	SegmentBase startSegment = getSegmentAt (getStartPoint3f());
    	SegmentBase endSegment	 = getSegmentAt (getEndPoint3f());
    	
    	
    	// start/end x positions along the line, taken from the segments at the ends when present
    	float startX = 0;
    	float endX = getXDimension();
    	float actualStartX = 0;
    	float actualEndX   = getXDimension();
    	
    	if (startSegment != null) {
    		actualStartX = getStartSegmentX(startSegment);
    		if (MathUtilities.isSameFloat(actualStartX, 0.0f, 3)) {
    			startX = 0; // snap point should never extend beyond baseplane origin.
    		} else {
    			startX = actualStartX;
    		}
    	}
    	if (endSegment != null) {
    		actualEndX = getEndSegmentX(endSegment);
    		if (MathUtilities.isSameFloat (actualEndX, this.getXDimension(), 3)) {
    			endX = this.getXDimension ();
    		} else {
    			endX = actualEndX;    			
    		}
    	}
    	
    	updateSnappingPointFromSegments();
    
    	Point3f startTopPoint = new Point3f (actualStartX-getSnappingOffset(), getStartSnapOffset(), 0);
    	Point3f startBottomPoint = new Point3f (actualStartX - getSnappingOffset(), -getStartSnapOffset(), 0);
    	Point3f endTopPoint = new Point3f (actualEndX+getSnappingOffset(), getEndSnapOffset(), 0);
    	Point3f endBottomPoint = new Point3f (actualEndX+getSnappingOffset(), -getEndSnapOffset(), 0);
    	
    	// local snap points
    	startSnap.setLocalPoint (new Point3f(-this.getXDimension()*0.5f, 0, 0));
    	endSnap.setLocalPoint (new Point3f (this.getXDimension()*0.5f, 0, 0));
    	startTopSnap.setLocalPoint (new Point3f(startTopPoint));
    	startBottomSnap.setLocalPoint (new Point3f(startBottomPoint));
    	endTopSnap.setLocalPoint (new Point3f(endTopPoint));
    	endBottomSnap.setLocalPoint (new Point3f(endBottomPoint));
    	
    	// world space snapping points
    	Point3f startPtWS = startPoint.getCopyPoint();
    	Point3f endPtWS = 	endPoint.getCopyPoint();
    	Point3f startTopPointWS = new Point3f(startTopPoint);
    	Point3f startBottomPointWS = new Point3f(startBottomPoint);
    	Point3f endTopPointWS = new Point3f(endTopPoint);
    	Point3f endBottomPointWS = new Point3f(endBottomPoint);
    	
    	getEntWorldSpaceMatrix().transform(startTopPointWS);
    	getEntWorldSpaceMatrix().transform(startBottomPointWS);
    	getEntWorldSpaceMatrix().transform(endTopPointWS);
    	getEntWorldSpaceMatrix().transform(endBottomPointWS);
    	
    	startSnap.setWorldPoint (startPtWS);
    	endSnap.setWorldPoint (endPtWS);
    	startTopSnap.setWorldPoint (startTopPointWS);
    	startBottomSnap.setWorldPoint (startBottomPointWS);
    	endTopSnap.setWorldPoint	(endTopPointWS);
    	endBottomSnap.setWorldPoint (endBottomPointWS);

    	startSnap.setOwner (this);
    	endSnap.setOwner (this);
    	startTopSnap.setOwner (this);
    	startBottomSnap.setOwner (this);
    	endTopSnap.setOwner (this);
    	endBottomSnap.setOwner (this);

    	startSnap.setFree (true);
    	endSnap.setFree (true);
    	startTopSnap.setFree (true);
    	startBottomSnap.setFree (true);
    	endTopSnap.setFree (true);
    	endBottomSnap.setFree (true);

    	// now add the 4 WORKSURFACE snap points.
    	// requires some local space conversions...
    	
    	ILineSnapPoint wsTopA = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsTopB = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsBottomA = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	ILineSnapPoint wsBottomB = new ILineSnapPoint ("R1", new Point3f (0,0,0), "BI.RP.1");
    	
    	// top points are always in positive y, bottom points in negative-y
    	float seaWallConst = 24f;
    	Point3f topWorksurfaceALocal = new Point3f (actualStartX, seaWallConst, 0);
    	Point3f bottomWorksurfaceALocal = new Point3f (actualStartX, -seaWallConst, 0);
    	Point3f topWorksurfaceBLocal = new Point3f (actualEndX, seaWallConst, 0);
    	Point3f bottomWorksurfaceBLocal = new Point3f (actualEndX, -seaWallConst, 0);
    	
    	getEntWorldSpaceMatrix().transform(topWorksurfaceALocal);
    	getEntWorldSpaceMatrix().transform(bottomWorksurfaceALocal);
    	getEntWorldSpaceMatrix().transform(topWorksurfaceBLocal);
    	getEntWorldSpaceMatrix().transform(bottomWorksurfaceBLocal);
    	
    	// depths of the corner points: worksurface depth plus half the panel depth
    	float iLineWidth = getPanelDepthForPanels()/2;

    	float topASnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.B, true)+iLineWidth;
    	float bottomASnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.A, true)+iLineWidth;
    	float topBSnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.B, false)+iLineWidth;
    	float bottomBSnapPointDepth = this.findWorksurfaceDepthAt(ILineSide.A, false)+iLineWidth;
    	
    	Point3f topASnapPoint = new Point3f (startX, topASnapPointDepth, 0);
    	Point3f bottomASnapPoint = new Point3f (startX, -bottomASnapPointDepth, 0);
    	Point3f topBSnapPoint = new Point3f (endX, topBSnapPointDepth, 0);
    	Point3f bottomBSnapPoint = new Point3f (endX, -bottomBSnapPointDepth, 0);
    	
    	getEntWorldSpaceMatrix().transform(topASnapPoint);
    	getEntWorldSpaceMatrix().transform(bottomASnapPoint);
    	getEntWorldSpaceMatrix().transform(topBSnapPoint);
    	getEntWorldSpaceMatrix().transform(bottomBSnapPoint);
    	
    	wsTopA.setWorldPoint (topASnapPoint);
    	wsTopB.setWorldPoint (bottomASnapPoint);
    	wsBottomA.setWorldPoint (topBSnapPoint);
    	wsBottomB.setWorldPoint (bottomBSnapPoint);
    	
    	wsTopA.setOwner (this);
    	wsTopB.setOwner (this);
    	wsBottomA.setOwner (this);
    	wsBottomB.setOwner (this);
    	
    	wsTopA.setFree (true);
    	wsTopB.setFree (true);
    	wsBottomA.setFree (true);
    	wsBottomB.setFree (true);
    	
    	iLineWorksurfaceCornersWS = new ArrayList<Point3f>();
    	
    	Point3f cornerPt = null;
    	if (!MathUtilities.isSameFloat(topASnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (topASnapPoint, 2.5f);
    	
    		if (cornerPt!=null) wsTopA.setWorldPoint (cornerPt);
    		if (topASnapPoint != null && topASnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (topASnapPoint));
    		worldSpaceSnappingPoints.add (wsTopA);
    	}
    	
    	if (!MathUtilities.isSameFloat(bottomASnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (bottomASnapPoint, 2.5f);
    		if (cornerPt!=null) wsTopB.setWorldPoint (cornerPt);
    		if (bottomASnapPoint != null && bottomASnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (bottomASnapPoint));
    		worldSpaceSnappingPoints.add (wsTopB);
    	}
    	
    	if (!MathUtilities.isSameFloat(topBSnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (topBSnapPoint, 2.5f);
    		if (cornerPt!=null) wsBottomA.setWorldPoint (cornerPt);
    		if (topBSnapPoint != null && topBSnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (topBSnapPoint));
    		worldSpaceSnappingPoints.add (wsBottomA);
    	}
    	
    	if (!MathUtilities.isSameFloat(bottomBSnapPointDepth, 0.0f, 2.5f)) {
    		cornerPt = anyILineInRange (bottomBSnapPoint, 2.5f);
    	
    		if (cornerPt!=null) wsBottomB.setWorldPoint (cornerPt);
    		if (bottomBSnapPoint != null && bottomBSnapPointDepth > 4) iLineWorksurfaceCornersWS.add(new Point3f (bottomBSnapPoint));
    		worldSpaceSnappingPoints.add (wsBottomB);
    	}
    	
    	// set the priorities of the start/end snap points from any incident intersections.
    	
    	if (startSnap != null) startSnap.setPriorityBasedOnIntersection (getStartIntersection());
    	if (endSnap != null)   endSnap.setPriorityBasedOnIntersection(getEndIntersection());

    	updateSnapEdges (startSnap, endSnap, startTopSnap, startBottomSnap, endTopSnap, endBottomSnap );
    }
    
    protected void updateSnappingPointFromSegments () {

    	Iterator children = new EnumerationIterator (this.breadthFirstEnumeration());
    	while (children.hasNext()) {
    		EntityObject child = (EntityObject)children.next();
    		if (child instanceof SegmentBase) {
    			Point3f basePt = MathUtilities.convertSpaces (new Point3f(), child, this);
    			Point3f basePtWS = new Point3f (basePt);
    			getEntWorldSpaceMatrix().transform (basePtWS);
    			if (MathUtilities.isSameFloat(basePt.y, 0.0f, 0.02f) && !this.anyILinePtClose(basePtWS)) {
    				ILineSnapPoint snap = new ILineSnapPoint ("S1", new Point3f(0,0,0), "SG.SP.1");
    				snap.setLocalPoint (basePt);
    				getEntWorldSpaceMatrix().transform(basePt);
	    			snap.setWorldPoint (basePt);
	    			snap.setOwner (this);
	    			snap.setFree (true);
	    			worldSpaceSnappingPoints.add (snap);
    			}
    		}
    	}
    }
    
    protected float getSnappingOffset () {
    	float defaultVal = 0.0f;
    	
    	return defaultVal;
    }
    
    public boolean anyILinePtClose (Point3f basePoint) {
    	 // true if any iLine in the snap set has an end point near basePoint
        GeneralSnapSet snapSet = getGeneralSnapSet();
        
        if (snapSet != null) {
        	Iterator sets = snapSet.getAllILines().iterator();
            while (sets.hasNext ()) {
            	ILineInterface wall = (ILineInterface) sets.next ();
            	if (wall.getILine ().getStartPoint ().distance (basePoint) < 10.0f ||
            		wall.getILine().getEndPoint().distance (basePoint) < 10.0f) {
            		return true;
            	}
            }
        }
        
        return false;
    }
    
    public Point3f anyILineInRange (Point3f basePoint, float range) {
    	 // returns the first iLine projection of basePoint that lies within range.
        GeneralSnapSet snapSet = getGeneralSnapSet ();
        
        Iterator sets = snapSet.getAllILines().iterator ();
        while (sets.hasNext ()) {
        	ILineInterface test = (ILineInterface)sets.next ();
        	Point3f startFlat = new Point3f (test.getStartPoint3f());
        	Point3f endFlat = new Point3f (test.getEndPoint3f());
        	Point3f ptFlat = new Point3f (basePoint);
        	startFlat.z = 0f; endFlat.z = 0f; ptFlat.z = 0f;
        	
        	Point3f pt = MathUtilities.calculatePointNormalProjection3D (startFlat, endFlat, ptFlat);
        	if (pt != null) {
        		if (pt.distance (ptFlat) < range) {
        			return pt;
        		}
        	}
        }
        
        return null;
    }
    
    @Override
    public void printDebugInfo() {
    	super.printDebugInfo();
    	ILineSnapPoint startSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(0); // start
    	ILineSnapPoint endSnap =   (ILineSnapPoint)worldSpaceSnappingPoints.get(1); // end
    	ILineSnapPoint startTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(2);
    	ILineSnapPoint startBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(3);
    	ILineSnapPoint endTopSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(4);
    	ILineSnapPoint endBottomSnap = (ILineSnapPoint)worldSpaceSnappingPoints.get(5);
    }
    
    protected void updateSnapEdges (ILineSnapPoint startSnap, ILineSnapPoint endSnap, ILineSnapPoint startTopSnap,
    									ILineSnapPoint startBottomSnap, ILineSnapPoint endTopSnap, ILineSnapPoint endBottomSnap ) {
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setStartPoint (startSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setEndPoint (endSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(0)).setOwner (this);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setStartPoint (startTopSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setEndPoint (endTopSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(1)).setOwner (this);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setStartPoint (endBottomSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setEndPoint (startBottomSnap);
    	((SnappingEdge)worldSpaceSnappingEdges.get(2)).setOwner (this);

    }
    
    
    /*
     * Hostable
     */

    @Override
    public boolean isHost(Snappable snapA, Snappable snapB) {
        return true;
    }

    @Override
    public Hostable findHost(Snappable snapA, Snappable snapB) {
        return this;
    }

    @Override
    public void mergeSnappables(Snappable snapFather, Snappable snapSon, boolean priorityOverFather) {
        ((EntityObject)snapFather).getGeneralSnapSet().mergeSnapSets(((EntityObject)snapSon).getGeneralSnapSet());

    }
    
    /*
     * Snappable Entity
     */
    @Override
    public Vector getSnappableChildren() {
        Vector result = new Vector();
        result.add(this);
        return result;
    }
    
    @Override
    public Vector getWorldSnapPointsAndEdges() {
        Vector result = new Vector();
        result.addAll(getWorldSnapData().getWorldSnappingPoints());
        result.addAll(getWorldSnapData().getWorldSnappingEdges());
        return result;
    }
    
    public SegmentBase getSegmentAt (Point3f basePt) {
    	
    	SegmentBase result = null;
    	float shortestDistance = Float.MAX_VALUE;
    	Iterator subILines = this.getSubWallILines().iterator();
    	while (subILines.hasNext ()) {
    		SubILineInterface silCheck = (SubILineInterface)subILines.next ();
    		
    		Point3f start = new Point3f ();
    		Point3f end = new Point3f ();
    		silCheck.convertPointToWorldSpace (start);
    		silCheck.convertPointToWorldSpace (end);
    		
    		SegmentBase checkSegment = silCheck.getSegmentAt (basePt);
    		
    		if (checkSegment == null) {
    			continue;
    		} else if (checkSegment.getBasePointWorldSpace().distance (basePt) < shortestDistance) {
    			shortestDistance = checkSegment.getBasePointWorldSpace().distance (basePt);
    			result = checkSegment;
    			break;
    		} else if (checkSegment.contains (basePt)) {
    			result = checkSegment;
    			break;
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    public SegmentBase getWorksurfaceSegmentAt (Point3f basePt) {
    	
    	SegmentBase result = null;
    	float shortestDistance = Float.MAX_VALUE;
    	Iterator subILines = this.getWorksurfaceSubILines().iterator();
    	while (subILines.hasNext ()) {
    		SubILineWorksurfaceInterface silCheck = (SubILineWorksurfaceInterface)subILines.next ();
    		
    		Point3f start = new Point3f ();
    		Point3f end = new Point3f ();
    		silCheck.convertPointToWorldSpace (start);
    		silCheck.convertPointToWorldSpace (end);
    		
    		SegmentBase checkSegment = silCheck.getSegmentAt (basePt);
    		
    		if (checkSegment == null) {
    			continue;
    		} else if (checkSegment.getBasePointWorldSpace().distance (basePt) < shortestDistance) {
    			shortestDistance = checkSegment.getBasePointWorldSpace().distance (basePt);
    			result = checkSegment;
    			break;
    		} else if (checkSegment.contains (basePt)) {
    			result = checkSegment;
    			break;
    		}
    		
    	}
    	
    	return result;
    	
    }
    
    public Ice2DILineNode getPaintableILineNode() {
        return paintableILineNode;
    }

    @Override
    public Ice2DNode getIce2DNode() {
        return paintableILineNode;
    }
    
    // basic paintable interfaces
    @Override
    public Iterator<ElevationEntity> getElevations() {
        return new TypeIterator<ElevationEntity>(getChildren(),ElevationEntity.class);
    }
    
    @Override
	public void translateBasePoint(float x, float y, float z, boolean byParent) {
        setStartPoint(getStartPoint3f().x + x,getStartPoint3f().y + y,getStartPoint3f().z,byParent,true,true);
        setEndPoint(getEndPoint3f().x + x,getEndPoint3f().y + y,getEndPoint3f().z,byParent,true,true);
        setModified(true);

        Iterator derivedILineIterator = getChildren();
        while (derivedILineIterator.hasNext()) {
            EntityObject next = (EntityObject)derivedILineIterator.next();
            if (next instanceof DetailEntity && 
                    (((DetailEntity)next).isSelected() || 
                            (getSolution()!= null && getSolution().isLoading()) ||
                            ((DetailEntity)next).IsInTypicalSolutionAndWantKeep())) {
            	((DetailEntity)next).translateBasePoint(x,y,z,byParent);
            }
        }
    }

	@Override
	public void changeRotation(float rotation, Point3f basePoint) {
		float originalRotation = getRotationWorldSpace();
		Point3f originalStart = new Point3f( getStartPoint3f() );
		Point3f originalEnd   = new Point3f( getEndPoint3f() );
		float startRotation = MathUtilities.calculateRotation(basePoint, originalStart) + rotation;
		float endRotation   = MathUtilities.calculateRotation(basePoint, originalEnd) + rotation;
		float oldStartLength = MathUtilities.calculateLength(basePoint, originalStart);
		float oldEndLength	 = MathUtilities.calculateLength(basePoint, originalEnd);
		
		Point3f newStart	 = MathUtilities.calculateNextPoint(startRotation, oldStartLength, basePoint);
		Point3f newEnd		 = MathUtilities.calculateNextPoint(endRotation, oldEndLength, basePoint);
		float newRotation 	= MathUtilities.calculateRotation(newStart, newEnd);
		
		rotateStartAndEndIntersections(newRotation-originalRotation);

		this.setStartPoint(newStart.x, newStart.y, newStart.z);
		this.setEndPoint  (newEnd.x,   newEnd.y,   newEnd.z);
	}
	
	protected void rotateStartAndEndIntersections(float deltaRotation) {
		
		if (!MathUtilities.isSameFloat(deltaRotation, 0.0f, 0.01f)) {
		
			GeneralIntersectionInterface intersection = getStartIntersection(); 
			
			if (intersection != null && intersection.getIntersectionType() == 1) {
	
				float newRotation = intersection.getRotationWorldSpace() + deltaRotation;
			    intersection.setRotation(newRotation);
				intersection.changeArmRotations(deltaRotation);
			}
			
			intersection = getEndIntersection();
			
			if (intersection != null && intersection.getIntersectionType() == 1) {
	
				float newRotation = intersection.getRotationWorldSpace() + deltaRotation;
			    intersection.setRotation(newRotation);
				intersection.changeArmRotations(deltaRotation);
			}
		}
	}
	
	@Override
	public void changeRotationOfChildren(float rotation, Point3f basePoint ) {
	}
	
	@Override
	public void getExtremePoints(float[] extremePoints) {
		iLine.getExtremePoints(extremePoints);
		getExtremePointsChildren(extremePoints);
	}

	@Override
	public void cutFromTree() {
        super.cutFromTree();
	}

    protected class BasicILineChildSolver extends ChildSolver {
        public BasicILineChildSolver(EntityObject parent) {
            super(parent);
        }

        protected void solve() {
            GeneralSnapSet gss = getGeneralSnapSet();
            if (gss == null || gss.isAutoFixSolve() == false) {
                Object linkedNode = null;
                Vector children = getChildrenVector();
                for (int i = (children.size() - 1); i >= 0; i--) {
                    EntityObject gen = (EntityObject) children.get(i);

                    if (!isAnILineSolverChild(gen)) {

                        gen.startTimerDebug();
                        gen.solve();
                        gen.recordTimerInfo();
                    }
                }
            }
        }
    }

    public void calcStartEndSelectionCubeSize() {
        //Hard Coded to set Start and End cube sizes
        //Goal: Is to have them be the same size no matter the length of the ILine.
        if (getXDimension() > 15f) {
            //start cube
            startSelectionCube.setLower(0, -2.5f, 0);
            startSelectionCube.setUpper(5.0f, 2.5f, 0);
            //end cube
            endSelectionCube.setLower(( getXDimension() ) - 5f, -2.5f, 0);
            endSelectionCube.setUpper(( getXDimension() ), 2.5f, 0);
            iLine.setDragTolerance(25f);
        } else {
            endSelectionCube.setLower(( getXDimension() ) - 2.0f, -1f, 0);
            endSelectionCube.setUpper(( getXDimension() ), 1f, 0);

            startSelectionCube.setLower(0, -1f, 0);
            startSelectionCube.setUpper(2.0f, 1f, 0);

            iLine.setDragTolerance(4f);
        }
    }

    ///////// BEGIN iLINE FUNCTIONALITY ETC
    public BoundingCube getStartSelectionCube() {
        return startSelectionCube;
    }

    public BoundingCube getEndSelectionCube() {
        return endSelectionCube;
    }

    public void setILine(ILine iLine) {
        this.iLine = iLine;
    }

    public void deselectIncludingChildren() {
        this.handleSelectionDeselectChildren();
        this.setSelected(false);
    }

    public float getOldRotation() {
        return oldRotation;
    }

    public void setOldRotation(float oldRotation) {
        this.oldRotation = oldRotation;
    }

//  ----------------METHOD: populateCollapsibleInfoPanel() ----------------
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> popme) {
        super.populateCollapsibleInfoPanel(popme);
        CollapsibleInfoPanel grip = new CollapsibleInfoPanel("ILine");
        populateInfoPanel(grip.getInfoPanel());
        popme.add(grip);
    }

//----------------METHOD: populateInfoPanel() ----------------
    @Override
    public void populateInfoPanel(JPanel p) {
        Font f = p.getFont();
        GridBagLayout layout = new GridBagLayout();
        int[] cw = {20, 70, 70, 20};
        double[] cwe = {0, 0, 0, 1};
        int[] ch = {0, 15, 15, 15, 15, 0};
        layout.rowWeights = new double[]{0, 0, 0, 0, 0, 0};
        layout.columnWeights = cwe;
        layout.rowHeights = ch;
        layout.columnWidths = cw;
        p.setLayout(layout);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        GuiUtilities.addLabelToPanelUsingGBC("Length :", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getLength()), p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Rotation: ", p, f, gbc);
        gbc.gridx = 2;
        DecimalFormat df = new DecimalFormat("#.##");
        GuiUtilities.addLabelToPanelUsingGBC( df.format(Math.toDegrees(this.getRotation())) + " degrees", p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Start Point: ", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getStartPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(this.getStartPoint3f().y)
                + ", " + MeasurementUtility.parseUnitToString(this.getStartPoint3f().z), p, f, gbc);

        gbc.gridx = 1;
        gbc.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("End Point: ", p, f, gbc);
        gbc.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(this.getEndPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(this.getEndPoint3f().y)
                + ", " + MeasurementUtility.parseUnitToString(this.getEndPoint3f().z), p, f, gbc);
    }

    public Vector getDimensionPoints() {
        ArrayList spp = this.getWorldSnapData().getWorldSnappingPoints();
        Vector result = new Vector();
        for (Iterator it2 = spp.iterator(); it2.hasNext();) {
            SnapPoint pu = (SnapPoint) it2.next();
            result.add(new Point3f(pu.getWorldPoint()));
        }

        return result;
    }

    private boolean isAnILineSolverChild(EntityObject child) {
        Collection<ILineSolver> children = getAllILineSolvers();
        for (Iterator<ILineSolver> it = children.iterator(); it.hasNext();) {
            ILineSolver solver = it.next();
            if (solver.willSolve(child)) {
                return true;
            }
        }
        return false;
    }

    protected ChildSolver createChildSolver() {
        return new BasicILineChildSolver(this);
    }

    public void pushIntentToInnerIntersections(String s) {
        Vector intersections = getSortedIntersections();
        // The end intersections are dropped so only inner ones get the intent. The last entry is
        // removed before index 0 so that index 0 still means the first. With fewer than two
        // intersections there are no inner ones and nothing is done.
        if (intersections.size() < 2) {
            return;
        }
        intersections.remove(intersections.size() - 1);
        intersections.remove(0);
        Object linkedNode = null;
        for (Iterator it = intersections.iterator(); it.hasNext();) {
            GeneralIntersectionInterface inter = (GeneralIntersectionInterface) it.next();
            Attribute a = inter.getAttributeObject("IntersectionConnector");
            if (a != null) {
                a.setCurrentValueAsString(s);
                inter.pushIntentToWallAttributes(s);
            }
        }
    }

    public void getDebugSnapDataInfo(Vector debugLines,
            Vector debugPoints) {
        debugLines.addAll(worldSpaceSnappingEdges);
        debugPoints.addAll(worldSpaceSnappingPoints);
    }

    public int assignAssemblyIndex(int cnt) {
        this.setAssemblyIndex(cnt);
        cnt++;
        return cnt;
    }

    public int getElevationSide(Point3f comp) {
        return ElevationUtility.getElevationSide(this, this.getStartPoint3f(), this.getEndPoint3f(), comp);
    }

    public Collection<Segment> getSortedSegments_original() {
        TreeMap map = new TreeMap();
        Point3f sorter = new Point3f();
        for (Segment seg : getSegments()) {
            sorter = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity) seg, this);
            map.put(new Float(sorter.x), seg);
        }

        return map.values();
    }

    @Override
    public Collection<Segment> getSortedSegments() {
        TreeMap map = new TreeMap();
        Matrix4f localArrayMatrix = (Matrix4f) this.getEntWorldSpaceMatrix().clone();
        localArrayMatrix.invert();

        for (Segment seg : this.getSegments()) {
            Point3f sorter = new Point3f();
            seg.getEntWorldSpaceMatrix().transform(sorter);
            localArrayMatrix.transform(sorter);
            map.put(new Float(sorter.x), seg);
        }

        return map.values();
    }

    //Power Intent Stuff
    public void acceptPowerIntent(BasicPowerIntent bpi) {
        Point3f bpiLocation = MathUtilities.convertSpaces(bpi, this);

        this.addToTree(bpi);

        float rotation = 0f;

        if (bpiLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bpiLocation.y = 0f;

        bpi.setBasePoint(bpiLocation);
        bpi.setRotation(rotation);
        bpi.setModified(true);
        this.setDetailsModified(true);
    }

    //Cutout Intent stuff
    public void acceptCutoutIntent(BasicCutoutIntent bci) {
        Point3f bciLocation = MathUtilities.convertSpaces(bci, this);

        this.addToTree(bci);

        float rotation = 0f;

        if (bciLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bciLocation.y = 0f;

        bci.setBasePoint(bciLocation);
        bci.setRotation(rotation);
        bci.setModified(true);
        this.setDetailsModified(true);
    }

    //Data Intent stuff
    public void acceptDataIntent(BasicDataIntent bdi) {
        Point3f bdiLocation = MathUtilities.convertSpaces(bdi, this);

        this.addToTree(bdi);

        float rotation = 0f;

        if (bdiLocation.y > 0) {
            rotation = ( (float) Math.PI);
        }
        bdiLocation.y = 0f;

        bdi.setBasePoint(bdiLocation);
        bdi.setRotation(rotation);
        bdi.setModified(true);
        this.setDetailsModified(true);
    }

    //Add Elevation Cuts
    public ElevationEntity addElevation(int direction, Point3f worldPoint, int side) {

        ElevationEntity ee = ElevationUtility.getElevation(direction, side, worldPoint, this);

        this.addToTree(ee);
        ee.setModified(true);
        ee.solve();
        return ee;

    }

    //Add PlanDetailCut
    public PlanDetailEntity addPlanDetail(Point3f worldPoint, float extrusionHeight) {

        PlanDetailEntity pde = PlanDetailUtility.getPlanDetail(worldPoint, this, extrusionHeight);

        this.addToTree(pde);

        return pde;
    }

    public float distanceFromPointToSelf(Point3f worldPoint) {
        return MathUtilities.calculateDistanceFromPointToLine(worldPoint, this.getStartPoint3f(), this.getEndPoint3f());
    }

    public String getClassSnapSignature() {
        return "Basic";
    }

    public boolean isRealTimeSolve(){
        return false;
    }

    public String getToolTip(Point3f worldSpaceHoverPoint) {
        return this.getDescription();
    }

    public String getId(){
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isValidSize() {
        return true;
    }

    public void setAttributeHashMapFromXML(Node node) {
        super.setAttributeHashMapFromXML(node);
        boolean flip = getSegmentFlip();
    }

    public boolean isFlipped() {
        return getSegmentFlip();
    }

    public boolean isCloseEnough(SnappableILine sil) {
        boolean result = false;
        float distA = sil.distanceToLineSq(getStartPoint().getCopyPoint());
        float distB = sil.distanceToLineSq(getEndPoint().getCopyPoint());
        float filterTol = ((getSnappingThickness() + sil.getSnappingThickness()));
        filterTol = ( filterTol * filterTol) + 0.5f;
        if (filterTol < 4.0f) {
            filterTol = 4.0f;
        }
        if (distA <= filterTol || distB <= filterTol) {
            result = true;
        }
        return result;
    }

    public float getSnappingThickness() {
        return this.getRealPanelDepthForPanels() / 2f;
    }

    public Point3f getIntersectionPoint(SnappableILine sil) {
        return MathUtilities.getIntersectionPoint(
                this.getStartPoint3f(),
                this.getEndPoint3f(),
                sil.getStartPoint3f(),
                sil.getEndPoint3f(),
                false);
    }

    //For Line Dimension Behavior
    public void populateDimensionForPlanDetail(PlanDetailEntity pde, IceDimensionUpdater updater) {

        Iterator childIterator = this.getChildren();

        while (childIterator.hasNext()) {

            EntityObject child = (EntityObject) childIterator.next();
            if (child instanceof AutoDimensionable) {
                ((AutoDimensionable)child).populateDimensionForPlanDetail(pde, updater);
            }
        }
    }

    public void populateDimensionForElevation(TransformableEntity transEnt, IceDimensionUpdater updater, int direction, BitSet showTheseDimensions, float offsetX, float offsetZ) {

        float height = getHeightForElevation();

        this.addHeightDimension(updater, height);

        this.addWidthDimension(updater, direction, offsetX, height);

        super.populateDimensionForElevation(transEnt, updater, direction, showTheseDimensions, offsetX, offsetZ);
    }

    protected IceDimension addHeightDimension(IceDimensionUpdater updater, float height) {
        float dimensionX = getVerticalOffsetForElevation();
        FixedArchWallInterface fawi = this.getMountedFixedArchWall();

        if (fawi != null) {
            height = fawi.getHeight();
        }

        float midHeight = height / 2;
        IceDimension dim = updater.addDimension(this.hashCode() + this.getClass().getSimpleName() + "HeightDim", this, new Point3f(dimensionX, 0f, 0f), new Point3f(height + dimensionX, 0f, 0f), new Point3f(midHeight, 10f, 0f), height);
        dim.calculateDimensionShapes();

        return dim;

    }

    protected IceDimension addWidthDimension(IceDimensionUpdater updater, int direction, float offsetX, float height) {
        float startX = 0f;
        float startY = 0f;
        float endX = 0f;
        float width = getWidthForElevation();

        float offsetA = getIntersectionOffsetForElevation(true);
        float offsetB = getIntersectionOffsetForElevation(false);

        startX = -offsetA;
        endX = width + offsetB;
        if (direction == 1) {
            startX = -width - offsetB;
            endX = offsetA;
        }

        float dimPositionY = height + getWidthDimensionDistance();
        IceDimension dim = updater.addDimension(this.hashCode() + this.getClass().getSimpleName() + "WidthDim", this, new Point3f(startX + offsetX, height, 0f), new Point3f(endX + offsetX, height, 0f), new Point3f((startX + endX + offsetX) / 2f, dimPositionY, 0f), width + offsetA + offsetB, -1);
        dim.calculateDimensionShapes();
        dim.setRotationOffset(0f);
        dim.setModifyDimPoints(false);
        return dim;
    }

    
    protected float getWidthDimensionDistance() {
        return 15f;
    }

    protected float getHeightForElevation() {
        return this.getHeight();
    }

    protected float getVerticalOffsetForElevation() {
        return 0f;
    }

    protected float getWidthForElevation() {
        return this.getWidth();
    }

    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();
        iLine.setStartPoint(this.getStartPoint3f());
        iLine.setEndPoint(this.getEndPoint3f());
        this.calculate();
        Object linkedObject = null;
        Iterator childrenIterator = this.getBreadthFirstEnumerationIterator();
        while (childrenIterator.hasNext()) {
            linkedObject = childrenIterator.next();
            if (linkedObject != null && linkedObject instanceof TransformableEntity) {
                ((TransformableEntity) linkedObject).calculate();
            }
        }
    }

    @Override
    public Vector<Segment> getSegments() {
        Vector<Segment> result = new Vector<Segment>();
        Vector<SubILineInterface> wallILines = getSubWallILines();
        for (SubILineInterface sili : wallILines) {
            for( Segment seg : sili.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public Vector<WorksurfaceSegment> getWorksurfaceSegments(ILineSide side) {
        Vector<WorksurfaceSegment> result = new Vector<WorksurfaceSegment>();
        Vector<SubILineWorksurfaceInterface> wallILines = getWorksurfaceSubILines(side);
        for (SubILineWorksurfaceInterface sili : wallILines) {
            for( WorksurfaceSegment seg : sili.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public Vector<WorksurfaceSegment> getWorksurfaceSegments() {
        Vector<WorksurfaceSegment> result = getWorksurfaceSegments(ILineSide.A);
        result.addAll(getWorksurfaceSegments(ILineSide.B));
        return result;
    }

    public Vector<OverheadSegment> getOverheadSegments() {
        Vector<OverheadSegment> result = getOverheadSegments(ILineSide.A);
        result.addAll(getOverheadSegments(ILineSide.B));
        return result;
    }

    @Override
    public Vector<Segment> getPanelSegments() {
        Vector<Segment> segments = new Vector<Segment>();
        for(SubILineInterface sili : getSubWallILines()) {
            if (sili != null) {
                segments.addAll(sili.getSegments());
            }
        }
        return segments;
    }

    public Vector<OverheadSegment> getOverheadSegments(ILineSide side) {
        Vector<OverheadSegment> result = new Vector<OverheadSegment>();
        Vector<SubILineOverheadInterface> ohILines = getOverheadSubILines(side);
        for( SubILineOverheadInterface silo : ohILines ) {
            for( OverheadSegment seg : silo.getSegments() ) {
                result.add(seg);
            }
        }
        return result;
    }

    public boolean isInView(Rectangle2D.Float viewarea) {
        return iLine.isInView(viewarea);
    }

    public boolean isTooSmall(Transform3D dispatchMatrix) {
        return iLine.isTooSmall(dispatchMatrix);
    }

    public void modifyIntersections(Vector<GeneralIntersectionInterface> list) {
        Vector<GeneralIntersectionInterface> intersections = getIntersections();
        for(GeneralIntersectionInterface inter : list) {
            if (!VectorUtilities.vectorContains(intersections, inter)) {
                inter.setModified(true);
            }
        }
    }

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

		Iterator<ElevationEntity> eleIter = getElevations();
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
		ILineInterface iLine = findCloseILine(solution, 50);
		if (iLine != null) {
			return mergeToOtherILine(iLine);
		}
		return false;
	}

	private boolean mergeToOtherILine(ILineInterface iLine) {
		SubILineWorksurfaceInterface lastWindow = null;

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

					lastWindow.addToTree((EntityObject) currSeg);
				}
			}
		}
		return true;
	}

	private ILineInterface findCloseILine(Solution solution, float toleranceDistance) {
		Point3f myMiddle = getGeometricCenterPointWorld();

		// find another iLine which is going to be in the solution
		Iterator iter = new EnumerationIterator<>(solution.breadthFirstEnumeration());
		while (iter.hasNext()) {
			Object eo = iter.next();
			if (eo instanceof ILineInterface) {
				ILineInterface iLine = (ILineInterface) eo;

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
		logger.trace("CALLING WRONG SNAPSET. SHOULD BE CALLING getGeneralSnapSet()");
		return null;
	}

	public void setStyleOwnerSelected(Attribute attrib) {
		setSelected(true);
	}

	public void drawCad(ICadTreeNode root, int drawSchedule) {

		if (isDirty(drawSchedule)) {
			setNotDirty(drawSchedule);
			ICadLayerTreeNode layer = ((ICadRootNode) root).getLayers().get(0);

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
			ICadLayerTreeNode layer = ((ICadRootNode) root).getLayers().get(1);
			if (layer != null)
				getIceDimension().drawCad(layer, drawSchedule, this);
		}

		drawCadWarning(root);
		drawChildrenCad(root, drawSchedule);
	}

	public void destroyCad() {
		if (cadLineNode != null) {
			cadLineNode.setScheduledAction(1);
			cadLineNode = null;
		}
		super.destroyCad();
	}

	/**
	 * @see net.dalmedex.icecore.basemodule.interfaces.ILineInterface#setCadNode(net.lanmerex.icecad.cadtree.ICadTreeNode)
	 */

	public void setCadNode(ICadTreeNode cadNode) {
		cadLineNode = (ICadLineNode) (cadNode);
		if (cadLineNode != null)
			cadLineNode.setScheduledAction(2);
	}

	public void addToCutSolution(Vector transForIDV, Vector savesVector, net.lanmerex.icelib.main.Solution existingSolution, boolean existingSolutionIsOriginal) {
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
		GeneralSnapSet ss = new GeneralSnapSet("GeneralSnapSet", Solution.typeObjectByName("GeneralSnapSet_Type"));
		return ss;
	}

	public GeneralSnapSet buildSnapSet() {
		TypeObject myType = Solution.typeObjectByName("GeneralSnapSet_Type");
		if (myType != null) {
			GeneralSnapSet generalSnapSet = new GeneralSnapSet("GeneralSnapSet - for " + id, myType);
			generalSnapSet.addToTree(this);
			return generalSnapSet;
		}

		return null;
	}

	public Collection<BasicOutletIntent> getOutletIntents() {
		Collection<BasicOutletIntent> outIntents = new Vector<BasicOutletIntent>();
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
		if (cto == null) {
			TypeObject typeObject = Solution.typeObjectByName("BaseSubILine_Type");
			if (typeObject != null) {
				return new BasicSubILine(typeObject.getId(), typeObject, typeObject.getDefaultOption());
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

		if (getSolution() != null) {
			Vector intersections = getIntersections();
			setModified(true);
			modifyIntersections(intersections);
		}
	}

	@Override
	public void selectAllSegments() {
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
		if (cto == null) {
			return null;
		}
		else {
			return (SubILineWorksurfaceInterface) EntityObject.createNewEntity(cto.getId(), cto, cto.getDefaultOption());
		}
	}

    @Override
    public SubILineOverheadInterface createNewSubOverheadILine(){
        TypeObject subWksTypeObject = getChildTypeFor(SubILineOverheadInterface.class);
        if (subWksTypeObject == null){
            return null;
        }else{
            return (SubILineOverheadInterface)EntityObject.createNewEntity(subWksTypeObject.getId(), subWksTypeObject, subWksTypeObject.getDefaultOption());
        }
    }

    public Point3f calculateSnapPoint(Point3f snapStartPoint, Point3f endCandidatePoint, float rotationOfTanPoint, float angleFromTanPoint) {


        Point3f point3f = null;

        ILine iline = getILine();


        float fuzzyValue = 0.1F;
        if (iline.getLine().ptSegDistSq(snapStartPoint.x, snapStartPoint.y) < fuzzyValue) {
            boolean startPointMatches = MathUtilities.isSamePointXY(iline.getStartPoint(), snapStartPoint, 0.02F);
            boolean endPointMatches = MathUtilities.isSamePointXY(iline.getEndPoint(), snapStartPoint, 0.02F);

            float rotation = MathUtilities.normalizeRotation(iline.getRotation());

            float newRotation = rotation + angleFromTanPoint;
            float newRotation2 = rotation - angleFromTanPoint;
            float angleFromTanLine = MathUtilities.normalizeRotation(newRotation);
            float angleFromTanLine2 = MathUtilities.normalizeRotation(newRotation2);
            float endCandidateRotation = MathUtilities.normalizeRotation(rotationOfTanPoint);
            float candidateAngleDistFromTanLine = angleFromTanLine - endCandidateRotation;
            float candidateAngleDistFromTanLine2 = angleFromTanLine2 - endCandidateRotation;
            double angleMargin = Math.PI / 32;

            // rotate the candidate point around the snap start point onto the nearer allowed angle
            if (Math.abs(candidateAngleDistFromTanLine)
                    < Math.abs(candidateAngleDistFromTanLine2)
                    && Math.abs(candidateAngleDistFromTanLine) < angleMargin) {
                point3f = endCandidatePoint;
                point3f.sub(snapStartPoint);
                Matrix4f matrix4f = new Matrix4f();
                matrix4f.rotZ(candidateAngleDistFromTanLine);
                matrix4f.transform(point3f);
                point3f.add(snapStartPoint);

            } else if(Math.abs(candidateAngleDistFromTanLine2) < angleMargin){
                point3f = endCandidatePoint;
                point3f.sub(snapStartPoint);
                Matrix4f matrix4f = new Matrix4f();
                matrix4f.rotZ(candidateAngleDistFromTanLine2);
                matrix4f.transform(point3f);
                point3f.add(snapStartPoint);
            }
        }

        return point3f;
    }

    @Override
    public boolean hasWorksurfaces() {
        return (hasWorksurfaceAtSide(ILineSide.A) || hasWorksurfaceAtSide(ILineSide.B));
    }

    @Override
    public boolean hasWorksurfaceAtSide(ILineSide side) {
        if (side == ILineSide.A) {
            return worksurfaceSolverA.isActive();
        } else if (side == ILineSide.B) {
            return worksurfaceSolverB.isActive();
        } else {
            return false;
        }
    }

    @Override
    public boolean hasOverheadAtSide(ILineSide side) {
        if (side == ILineSide.A) {
            return overheadSolverA.isActive();
        } else if (side == ILineSide.B) {
            return overheadSolverB.isActive();
        }else{
            return false;
        }
    }



    @Override
    public void setWorksurface(ILineSide side, boolean value) {
        if (side == ILineSide.A) {
            modifyAttributeValue("HasWorksurfaceSolverA", String.valueOf(value));
        } else if (side == ILineSide.B) {
            modifyAttributeValue("HasWorksurfaceSolverB", String.valueOf(value));
        }
    }

    public void setOverhead(ILineSide side, boolean value) {
        if (side == ILineSide.A) {
            modifyAttributeValue("HasOverheadSolverA", String.valueOf(value));
        } else if (side == ILineSide.B) {
            modifyAttributeValue("HasOverheadSolverB", String.valueOf(value));
        }
    }

    @Override
    public boolean hasPanels() {
        return wallSolver.isActive();
    }

    @Override
    public void setPanels(boolean value) {
        modifyAttributeValue("HasPanelSolver", String.valueOf(value));
    }

    @Override
    public int getIndexForParent(EntityObject parent) {
        return 1;
    }

    @Override
    public GeneralIntersectionInterface getIntersectionWith(ILineInterface ILine) {
        Vector<GeneralIntersectionInterface> breakingIntersections = getBreakingIntersections();
        for (GeneralIntersectionInterface gii : breakingIntersections) {
            if(gii.isWallInThisIntersection(ILine)){
                return gii;
            }
        }
        return null;
    }

    @Override
    public void move(float x, float y) {
        if (!MathUtilities.isSameFloat(0, y, 0.001f)) {
            Vector<GeneralIntersectionInterface> breakingIntersections = getBreakingIntersections();
            for (GeneralIntersectionInterface gii : breakingIntersections) {
                if (gii.getExtendedArmVector().size() != 1) {
                    gii.move(x, y);
                }
            }
            Point3f startPoint3f = MathUtilities.calculateNextPoint(x, y, getStartPoint3f());
            Point3f endPoint3f = MathUtilities.calculateNextPoint(x, y, getEndPoint3f());

            setStartPoint(startPoint3f.x, startPoint3f.y, startPoint3f.z, false, false, false);
            setEndPoint(endPoint3f.x, endPoint3f.y, endPoint3f.z, false, false, false);


            calculate();
            setDirty();
        }
    }

    @Override
    public Vector<GeneralIntersectionInterface> getBreakingIntersections() {
        return wallSolver.getBreakingIntersections();
    }

    @Override
    public Vector<ILineInterface> autoFixLength() {
        return autoFixLength(Direction.Start);
    }

    @Override
    public Vector<ILineInterface> autoFixLength(Direction direction) {
        GeneralIntersectionInterface intersection = getIntersection(direction);
        if (intersection != null){
            return autoFixLength(intersection);
        }else{
            Vector<ILineInterface> wallList = new Vector<ILineInterface>();
            wallList.add(this);
            return wallList;
        }
    }

    @Override
    public Vector<ILineInterface> autoFixLength(GeneralIntersectionInterface startIntersection) {
        if (startIntersection == null || !startIntersection.isWallInThisIntersection(this)) {
            startIntersection = getStartIntersection();
        }
        ILineNode buildGraph = ILineNode.buildGraph(this, startIntersection);
        buildGraph.autoFix();
        return buildGraph.getAllILinesInTree();
    }

    @Override
    public ILineNode buildILineNodeGraph() {
        ILineNode buildGraph = ILineNode.buildGraph(this, getStartIntersection());
        return buildGraph;
    }

    @Override
    public Class getIntersectionFactoryClassName() {
        return BasicIntersectionFactory.class;
    }

    @Override
    public String getIntersectionFactoryTypeName() {
        return "Base_IntersectionFactoryType";
    }

    @Override
    public String getSharedSupportContainerTypeName() {
        String name = getAttributeValueAsString("Shared_Support_Container_Type_Name");
        if (name != null) {
            return name;
        } else {
            return "Base_Support_Container_Type";
        }
    }

    @Override
    public String getSharedWorksurfaceContainerTypeName() {
        String name = getAttributeValueAsString("Shared_Worksurface_Container_Type_Name");
        if (name != null) {
            return name;
        } else {
            return "Base_Shared_Worksurface_Container_Type";
        }
    }

    @Override
    public void merge(ILineInterface ILine) {


        handleSpecialHardCodeAndOffModuleForMerge();
        ILine.handleSpecialHardCodeAndOffModuleForMerge();
        mergePanelSegments(ILine);
        mergeWorksurfaceSegments(ILine);
        mergeOverheadSegments(ILine);
        mergeBucketGroups(ILine);
        mergeIntents(ILine);
        mergeElevationsAndDetails(ILine);
        setModified(true);
        //mark all worksurface intersections as modified.
        for (WorksurfaceIntersection wi : getWorksurfaceIntersections()) {
            wi.setModified(true);
        }
        ILine.setMergedToILine(this);
    }

    public void mergeIntents(ILineInterface ILine){
        for(Powerable pow : ILine.getPowerIntents()){
            Point3f point = MathUtilities.convertSpaces(new Point3f(), (TransformableEntity)pow, this);
            if(!MathUtilities.isSameFloat(getRotationWorldSpace(), ILine.getRotationWorldSpace(), 0.01f)){
                pow.setRotation(pow.getRotation()+(float)Math.PI);
            }
            pow.setBasePoint(point);
            addToTree((EntityObject)pow);
            pow.setModified(true);
        }
    }

    public void mergeElevationsAndDetails(ILineInterface ILine){
        try {
            Vector<EntityObject> childrenVector = ILine.getChildrenVector();
            for(EntityObject eo : childrenVector){
                if(eo instanceof DetailEntity){
                    addToTree(eo);
                }
            }
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        }
    }


    public double[] getSnapAngleConstraints(BasicILine drawnWall) {
        return getSnapAngleConstraints(drawnWall, null);
    }

    public double[] getSnapAngleConstraints(BasicILine drawnWall, Point3f intersectionPoint3f) {
        String angleConstraints = getAttributeValueAsString("Snap_Angle_Constraints");
        if (angleConstraints == null) {
            if(drawnWall.hasOnlyPanelMountTaskLight()){
                angleConstraints = "0,60,90,120,180,240,270,300,360";
            }else{
                angleConstraints = "0,60,90,120,180,240,270,300,360";
            }
        }
        StringTokenizer tokenizer = new StringTokenizer(angleConstraints, ",");
        double[] values;
        values = new double[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            double value = Double.parseDouble(token);
            values[i++] = Math.toRadians(value);
        }
        return values;
    }

    public boolean hasOnlyPanelMountTaskLight(){
        boolean result= true;
        if(hasOnlyOverheads()){
            for(OverheadSegment segment : getOverheadSegments()){
                if(segment.getMyOverhead().isPanelMountTaskLight()){
                    //do nothing
                }else{
                    result =  false;
                    break;
                }
            }
        }else{
            result= false;
        }

        return result;
    }

    public void mergeWorksurfaceSegments(ILineInterface ILine) {

        SubILineWorksurfaceInterface subILine = null;
        boolean isSameRotation = MathUtilities.isSameFloat(MathUtilities.normalizeRotation(getRotationWorldSpace()), MathUtilities.normalizeRotation(ILine.getRotationWorldSpace()), 0.001f);

        Vector<WorksurfaceSegment> worksurfaceSegments = ILine.getWorksurfaceSegments();


        if(worksurfaceSegments.size() > 0){
            setWorksurfaceSubILinesModified(true);
        }else if(worksurfaceSolverA.isActive() || worksurfaceSolverB.isActive() || ILine.getWorksurfaceSolver(ILineSide.A).isActive() || ILine.getWorksurfaceSolver(ILineSide.B).isActive()){
            modifyAttributeValue("HasWorksurfaceSolverA", "true");
            worksurfaceSolverA.stuffWithBlanks();
            modifyAttributeValue("HasWorksurfaceSolverB", "true");
            worksurfaceSolverB.stuffWithBlanks();
        }



        for (WorksurfaceSegment os : worksurfaceSegments) {
            if (getElevationSide(os.getGeometricCenterPointWorld()) == ILineSide.getIntSide(ILineSide.A)) {
                Point3f intersectionPoint1 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.A && isSameRotation) {
                    intersectionPoint1.y -= 10;
                }else{
                    intersectionPoint1.x+= os.getXDimension();
                    intersectionPoint1.y += 10;
                }

                if (getWksSubILine(ILineSide.A) == null) {
                    modifyAttributeValue("HasWorksurfaceSolverA", "true");
                    worksurfaceSolverA.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubWorksurfaceILine();
                        subILine.setSide(ILineSide.A);
                        if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                            subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                        }
                        addToTree((EntityObject)subILine);
                    }
                }

                os.setBasePoint(intersectionPoint1);
                os.calculate();


                worksurfaceSolverA.getBucketGroup().addToBuckets(os);
            } else {
                Point3f intersectionPoint2 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.B && isSameRotation) {
                    intersectionPoint2.y += 10;
                }else{
                    intersectionPoint2.x+= os.getXDimension();
                    intersectionPoint2.y -= 10;
                }
                if (getWksSubILine(ILineSide.B) == null) {
                    modifyAttributeValue("HasWorksurfaceSolverB", "true");
                    worksurfaceSolverB.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubWorksurfaceILine();
                        subILine.setSide(ILineSide.B);
                        if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                            subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                        }
                        addToTree((EntityObject)subILine);
                    }
                }

                os.setBasePoint(intersectionPoint2);
                os.calculate();

                worksurfaceSolverB.getBucketGroup().addToBuckets(os);
            }
        }

    }

    @Override
    public void setPanelSubILinesModified(boolean flag) {
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof SubILineInterface) {
                ((SubILineInterface) eo).setModified(flag);
            }
        }
    }

    @Override
    public void setWorksurfaceSubILinesModified(boolean flag) {
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof BasicWorksurfaceSubILine) {
                ((BasicWorksurfaceSubILine) eo).setModified(flag);
            }
        }
    }

    @Override
    public void setOverheadSubILinesModified(boolean flag) {
        Vector<EntityObject> subILines = (Vector<EntityObject>) (Vector) getSubILines();
        for (EntityObject eo : subILines) {
            if (eo instanceof BasicOverheadSubILine) {
                ((BasicOverheadSubILine) eo).setModified(flag);
            }
        }
    }

    public void mergeOverheadSegments(ILineInterface ILine) {

        SubILineOverheadInterface subILine = null;
        boolean isSameRotation = MathUtilities.isSameFloat(MathUtilities.normalizeRotation(getRotationWorldSpace()), MathUtilities.normalizeRotation(ILine.getRotationWorldSpace()), 0.001f);

        Vector<OverheadSegment> overheadSegments = ILine.getOverheadSegments();


        if(overheadSegments.size() > 0){
            setOverheadSubILinesModified(true);
        }else if(overheadSolverA.isActive() || overheadSolverB.isActive() || ILine.getOverheadSolver(ILineSide.A).isActive() || ILine.getOverheadSolver(ILineSide.B).isActive()){
            modifyAttributeValue("HasOverheadSolverA", "true");
            overheadSolverA.stuffWithBlanks();
            modifyAttributeValue("HasOverheadSolverB", "true");
            overheadSolverB.stuffWithBlanks();
        }



        for (OverheadSegment os : overheadSegments) {
            os.calculate();
            Point3f center3f = os.getGeometricCenterPointWorld();
            if(center3f == null)logger.debug("Failed to merge overhead segment. no geometric center point");
            if (getElevationSide(center3f) == ILineSide.getIntSide(ILineSide.A)) {
                Point3f intersectionPoint1 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.A && isSameRotation) {
                    intersectionPoint1.y -= 10;
                }else{
                    intersectionPoint1.x+= os.getXDimension();
                    intersectionPoint1.y += 10;
                }

                if (getOvhSubILine(ILineSide.A) == null) {
                    modifyAttributeValue("HasOverheadSolverA", "true");
                    overheadSolverA.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubOverheadILine();
                        if(subILine != null){
                            subILine.setSide(ILineSide.A);
                            if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                                subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                            }
                            addToTree((EntityObject)subILine);
                        }
                    }
                }

                os.setBasePoint(intersectionPoint1);
                os.calculate();


                overheadSolverA.getBucketGroup().addToBuckets(os);
            } else {
                Point3f intersectionPoint2 = new Point3f(os.getBasePoint3f());
                if (os.getSide() == ILineSide.B && isSameRotation) {
                    intersectionPoint2.y += 10;
                }else{
                    intersectionPoint2.x+= os.getXDimension();
                    intersectionPoint2.y -= 10;
                }
                if (getOvhSubILine(ILineSide.B) == null) {
                    modifyAttributeValue("HasOverheadSolverB", "true");
                    overheadSolverB.stuffWithBlanks();
                    Attribute subILineAttribute = os.getDesiredSegmentLengthAttribute();
                    if(subILineAttribute != null){
                        subILine = createNewSubOverheadILine();
                        if(subILine != null){
                            subILine.setSide(ILineSide.B);
                            if(subILine.getAttributeObject(subILineAttribute.getKey()) == null){
                                subILine.createNewAttribute(subILineAttribute.getKey(), subILineAttribute.getValueAsString());
                            }
                            addToTree((EntityObject)subILine);
                        }
                    }
                }

                os.setBasePoint(intersectionPoint2);
                os.calculate();

                overheadSolverB.getBucketGroup().addToBuckets(os);
            }
        }

    }
	
	public void mergePanelSegments(ILineInterface ili)
	{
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
		if (subILines.size() > 0)
		{
			String biasKey = subILines.get(0).getRemainderBiasKey();
			this.modifyAttributeValue(biasKey, RemainderBias.getReversedRemainderBias(this.getAttributeValueAsString(biasKey)));
		}
	}

	@Override
	public String getSegmentTypeForIntersection()
	{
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
			sub.setBasePoint(length - (point.x + sub.getLength()), point.y, point.z);

			// call subilines to handle flip for stuff like panels
			sub.reverseSegments();
		}
	}

	@Override
	public boolean isSameILineType(ILineInterface ili)
	{
		TypeObject myType = getCurrentType();
		TypeObject theirType = ili.getCurrentType();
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
		if (preferredAnchor != null)
		{
			return getIntersection(this.preferredAnchor);
		}
		GeneralIntersectionInterface choice = null;
		for (GeneralIntersectionInterface inter : getSortedIntersections())
		{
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
		super.handlePreDelete();
		// loop through all the intersections if we are deleting this wall
		Solution s = this.getSolution();
		if (s != null)
		{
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
	    if ((tallestRelativeAttributeGrip != null) && !(potentialJoinedGrip.getEntity().getHeight() > tallestRelativeAttributeGrip.getEntity().getHeight())) {
		continue;
	    }

	    tallestRelativeAttributeGrip = potentialJoinedGrip;
	}

	if (tallestRelativeAttributeGrip != null) {
	    // Iterate again in order to join height grips together in one joined height grip.
	    for (RelativeAttributeGrip potentialJoinedGrip : potentialJoinedGrips) {
		if (joinedHeightGrip == null) {
		    // The first grip takes the chosen attribute of the tallest grip.
		    potentialJoinedGrip.setChosenAttribute(tallestRelativeAttributeGrip.getChosenAttribute());

		    setupJoinedHeightGrip(tallestRelativeAttributeGrip, potentialJoinedGrip);
		} else {
		    joinedHeightGrip.joinGrip(potentialJoinedGrip);
		}
	    }
	    joinedHeightGrip.lockGrip();
	}
    }

    public void setupJoinedHeightGrip(RelativeAttributeGrip maxRelativeGrip, RelativeAttributeGrip newRelativeGrip) {
	joinedHeightGrip = new JoinedGrip(this, 1, newRelativeGrip, new Point3f(getXDimension() / 2.0f, 0f, 0f), true);
	joinedHeightGrip.setAnchorLocation(new Point3f(getXDimension() / 2.0f, 0f, 0f));
	joinedHeightGrip.setJoinedLocation(new Point3f(getXDimension() / 2.0f, 0f, maxRelativeGrip.getEntity().getHeight()));
	joinedHeightGrip.setCaption(" Height ");
	joinedHeightGrip.setDisabled(!isSelected());
	joinedHeightGrip.setLinkID((byte) 30);
    }

    @Override
    public void updateGrips(BasicAttributeGrip changedGrip) {
    }

	@Override
    public void shiftAllSegments(float amount) {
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
	    if (!MathUtilities.isSameFloat(0.0f, subILine.getDifference(), 0.001f)) {
		return true;
	    }
	}

	return false;
    }

    @Override
    public void makeAllSegmentsWantToBeOnModule() {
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

	setStartPoint(targetILine.getStartPoint3f());
	setEndPoint(targetILine.getEndPoint3f());
    }

    @Override
    public void calculateAfterConvertProduct() {
	super.calculateAfterConvertProduct();

	calculate();
    }

    private String getCircuitConfigurationType() {
	TypeIterator<BasicElectricalCable> iterator = new TypeIterator<BasicElectricalCable>(breadthFirstEnumeration(), new BasicElectricalCableFilter());

	String circuitConfigurationType = null;

	Iterator<BasicElectricalCable> iter = iterator.iterator();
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

	    if (circuitConfiguration == null) {
		// Maybe using a euro union cable?
		BasicElectricalEuroUnionCableSolver euroUnionCableSolver = generalSnapSet.getEuroUnionCableSolver();
		if (euroUnionCableSolver != null) {
		    circuitConfiguration = euroUnionCableSolver.getCircuitConfig(circuitConfigurationType);
		}
	    }
	}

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
	if (targetILine == null) {
	    return;
	}

	for (Segment segment : getSegments()) {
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
	float depth = 0;
	
	Vector<WorksurfaceSegment> wss = getWorksurfaceSegments(side);
	for (WorksurfaceSegment ws : wss) {
	    ILineWorksurfaceInterface worksurface = ws.getMyWorksurface();

	    if ((worksurface != null) && !worksurface.isSuppressedOrInvalid()) {
		depth = worksurface.getWorksurfaceDepthA();
	    }
	    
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
	if (this != wall) {
	    float rotation = MathUtilities.normalizeRotation(getRotationWorldSpace() - wall.getRotationWorldSpace());
	    if (MathUtilities.isSameFloat(rotation, 0f, 0.1f) || MathUtilities.isSameFloat(rotation, (float)Math.PI, 0.1f)) {
		Line2D myLine = new Line2D.Float(getStartPoint3f().x, getStartPoint3f().y, getEndPoint3f().x, getEndPoint3f().y);
		Point2D.Float point1 = new Point2D.Float(wall.getStartPoint3f().x, wall.getStartPoint3f().y);
		Point2D.Float point2 = new Point2D.Float(wall.getEndPoint3f().x, wall.getEndPoint3f().y);
		float minDist1 = (float) myLine.ptSegDist(point1);
		float minDist2 = (float) myLine.ptSegDist(point2);
		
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
	    return ILinePartName.Panel;
	}
    }

  @Override
  public Point3f getMergedSnapPoint(Point3f screenPoint, ILinePartName linePart, boolean isDirty) {
    Point3f mergePoint = getMergedSnapPointFromSegments(screenPoint, linePart, isDirty);
    if (mergePoint != null) {
      Point3f startPoint = getStartPoint3f();
      Point3f endPoint = getEndPoint3f();
      if (MathUtilities.calculateLength(startPoint, mergePoint) < 4) {
        return startPoint;
      }
      if (MathUtilities.calculateLength(endPoint, mergePoint) < 4) {
        return endPoint;
      }
      return mergePoint;
    } else {
      if (MathUtilities.calculateLength(screenPoint, getStartPoint3f()) < MathUtilities.calculateLength(screenPoint, getEndPoint3f())) {
        return getStartPoint3f();
      } else {
        return getEndPoint3f();
      }
    }
  }

  private Point3f getMergedSnapPointFromSegments(Point3f screenPoint, ILinePartName linePart, boolean isDirty) {
    Vector segmentList = new Vector();
    if (linePart == ILinePartName.Panel) {
      segmentList = getPanelSegments();
    } else if (linePart == ILinePartName.WorksurfaceSideA) {
      segmentList = getWorksurfaceSegments(ILineSide.A);
    } else if (linePart == ILinePartName.WorksurfaceSideB) {
      segmentList = getWorksurfaceSegments(ILineSide.B);
    } else if (linePart == ILinePartName.OverheadSideA) {
      segmentList = getOverheadSegments(ILineSide.A);
    } else if (linePart == ILinePartName.OverheadSideB) {
      segmentList = getOverheadSegments(ILineSide.B);
    }
    if (segmentList.size() > 0) {
      SegmentBase closestSegment = null;
      float minLength = Float.MAX_VALUE;
      for (SegmentBase obj : (Vector<SegmentBase>)segmentList) {
        if (!obj.isBlank()) {
          Point3f segmentPoint = obj.getBasePoint3f();
          segmentPoint = new Point3f(segmentPoint.x + (obj.getLength() / 2), segmentPoint.y, segmentPoint.z);
          segmentPoint = MathUtilities.convertSpaces(segmentPoint, obj.getParentEntity(), getSolution());

          float length = MathUtilities.calculateLength(screenPoint, segmentPoint);

          if (length < minLength) {
            closestSegment = obj;
            minLength = length;
          }
        }
      }
      if (closestSegment != null) {
        Point3f snapTarget = null;
        if (isDirty) {
          Point3f endPoint = closestSegment.getBasePoint3f();
          endPoint = new Point3f(endPoint.x + closestSegment.getLength(), endPoint.y, endPoint.z);
          endPoint = MathUtilities.convertSpaces(endPoint, closestSegment.getParentEntity(), getSolution());
          snapTarget = endPoint;
        } else {
          snapTarget = closestSegment.getBasePointWorldSpace();
        }

        float iLineAngle = MathUtilities.calculateRotation(getStartPoint3f(), getEndPoint3f());
        float snapAngle = MathUtilities.calculateRotation(getStartPoint3f(), snapTarget);
        float snapLength = MathUtilities.calculateLength(getStartPoint3f(), snapTarget);

        float angle = snapAngle - iLineAngle;
        snapLength = (snapLength * (float) Math.cos(angle));


        return MathUtilities.calculateNextPoint(iLineAngle, snapLength, getStartPoint3f());
      }
    }
    return null;
  }

  private boolean hasSameStructureAs(ILineInterface otherILine) {
    boolean doesMatch = false;
    if (new Rotation(getRotationWorldSpace()).equals(new Rotation(otherILine.getRotationWorldSpace()))) {
      if ((hasPanels() == otherILine.hasPanels()) && (hasWorksurfaceAtSide(ILineSide.A) == otherILine.hasWorksurfaceAtSide(ILineSide.A))) {
        if (hasWorksurfaceAtSide(ILineSide.B) == otherILine.hasWorksurfaceAtSide(ILineSide.B)) {
          doesMatch = true;
        }
      }
    } else { // Check across
      if ((hasPanels() == otherILine.hasPanels()) && (hasWorksurfaceAtSide(ILineSide.A) == otherILine.hasWorksurfaceAtSide(ILineSide.B))) {
        if (hasWorksurfaceAtSide(ILineSide.B) == otherILine.hasWorksurfaceAtSide(ILineSide.A)) {
          doesMatch = true;
        }
      }
    }
    return doesMatch;
  }

  @Override
  public boolean shouldMergewith(ILineInterface otherILine) {
    if (!hasSameStructureAs(otherILine)) {
      return false;
    }
    return true;
  }

  public boolean elevationDimensionIncludePost() {
    return true;
  }

  public float getIntersectionOffsetForElevation(boolean isStartPost) {
    if (!elevationDimensionIncludePost()) {
      return 0f;
    }
    BasicIntersection intersection = null;
    if (isStartPost) {
      intersection = (BasicIntersection)getStartIntersection();
    } else {
      intersection = (BasicIntersection)getEndIntersection();
    }
    if (intersection != null && intersection.includeMyDimensionInILineElevation()) {
      boolean isYDimension = intersection.getIntersectionType() == 1;
      BasicPost post = intersection.getBasePostChild();
      if (post != null) {
        // The geometry of the post may not be rotated to the same angle (rotation) as the iline. Get the delta.
        float delta = Math.abs(post.getRotationWorldSpace() - getRotationWorldSpace());
        if (MathUtilities.isSameFloat(delta, 0, 0.1f) || MathUtilities.isSameFloat(delta, (float)Math.PI, 0.1f) || MathUtilities.isSameFloat(delta, (float)(2 * Math.PI), 0.1f)) { // The rotations are the same
          return isYDimension ? post.getXDimension() : post.getXDimension() / 2;
        } else { // The rotations are different
          return isYDimension ? post.getYDimension() : post.getYDimension() / 2;
        }
      }
    }
    return 0f;
  }

  @Override
  public void temporaryDisableAutoFixForPullBack(Direction direction, int pullback) {
    Iterator<? extends SubILineBaseInterface> subILinesIterator = getSubILinesIterator(getAutoFixController());
    SubILineBaseInterface subILine = null;
    if (direction == Direction.Start) {
      if (subILinesIterator.hasNext()) {
        subILine = subILinesIterator.next();
      }
    } else {
      while (subILinesIterator.hasNext()) {
        subILine = subILinesIterator.next();
      }
    }
    if (subILine != null) {
      subILine.temporaryDisableAutoFixForPullBack(pullback);
    }
  }

  @Override
  public boolean isPrintable() {
    return false;
  }

  public void updateSnapGraph() {
    for (int i = 0; i < worldSpaceSnappingPoints.size(); i++) {
      Object snapObject = worldSpaceSnappingPoints.get(i);
      if (snapObject instanceof ILineSnapPoint) {
        ((ILineSnapPoint)snapObject).disconnect();
      }
    }
    for (int i = 0; i < worldSpaceSnappingEdges.size(); i++) {
      Object snapObject = worldSpaceSnappingEdges.get(i);
      if (snapObject instanceof SnappingEdge) {
        ((SnappingEdge)snapObject).disconnect();
      }
    }
  }

  @Override
  public boolean checkSplit() {
    ILineSplitter iLineSplitter = new ILineSplitter(this);
    return iLineSplitter.checkSplit();
  }

  private boolean isOneSegmentWorksurfaceOrOverheadILine() {
    if (hasPanels()) {
      return false;
    }
    if (getWorksurfaceSegments(ILineSide.A).size() > 1) {
      return false;
    }
    if (getWorksurfaceSegments(ILineSide.B).size() > 1) {
      return false;
    }
    if (getOverheadSegments(ILineSide.A).size() > 1) {
      return false;
    }
    if (getOverheadSegments(ILineSide.B).size() > 1) {
      return false;
    }
    return true;
  }

  private void hardCodeAndSetOffModuleSegments() {
    for (Segment segment : getPanelSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
    for (WorksurfaceSegment segment : getWorksurfaceSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
    for (OverheadSegment segment : getOverheadSegments()) {
      segment.systemHardCodeLength(segment.getLength());
      segment.setWantsToBeOnModule(false);
    }
  }

  @Override
  public void handleSpecialHardCodeAndOffModuleForMerge() {
    if (isOneSegmentWorksurfaceOrOverheadILine()) {
      hardCodeAndSetOffModuleSegments();
    }
  }

  @Override
  protected boolean willDrawQuestions() {
    return true;
  }

  @Override
  public boolean isValidPanelStylePastable() {
    return hasPanels();
  }

  @Override
  public void pastePanelStyle(PanelStyleInterface panelStyle) {
    if (panelStyle != null) {
      for (SubILineInterface subILine : getSubWallILines()) {
        if (subILine instanceof PanelStylePastable) {
          ((PanelStylePastable)subILine).pastePanelStyle(panelStyle);
        }
      }
    }
  }

  public void addStartWorksurface(float width) {
    SubILineWorksurfaceInterface subILineA = getFirstWorksurfaceSubILine(ILineSide.A);
    if (subILineA != null) {
      subILineA.addStartWorksurface(width);
    }
    SubILineWorksurfaceInterface subILineB = getFirstWorksurfaceSubILine(ILineSide.B);
    if (subILineB != null) {
      subILineB.addStartWorksurface(width);
    }
  }

  public void addEndWorksurface(float width) {
    SubILineWorksurfaceInterface subILineA = getLastSubWorksurfaceSubILine(ILineSide.A);
    if (subILineA != null) {
      subILineA.addEndWorksurface(width);
    }
    SubILineWorksurfaceInterface subILineB = getLastSubWorksurfaceSubILine(ILineSide.B);
    if (subILineB != null) {
      subILineB.addEndWorksurface(width);
    }
  }

  @Override
  public BasicILine getConvertedToILine() {
    return convertedToILine;
  }

  public void setConvertedToILine(BasicILine iline) {
    convertedToILine = iline;
  }

  public ArrayList<Point3f> getWorksurfaceCornersWS() {
    return iLineWorksurfaceCornersWS;
  }

  public boolean likeToSnapToArchWallCenterPoints() {
    return false;
  }

  @Override
  public boolean shouldPreview() {
    return true;
  }

  @Override
  public float getPreviewAdjustment() {
    return 0f;
  }

  @Override
  public boolean intersectsAllIlineTypes() {
    return true;
  }

  @Override
  public String getMixedIntersectionFactoryTypeName(Collection<String> types) {
    return null;
  }

  @Override
  public Class getMixedIntersectionFactoryClassName(Collection<Class> types) {
    return null;
  }

  public boolean allowMixedILineSnapping(ILinePaintable otherILine) {
    return true;
  }

  @Override
  public boolean autoConvertProduct() {
    return false;
  }

  @Override
  public boolean drawElevationFloorLine() {
    return true;
  }

  @Override
  public boolean isRealILine() {
    return true;
  }

  @Override
  public void autoFixEndMixedIntersections() {
  }

  @Override
  public boolean autoFixOffModuleIntersections() {
    OffModuleAutoFixer fixerA = new OffModuleAutoFixer(this, ILineSide.A, getWorksurfaceSubILines(ILineSide.A));
    OffModuleAutoFixer fixerB = new OffModuleAutoFixer(this, ILineSide.B, getWorksurfaceSubILines(ILineSide.B));

    boolean fixedA = false;
    boolean fixedB = false;
    boolean setAutoFixed = false;
      boolean aPriorityHigher = fixerA.getAutoFixPriority() >= fixerB.getAutoFixPriority();
      if (aPriorityHigher) {
        if (fixerA.needsAutoFix()) {
          fixerA.autoFix(true);
          fixedA = true;
          setAutoFixed = true;
        }
        if (fixerB.needsAutoFix()) {
          fixerB.autoFix(false);
          fixedB = true;
          setAutoFixed = true;
        }
      } else {
        if (fixerB.needsAutoFix()) {
          fixerB.autoFix(true);
          fixedB = true;
          setAutoFixed = true;
        }
        if (fixerA.needsAutoFix()) {
          fixerA.autoFix(false);
          fixedA = true;
          setAutoFixed = true;
        }
      }

    if (!(fixedA && fixedB)) { // If we've fixed both then don't continue, or we want to do overheads within worksurfaces
      if (fixedA) {
        OffModuleAutoFixer fixer = new OffModuleAutoFixer(this, ILineSide.B, getOverheadSubILines(ILineSide.B));
        if (fixer.needsAutoFix()) {
          fixer.autoFix(false);
          setAutoFixed = true;
        }
      } else if (fixedB) {
        OffModuleAutoFixer fixer = new OffModuleAutoFixer(this, ILineSide.A, getOverheadSubILines(ILineSide.A));
        if (fixer.needsAutoFix()) {
          fixer.autoFix(false);
          setAutoFixed = true;
        }
      } else {
        OffModuleAutoFixer fixerOheadA = new OffModuleAutoFixer(this, ILineSide.A, getOverheadSubILines(ILineSide.A));
        OffModuleAutoFixer fixerOheadB = new OffModuleAutoFixer(this, ILineSide.B, getOverheadSubILines(ILineSide.B));

        boolean aOheadPriorityHigher = fixerOheadA.getAutoFixPriority() >= fixerOheadB.getAutoFixPriority();
        if (aOheadPriorityHigher) {
          if (fixerOheadA.needsAutoFix()) {
            fixerOheadA.autoFix(true);
          }
          if (fixerOheadB.needsAutoFix()) {
            fixerOheadB.autoFix(false);
          }
        } else {
          if (fixerOheadB.needsAutoFix()) {
            fixerOheadB.autoFix(true);
          }
          if (fixerOheadA.needsAutoFix()) {
            fixerOheadA.autoFix(false);
          }
        }
      }
    }

    return setAutoFixed;
  }


  @Override
  public boolean hasOffModuleIntersections() {
    for (GeneralIntersectionInterface intersection : getSortedIntersections()) {
      if (intersection.isOffModuleIntersection() || intersection instanceof DeskIntegrationIntersection) {
        return true;
      }
    }
    return false;
  }

  public Segment findSegment(Point3f point, SubILineBaseInterface subILine) {
    if (subILine != null) {
      for (Segment segment : getSegments()) {
        Point3f segmentPoint = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (MathUtilities.isSameFloat(0, segmentPoint.x, 0.001f)) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Segment findSegmentAtPoint(float subILineX, SubILineBaseInterface subILine) {
    if (subILine != null) {
      for (Segment segment : getSegments()) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Vector<Segment> findSegments(float start, float end, SubILineBaseInterface subILine) {
    if (subILine != null) {
      Vector<Segment> segments = new Vector<Segment>();
      TreeMap<Float, Segment> map = new TreeMap<Float, Segment>();
      for (Segment segment : getSegments()) {
        Point3f point = new Point3f(start, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        float startPoint = point.x;
        point = new Point3f(end, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        float endPoint = point.x;

        if (0 > startPoint - 0.001f && segment.getLength() < endPoint + 0.001f) {
          map.put(segment.getBasePoint3f().x, segment);
        }
      }
      for (Float key : map.keySet()) {
        segments.add(map.get(key));
      }
      return segments;

    }
    return null;
  }

  @Override
  public WorksurfaceSegment findWorksurfaceSegmentAtPoint(float subILineX, SubILineBaseInterface subILine, ILineSide side) {
    if (subILine != null) {
      for (WorksurfaceSegment segment : getWorksurfaceSegments(side)) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public OverheadSegment findOverheadSegmentAtPoint(float subILineX, SubILineBaseInterface subILine, ILineSide side) {
    if (subILine != null) {
      for (OverheadSegment segment : getOverheadSegments(side)) {
        Point3f point = new Point3f(subILineX, 0f, 0f);
        point = MathUtilities.convertSpaces(point, (EntityObject)subILine, (EntityObject)segment);
        if (point.x >= 0f && point.x <= segment.getLength()) {
          return segment;
        }
      }
    }
    return null;
  }

  @Override
  public Vector<Float> getSticksFromPanels(BasicSubIlineBase subIline) {
    if (hasPanels()) {
      Float pullBack = getCenterlinePullback();
      if (pullBack != null && subIline instanceof BasicWorksurfaceSubILine) {
        return getCenterlinePanelSticks(subIline, pullBack);
      }
      Vector<Float> sticks =  new Vector<Float>();
      boolean allWantOnModule = true;
      for (Segment segment : getSegments()) {
        if (segment.wantsToBeOnModule() == false) {
          allWantOnModule = false;
        }
        float stickToUse = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, subIline).x + segment.getLength();
        if (stickToUse > 0.1f && stickToUse < subIline.getLength() - 0.1f) {
          sticks.add(stickToUse);
        }
      }
      sticks.add(subIline.getLength());
      if (allWantOnModule && BasicSubILine.allSegmentsDontWantToBeOnModule(subIline)) {
        return null;
      }
      return sticks;
    }
    return null;
  }

  @Override
  public Vector<Float> getSticksFromWorksurfaces(BasicSubIlineBase subIline, ILineSide side) {
    if (hasWorksurfaceAtSide(side)) {
      Vector<Float> sticks =  new Vector<Float>();
      for (WorksurfaceSegment segment : getWorksurfaceSegments(side)) {
        float stickToUse = MathUtilities.convertSpaces(new Point3f(), (EntityObject)segment, subIline).x + segment.getLength();
        if (stickToUse > 0.1f && stickToUse < subIline.getLength() - 0.1f) {
          sticks.add(stickToUse);
        }
      }
      sticks.add(subIline.getLength());
      return sticks;
    }
    return null;
  }

  @Override
  public boolean isHorizontallyMountedPanel() {
    return false;
  }

  @Override
  public Float getCenterlinePullback() {
	  return null;
  }

    /**
     * This method gets centerline panel sticks which are displayed and solved
     * for panels of the ILine
     *
     * @param base
     * @param epsilon
     * @return
     */
    protected Vector<Float> getCenterlinePanelSticks(BasicSubIlineBase base, float epsilon) {

        if (hasPanels()) {
            Vector<Float> panelLocations = new Vector<Float>();
            // --- segment transitions
            for (Segment segment : getSegments()) {
                Point3f point = MathUtilities.convertSpaces(new Point3f(), (EntityObject) segment, base);
                if (point.x > 0 && point.x < base.getLength()) {
                    panelLocations.add(point.x + epsilon);
                }
                float length = point.x + segment.getLength();
                if (length > 0 && length < base.getLength()) {
                    panelLocations.add(length - epsilon);
                }
            }
            // --- end segment   
            panelLocations.add(base.getLength());

            return panelLocations;
        }

        return null;
    }

    public String getAlternativeILineType() {
        try {
            return getAttributeValueAsString("alternativeILineType");

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(" + "BasicILine.java" + "," + "8931" + ")" + "[" + e.getClass() + "]" + ": " + e.getMessage());
        }

        return null;
    }

    public boolean alternativeILineTypeIsAllowed() {
        return false;
    }

    /* Power can be accepted when any sub-iLine is not a worksurface sub-iLine */
    public boolean canAcceptPowerIntent(BasicPowerIntent intent) {
        boolean canAccept = false;
        List<BasicSubIlineBase> subiLines = getChildrenByClass(BasicSubIlineBase.class, false, true);
        Iterator<BasicSubIlineBase> subIlinesIter = subiLines.iterator();
        while (subIlinesIter.hasNext()) {
            BasicSubIlineBase subIline = subIlinesIter.next();
            if (!(subIline instanceof BasicWorksurfaceSubILine)) {
                canAccept = true;
                break;
            }
        }
        return canAccept;
    }

    public void addOnTheFlyAttribute() {
        super.addOnTheFlyAttribute();
        addOnTheFlyStickLengthAttribute();
    }

    protected void addOnTheFlyStickLengthAttribute() {
        // refill the world option proxy with the stick lengths of this iLine's sub-iLines
        OptionAttributeProxy proxy = null;
        proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get((Object) "OnTheFly_WorksurfaceOverheadStickLength");
        if (proxy != null) {
            proxy.getPossibleValues().clear();
        } else {
            return;
        }
        Vector<String> possibleValues = getStickLengthValues();

        if (possibleValues != null) {
            for (String value : possibleValues) {
                proxy.addPossibleValue(value);
            }
        }
        createNewAttribute("OnTheFly_WorksurfaceOverheadStickLength", getCurrentStickLength(), false, false);
    }

    private String getCurrentStickLength() {
        Vector<SubILineWorksurfaceInterface> worksurfs = getWorksurfaceSubILines();
        Iterator<SubILineWorksurfaceInterface> worksurfsIter = worksurfs.iterator();
        while (worksurfsIter.hasNext()) {
            SubILineWorksurfaceInterface worksurf = worksurfsIter.next();
            String stickLength = worksurf.getAttributeValueAsString("Worksurface_Segment_Length");
            if (stickLength != null)
                return stickLength;    
        }
        Vector<SubILineOverheadInterface> overheads = getOverheadSubILines();
        Iterator<SubILineOverheadInterface> overheadsIter = overheads.iterator();
        while (overheadsIter.hasNext()) {
            SubILineOverheadInterface overhead = overheadsIter.next();
            String stickLength = overhead.getAttributeValueAsString("Overhead_Segment_Length");
            if (stickLength != null)
                return stickLength;
        }
        // default to 48
        return "48";
    }

    private Vector<String> getStickLengthValues() {
        Iterator<SubILineWorksurfaceInterface> worksurfaceProxiesIterator = getWorksurfaceSubILines().iterator();
        if (worksurfaceProxiesIterator.hasNext()) {
            SubILineWorksurfaceInterface worksurfProxy = worksurfaceProxiesIterator.next();
            return worksurfProxy.getStickLengthValues();
        }
        Iterator<SubILineOverheadInterface> overheadProxiesIterator = getOverheadSubILines().iterator();
        if (overheadProxiesIterator.hasNext()) {
            SubILineOverheadInterface overheadProxy = overheadProxiesIterator.next();
            return overheadProxy.getStickLengthValues();
        }
        return null; 
    }

    public void removeOnTheFlyAttribute() {
        super.removeOnTheFlyAttribute();
        removeAttribute("OnTheFly_WorksurfaceOverheadStickLength");
    }

    public void setLocalVariables(String attributeKey) {
        super.setLocalVariables(attributeKey);

        if (attributeKey.equals("OnTheFly_WorksurfaceOverheadStickLength")) {
            Attribute attrib = getAttributeObject("OnTheFly_WorksurfaceOverheadStickLength");
            if (attrib != null) {
                setWorksurfaceOverheadStickLength(attrib.getValueAsString());
            }
        }
    }

    public void setWorksurfaceOverheadStickLength(String stickLength) {
        Iterator<SubILineWorksurfaceInterface> worksurfaceProxiesIterator = getWorksurfaceSubILines().iterator();
        while (worksurfaceProxiesIterator.hasNext()) {
            SubILineWorksurfaceInterface worksurfProxy = worksurfaceProxiesIterator.next();
            Attribute attribute = worksurfProxy.getAttributeObject("Worksurface_Segment_Length");
            if (attribute != null) {
                worksurfProxy.handleAttributeChange(attribute.getKey(), stickLength);
                worksurfProxy.modifyAttributeValue(attribute.getKey(), stickLength);

            }

        }

        Iterator<SubILineOverheadInterface> overheadProxiesIterator = getOverheadSubILines().iterator();
        while (overheadProxiesIterator.hasNext()) {
            SubILineOverheadInterface overheadProxy = overheadProxiesIterator.next();
            Attribute attribute = overheadProxy.getAttributeObject("Overhead_Segment_Length");
            if (attribute != null) {
                overheadProxy.handleAttributeChange(attribute.getKey(), stickLength);
                overheadProxy.modifyAttributeValue(attribute.getKey(), stickLength);
            }
        }

    }

    public void getOnTheFlyAttributes(Collection<Attribute> onTheFlyAttributeCollection) {
        super.getOnTheFlyAttributes(onTheFlyAttributeCollection);
        Attribute attribute = getAttributeObject("OnTheFly_WorksurfaceOverheadStickLength");
        onTheFlyAttributeCollection.add(attribute);
    }

    public boolean hasRealWorksurfaceAtSide(ILineSide side) {
        Iterator iter = getWorksurfaceSubILines(side).iterator();
        while (iter.hasNext()) {
            SubILineWorksurfaceInterface worksurface = (SubILineWorksurfaceInterface) iter.next();
            if (worksurface.hasRealWorksurface())
                return true;
        }
        return false;
    }

    public boolean hasRealOverheadAtSide(ILineSide side) {
        Iterator iter = getOverheadSubILines(side).iterator();
        while (iter.hasNext()) {
            SubILineOverheadInterface oh = (SubILineOverheadInterface) iter.next();
            if (oh.hasRealOverhead())
                return true;
        }
        return false;

    }

    public void acceptIntersectionIntent(GenericIntersectionIntent intent) {
        IntersectionFactoryInterface factory = getIntersectionFactory();
        if (factory != null && getIntersectionForIntent(factory, intent) == null) {
            Point3f point = MathUtilities.convertSpaces(new Point3f(), intent, this);
            split(point.x, point.x);
            intent.destroy();
        }
    }

    public boolean canAcceptIntersectionIntent(GenericIntersectionIntent intent) {

        return false;

    }

    public GeneralIntersectionInterface getIntersectionForIntent(IntersectionFactoryInterface factory,
            GenericIntersectionIntent intent) {
        Point3f point = MathUtilities.convertSpaces(new Point3f(), intent, this);
        point = MathUtilities.convertSpaces(new Point3f(point.x, 0f, point.z), this, (EntityObject) factory); //we are using x and y really
        point = new Point3f(point.x, point.y, getEndPoint3f().z);     // z taken from this iLine's end point
        return factory.getIntersectionAt(point, intent.getCheckTolerance());

    }

    public IntersectionFactoryInterface getIntersectionFactory() {
        GeneralIntersectionContainer container = getIntersectionContainer();
        if (container != null) {
            IntersectionFactoryInterface facInt = container.getIntersectionFactoryInterface(getIntersectionFactoryClassName(), getIntersectionFactoryTypeName());
            {
                return facInt;
            }
        }
        return null;
    }

    public Point3f doTwoEndsTouchXY(SnappableILine snap2, float tolerance,
            boolean fatCheckNeeded) {

        Point3f newPoint = null;
        Point3f oldPointToJoinNewPoint = null;
        if (snap2 != null) {
            float snap1StartZ = getStartPoint3f().z;
            float snap1EndZ = getEndPoint3f().z;
            float snap2EndZ = snap2.getEndPoint3f().z;
            float snap2StartZ = snap2.getStartPoint3f().z;

            // fat intersection check
            GeneralIntersectionInterface[] ends = initializeIntersectionsForFatIntersectionCompare(snap2, fatCheckNeeded);
            if (MathUtilities.isSamePointXY(getStartPoint3f(), snap2.getStartPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[0], ends[2]) || checkForMatchingFatIntersection(snap2, ends[0], ends[2])))) {
                newPoint = getStartPoint3f();
                oldPointToJoinNewPoint = snap2.getStartPoint3f();
            } else if (MathUtilities.isSamePointXY(getStartPoint3f(), snap2.getEndPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[0], ends[3]) || checkForMatchingFatIntersection(snap2, ends[0], ends[3])))) {
                newPoint = getStartPoint3f();
                oldPointToJoinNewPoint = snap2.getEndPoint3f();
            } else if (MathUtilities.isSamePointXY(getEndPoint3f(), snap2.getEndPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[1], ends[3]) || checkForMatchingFatIntersection(snap2, ends[1], ends[3])))) {
                newPoint = getEndPoint3f();

                oldPointToJoinNewPoint = snap2.getEndPoint3f();
            } else if (MathUtilities.isSamePointXY(getEndPoint3f(), snap2.getStartPoint3f(), tolerance) && (!fatCheckNeeded || (areIntersectionsOneWay(ends[1], ends[2]) || checkForMatchingFatIntersection(snap2, ends[1], ends[2])))) {
                newPoint = getEndPoint3f();

                oldPointToJoinNewPoint = snap2.getStartPoint3f();
            }
            if (newPoint != null && oldPointToJoinNewPoint != null) {
                if (newPoint.z < oldPointToJoinNewPoint.z) {
                    return new Point3f(newPoint);
                } else {
                    return new Point3f(oldPointToJoinNewPoint);
                }
            }
        }
        return null;
    }

    private GeneralIntersectionInterface[] initializeIntersectionsForFatIntersectionCompare(SnappableILine snap2, boolean fatCheckNeeded) {
        GeneralIntersectionInterface[] ends = new GeneralIntersectionInterface[4];
        if (fatCheckNeeded && snap2 instanceof BasicILine) {
            ends[0] = getStartIntersection();
            ends[1] = getEndIntersection();
            ends[2] = ((BasicILine) snap2).getStartIntersection();
            ends[3] = ((BasicILine) snap2).getEndIntersection();
        }
        return ends;
    }

    protected boolean areIntersectionsOneWay(GeneralIntersectionInterface intersection1, GeneralIntersectionInterface intersection2) {
        // True only when both intersections exist and report type 1.
        return intersection1 != null && intersection2 != null && intersection1.getIntersectionType() == 1 && intersection2.getIntersectionType() == 1;
    }

    protected boolean checkForMatchingFatIntersection(SnappableILine snap2, GeneralIntersectionInterface intersection1, GeneralIntersectionInterface intersection2) {
        if (!(snap2 instanceof BasicILine)) {
            return false;
        }
        Pair wallsFatIntersection = IntersectionUtilities.doesFatIntersectionContainILineArms(intersection1, this, (BasicILine) snap2);
        if (!(Boolean) wallsFatIntersection.first || !(Boolean) wallsFatIntersection.second) {
            wallsFatIntersection = IntersectionUtilities.doesFatIntersectionContainILineArms(intersection2, this, (BasicILine) snap2);
        }

        return ((Boolean) wallsFatIntersection.first && (Boolean) wallsFatIntersection.second);
    }

    public boolean areTwoLinesAtTheSameHeight(SnappableILine snap2, float tolerance) {
        if (snap2 != null) {
            if (MathUtilities.isSameFloat(getStartPoint3f().z, snap2.getStartPoint3f().z, tolerance) && MathUtilities.isSameFloat(getEndPoint3f().z, snap2.getEndPoint3f().z, tolerance))
                return true;
        }
        return false;
    }

    public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch() {
        return false;
    }

    public boolean isOtherLineStraightToThisOne(SnappableILine snap2,
            float tolerance) {

        Point3f startPt = MathUtilities.convertSpaces(snap2.getStartPoint3f(), getSolution(), this);
        Point3f endPt = MathUtilities.convertSpaces(snap2.getEndPoint3f(), getSolution(), this);
        if (MathUtilities.isSameFloat(startPt.y, 0, tolerance) && MathUtilities.isSameFloat(endPt.y, 0, tolerance)) {
            ArrayList list = new ArrayList();
            list.add(startPt);
            list.add(endPt);
            list.add(new Point3f());
            list.add(new Point3f(getLength(), 0, 0));
            float lowestX = MathUtilities.getLowestXFromPoints(list);
            float totalLength = MathUtilities.getHighestXFromPoints(list) - lowestX;
            if (MathUtilities.isSameFloat(Math.abs(totalLength), this.getLength() + snap2.getLength(), .5f)) {
                return true;
            }
        }

        return false;
    }

    public boolean createNewWorksurface(boolean actionAtStart, ILineSide illWhichSide, float bridge, String wsId) {

        if (actionAtStart) {
            SubILineWorksurfaceInterface worksurface = getFirstWorksurfaceSubILine(illWhichSide);
            if (worksurface != null) {
                return worksurface.createNewWorksurface(actionAtStart, bridge, wsId);
            }
        } else {
            SubILineWorksurfaceInterface worksurface = getLastSubWorksurfaceSubILine(illWhichSide);
            if (worksurface != null) {
                return worksurface.createNewWorksurface(actionAtStart, bridge, wsId);
            }

        }
        return false;
    }

    /* BEGIN SNAPABLE */
    public boolean canCreateIntersectionWithILine(SnappableILine ili) {
        return true;
    }

    public boolean canSnapWith(Snappable s) {
        return true;
    }

    public boolean isTypeCompareForIntersection() {
        return false;
    }

    public boolean allowOtherAngleSnapping() {
        return false;
    }

    /* END SNAPPABLE */
    public float getElevationMarkerPullback(int orientation) {
        return 5;
    }

    public float getPreviewLength(float input) {
        return input + getModuleOffset(input);
    }

    public float getModuleOffset(float input) {
        return 0F;
    }

    public String getILineHeightKeyAttributeName() {
        return "";
    }

    public TransformableEntity getEntityForBucketSpaceConversion() {
        return this;
    }

    public Point3f getStartPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return getStartPoint3f();
    }

    public Point3f getEndPoint3fForClusterElevation(ElevationClusterEntity cluster) {
        return getEndPoint3f();
    }

    public boolean shouldDrawInClusterElevation(ElevationClusterEntity cluster) {
        return ElevationClusterUtilities.shouldEntityDrawInClusterElevation(cluster, this);
    }

    public DrawMode[] getInsertionTypes() {
        if (hasWorksurfaceNotRectangle() || isIlineOnlyStamp())
            return new DrawMode[]{DrawMode.DRAW};
        else
            return new DrawMode[]{DrawMode.DRAW, DrawMode.STAMP};
    }

    public void collectSnapSetHandlers(HashMap<Class<? extends SnapSetHandler>, SnapSetHandler> result) {
    }

    public boolean shouldSnap() {
        return true;
    }

    public boolean needPrintOutputLine() {
        return true;
    }

    public boolean allowIntersectionWith(ILineInterface ilineInterface) {
        boolean allowIntersection = true;
        if ((!intersectsAllIlineTypes() || !ilineInterface.intersectsAllIlineTypes()) && !isSameILineType(ilineInterface)) {
            allowIntersection = false;
        }
        return allowIntersection;
    }

    public boolean wantKeepDetailEntityOnCreation() {
        return false;
    }

    public static void updateElevationEntityMarkers(Vector<ILineInterface> ilineInterfaces) {
        for (ILineInterface lineInt : ilineInterfaces) {
            if (lineInt instanceof BasicILine) {
                ((BasicILine) lineInt).updateDetailEntityChildren(false, new Point3f());
            }
        }
    }

    public void updateDetailEntityChildren(boolean translatePoint, Point3f translateVec) {
        if (wantKeepDetailEntityOnCreation()) {
            List<DetailEntity> detailEntities = getChildrenByClass(DetailEntity.class, false, true);
            for (DetailEntity detailEntity : detailEntities) {
                if (translatePoint) {
                    detailEntity.translateBasePoint(translateVec.x, translateVec.y, translateVec.z, false);
                }
                if (detailEntity instanceof ElevationEntity) {
                    ElevationEntity elEnt = (ElevationEntity) detailEntity;
                    elEnt.updateMarkerText();
                }
            }
        }
    }

    public boolean canBeProxiedFromSnapSet() {
        return true;
    }

    public float getArchWallEndSnapOffset() {
        return 0;
    }

    public float getArchWallStartSnapOffset() {
        return 0;
    }

    public Line2D getLine2DForArchWallSnapBehaviorInfo(ILinePaintable pntable, ILine useLine) {
        return pntable.getILine().getLine();
    }

    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer ice) {
        return ice.getLayer("ICE iLines");
    }

    @Override
    protected void createAspects() {
        super.createAspects();

        putAspect(ILineDrawableAspect.class, new BaseILineDrawableAspect() {
            
            @Override
            public DrawingSideOffset[] getDrawableOffsets() {
                // half the real panel depth on each side
                float offset = ( BasicILine.this.getRealPanelDepthForPanels() / 2 );
                DrawingSideOffset offsets = new DrawingSideOffset(offset,offset);
                return new DrawingSideOffset[] { offsets };
            }
        });
    }
}
