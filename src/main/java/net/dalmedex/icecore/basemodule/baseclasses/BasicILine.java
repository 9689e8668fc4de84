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

public class BasicILine extends AbstractILine implements SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ILineInterface, BasicAttributeGrippable, PanelStylePastable, PowerIntentHostable {
    private static Logger logger = Logger.getLogger(BasicILine.class);
    protected BasicILineWallSolver wallSolver = new BasicILineWallSolver(this);
    private BasicILineWorksurfaceSolver worksurfaceSolverA = new BasicILineWorksurfaceSolver(this, ILineSide.A);
    private BasicILineWorksurfaceSolver worksurfaceSolverB = new BasicILineWorksurfaceSolver(this, ILineSide.B);
    private BasicILineOverheadSolver overheadSolverA = new BasicILineOverheadSolver(this, ILineSide.A);
    private BasicILineOverheadSolver overheadSolverB = new BasicILineOverheadSolver(this, ILineSide.B);
    protected Point3fWithUndo startPoint = new Point3fWithUndo(0.0F, 0.0F, 0.0F);
    protected Point3fWithUndo endPoint = new Point3fWithUndo(0.0F, 0.0F, 0.0F);
    private float oldRotation = 0.0F;
    protected ILine iLine;
    protected Rectangle2D.Float realBounds = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
    protected Ice2DShapeNode snapRectangleNode;
    protected Ice2DILineNode paintableILineNode;
    protected Ice2DShapeNode paintableShapeNode;
    private Ice2DShapeNode elevationNode = null;
    private Ice2DSelectionLabelNode selectionLabelNode;
    protected BoundingCube startSelectionCube = new BoundingCube();
    protected BoundingCube endSelectionCube = new BoundingCube();
    private Ice2DTextNode manufactureTagNode;
    private boolean free = true;
    private boolean isSnapHide = false;
    private WorldSnappingData worldSnappingData;
    protected SnappingData snappingData;
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;
    private AffineTransform transform;
    private float startSnapOffset;
    private float endSnapOffset;
    public static boolean SELECTION_DEBUG;
    private String id;
    protected Group wallGroup;
    protected static Appearance middleShadowApp;
    protected static Appearance endShadowApp;
    public static final float DEFAULT_FAT_INTERSECTION_TOLERANCE = 3.0F;
    private Point3f oldStart;
    private Point3f oldEnd;
    private ILineInterface mergedToILine;
    public boolean calculateOffsetInSolvePanels;
    private Direction preferredAnchor;
    protected JoinedGrip joinedHeightGrip;
    private BasicILine convertedToILine;
    private ArrayList<Point3f> iLineWorksurfaceCornersWS;
    private boolean hasSolvedInMainSolution;
    protected Vector snappingRules;
    private ICadLineNode cadLineNode;
    private AutoFixController autoFixController;
    private boolean wantsToBeAutoFixAnchor;

    public BasicILine(String instanceName, String commonName, TypeObject type, OptionObject option, Point3fWithUndo basePoint) {
        super(instanceName, commonName, type, option, basePoint);
        this.iLine = new SolvePreviewILine();
        this.snappingData = this.hackSnappingData();
        this.transform = new AffineTransform();
        // Both snap offsets start at 2 units.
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
        this.selectedColor = Color.yellow;
        this.setupNamedPoints();

        // Guarantees that P1 through P6 exist before world snapping data is built from the named
        // points.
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

            this.worldSnappingData = new WorldSnappingData(this.getSnapData().getSnappingPoints(), this.getSnapData().getSnappingEdges(), this.getWorldNamedPointsHashMap());
        } catch (NullPointerException e) {
            logger.error("AbstractWallSet(String, TypeObject, OptionObject, basePoint) worldSnappingData is null", e);
            this.worldSnappingData = new WorldSnappingData(new Vector(), new Vector(), this.getNamedPointsHashMap());
        }

        // Both branches above produce snap data, so owner and world edge or point lists are always
        // set here.
        this.worldSnappingData.setOwner(this);
        this.worldSpaceSnappingEdges = this.worldSnappingData.getWorldSnappingEdges();
        this.worldSpaceSnappingPoints = this.worldSnappingData.getWorldSnappingPoints();
        this.transformWorldSnapData();
        this.getILine().setUseABC(true);
        if (UndoManager.enableDetailDebug) {
            this.startPoint.setDebugName("F-SP(WS): " + this.hashCode() + ", " + instanceName);
            this.endPoint.setDebugName("F-EP(WS): " + this.hashCode() + ", " + instanceName);
        }

    }

    public BasicILine(String instanceName, TypeObject type, OptionObject option) {
        this(instanceName, "Basic ILine", type, option, new Point3fWithUndo(0.0F, 0.0F, 0.0F));
    }

    public BasicILine(String instanceName, TypeObject type) {
        this(instanceName, type, type.getDefaultOption());
    }

    public BasicILine(TypeObject type) {
        this("Basic ILine", type);
    }

    /**
     * The base point sits on the start point and the rotation points from start to end. The
     * auto-dimension is computed after both are set.
     */
    @Override
    public void calculateLocalSpace() {
        this.setBasePoint(this.getStartPoint3f());
        this.setRotation(MathUtilities.calculateRotation(this.getStartPoint3f(), this.getEndPoint3f()));
        this.calculateAutoDimension();
    }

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

    @Override
    protected void calculateNamedPoints() {
        // P1 sits above the base point at the line's Z dimension.
        this.getNamedPointLocal("P1").set(0.0F, 0.0F, this.getZDimension());
    }

    /**
     * The order here is the order solve() runs them: wall first, then worksurface A and B, then
     * overhead A and B. A new Vector is built on each call, so callers may modify it.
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
     * An active solver runs in this order: distribute offsets, fill buckets, remove overlapping
     * blanks, validate (only when modified), solve, then clear buckets. Its offsets are zeroed
     * afterwards so they are applied once. An inactive solver only loses its sub-ilines and keeps
     * any offset it holds.
     */
    public void solveILineSolver(ILineSolver solver) {
        if (solver.isActive()) {
            this.calculateOffset();
            solver.addToBuckets();
            solver.cleanUpOverlappingBlanks();
            if (this.isModified()) {
                solver.validateSubILines();
            }

            solver.solveSubILines();
            solver.cleanBuckets();
            // Only this solver's offsets are reset. Other solvers keep whatever calculateOffset
            // gave them until they are solved themselves.
            solver.setStartOffset(0.0F);
            solver.setEndOffset(0.0F);
        } else {
            solver.destroySubILines();
        }

    }

    @Override
    public void handleHardcodingAndModularity() {
        Iterator solverIterator = this.getAllILineSolvers().iterator();

        while(solverIterator.hasNext()) {
            ILineSolver allIILineSolver = (ILineSolver)solverIterator.next();
            allIILineSolver.handleHardcodingAndModularity();
        }

    }

    @Override
    public void solvePanels() {
        this.solveILineSolver(this.wallSolver);
    }

    /**
     * Only sides A and B have solvers here. Any other side value solves nothing.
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

    @Override
    public void solveWorksurfaces() {
        this.solveWorksurfaces(ILineSide.A);
        this.solveWorksurfaces(ILineSide.B);
    }

    @Override
    public void solve() {
        // Captured before the solvers and super.solve() run, so the selection check reflects
        // whether the line was modified on entry.
        boolean oldModified = this.isModified();
        if (this.isModified()) {
            this.modifyCurrentOption();
            this.validateChildTypes();
        }

        Iterator solverIterator = this.getAllILineSolvers().iterator();

        while(solverIterator.hasNext()) {
            ILineSolver solver = (ILineSolver)solverIterator.next();
            this.solveILineSolver(solver);
        }

        super.solve();
        this.setChangedIntersectionsModified();
        // Only the main solution adjusts default segment lengths and sets the flag. Nothing in
        // this class ever clears the flag.
        if (this.getSolution() != null && this.getSolution().isMainSolution()) {
            this.checkDefaultSegmentLength();
            this.hasSolvedInMainSolution = true;
        }

        this.checkPanelHeight();
        if (oldModified) {
            this.checkSelectionConsistency();
        }

        this.updateSnappingPoint();
    }

    @Override
    public void afterSolve(Collection<EntityObject> walls) {
        super.afterSolve(walls);
        this.setupGripPainters();
    }

    @Override
    public boolean hasSolvedInMainSolution() {
        return this.hasSolvedInMainSolution;
    }

    private void checkIndicators() {
        this.checkWorksurfaceIndicator(ILineSide.A);
        this.checkWorksurfaceIndicator(ILineSide.B);
        this.checkOverheadIndicator(ILineSide.A);
        this.checkOverheadIndicator(ILineSide.B);
    }

    /**
     * Turns the side's worksurface on at the first non-blank segment. If every segment is blank,
     * or there are none, the side is turned off unless alwaysKeepWSOrOHSubILineActive() returns
     * true.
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

    @Override
    public boolean alwaysKeepWSOrOHSubILineActive() {
        return false;
    }

    /**
     * Same rule as checkWorksurfaceIndicator, applied to overhead segments.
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
     * Replaces this line with an entity of the type mapped from its ProductLine attribute. Nothing
     * happens when the mapped type is missing or equals the current type.
     */
    @Override
    public void convertProductLine() {
        super.convertProductLine();
        Attribute productLineAttribute = this.getAttributeObject("ProductLine");
        if (productLineAttribute != null) {
            String value = productLineAttribute.getValueAsString();
            String newProductILineTypeName = this.getProductILineTypeName(value);
            TypeObject newProductILineType = Solution.typeObjectByName(newProductILineTypeName);
            if (newProductILineType != null && newProductILineType != this.currentType) {
                Solution solution = this.getSolution();
                if (solution != null) {
                    solution.setNeedToConvertProduct(true);
                }

                String newProductILineOptionName = this.getProductILineOptionName(value);
                OptionObject newProductILineOption = Solution.optionObjectByName(newProductILineOptionName);
                EntityObject newEntity = EntityObject.createNewEntity("", newProductILineType, newProductILineOption);
                if (newEntity instanceof BasicILine) {
                    BasicILine newBasicILine = (BasicILine)newEntity;
                    // The link to the replacement is set before any fields are transferred, and
                    // this side's pre-transfer step runs before the new line's post-transfer step.
                    this.setConvertedToILine(newBasicILine);
                    this.transferFieldsPreConvertProduct();
                    newBasicILine.transferFieldsAfterConvertProduct(this, null);
                    EntityObject parent = this.getParentEntity();
                    // Without a parent the replacement is created and linked but never given
                    // attributes or children and never added to the tree.
                    if (parent != null) {
                        newBasicILine.transferAttributesAfterConvertProduct(this);
                        newBasicILine.transferChildrenAfterConvertProduct(this);
                        // Selection is read before destroy() and reapplied to the replacement
                        // afterwards.
                        boolean selected = this.isSelected();
                        newBasicILine.validateChildAfterConvertProduct();
                        this.destroy();
                        newBasicILine.setSelected(selected);
                        // The replacement joins the tree and is recalculated only when this line
                        // belonged to a solution.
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

    protected String getProductILineTypeName(String value) {
        return ProductConvertLookups.getProductTypeName(this.getProductPrefix(), value);
    }

    protected String getProductILineOptionName(String value) {
        return ProductConvertLookups.getProductOptionName(this.getProductPrefix(), value);
    }

    /**
     * Null in this class. The prefix passed to the product lookups comes from subclasses that
     * override this.
     */
    protected String getProductPrefix() {
        return null;
    }

    /**
     * A null product line is ignored. Otherwise the attribute is marked as user-edited and
     * non-inheriting before conversion, so the chosen value is kept rather than inherited.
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
     * Blank segments are left out. The result is empty when every segment is blank.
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
     * Tracks how much the line grew or shrank at each end since the last call and hands that
     * change to the solvers. On the first call there is no previous snapshot, so the whole length
     * counts as end offset. Example: the old length is 100 and the new length is 120. If the start
     * point has not moved in XY, endOffset becomes 20. If the start moved, startOffset becomes 20
     * instead. A change is never split between both ends.
     */
    protected void calculateOffset() {
        float startOffset = 0.0F;
        float endOffset = 0.0F;
        if (this.oldStart != null && this.oldEnd != null) {
            float oldLength = MathUtilities.calculateLength(this.oldStart, this.oldEnd);
            float length = this.getLength();
            if (!MathUtilities.isSameFloat(oldLength, length, 0.001F)) {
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

        // Solvers are only touched when one offset is at least 0.001 away from zero. Solvers that
        // still hold an unconsumed offset (isOffsetCleaned false) keep it and are not overwritten.
        if (!MathUtilities.isSameFloat(startOffset, 0.0F, 0.001F) || !MathUtilities.isSameFloat(endOffset, 0.0F, 0.001F)) {
            Iterator solverIterator = this.getAllILineSolvers().iterator();

            while(solverIterator.hasNext()) {
                ILineSolver solver = (ILineSolver)solverIterator.next();
                if (solver.isOffsetCleaned()) {
                    solver.setStartOffset(startOffset);
                    solver.setEndOffset(endOffset);
                }
            }
        }

        // Copies are snapshotted on every call. A second call in the same pass therefore sees no
        // length change and leaves the offsets already handed out alone.
        this.oldStart = new Point3f(this.startPoint.getCopyPoint());
        this.oldEnd = new Point3f(this.endPoint.getCopyPoint());
    }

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
     * Acts only when the side has exactly one sub-iline, with zero difference, holding exactly one
     * segment of non-zero length. In that case the stored default length is snapped to the nearest
     * standard length.
     */
    protected void changeDefaultSegmentLength(ILineSide side) {
        Vector subILines = this.getSubILines(side);
        if (subILines.size() == 1) {
            SubILineBaseInterface subILine = (SubILineBaseInterface)subILines.get(0);
            if (MathUtilities.isSameFloat(subILine.getDifference(), 0.0F, 0.001F)) {
                Vector segments = subILine.getSegments();
                if (segments.size() == 1) {
                    float realSegmentLength = ((SegmentBase)segments.get(0)).getLength();
                    if (realSegmentLength != 0.0F) {
                        // The attribute name is read from the sub-iline, but its value is read
                        // from this line.
                        String atributeKey = subILine.getAttributeValueAsString(this.getSegmentLengthKeyAttributeName());
                        if (atributeKey != null) {
                            // A missing or unparsable value counts as 0, so any standard length
                            // will differ and be written.
                            float subILineSegmentLength = 0.0F;
                            String subILineSegmentLengthString = this.getAttributeValueAsString(atributeKey);
                            if (subILineSegmentLengthString != null) {
                                try {
                                    subILineSegmentLength = Float.parseFloat(subILineSegmentLengthString);
                                } catch (NumberFormatException ignored) {
                                }
                            }

                            float closestStandardLength = subILine.getClosestStandardSegmentLength(realSegmentLength);
                            if (!MathUtilities.isSameFloat(closestStandardLength, subILineSegmentLength, 0.001F)) {
                                // Worksurface lengths keep their fraction, for example 48.5 is
                                // written as "48.5". Other keys are truncated, so 48.5 is written
                                // as "48".
                                if ("Worksurface_Segment_Length".equals(atributeKey)) {
                                    subILine.modifyAttributeValue(atributeKey, closestStandardLength + "");
                                } else {
                                    subILine.modifyAttributeValue(atributeKey, (int)closestStandardLength + "");
                                }
                            }
                        }
                    }

                    return;
                }
            }
        }

    }

    /**
     * Both depths report 0 when the wall solver is inactive, so callers see no panel thickness on
     * a line without panels.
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
     * Default depth of 2.5 units. The worksurface depth follows it unless overridden.
     */
    public float getRealPanelDepthForPanels() {
        return 2.5F;
    }

    public float getRealPanelDepthForWorksurfaces() {
        return this.getRealPanelDepthForPanels();
    }

    /**
     * Returns the sub-wall nearest to the point, but only when it is closer than 50 units.
     * Otherwise it returns null. On a tie the earlier sub-wall wins because the comparison is
     * strict.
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
            // Sub-wall endpoints are converted to world space, so localP must be given in world
            // space for the distance to be meaningful.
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
     * Side A walks the donor's cloned children from last to first, while side B walks them first
     * to last. Every child is inserted at the same index on both sides.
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
     * Only intersections that report a change are marked modified. The others are left as they
     * are.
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
}
