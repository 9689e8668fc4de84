/*
 * Lays a rectangular grid over a reference polygon and derives drawing data and quantities from
 * it. calculateGrid brings the polygon into the grid origin's space, finds where each vertical and
 * horizontal grid line crosses it, and stores those crossings per line. It then caches perimeter,
 * area, cell count and seam lengths, which the getters read; the Final getters add totals summed
 * from child contributors. The draw, destroy and pseudo-transform methods hand the stored crossing
 * lists and the host's origin to one painter made by createPainter. bounds and the crossing lists
 * are filled only by a calculateGrid that found a reference polygon and a transformable parent, so
 * the cell and edge lookups need such a call first.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.gridtool.painters.PolyPaintingUtilities;
import com.dalmedex.icebox.icecore.gridtool.painters.TexturedPolyGridPainter;
import com.dalmedex.icebox.icecore.simplepolygon.PolyUtils;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * The painter field is assigned only in the constructor and reused across recalculations; only the
 * crossing lists, bounds and cached results change.
 */
public class BasicGridToolAspect implements GridToolAspect {

    /**
     * Used only by validateReferencePolygon to report a missing polygon.
     */
    private static Logger logger = Logger.getLogger(BasicGridToolAspect.class);
    private GridToolHost gridHost;
    /**
     * Null until set by setReferencePolygon or resolved by validateReferencePolygon; while it is
     * null, calculateGrid leaves every list and cached value as it was.
     */
    private SimplePolygon referencePolygon;
    /**
     * One list per vertical grid line that crossed the polygon at least twice, holding its
     * crossings in sorted order; the seam sums read consecutive pairs as spans. A new list
     * replaces this one on each successful calculateGrid, so a reference taken earlier keeps the
     * old data.
     */
    private List<LinkedList<GridPoint>> verticalLineIntersectionPoints = new ArrayList<>();
    /**
     * Same layout for the horizontal lines; these feed the X seam lengths, the vertical ones the Y
     * seam lengths.
     */
    private List<LinkedList<GridPoint>> horizontalLineIntersectionPoints = new ArrayList<>();
    private TexturedPolyGridPainter painter;
    /**
     * bounds[0] is read as the minimum and bounds[1] as the maximum corner of the polygon's box in
     * origin space; null until the first successful calculateGrid.
     */
    private Point3f[] bounds;

    /**
     * Cached results of the last calculateGrid; they stay 0 until it first succeeds, as Java
     * zero-initialises fields.
     */
    private double lastCalculatedPerimeter, lastCalculatedArea;
    private int lastCalculatedCellCount;
    private double lastCalculatedXSeamTotalLength;
    private double lastCalculatedYSeamTotalLength;
    private double lastCalculatedInnerXSeamTotalLength;
    private double lastCalculatedInnerYSeamTotalLength;

    /**
     * An override of createPainter runs here, before any subclass field initialisers, so it must
     * not depend on them.
     */
    public BasicGridToolAspect(TexturedGridToolHost gridHost) {
        this.gridHost = gridHost;
        this.painter = createPainter(gridHost);
    }

    /**
     * Subclasses can override this to supply a different TexturedPolyGridPainter; the constructor
     * is its only caller in this class.
     */
    public TexturedPolyGridPainter createPainter(TexturedGridToolHost gridHost) {
        return new TexturedPolyGridPainter(gridHost);
    }

    @Override
    public void calculateGrid() {
        // The painter's earlier output is torn down first, even when the conversion below yields
        // nothing.
        if (painter != null)
            painter.destroy();
        // Null when there is no reference polygon or the parent is not a TransformableEntity; the
        // whole recalculation is then skipped.
        LinkedList<Point3f> convertedPolygonPoints = convertPolygonToOriginSpace(gridHost.getOrigin());
        if (convertedPolygonPoints != null) {
            // Repeats the first point at the end so that each consecutive pair, including
            // last-to-first, is one polygon edge; the crossing, cell-count and seam code all walk
            // the list in pairs this way.
            convertedPolygonPoints.add(convertedPolygonPoints.get(0));
            bounds = PolyPaintingUtilities.calculateBoundsFloat(convertedPolygonPoints);
            int verticalIndex = 0, horizontalIndex = 0;
            Point3f min = bounds[0], max = bounds[1];
            float xSpacing = gridHost.getXSpacing();
            float ySpacing = gridHost.getYSpacing();
            // Grid lines sit on whole multiples of the spacing in origin space; for a positive
            // spacing the first one is at or beyond the box minimum. For example min.x 2.5 with
            // xSpacing 1 gives ceil(2.5) = 3, so the first vertical line is at x = 3, while min.x
            // -2.5 gives ceil(-2.5) = -2, so x = -2.
            int vMinXVal = (int) Math.ceil(min.x / xSpacing);
            int hMinYVal = (int) Math.ceil(min.y / ySpacing);
            verticalLineIntersectionPoints = new ArrayList<LinkedList<GridPoint>>();
            horizontalLineIntersectionPoints = new ArrayList<LinkedList<GridPoint>>();
            // Vertical lines start on the box's bottom edge and advance in x; horizontal lines
            // start on its left edge and advance in y.
            Point3f initialVerticalVec = new Point3f(vMinXVal * xSpacing, min.y, 0);
            // Copies are passed because calculateGridIntersectionPoints advances the start point
            // in place, and both start points are needed unchanged again for
            // calculateNamedPointsForGrid.
            calculateGridIntersectionPoints(new Point3f(initialVerticalVec), true, min, max,
                    convertedPolygonPoints, xSpacing, verticalLineIntersectionPoints);
            Point3f initialHorizontalVec = new Point3f(min.x, hMinYVal * ySpacing, 0);
            calculateGridIntersectionPoints(new Point3f(initialHorizontalVec), false, min, max,
                    convertedPolygonPoints, ySpacing, horizontalLineIntersectionPoints);

            // Runs after both crossing lists and bounds are filled, since the seam sums read the
            // lists and calculateCellCount reads bounds.
            calculateDimensionsAndVariables(convertedPolygonPoints);
            calculateNamedPointsForGrid(convertedPolygonPoints, min, max, new Point3f(initialVerticalVec), new Point3f(initialHorizontalVec));
        }
    }

    /**
     * Hook for subclasses, called last in calculateGrid with the closed polygon, the box corners
     * and fresh copies of the first line start points; it does nothing here.
     */
    protected void calculateNamedPointsForGrid(LinkedList<Point3f> convertedPolygonPoints, Point3f min, Point3f max, Point3f initialVerticalVec, Point3f initialHorizontalVec) {
        // no op - to be implemented by child classes
    }

    /**
     * This method calculates the intersection between this grid's lines and the reference polygon.
     */
    private void calculateGridIntersectionPoints(Point3f initialVec, boolean goingVertical, Point3f bounds0,
                                                 Point3f bounds1, LinkedList<Point3f> convertedPolygonPoints,
                                                 float spacing, List<LinkedList<GridPoint>> gridPoints) {
        // The fixed coordinate of the start point stays at the box minimum, so only the advancing
        // one ends the loop, once it passes the maximum. With min.x 0.5, max.x 3.2 and spacing 1,
        // vertical lines run at 1, 2 and 3, and 4 stops the loop.
        while (initialVec.y <= bounds1.y && initialVec.x <= bounds1.x) {
            LinkedList<GridPoint> intersectionsOnCurrentLine = new LinkedList<GridPoint>();
            Point3f otherOtherOtherVec;
            if (goingVertical) {
                // Each line spans the whole box, from the start point to the far side.
                otherOtherOtherVec = new Point3f(initialVec.x, bounds1.y, 0);
            } else {
                otherOtherOtherVec = new Point3f(bounds1.x, initialVec.y, 0);
            }
            // Tests the line against every polygon edge; the list is closed, so size - 2 is the
            // start index of the last edge.
            for (int jj = 0; jj <= convertedPolygonPoints.size() - 2; jj++) {
                Point3f p = MathUtilities.getIntersectionPoint(initialVec, otherOtherOtherVec,
                        convertedPolygonPoints.get(jj), convertedPolygonPoints.get(jj + 1), false, 0.001F);
                if (p != null) {
                    intersectionsOnCurrentLine.add(new GridPoint(p, goingVertical));
                }
            }
            // Sorted by GridPoint's own ordering; the seam sums later read consecutive sorted
            // points as pairs.
            Collections.sort(intersectionsOnCurrentLine);
            if (intersectionsOnCurrentLine.size() > 1) { // because the first point may equal the second point - deal with this next.
                Point3f p1 = intersectionsOnCurrentLine.get(0);
                Point3f p2 = intersectionsOnCurrentLine.get(1);
                // When a line passes through a polygon vertex, both edges meeting there report it,
                // giving two equal points; only the first two points of a line are checked this
                // way.
                if (MathUtilities.isSamePoint(p1, p2, 0.001F)) {
                    testRemovalOfPoint(convertedPolygonPoints, intersectionsOnCurrentLine, p1);
                }
            }
            // A line with no crossing or a single one is dropped, so every stored line has at
            // least two points.
            if (intersectionsOnCurrentLine.size() > 1) {
                gridPoints.add(intersectionsOnCurrentLine);
            }
            // Advancing in place moves the caller's point, which is why calculateGrid passes
            // copies.
            if (goingVertical) {
                initialVec.x += spacing;
            } else {
                initialVec.y += spacing;
            }
        }
    }

    /**
     * Decides whether the first of two equal crossings at a polygon vertex is dropped, by testing
     * whether the line goes on from that vertex between the vertex's two edges; it also drops it
     * when no different crossing follows. Otherwise the doubled point stays and reads as a
     * zero-length pair. Example: a vertex at (0,0) with edges to (1,1) and (-1,1); a vertical line
     * going on to (0,2) gives π/4 + π/4 = π/2, so one copy goes, while a horizontal line going on
     * to (2,0) gives π/4 + 3π/4, so both stay.
     */
    private boolean testRemovalOfPoint(LinkedList<Point3f> convertedPolygonPoints,
                                       LinkedList<GridPoint> intersectionsOnCurrentLine, Point3f p1) {
        boolean removePoint1 = false;
        // Only the first polygon vertex matching p1 decides; every path through the body below
        // ends with break.
        for (int ii=0;ii<convertedPolygonPoints.size();ii++) {
            Point3f polyPoint = convertedPolygonPoints.get(ii);
            if (MathUtilities.isSamePoint(p1, polyPoint, 0.001F)) {
                Point3f ccwPolyPoint = null, cwPolyPoint = null;
                // Index 0 and the last index hold the same point in the closed list, so the
                // neighbour before index 0 is at size - 2.
                if (ii == 0) {
                    ccwPolyPoint = convertedPolygonPoints.get(convertedPolygonPoints.size() - 2);
                } else {
                    ccwPolyPoint = convertedPolygonPoints.get(ii - 1);
                }
                if (ii == convertedPolygonPoints.size() - 1) {
                    cwPolyPoint = convertedPolygonPoints.get(0);
                } else {
                    cwPolyPoint = convertedPolygonPoints.get(ii + 1);
                }
                // Edge directions from the vertex to its two neighbours.
                Vector3f cwVector = new Vector3f(cwPolyPoint.x - polyPoint.x, cwPolyPoint.y - polyPoint.y, cwPolyPoint.z - polyPoint.z);
                Vector3f ccwVector = new Vector3f(ccwPolyPoint.x - polyPoint.x, ccwPolyPoint.y - polyPoint.y, ccwPolyPoint.z - polyPoint.z);
                Point3f cwGridPointOnThisLine = null;
                boolean currentPointIsPolyPoint = false;
                // Finds the first crossing after the vertex's own copies that is a different
                // point, that is, the next point the grid line reaches.
                for (int jj=0;jj<intersectionsOnCurrentLine.size();jj++) {
                    Point3f curGrid = intersectionsOnCurrentLine.get(jj);
                    if (currentPointIsPolyPoint) {
                        if (!MathUtilities.isSamePoint(polyPoint, curGrid, 0.001F)) {
                            if (cwGridPointOnThisLine == null) {
                                cwGridPointOnThisLine = curGrid;
                                break;
                            }
                        }
                    } else {
                        if (MathUtilities.isSamePoint(polyPoint, curGrid, 0.001F)) {
                            currentPointIsPolyPoint = true;
                        }
                    }
                }
                if (cwGridPointOnThisLine == null) {
                    removePoint1 = true; // no other grid point follows this one on the line. Remove it.
                    break;
                }
                // Direction from the vertex along the grid line toward that next crossing.
                Vector3f outsideVector = new Vector3f(cwGridPointOnThisLine.x - polyPoint.x, cwGridPointOnThisLine.y - polyPoint.y, cwGridPointOnThisLine.z - polyPoint.z);
                // Vector3f.angle returns an angle in 0..π; the two part-angles add up to the angle
                // between the edges, within 0.001, only when the outside vector lies inside that
                // angle.
                float angle1 = cwVector.angle(ccwVector);
                float angle2 = cwVector.angle(outsideVector);
                float angle3 = outsideVector.angle(ccwVector);
                float sum = angle2 + angle3;
                if (!MathUtilities.isSameFloat(sum, angle1, 0.001F)) {
                    // the next grid point is not between the two neighbouring edges; keep the point
                    break;
                } else {
                    removePoint1 = true;
                    break; // out of for loop
                }
            }
        }
        if (removePoint1) {
            // Index 0 is one of the two equal copies, so the vertex still appears once on the
            // line.
            intersectionsOnCurrentLine.remove(0);
            return true;
        }
        return false;
    }

    /**
     * Builds a new, unclosed list from the polygon's points, each moved by the polygon's own
     * transform and then converted with MathUtilities.convertSpaces using the parent entity and
     * the grid origin. Returns null when no reference polygon is set or the parent is not a
     * TransformableEntity; callers close the list themselves.
     */
    private LinkedList<Point3f> convertPolygonToOriginSpace(GridToolOrigin gridHostOrigin) {
        if (referencePolygon != null) {
            IceEntity parentEntity = gridHost.getAspect(IceNodeAspect.class).getParent();
            if (parentEntity instanceof TransformableEntity) {
                TransformableEntity parent = (TransformableEntity) parentEntity;
                LinkedList<Point3f> retVal = new LinkedList<Point3f>();
                Matrix4d polyTransform = referencePolygon.getPolyTransform();
                for (Point3d pointRaw : referencePolygon.getPolyData()) {
                    Point3f p = new Point3f(pointRaw);
                    polyTransform.transform(p);
                    retVal.add(MathUtilities.convertSpaces(p, parent, gridHostOrigin));
                }
                return retVal;
            }
        }
        return null;
    }

    /**
     * Passes the crossing lists, horizontal first, and the host's current origin to the painter;
     * the painter receives whatever the last successful calculateGrid stored.
     */
    @Override
    public void draw2D(int layerId, Ice2DContainer ice2dContainer,
                       SolutionSetting solutionSetting) {
        if (painter != null) {
            GridToolOrigin gridToolOrigin = gridHost.getOrigin();
            painter.draw2D(layerId, ice2dContainer, solutionSetting, this.horizontalLineIntersectionPoints, this.verticalLineIntersectionPoints, gridToolOrigin);
        }
    }

    @Override
    public void destroy2D() {
        if (painter != null) {
            painter.destroy2D();
        }
    }

    /**
     * Same inputs as draw2D, drawn into the given scene group.
     */
    @Override
    public void draw3D(Group parentGroup, int layerId) {
        if (painter != null) {
            GridToolOrigin gridToolOrigin = gridHost.getOrigin();
            painter.draw3D(parentGroup, layerId, this.horizontalLineIntersectionPoints, this.verticalLineIntersectionPoints, gridToolOrigin);
        }
    }

    @Override
    public Group get3DModel() {
        if (painter != null) {
            return painter.get3DModel();
        }
        // Reached only when createPainter returned null.
        return null;
    }

    @Override
    public void destroy3D() {
        if (painter != null) {
            painter.destroy3D();
        }
    }

    /**
     * Replacing the polygon recomputes nothing; calculateGrid must run for the lists and cached
     * values to follow it.
     */
    @Override
    public void setReferencePolygon(SimplePolygon polygon) {
        this.referencePolygon = polygon;
    }

    /**
     * Writes each stored crossing, converted with convertSpacesGeneral from the grid origin to the
     * parent entity, as a named point on that parent. Numbering runs on across all lines of a
     * direction, so two vertical lines with two crossings each give VerticalGridPoint0 to
     * VerticalGridPoint3. An existing named point is updated in place, otherwise a new one is
     * added; names from a longer earlier run are left as they are.
     */
    private void createDebugPointsForGridPoints(GridToolOrigin gridToolOrigin,
                                                List<LinkedList<GridPoint>> verticalPoints,
                                                List<LinkedList<GridPoint>> horizontalPoints) {
        IceEntity parentEntity = gridHost.getAspect(IceNodeAspect.class).getParent();
        if (parentEntity instanceof TransformableEntity) {
            TransformableEntity tEntity = (TransformableEntity) parentEntity; // Who owns this grid? Whose NamedPoint list do we need to add to?
            int jj = 0;
            for (LinkedList<GridPoint> gridLine : verticalLineIntersectionPoints) {
                for (Point3f p : gridLine) {
                    Point3f ppp = MathUtilities.convertSpacesGeneral(p, gridToolOrigin, tEntity);
                    Point3f existingNamedPoint = tEntity.getNamedPointLocal("VerticalGridPoint" + jj);
                    if (existingNamedPoint != null) {
                        existingNamedPoint.set(ppp);
                    } else {
                        tEntity.addNamedPoint("VerticalGridPoint" + jj, ppp);
                    }
                    jj++;
                }
            }
            jj = 0;
            for (LinkedList<GridPoint> gridLine : horizontalLineIntersectionPoints) {
                for (Point3f p : gridLine) {
                    Point3f ppp = MathUtilities.convertSpacesGeneral(p, gridToolOrigin, tEntity);
                    Point3f existingNamedPoint = tEntity.getNamedPointLocal("HorizontalGridPoint" + jj);
                    if (existingNamedPoint != null) {
                        existingNamedPoint.set(ppp);
                    } else {
                        tEntity.addNamedPoint("HorizontalGridPoint" + jj, ppp);
                    }
                    jj++;
                }
            }
        }
    }

    /**
     * Looks up the polygon only when none is set, asking the parent entity's PolygonHostAspect for
     * the ID the host stores. Any missing link (parent, aspect, ID or polygon) leaves the field
     * null and logs an error; once a polygon is set it is never looked up again.
     */
    @Override
    public void validateReferencePolygon() {
        if (referencePolygon == null) {
            IceEntity parentEntity = gridHost.getAspect(IceNodeAspect.class).getParent();
            if (parentEntity != null) {
                PolygonHostAspect polygonHost = parentEntity.findAspect(PolygonHostAspect.class);
                if (polygonHost != null) {
                    String referencePolygonID = gridHost.getPolygonID();
                    if (referencePolygonID != null) {
                        SimplePolygon simplePolygon = polygonHost.getPolygonByID(referencePolygonID);
                        if (simplePolygon != null) {
                            referencePolygon = simplePolygon;
                        }
                    }
                }
            }
            if (referencePolygon == null) {
                logger.error("Invalid GridTool - Cannot find reference polygon from parent entity");
            }
        }
    }

    @Override
    public void cutFromTree2D() {
        if (painter != null) {
            painter.cutFromTree2D();
        }
    }

    @Override
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f pseudoTransform) {
        if (painter != null) {
            painter.setPseudoTranslateMatrixOn2DNodes(pseudoTransform);
        }
    }

    @Override
    public void setPseudoTranslateVectorOn2DNodes(Vector3f pseudoTranslateVector) {
        if (painter != null) {
            painter.setPseudoTranslateVectorOn2DNodes(pseudoTranslateVector);
        }
    }

    @Override
    public void setPseudoRotateMatrixOn2DNodes(Matrix4f pseudoTransform) {
        if (painter != null) {
            painter.setPseudoRotateMatrixOn2DNodes(pseudoTransform);
        }
    }

    @Override
    public void setPseudoRotateVectorOn2DNodes(Vector3f rotationCenter) {
        if (painter != null) {
            painter.setPseudoRotateVectorOn2DNodes(rotationCenter);
        }
    }

    @Override
    public void cancelAllPseudoActions() {
        if (painter != null) {
            painter.cancelAllPseudoActions();
        }
    }

    /**
     * This method takes a Point3f (in grid tool origin space) and returns an array of ints that
     * represents the column/row cell index of the cell which this point occupies. If the point is equal to
     * the lower left corner of a cell, that cell is the one in which the point is occupying.
     */
    public int[] getCellIndexFromPoint(Point3f point) {
        // Cells are counted from bounds[0], which need not lie on a grid line. With bounds[0] at
        // (2,3), xSpacing 1 and ySpacing 2, the point (4.5,7) becomes (2.5,4) and gives [2,2].
        // Points left of or below the box give negative indexes, since floor turns -0.5 into -1.
        Point3f pp = new Point3f(point);
        pp.sub(this.bounds[0]);
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        int xIndex = (int) Math.floor(pp.x / xSpacing);
        int yIndex = (int) Math.floor(pp.y / ySpacing);
        return new int[]{xIndex, yIndex};
    }

    /**
     * Returns the vertical side at the cell's lower x as two points, the first at the cell's lower
     * y and the second one ySpacing above. Null when that x falls outside the box; y is not
     * range-checked.
     */
    public Point3f[] getLeftEdgeForCell(int[] cellIndexes) {
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        // the lower left corner always starts at the lower left corner of the grid's bounding box.
        float thisVecX = bounds[0].x + (xSpacing * cellIndexes[0]);
        float thisVecY = bounds[0].y + (ySpacing * cellIndexes[1]);
        if (thisVecX < bounds[0].x || thisVecX > bounds[1].x) {
            return null;
        }
        Point3f leftUp = new Point3f(thisVecX, thisVecY, 0);
        Point3f leftDown = new Point3f(thisVecX, thisVecY+ySpacing, 0);
        return new Point3f[]{leftUp, leftDown};
    }

    /**
     * As getLeftEdgeForCell, one column further right; with the box from (0,0) to (10,4) and
     * xSpacing 3, column 3 gives x = 12 > 10 and returns null.
     */
    public Point3f[] getRightEdgeForCell(int[] cellIndexes) {
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        float thisVecX = bounds[0].x + (xSpacing * (cellIndexes[0]+1));
        float thisVecY = bounds[0].y + (ySpacing * cellIndexes[1]);
        if (thisVecX < bounds[0].x || thisVecX > bounds[1].x) {
            return null;
        }
        Point3f rightUp = new Point3f(thisVecX, thisVecY, 0);
        Point3f rightDown = new Point3f(thisVecX, thisVecY+ySpacing, 0);
        return new Point3f[]{rightUp, rightDown};
    }

    /**
     * Horizontal side at the cell's lower y, running xSpacing from its lower x; only y is
     * range-checked.
     */
    public Point3f[] getBottomEdgeForCell(int[] cellIndexes) {
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        float thisVecX = bounds[0].x + (xSpacing * cellIndexes[0]);
        float thisVecY = bounds[0].y + (ySpacing * cellIndexes[1]);
        if (thisVecY < bounds[0].y || thisVecY > bounds[1].y) {
            return null;
        }
        Point3f leftDown = new Point3f(thisVecX, thisVecY, 0);
        Point3f rightDown = new Point3f(thisVecX+xSpacing, thisVecY, 0);
        return new Point3f[]{leftDown, rightDown};
    }

    /**
     * As getBottomEdgeForCell, one row higher; null once that y passes bounds[1].y.
     */
    public Point3f[] getTopEdgeForCell(int[] cellIndexes) {
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        float thisVecX = bounds[0].x + (xSpacing * cellIndexes[0]);
        float thisVecY = bounds[0].y + (ySpacing * (cellIndexes[1]+1));
        if (thisVecY < bounds[0].y || thisVecY > bounds[1].y) {
            return null;
        }
        Point3f leftUp = new Point3f(thisVecX, thisVecY, 0);
        Point3f rightUp = new Point3f(thisVecX+xSpacing, thisVecY, 0);
        return new Point3f[]{leftUp, rightUp};
    }

    /**
     * Applies only the polygon's own transform, with no change of space, to new points; the result
     * is a new, unclosed list, or null without a reference polygon.
     */
    @Override
    public LinkedList<Point3f> getReferencePolygonInParentSpace() {
        if (referencePolygon != null) {
            LinkedList<Point3f> retVal = new LinkedList<Point3f>();
            Matrix4d polyTransform = referencePolygon.getPolyTransform();
            for (Point3d pointRaw : referencePolygon.getPolyData()) {
                Point3f p = new Point3f(pointRaw);
                polyTransform.transform(p);
                retVal.add(p);
            }
            return retVal;
        }
        return null;
    }

    @Override
    public SimplePolygon getReferencePolygon() {
        return this.referencePolygon;
    }

    /**
     * Same inputs as draw2D, handed to the painter's CAD drawing.
     */
    @Override
    public void drawIceCadDotNet(int layerId, IceCadNodeContainer iceCadContainer, IceCadIceApp iceCadApp) {
        if (painter != null) {
            GridToolOrigin gridToolOrigin = gridHost.getOrigin();
            painter.drawIceCadDotNet(layerId, iceCadContainer, iceCadApp, this.horizontalLineIntersectionPoints, this.verticalLineIntersectionPoints, gridToolOrigin);
        }
    }

    @Override
    public void destroyCad() {
        if (painter != null) {
            painter.destroyCAD();
        }
    }

    /**
     * Does the same as destroyCad: both call destroyCAD on the painter.
     */
    @Override
    public void finalDestroyCad() {
        if (painter != null) {
            painter.destroyCAD();
        }
    }

    /**
     * Fills every cached result; the inner seam variants skip spans along the outline using the
     * host's per-direction tolerances.
     */
    private void calculateDimensionsAndVariables(LinkedList<Point3f> polygonPoints) {
        this.calculatePerimeter();
        this.calculateArea();
        this.calculateCellCount();
        lastCalculatedXSeamTotalLength = calculateSeamTotalLength(horizontalLineIntersectionPoints);
        lastCalculatedYSeamTotalLength = calculateSeamTotalLength(verticalLineIntersectionPoints);
        lastCalculatedInnerXSeamTotalLength = calculateInnerSeamTotalLength(polygonPoints, gridHost.getInnerXSeamFilterTolerance(), horizontalLineIntersectionPoints);
        lastCalculatedInnerYSeamTotalLength = calculateInnerSeamTotalLength(polygonPoints, gridHost.getInnerYSeamFilterTolerance(), verticalLineIntersectionPoints);
    }

    /**
     * Uses getPolyDataClone, the raw polygon data without the polygon transform or any change of
     * space, unlike the crossings and cell count, which work in origin space. With fewer than
     * three points the area stays 0; otherwise the list is closed before PolyUtils computes the
     * area.
     */
    private void calculateArea() {
        lastCalculatedArea = 0.0;
        if (referencePolygon != null) {
            LinkedList<Point3d> pointsClone = referencePolygon.getPolyDataClone();

            if (pointsClone.size() > 2) {
                pointsClone.add(pointsClone.get(0));
                lastCalculatedArea = PolyUtils.calculateSurfaceAreaOfPolygon(pointsClone);
            }
        }
    }

    /**
     * Counts the rectangles the polygon covers or cuts, walking row by row across the box. Each
     * rectangle runs from prevCellBottomLeft and prevCellTopLeft on its low-x side to
     * cellBottomLeft and cellTopLeft on its high-x side. The first column spans bounds[0].x to the
     * first vertical line, e.g. 0.5 to 1 for spacing 1, and the last is clamped to bounds[1].x,
     * rows likewise, so partial cells at the box edges are tested too. Needs bounds from
     * calculateGrid and a convertible polygon, else get(0) below throws on null.
     */
    public void calculateCellCount() {
        LinkedList<Point3f> convertedPolygonPoints = convertPolygonToOriginSpace(gridHost.getOrigin());
        convertedPolygonPoints.add(convertedPolygonPoints.get(0));
        int cellCount = 0;
        float xSpacing = gridHost.getXSpacing();
        float ySpacing = gridHost.getYSpacing();
        int vMinXVal = (int) Math.ceil(bounds[0].x / xSpacing);
        int hMinYVal = (int) Math.ceil(bounds[0].y / ySpacing);
        Point3f initialVerticalVec = new Point3f(vMinXVal * xSpacing, bounds[0].y, 0);
        Point3f initialHorizontalVec = new Point3f(bounds[0].x, hMinYVal * ySpacing, 0);

        Point3f cellTopLeftInitialPoint = new Point3f(initialVerticalVec.x, initialHorizontalVec.y, 0);
        Point3f cellBottomLeftInitialPoint = new Point3f(initialVerticalVec.x, bounds[0].y, 0);
        Point3f cellTopLeft = cellTopLeftInitialPoint;
        Point3f cellBottomLeft = cellBottomLeftInitialPoint;
        Point3f prevCellTopLeft = new Point3f(bounds[0].x, initialHorizontalVec.y, 0);
        Point3f prevCellBottomLeft = new Point3f(bounds[0].x, bounds[0].y, 0);

        boolean lastTopPointInside = false, lastBottomPointInside = false;
        // Null means the left corners have not been tested yet. That happens for the first cell
        // of each row. After that, each cell reuses the flags of the column before it.
        Boolean prevTopPointInside = null, prevBottomPointInside = null;
        cellCount = 0;
        boolean doneAll = false, doneYLine = false;
        while (!doneAll) {
            boolean doneRow = false, doneXLine = false;
            while (!doneRow) {
                lastTopPointInside = MathUtilities.shapeContainsPoint(convertedPolygonPoints, cellTopLeft);
                lastBottomPointInside = MathUtilities.shapeContainsPoint(convertedPolygonPoints, cellBottomLeft);
                if (prevTopPointInside == null && prevBottomPointInside == null) {
                    prevTopPointInside = MathUtilities.shapeContainsPoint(convertedPolygonPoints, prevCellTopLeft);
                    prevBottomPointInside = MathUtilities.shapeContainsPoint(convertedPolygonPoints, prevCellBottomLeft);
                }

                // Calculate the intersection points with each of the four cell edges (up, left, right, or down).
                Point3f leftLineIntersection = null, topLineIntersection = null, bottomLineIntersection = null, rightLineIntersection = null;
                // Sides are walked prevCellTopLeft to cellTopLeft to cellBottomLeft to
                // prevCellBottomLeft and back, and each keeps only its first crossing. A polygon
                // edge on which either end of the side lies is skipped, so an edge that only
                // touches a corner is not a crossing.
                for (int jj = 0; jj < convertedPolygonPoints.size() - 1; jj++) {
                    Point3f point1 = convertedPolygonPoints.get(jj);
                    Point3f point2 = convertedPolygonPoints.get(jj + 1);
                    if (leftLineIntersection == null) {
                        boolean terminates = lineTerminatesOnOtherLine(prevCellTopLeft, cellTopLeft, point1, point2);
                        if (!terminates) {
                            leftLineIntersection = MathUtilities.getIntersectionPoint(prevCellTopLeft, cellTopLeft, point1, point2, false, 0.001F);
                        }
                    }
                    if (topLineIntersection == null) {
                        boolean terminates = lineTerminatesOnOtherLine(cellTopLeft, cellBottomLeft, point1, point2);
                        if (!terminates) {
                            topLineIntersection = MathUtilities.getIntersectionPoint(cellTopLeft, cellBottomLeft, point1, point2, false, 0.001F);
                        }
                    }
                    if (bottomLineIntersection == null) {
                        boolean terminates = lineTerminatesOnOtherLine(cellBottomLeft, prevCellBottomLeft, point1, point2);
                        if (!terminates) {
                            bottomLineIntersection = MathUtilities.getIntersectionPoint(cellBottomLeft, prevCellBottomLeft, point1, point2, false, 0.001F);
                        }
                    }
                    if (rightLineIntersection == null) {
                        boolean terminates = lineTerminatesOnOtherLine(prevCellBottomLeft, prevCellTopLeft, point1, point2);
                        if (!terminates) {
                            rightLineIntersection = MathUtilities.getIntersectionPoint(prevCellBottomLeft, prevCellTopLeft, point1, point2, false, 0.001F);
                        }
                    }
                }

                // At least one corner reported inside by shapeContainsPoint.
                if (lastTopPointInside || lastBottomPointInside || prevTopPointInside || prevBottomPointInside) {
                    boolean isCell = false;
                    boolean topPointOnEdge = this.isPointOnEdge(cellTopLeft, convertedPolygonPoints);
                    boolean bottomPointOnEdge = this.isPointOnEdge(cellBottomLeft, convertedPolygonPoints);
                    boolean prevTopPointOnEdge = this.isPointOnEdge(prevCellTopLeft, convertedPolygonPoints);
                    boolean prevBottomPointOnEdge = this.isPointOnEdge(prevCellBottomLeft, convertedPolygonPoints);
                    boolean isTwoCellsDegenerateSituation = false;
                    // All four corners on edges with prevCellTopLeft on the high-x side means a
                    // zero-width rectangle, as when min.x 1 with spacing 1 makes the first column
                    // run from 1 to 1; it is then not counted.
                    if (topPointOnEdge && bottomPointOnEdge && prevTopPointOnEdge && prevBottomPointOnEdge) {
                        // we may be in a degenerate case where the grid line is on top of another line (or a portion of a line).
                        if (MathUtilities.isPointOnLine(cellTopLeft, cellBottomLeft, prevCellTopLeft, true, 0.001F)) {
                            isTwoCellsDegenerateSituation = true;
                        }
                    }
                    // A corner is strictly inside when shapeContainsPoint reports it and it is not
                    // on an edge; any such corner makes the rectangle a cell.
                    if (!isTwoCellsDegenerateSituation) {
                        if (topPointOnEdge || !lastTopPointInside) {
                            // do nothing
                        } else {
                            isCell = true;
                        }
                        if (bottomPointOnEdge || !lastBottomPointInside) {
                            // do nothing
                        } else {
                            isCell = true;
                        }
                        if (prevTopPointOnEdge || !prevTopPointInside) {
                            // do nothing
                        } else {
                            isCell = true;
                        }
                        if (prevBottomPointOnEdge || !prevBottomPointInside) {
                            // do nothing
                        } else {
                            isCell = true;
                        }
                        if (!isCell) {
                            // All four reported inside yet each on an edge: the rectangle counts
                            // only if its centre, the midpoint of the diagonal from cellTopLeft to
                            // prevCellBottomLeft, is inside, which tells a rectangle within the
                            // polygon from one whose corners only lie on its outline.
                            if (lastTopPointInside && lastBottomPointInside && prevTopPointInside && prevBottomPointInside) {
                                if (!MathUtilities.isSamePoint(cellTopLeft, cellBottomLeft, 0.001F)) { // skip cells of zero height
                                    Point3f midPointOfCenterLine = MathUtilities.calculateMidpoint(cellTopLeft, prevCellBottomLeft);
                                    boolean centerContains = MathUtilities.shapeContainsPoint(convertedPolygonPoints, midPointOfCenterLine);
                                    if (centerContains) {
                                        isCell = true;
                                    }
                                }
                            } else {
                                // Some corners outside and the rest on edges: a crossing on any
                                // side makes it a cell.
                                if (leftLineIntersection != null || topLineIntersection != null || bottomLineIntersection != null || rightLineIntersection != null) {
                                    isCell = true;
                                }
                            }
                        }
                    }
                    if (isCell) {
                        cellCount++;
                    }
                } else {
                    // all four corners are outside of the convertedPolygonPoints,
                    // yet the polygon may still cut across the cell's edges.
                    boolean interiorLinesCutAcrossRectangle = false;
                    if (leftLineIntersection != null || topLineIntersection != null
                            || bottomLineIntersection != null || rightLineIntersection != null) {
                        interiorLinesCutAcrossRectangle = true;
                    }

                    if (interiorLinesCutAcrossRectangle) {
                        cellCount++;
                    }
                }

                // set copies coordinates, so moving cellTopLeft next does not drag the low-x
                // corners along.
                prevCellTopLeft.set(cellTopLeft);
                prevCellBottomLeft.set(cellBottomLeft);

                cellTopLeft.set(cellTopLeft.x + xSpacing, cellTopLeft.y, 0);
                cellBottomLeft.set(cellBottomLeft.x + xSpacing, cellBottomLeft.y, 0);

                prevTopPointInside = lastTopPointInside;
                prevBottomPointInside = lastBottomPointInside;

                // Checked before the clamp below, so the clamped last column is still tested once.
                // With bounds[1].x 3.2 and spacing 1, the high-x side moves from 3 to 4, is
                // clamped to 3.2, and the 3 to 3.2 rectangle is tested on the next pass before the
                // row ends.
                if (doneXLine) {
                    doneRow = true;
                }
                if (cellTopLeft.x > bounds[1].x) {
                    cellTopLeft.x = bounds[1].x;
                    cellBottomLeft.x = bounds[1].x;
                    doneXLine = true;
                }
            }
            // cellBottomLeft is built before cellTopLeft is replaced because it takes the old top
            // y; the prev pair follows the same order. x restarts at the first vertical line on
            // the high side and at bounds[0].x on the low side.
            cellBottomLeft = new Point3f(initialVerticalVec.x, cellTopLeft.y, 0);
            cellTopLeft = new Point3f(initialVerticalVec.x, cellTopLeft.y + ySpacing, 0);
            prevCellBottomLeft = new Point3f(bounds[0].x, prevCellTopLeft.y, 0);
            prevCellTopLeft = new Point3f(bounds[0].x, prevCellTopLeft.y + ySpacing, 0);
            prevTopPointInside = null;
            prevBottomPointInside = null;

            // Same late check as for columns, so the clamped last row is tested before the walk
            // ends.
            if (doneYLine) {
                doneAll = true;
            }
            if (cellTopLeft.y > bounds[1].y) {
                cellTopLeft.y = bounds[1].y;
                prevCellTopLeft.y = bounds[1].y;
                doneYLine = true;
            }
        }
        this.lastCalculatedCellCount = cellCount;
    }

    /**
     * True when either of the first two points, a rectangle side in calculateCellCount, lies on
     * the segment between the last two, within 0.001.
     */
    private boolean lineTerminatesOnOtherLine(Point3f polyPoint1, Point3f polyPoint2, Point3f lineSegment1, Point3f lineSegment2) {
        if (MathUtilities.isPointOnLine(lineSegment1, lineSegment2, polyPoint1, true, 0.001F)) {
            return true;
        } else if (MathUtilities.isPointOnLine(lineSegment1, lineSegment2, polyPoint2, true, 0.001F)) {
            return true;
        }
        return false;
    }

    /**
     * Walks the closed polygon's consecutive pairs with the three-argument isPointOnLine, so no
     * tolerance is passed here.
     */
    private boolean isPointOnEdge(Point3f pt, LinkedList<Point3f> polyPoints) {
        for (int ii=0;ii<polyPoints.size()-1;ii++) {
            if (MathUtilities.isPointOnLine(polyPoints.get(ii), polyPoints.get(ii+1), pt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads each line's sorted crossings as pairs (0,1), (2,3) and so on, summing the pair lengths
     * over all lines; an odd last point is ignored. Crossings at y = 0, 2, 5 and 6 on one line
     * give (2 - 0) + (6 - 5) = 3.
     */
    public double calculateSeamTotalLength(List<LinkedList<GridPoint>> gridPoints) {
        double totalLength = 0;
        for (LinkedList<GridPoint> gridSegment : gridPoints) {
            int index = 0;
            while (index < gridSegment.size()-1) {
                GridPoint gp1 = gridSegment.get(index++);
                GridPoint gp2 = gridSegment.get(index++);
                totalLength += gp1.distance(gp2);
            }
        }
        return totalLength;
    }

    /**
     * Same pairing, but a pair is skipped when both its ends lie on one polygon edge within the
     * given tolerance, i.e. the span runs along the outline. The polygon list must be closed so
     * that its last edge is checked.
     */
    private double calculateInnerSeamTotalLength(LinkedList<Point3f> polygonPoints, float tolerance, List<LinkedList<GridPoint>> gridPoints) {
        double totalLength = 0;
        for (LinkedList<GridPoint> gridSegment : gridPoints) {
            int index = 0;
            while (index < gridSegment.size()-1) {
                GridPoint gp1 = gridSegment.get(index++);
                GridPoint gp2 = gridSegment.get(index++);
                boolean onEdge = false;
                for (int jj=0;jj<polygonPoints.size()-1;jj++) {
                    Point3f point1 = polygonPoints.get(jj);
                    Point3f point2 = polygonPoints.get(jj+1);
                    if (MathUtilities.isPointOnLine(point1, point2, gp1, true, tolerance)
                            && MathUtilities.isPointOnLine(point1, point2, gp2, true, tolerance)) {
                        onEdge = true;
                        break;
                    }
                }
                if (!onEdge) {
                    totalLength += gp1.distance(gp2);
                }
            }
        }
        return totalLength;
    }

    /**
     * Sums the edge lengths of the raw polygon data, closed by repeating the first point; as with
     * the area, no polygon transform is applied. The polygon needs at least one point, since
     * get(0) on an empty LinkedList throws.
     */
    private void calculatePerimeter() {
        lastCalculatedPerimeter = 0.0;
        if (referencePolygon != null) {
            // A new list is built, so closing it leaves the polygon's own list unchanged.
            LinkedList<Point3d> pointsClone = new LinkedList<Point3d>();
            pointsClone.addAll(referencePolygon.getPolyData());
            pointsClone.add(pointsClone.get(0));

            double sumOfLengths = 0;
            for (int i=0;i<pointsClone.size()-1;i++) {
                sumOfLengths += pointsClone.get(i).distance(pointsClone.get(i + 1));
            }
            lastCalculatedPerimeter = sumOfLengths;
        }
    }

    /**
     * Cached by the last successful calculateGrid; 0 before it first succeeds.
     */
    @Override
    public double getPerimeter() {
        return this.lastCalculatedPerimeter;
    }

    @Override
    public double getGridArea() {
        return this.lastCalculatedArea;
    }

    /**
     * The int cell count, widened to double.
     */
    @Override
    public double getCellCount() {
        return this.lastCalculatedCellCount;
    }

    @Override
    public double getXSeamTotalLength() {
        return this.lastCalculatedXSeamTotalLength;
    }

    @Override
    public double getYSeamTotalLength() {
        return this.lastCalculatedYSeamTotalLength;
    }

    @Override
    public double getInnerXSeamTotalLength() {
        return this.lastCalculatedInnerXSeamTotalLength;
    }

    @Override
    public double getInnerYSeamTotalLength() {
        return this.lastCalculatedInnerYSeamTotalLength;
    }

    /**
     * Read live from the host rather than cached like the other results.
     */
    @Override
    public double getXSpacing() {
        return this.gridHost.getXSpacing();
    }

    @Override
    public double getYSpacing() {
        return this.gridHost.getYSpacing();
    }

    /**
     * Own value from the last calculateGrid plus the children's sum, which is recomputed on each
     * call.
     */
    @Override
    public double getFinalPerimeter() {
        return this.getPerimeter() + this.getTotalPerimeterContribution();
    }

    @Override
    public double getFinalCellCount() {
        return this.getCellCount() + this.getTotalCellCountContribution();
    }

    @Override
    public double getFinalXSeamTotalLength() {
        return this.getXSeamTotalLength() + getTotalXSeamTotalLengthContribution();
    }

    @Override
    public double getFinalYSeamTotalLength() {
        return this.getYSeamTotalLength() + this.getTotalYSeamTotalLengthContribution();
    }

    @Override
    public double getFinalInnerXSeamTotalLength() {
        return this.getInnerXSeamTotalLength() + this.getTotalInnerXSeamTotalLengthContribution();
    }

    @Override
    public double getFinalInnerYSeamTotalLength() {
        return this.getInnerYSeamTotalLength() + this.getTotalInnerYSeamTotalLengthContribution();
    }

    @Override
    public double getFinalGridArea() {
        return this.getGridArea() + this.getTotalGridAreaContribution();
    }

    /**
     * Walks the child contributors again on every call; with no contributors the total is 0.
     */
    @Override
    public double getTotalPerimeterContribution() {
        double totalPerimeterContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalPerimeterContribution += child.getPerimeterContribution();
        }
        return totalPerimeterContribution;
    }

    @Override
    public double getTotalCellCountContribution() {
        double totalCellCountContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalCellCountContribution += child.getCellCountContribution();
        }
        return totalCellCountContribution;
    }

    @Override
    public double getTotalXSeamTotalLengthContribution() {
        double totalXSeamTotalLengthContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalXSeamTotalLengthContribution += child.getXSeamTotalLengthContribution();
        }
        return totalXSeamTotalLengthContribution;
    }

    @Override
    public double getTotalYSeamTotalLengthContribution() {
        double totalYSeamTotalLengthContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalYSeamTotalLengthContribution += child.getYSeamTotalLengthContribution();
        }
        return totalYSeamTotalLengthContribution;
    }

    @Override
    public double getTotalInnerXSeamTotalLengthContribution() {
        double totalInnerXSeamTotalLengthContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalInnerXSeamTotalLengthContribution += child.getInnerXSeamTotalLengthContribution();
        }
        return totalInnerXSeamTotalLengthContribution;
    }

    @Override
    public double getTotalInnerYSeamTotalLengthContribution() {
        double totalInnerYSeamTotalLengthContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalInnerYSeamTotalLengthContribution += child.getInnerYSeamTotalLengthContribution();
        }
        return totalInnerYSeamTotalLengthContribution;
    }

    @Override
    public double getTotalGridAreaContribution() {
        double totalGridAreaContribution = 0.0;
        for (GridContributor child : this.getAllChildrenContributors()) {
            totalGridAreaContribution += child.getGridAreaContribution();
        }
        return totalGridAreaContribution;
    }

    /**
     * The host's children that GridContributorTypeFilter passes; every getTotal contribution
     * method calls this afresh.
     */
    public Iterable<GridContributor> getAllChildrenContributors() {
        return NodeAspectUtilities.getFilteredChildren(this.gridHost, new GridContributorTypeFilter(), Integer.MAX_VALUE);
    }

    public GridToolHost getGridHost() {
        return this.gridHost;
    }
}
