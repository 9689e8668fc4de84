package net.dalmedex.industry.walls;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.JPanel;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.canvas2d.Ice2DILineNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceDimension;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.ILineSnapPoint;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;

public class CoreWallSet extends AbstractWallSet implements
        SnappableEntityInterface, Hostable, Measureable, InfoPaintable, ElevationPaintable,
        PlanDetailPaintable, SnappableILine, AutoDimensionable, ActionListener, Flippable,
        BasicAttributeGrippable, IceNodeListener {
    private Point3fWithUndo startPoint = new Point3fWithUndo(0f, 0f, 0f);
    private Point3fWithUndo endPoint = new Point3fWithUndo(0f, 0f, 0f);
    private Point3f oldStartPoint = new Point3f(0f, 0f, 0f), oldEndPoint = new Point3f(0f, 0f, 0f);
    private float oldRotation = 0;
    private ILine iLine = new ILine();

    protected Ice2DILineNode paintableILineNode;

    protected BoundingCube startSelectionCube = new BoundingCube();
    protected BoundingCube endSelectionCube = new BoundingCube();
    protected ArrayList worldSpaceSnappingEdges, worldSpaceSnappingPoints;

    private AffineTransform transform = new AffineTransform();
    protected float startSnapOffset = 2f;
    protected float endSnapOffset = 2f;
    private SegmentBucket fixedSegments = new SegmentBucket();
    private SegmentBucket modifiedSegments = new SegmentBucket();
    private SegmentBucket unModifiedSegments = new SegmentBucket();
    private SegmentBucket specialRemainderSegments = new SegmentBucket();
    private Map<TransformableEntity, IceDimension> autoDimensions;

    @Override
    public void setBounds(float bounds) {
    }

    @Override
    public void setRealBounds() {
    }

    // The snap data is transformed with this wall set's own transform, not the argument.
    @Override
    public void transformWorldSnapData(AffineTransform transform) {
        if (worldSpaceSnappingEdges != null) {
            for (SnappingEdge snappingEdge : (ArrayList<SnappingEdge>) worldSpaceSnappingEdges) {
                snappingEdge.transformToWorld(this.transform);
            }
        }

        if (worldSpaceSnappingPoints != null) {
            for (SnapPoint snapPoint : (ArrayList<SnapPoint>) worldSpaceSnappingPoints) {
                snapPoint.transformToWorld(this.transform);
            }
        }
    }


    @Override
    public void setSnapping(boolean snapping) {
        this.snapping = snapping;
        // If the enumeration yields this wall set, calling setSnapping on it would recurse without
        // end, so only other transformable entities are updated.
        Iterator iterator = getBreadthFirstEnumerationIterator();
        while (iterator.hasNext()) {
            EntityObject entityObject = (EntityObject) iterator.next();
            if (entityObject instanceof TransformableEntity && entityObject != this) {
                ((TransformableEntity) entityObject).setSnapping(snapping);
            }
        }
    }

    @Override
    public void setSnapDebugPoint(Point3f point) {
    }

    /**
     * Returns the snap offset at the start point: 2.5 for a TAOS frame structure, otherwise 2.
     */
    public float getStartSnapOffset() {
        float rVal = 2;
        AbstractWallSegment startSegment = getSegmentAt(getStartPoint3f());
        int highest = 0;
        if (startSegment != null) {
            CoreFrameStructureInterface corner = startSegment.getFirstFrameStructureChild();
            if (corner != null) {
                if (corner.isTAOS())
                    rVal = 2.5f;
                else
                    rVal = 2;
            }
        }
        return rVal;
    }

    public float getEndSnapOffset() {
        float rVal = 2;
        AbstractWallSegment endSegment = getSegmentAt(getEndPoint3f());
        int highest = 0;
        if (endSegment != null) {
            CoreFrameStructureInterface corner = endSegment.getFirstFrameStructureChild();
            if (corner != null) {
                if (corner.isTAOS())
                    rVal = 2.5f;
                else
                    rVal = 2;
            }
        }
        return rVal;
    }

    /**
     * worldSpaceSnappingPoints must hold at least six ILineSnapPoints in this order: base, end,
     * bot1, bot2, top1, top2. The same order is passed to updateSnapEdges.
     */
    protected void updateSnappingPoint() {
        ILineSnapPoint base = (ILineSnapPoint) worldSpaceSnappingPoints.get(0),
                end = (ILineSnapPoint) worldSpaceSnappingPoints.get(1);
        ILineSnapPoint bot1 = (ILineSnapPoint) worldSpaceSnappingPoints.get(2),
                bot2 = (ILineSnapPoint) worldSpaceSnappingPoints.get(3),
                top1 = (ILineSnapPoint) worldSpaceSnappingPoints.get(4),
                top2 = (ILineSnapPoint) worldSpaceSnappingPoints.get(5);

        AbstractWallSegment startSegment = getSegmentAt(getStartPoint3f());
        AbstractWallSegment endSegment = getSegmentAt(getEndPoint3f());

        float bot1X, top1X;
        bot1X = 0;
        top1X = getXDimension();

        // Without a start segment the inner points stay at x 0, and without an end segment they
        // stay at the full length. Offsets sit on both sides of the line: with offset 2.5 the bot
        // points are at y 2.5 and -2.5.
        if (startSegment != null) {
            Point3f testStart1 = MathUtilities.convertSpaces(new Point3f(), startSegment, this);
            bot1X = testStart1.x;
        }

        if (endSegment != null) {

            Point3f testEnd = new Point3f(endSegment.getXDimension(), 0, 0);
            testEnd = MathUtilities.convertSpaces(testEnd, endSegment, this);
            top1X = testEnd.x;
        }

        // The offsets are read again on every update, so a change of frame structure at either end
        // moves the side points.
        startSnapOffset = getStartSnapOffset();
        endSnapOffset = getEndSnapOffset();

        Point3f bot1Loc = new Point3f(bot1X, startSnapOffset, 0);
        Point3f bot2Loc = new Point3f(bot1X, -startSnapOffset, 0);
        Point3f top1Loc = new Point3f(top1X, endSnapOffset, 0);
        Point3f top2Loc = new Point3f(top1X, -endSnapOffset, 0);


        // Base and end are placed relative to the centre of the wall. For a wall 100 long they go
        // at local x -50 and 50. The bot/top points are measured from x 0.
        base.setLocalPoint(new Point3f(-.5f * getXDimension(), 0, 0));
        end.setLocalPoint(new Point3f(.5f * getXDimension(), 0, 0));

        // The local points take copies because the bot/top locations are transformed to world
        // space in place below. Without the copies the local points would end up in world
        // coordinates.
        bot1.setLocalPoint(new Point3f(bot1Loc));
        bot2.setLocalPoint(new Point3f(bot2Loc));
        top1.setLocalPoint(new Point3f(top1Loc));
        top2.setLocalPoint(new Point3f(top2Loc));

        getEntWorldSpaceMatrix().transform(bot1Loc);
        getEntWorldSpaceMatrix().transform(bot2Loc);
        getEntWorldSpaceMatrix().transform(top1Loc);
        getEntWorldSpaceMatrix().transform(top2Loc);

        base.setWorldPoint(startPoint.getCopyPoint());
        end.setWorldPoint(endPoint.getCopyPoint());
        bot1.setWorldPoint(bot1Loc);
        bot2.setWorldPoint(bot2Loc);
        top1.setWorldPoint(top1Loc);
        top2.setWorldPoint(top2Loc);

        base.setOwner(this);
        end.setOwner(this);
        bot1.setOwner(this);
        bot2.setOwner(this);
        top1.setOwner(this);
        top2.setOwner(this);

        base.setFree(true);
        end.setFree(true);
        bot1.setFree(true);
        bot2.setFree(true);
        top1.setFree(true);
        top2.setFree(true);


        updateSnapEdges(base, end, bot1, bot2, top1, top2);
    }

    /**
     * worldSpaceSnappingEdges must hold at least three edges. Edge 0 is the centre line. Edge 1
     * runs bot1 to top1 on one side. Edge 2 runs the other side in reverse, from top2 to bot2.
     */
    protected void updateSnapEdges(ILineSnapPoint base, ILineSnapPoint end, ILineSnapPoint bot1, ILineSnapPoint bot2, ILineSnapPoint top1, ILineSnapPoint top2) {
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setStartPoint(base);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setEndPoint(end);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setStartPoint(bot1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setEndPoint(top1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setStartPoint(top2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setEndPoint(bot2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setOwner(this);
    }

    @Override
    public boolean isHost(Snappable m, Snappable f) {
        // This wall set accepts hosting for any pair of snappables.
        return true;
    }

    @Override
    public Hostable findHost(Snappable m, Snappable f) {
        return this;
    }

    @Override
    public void mergeSnappables(Snappable m, Snappable f, boolean split) {
        ((EntityObject) m).getGeneralSnapSet().mergeSnapSets(((EntityObject) f).getGeneralSnapSet());
    }

    @Override
    public Vector getSnappableChildren() {
        // The wall set offers only itself as a snappable child.
        Vector rVal = new Vector();
        rVal.add(this);
        return rVal;
    }

    @Override
    public Vector getWorldSnapPointsAndEdges() {
        // All snapping points come first, then all edges.
        Vector allSnapInfo = new Vector();
        allSnapInfo.addAll(getWorldSnapData().getWorldSnappingPoints());
        allSnapInfo.addAll(getWorldSnapData().getWorldSnappingEdges());
        return allSnapInfo;
    }

    @Override
    public AbstractWallSegment getSegmentAt(Point3f testPoint) {
        // This picks the segment nearest to the line through each segment's base and end, across
        // all sub-walls. With a strict comparison, ties keep the first segment found. It returns
        // null when there are no segments.
        float distance = Float.MAX_VALUE, testDistance;
        AbstractWallSegment rVal = null;
        for (AbstractSubWall subWall : getSubWalls()) {
            for (AbstractWallSegment aSegment : subWall.getSegments()) {
                Point3f segStart = aSegment.convertPointToParentWorldSpace(aSegment.getBasePoint3f());
                Point3f segEnd = aSegment.convertPointToParentWorldSpace(aSegment.getEndPoint());
                if (distance > (testDistance = MathUtilities.calculateDistanceFromPointToLine(testPoint, segStart, segEnd))) {
                    distance = MathUtilities.calculateDistanceFromPointToLine(testPoint, segStart, segEnd);
                    rVal = aSegment;
                }
            }
        }
        return rVal;
    }


    /**
     * Unlike getSegmentAt, this measures from segment midpoints converted to world space.
     */
    public AbstractWallSegment getClosestSegment(Point3f testPoint) {
        float distance = Float.MAX_VALUE, testDistance;
        AbstractWallSegment rVal = null;
        for (AbstractWallSegment aSegment : getSegments()) {
            Point3f segMidPoint = convertPointToWorldSpace(aSegment.getMidPoint());
            if (distance > (testDistance = segMidPoint.distance(testPoint))) {
                distance = testDistance;
                rVal = aSegment;
            }
        }
        return rVal;
    }

    public int getSegmentCount() {
        int rVal = 0;
        for (AbstractSubWall subWall : getSubWalls()) {
            rVal += subWall.getSegments().size();
        }
        return rVal;
    }

    /**
     * Segments are appended, so anything already in aVector is kept.
     */
    public void collectSegments(Vector aVector) {
        for (AbstractSubWall subWall : getSubWalls()) {
            aVector.addAll(subWall.getSegments());
        }
    }

    @Override
    public Ice2DNode getIce2DNode() {
        return paintableILineNode;
    }

    @Override
    public Ice2DILineNode getPaintableILineNode() {
        return paintableILineNode;
    }

    @Override
    public Iterator getElevations() {
        return new TypeIterator(getChildren(), ElevationEntity.class);
    }

    @Override
    public void translateBasePoint(float x, float y, float z, boolean aintChild) {
        // The aintChild flag is passed through as the undo flag for the end points.
        translateStartAndEndPoint(x, y, z, aintChild);
        setModified(true);

        Iterator childrenIter = getChildren();
        while (childrenIter.hasNext()) {
            EntityObject child = (EntityObject) childrenIter.next();
            // Detail children follow the move only when they are selected or while the solution is
            // loading.
            if (child instanceof DetailEntity && (((DetailEntity) child).isSelected() || getSolution().isLoading())) {
                ((DetailEntity) child).translateBasePoint(x, y, z, aintChild);
            }
        }
    }

    protected void translateStartAndEndPoint(float x, float y, float z, boolean undo) {
        // Only x and y are shifted; z keeps its current value.
        setStartPoint(getStartPoint3f().x + x, getStartPoint3f().y + y, getStartPoint3f().z, undo);
        setEndPoint(getEndPoint3f().x + x, getEndPoint3f().y + y, getEndPoint3f().z, undo);
    }

    //--rotates the start and end points about the rotation point; the intersections
    //-- are rotated too if our rotation has changed
    @Override
    public void changeRotation(float degrees, Point3f rotationPoint) {
        // Each end point keeps its distance to rotationPoint and has degrees added to its angle
        // about it. An end point lying on rotationPoint stays where it is.
        float originalRot = getRotationWorldSpace();
        Point3f start = new Point3f(getStartPoint3f());
        Point3f end = new Point3f(getEndPoint3f());


        float brotDegr = MathUtilities.calculateRotation(rotationPoint, start) + degrees;
        float erotDegr = MathUtilities.calculateRotation(rotationPoint, end) + degrees;
        float bdist = MathUtilities.calculateLength(rotationPoint, start);
        float edist = MathUtilities.calculateLength(rotationPoint, end);

        start = MathUtilities.calculateNextPoint(brotDegr, bdist, rotationPoint);
        end = MathUtilities.calculateNextPoint(erotDegr, edist, rotationPoint);

        setStartPoint(start.x, start.y, start.z);
        setEndPoint(end.x, end.y, end.z);

        // Intersections are turned only when the wall's world rotation actually changed, within a
        // 0.1 tolerance.
        if (!MathUtilities.isSameFloat(originalRot, getRotationWorldSpace(), .1f)) {
            rotateIntersections(degrees);
        }
    }

    private void rotateIntersections(float degrees) {
        Vector wallIntersections = getSnapSet().getIntersectionsForWall(this);
        Point3f rotPoint = null;
        float degreesATotal = 0;
        for (AbstractIntersection anIntersection : (Vector<AbstractIntersection>) wallIntersections) {
            // Each intersection's rotation is normalised after adding degrees, and its arms are
            // turned by the same amount.
            anIntersection.setRotation(MathUtilities.normalizeRotation(degrees + anIntersection.getRotationWorldSpace()));
            anIntersection.changeArmRotations(degrees);
        }
    }

    @Override
    public void changeRotationOfChildren(float degrees, Point3f rotationPoint) {

    }

    @Override
    public void getExtremePoints(float[] extremes) {
        // The ILine extremes are applied first, then the children widen the same array.
        iLine.getExtremePoints(extremes);
        getExtremePointsChildren(extremes);
    }

    @Override
    public void cutFromTree() {
		// Auto dimensions are destroyed before the wall leaves the tree. Clearing the map means a
		// later call destroys nothing twice.
		if (autoDimensions != null) {
			for (IceDimension dim : autoDimensions.values()) {
				dim.destroy();
			}
			autoDimensions.clear();
		}
        super.cutFromTree();
    }

    /**
     * Walls longer than 15 get end selection cubes 5 long and 5 wide with a drag tolerance of 25.
     * Shorter walls get 2 by 2 cubes and a tolerance of 4. For a wall of length 100 the end cube
     * spans x 95 to 100. Below length 2, the end cube starts before x 0.
     */
    public void calcStartEndSelectionCubeSize() {
        if (getXDimension() > 15) {
            startSelectionCube.setLower(0f, -2.5f, 0);
            startSelectionCube.setUpper(5f, 2.5f, 0);
            endSelectionCube.setLower(getXDimension() - 5f, -2.5f, 0);
            endSelectionCube.setUpper(getXDimension(), 2.5f, 0);
            iLine.setDragTolerance(25);
        } else {
            endSelectionCube.setLower(getXDimension() - 2f, -1f, 0);
            endSelectionCube.setUpper(getXDimension(), 1f, 0);
            startSelectionCube.setLower(0f, -1f, 0);
            startSelectionCube.setUpper(2f, 1f, 0);
            iLine.setDragTolerance(4);
        }
    }

    @Override
    public BoundingCube getStartSelectionCube() {
        return startSelectionCube;
    }

    @Override
    public BoundingCube getEndSelectionCube() {
        return endSelectionCube;
    }

    @Override
    public void setILine(ILine iLine) {
        // The drag tolerance set in calcStartEndSelectionCubeSize applies only to the ILine
        // current at that call.
        this.iLine = iLine;
    }

    @Override
    public void setAllSegmentsType(String type) {
        for (AbstractSubWall subWall : getSubWalls()) {
            subWall.setAllSegmentsType(type);
        }
    }


    /**
     * Deselects this wall set together with its children.
     */
    public void deselectIncludingChildren() {
        handleSelectionDeselectChildren();
        setSelected(false);
    }

    @Override
    public boolean hasSideB() {
        // This is false when there is no sub-wall or the first segment has no frame structure
        // child. Otherwise it is true for a two-sided frame or for a structure that is not a
        // frame.
        return getFirstSubWall() != null && getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild() != null
                && (getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild().hasTwoSideFrame() || !getFirstSubWall().getFirstWallSegment().getFirstFrameStructureChild().isFrame());
    }

    @Override
    protected int resetManufactureTag(int startingInt) {
        // The wall set takes the given number and returns the next one, so 7 gives "W7" and
        // returns 8. Its children are always numbered starting from 1.
        setManufactureTag("W" + startingInt);
        int numberToReturn = 1;
        resetManufactureTagChildren(numberToReturn);
        startingInt += 1;
        return startingInt;
    }

    public Point3f getOldEndPoint() {
        // This returns the stored instance, so changing it changes the remembered end point.
        return oldEndPoint;
    }

    @Override
    public void setOldEndPoint(Point3f oldEndPoint) {
        // The components are copied so the stored point is never the caller's instance.
        this.oldEndPoint.x = oldEndPoint.x;
        this.oldEndPoint.y = oldEndPoint.y;
        this.oldEndPoint.z = oldEndPoint.z;
    }

    public Point3f getOldStartPoint() {
        // This returns the stored instance, so changing it changes the remembered start point.
        return oldStartPoint;
    }

    @Override
    public void setOldStartPoint(Point3f oldStartPoint) {
        this.oldStartPoint.x = oldStartPoint.x;
        this.oldStartPoint.y = oldStartPoint.y;
        this.oldStartPoint.z = oldStartPoint.z;
    }

    public float getOldRotation() {
        return oldRotation;
    }

    public void setOldRotation(float oldRotation) {
        this.oldRotation = oldRotation;
    }


    @Override
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> panelList) {
        super.populateCollapsibleInfoPanel(panelList);

        CollapsibleInfoPanel wallInfoPanel = new CollapsibleInfoPanel("Wall Set");
        populateInfoPanel(wallInfoPanel.getInfoPanel());
        panelList.add(wallInfoPanel);
    }

    @Override
    public void populateInfoPanel(JPanel theInfoPanel) {
        Font defaultFont = theInfoPanel.getFont();

        // The grid is four columns by six rows. Labels go in column 1 and values in column 2, on
        // rows 1 to 4. The last column has weight 1 and takes any extra width.
        GridBagLayout gridBagLayout2 = new GridBagLayout();
        gridBagLayout2.columnWidths = new int[]{20, 70, 70, 20};
        gridBagLayout2.rowHeights = new int[]{0, 15, 15, 15, 15, 0};
        gridBagLayout2.columnWeights = new double[]{0.0, 0.0, 0.0, 1.0};
        gridBagLayout2.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        theInfoPanel.setLayout(gridBagLayout2);
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        GuiUtilities.addLabelToPanelUsingGBC("Length :", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getLength()), theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 2;
        GuiUtilities.addLabelToPanelUsingGBC("Rotation: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        DecimalFormat decF = new DecimalFormat("#.##");
        // getRotation is treated as radians and shown with up to two decimals, so a value of pi/2
        // shows as "90 degrees".
        GuiUtilities.addLabelToPanelUsingGBC(decF.format(Math.toDegrees(getRotation())) + " degrees", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 3;
        GuiUtilities.addLabelToPanelUsingGBC("Start Point: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getStartPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(getStartPoint3f().y) + ", " + MeasurementUtility.parseUnitToString(getStartPoint3f().z),
                theInfoPanel, defaultFont, constraints);
        constraints.gridx = 1;
        constraints.gridy = 4;
        GuiUtilities.addLabelToPanelUsingGBC("End Point: ", theInfoPanel, defaultFont, constraints);
        constraints.gridx = 2;
        GuiUtilities.addLabelToPanelUsingGBC(MeasurementUtility.parseUnitToString(getEndPoint3f().x) + ", " + MeasurementUtility.parseUnitToString(getEndPoint3f().y) + ", " + MeasurementUtility.parseUnitToString(getEndPoint3f().z),
                theInfoPanel, defaultFont, constraints);
    }

    @Override
    public Vector getDimensionPoints() {
        ArrayList worldPoints = getWorldSnapData().getWorldSnappingPoints();
        Vector rVal = new Vector();
        for (SnapPoint aSnapPoint : (ArrayList<SnapPoint>) worldPoints) {
            // Each world point is copied, so moving a returned point does not move the snap point.
            rVal.add(new Point3f(aSnapPoint.getWorldPoint()));
        }
        return rVal;
    }
    
    protected void collectSegmentsFromAllSubWalls(float aSegDivide) {
        SegmentBucket subWallSegBucket = null;
        // Sub-walls add to the buckets only while AbstractSubWall.DEBUG_NEW_SOLVE is false.
        for (AbstractSubWall subWall : getSubWalls()) {
            if (!AbstractSubWall.DEBUG_NEW_SOLVE)
                subWall.addToBuckets(aSegDivide);
        }
    }
    /**
     * All four segment buckets are emptied together, so none keeps segments from an earlier pass.
     */
    protected void clearAllSegmentBuckets() {
        fixedSegments.clear();
        modifiedSegments.clear();
        unModifiedSegments.clear();
        specialRemainderSegments.clear();
    }
}
