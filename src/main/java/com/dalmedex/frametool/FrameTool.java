/*
 * Models a frame as a polygon entity whose `FrameToolPolygonHostAspect` holds named rays, with
 * `FrameCell` children that are each bounded by four of those rays. In 2D it draws the usual
 * polygon plus a transparent selection band around every polygon edge, and it rebuilds those bands
 * on each draw. Pseudo-transform calls go both to the superclass and to the aspect, so the ray
 * nodes move with the entity. A new cell is checked against existing cells for duplicate ray IDs
 * and for geometric overlap before it is added, and a moved ray is checked against every other
 * ray. The right-click commands run on the ICE event queue between unregistering and
 * re-registering three solution-wide tools.
 */
package com.dalmedex.frametool;

import com.dalmedex.connectors.ui.ConnectionsDialog;
import com.dalmedex.frametool.commands.AddCellsToFrameToolCommand;
import com.dalmedex.frametool.commands.AddRaysToFrameToolCommand;
import com.dalmedex.frametool.commands.EditFrameToolRaysCommand;
import com.dalmedex.frametool.commands.ExportFrameCellSummaryCommand;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.DXFUtilities.DXFLWPolyLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFLine;
import net.lanmerex.icelib.main.DXFUtilities.DXFObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.SnapshotVector;
import net.dalmedex.catalogs.authoring.tools.SelectionEnhancerTool;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.xith3d.scenegraph.Group;

/**
 * Every `getAspect(PolygonHostAspect.class)` cast in this class relies on
 * `createPolygonHostAspect` having stored a `FrameToolPolygonHostAspect` under that key.
 */
public class FrameTool extends SimplePolygonEntity {
    /**
     * Holds the selection nodes built by the last 2D draw. It stays null until the first draw, and
     * it is replaced, not appended to, on every redraw.
     */
    private ArrayList<Ice2DLightNode> edgesToSelect = null;
    /**
     * A moved ray's start point that comes this close or closer to another ray's infinite line is
     * refused. The float literal is widened to double.
     */
    private static final double MINIMUM_DISTANCE_BETWEEN_RAYS_WHEN_MOVING = 0.2f;

    @Override
    public void draw2D(int firstPriority, Ice2DContainer container, SolutionSetting settings) {
        // The superclass draws first, and the edge bands are then added to the same container.
        super.draw2D(firstPriority, container, settings);
        draw2DSelectableEdges(container);
    }

    private void removeSelectableEdges() {
        if (edgesToSelect != null) {
            for (Ice2DLightNode l : edgesToSelect) {
                l.removeFromParent();
            }
        }
    }

    private void draw2DSelectableEdges(Ice2DContainer container) {
        // Detaches the bands from the previous draw before the list is replaced, so repeated draws
        // do not pile up nodes in the container.
        removeSelectableEdges();
        FrameToolPolygonHostAspect polygonHostAspect = (FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class);
        Collection<SimplePolygon> polygons = polygonHostAspect.getPolygonMap().values();

        edgesToSelect = new ArrayList<Ice2DLightNode>();
        for (SimplePolygon polygon : polygons) {
            // Uses the transformed outline, so the bands follow the polygon as it is currently
            // placed rather than its raw data.
            LinkedList<Point3d> points = polygon.getTransformedPolyData();
            for (int i = 0; i < points.size(); i++) {
                Point3d u = null;
                Point3d v = null;
                // The last vertex is paired with the first, so n points give n edges, including
                // the closing one. A one-point polygon gives a single edge with u equal to v.
                if (i == points.size() - 1) {
                    u = points.get(i);
                    v = points.get(0);
                } else {
                    u = points.get(i);
                    v = points.get(i + 1);
                }
                // Expands the segment into a four-corner band about 2 units around it, which
                // becomes the pickable shape for that edge.
                ArrayList<Point3f> edgePoints = getPointsFor(new Point3f(u), new Point3f(v));
                GeneralPath gp = new GeneralPath();
                gp.moveTo(edgePoints.get(0).x, edgePoints.get(0).y);
                for (int j = 1; j < edgePoints.size(); j++) {
                    gp.lineTo(edgePoints.get(j).x, edgePoints.get(j).y);
                }
                // Closing the path joins d back to a, so the four corners form one quadrilateral.
                gp.closePath();
                Ice2DLightSelectionNode selectionNode = new Ice2DLightSelectionNode(getLayerName(), this, gp);
                selectionNode.setColor(Color.WHITE);
                selectionNode.setStroke(new BasicStroke(1));
                // Fully transparent, so the bands do not show on the canvas even though they are
                // added to it.
                selectionNode.setOpacity(.0f);
                edgesToSelect.add(selectionNode);
                // This rescans the whole list after each edge is added. The null-parent check
                // means each node is added to the container exactly once, however many rescans see
                // it.
                for (Ice2DLightNode edgeNode : edgesToSelect) {
                    if (edgeNode.getParent() == null) {
                        container.add(edgeNode);
                    }
                }
            }
        }
    }

    /**
     * Returns four corners a, b, c, d of a band around segment u to v, pushed out by `edgeFactor`
     * (2) past the ends and to the sides. The branch is chosen by the signs of dx and dy, so the
     * corners keep a consistent winding. Worked example: u=(0,0), v=(10,10) takes the first
     * branch, giving a=(-2,0), b=(0,-2), c=(12,10), d=(10,12). Every corner's z stays 0.
     */
    private ArrayList<Point3f> getPointsFor(Point3f u, Point3f v) {
        ArrayList<Point3f> selectionPoints = new ArrayList<Point3f>();
        float edgeFactor = 2.0f;
        Point3f a = new Point3f();
        Point3f b = new Point3f();
        Point3f c = new Point3f();
        Point3f d = new Point3f();
        if (u.x < v.x && u.y < v.y) {
            a.x = u.x - edgeFactor; a.y = u.y;
            b.x = u.x; b.y = u.y - edgeFactor;
            c.x =  v.x + edgeFactor; c.y = v.y;
            d.x = v.x; d.y = v.y + edgeFactor;
        } else if (u.x < v.x && u.y > v.y) { 
            a.x = u.x; a.y = u.y+edgeFactor;
            b.x = u.x-edgeFactor; b.y = u.y;
            c.x = v.x - edgeFactor; c.y = v.y;
            d.x = v.x; d.y = v.y + edgeFactor;
        } else if (u.x > v.x && u.y < v.y) {
            a.x = u.x; a.y = u.y-edgeFactor;
            b.x = u.x+edgeFactor; b.y = u.y;
            c.x = v.x; c.y = v.y + edgeFactor;
            d.x = v.x - edgeFactor; d.y = v.y;
        } else if (u.x > v.x && u.y > v.y) {
            a.x = u.x + edgeFactor; a.y = u.y;
            b.x = u.x; b.y = u.y + edgeFactor;
            c.x =  v.x - edgeFactor; c.y = v.y;
            d.x = v.x; d.y = v.y - edgeFactor;
        } else if (u.x < v.x && u.y == v.y) {
            a.x = u.x-edgeFactor; a.y = u.y+edgeFactor;
            b.x = u.x-edgeFactor; b.y = u.y-edgeFactor;
            c.x = v.x+edgeFactor; c.y = v.y-edgeFactor;
            d.x = v.x+edgeFactor; d.y = v.y+edgeFactor;
        } else if (u.x > v.x && u.y == v.y) {
            a.x = u.x+edgeFactor; a.y = u.y-edgeFactor;
            b.x = u.x+edgeFactor; b.y = u.y+edgeFactor;
            c.x = v.x-edgeFactor; c.y = v.y+edgeFactor;
            d.x = v.x-edgeFactor; d.y = v.y-edgeFactor;
        } else if (u.x == v.x && u.y < v.y) {
            a.x = u.x-edgeFactor; a.y = u.y-edgeFactor;
            b.x = u.x+edgeFactor; b.y = u.y-edgeFactor;
            c.x =  v.x+edgeFactor; c.y = v.y+edgeFactor;
            d.x = v.x-edgeFactor; d.y = v.y+edgeFactor;
        } else if (u.x == v.x && u.y > v.y) {
            a.x = u.x+edgeFactor; a.y = u.y+edgeFactor;
            b.x = u.x-edgeFactor; b.y = u.y+edgeFactor;
            c.x = v.x-edgeFactor; c.y = v.y-edgeFactor;
            d.x = v.x+edgeFactor; d.y = v.y-edgeFactor;
        } else if (u.x == v.x && u.y == v.y) {
            
        }
        selectionPoints.add(a);
        selectionPoints.add(b);
        selectionPoints.add(c);
        selectionPoints.add(d);
        return selectionPoints;
    }

    @Override
    public void cutFromTree2D() {
        // The bands are added straight to the container, outside the superclass's own nodes, so
        // they must be detached here as well.
        super.cutFromTree2D();
        removeSelectableEdges();
    }

    @Override
    public void destroy2D() {
        // As in `cutFromTree2D`, the superclass teardown does not cover the edge bands, so they
        // are detached explicitly.
        super.destroy2D();
        removeSelectableEdges();
    }

    @Override
    public void setPseudoRotateMatrixOn2DNodes(Matrix4f m) {
        // Also applies the preview rotation to the aspect's nodes, so rays move together with the
        // polygon during a pseudo action. The same pattern repeats for the next three setters.
        super.setPseudoRotateMatrixOn2DNodes(m);
        ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).setPseudoRotateMatrixOn2DNodes(m);
    }

    @Override
    public void setPseudoRotateVectorOn2DNodes(Vector3f r) {
        super.setPseudoRotateVectorOn2DNodes(r);
        ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).setPseudoRotateVectorOn2DNodes(r);
    }

    @Override
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f m) {
        super.setPseudoTranslateMatrixOn2DNodes(m);
        ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).setPseudoTranslateMatrixOn2DNodes(m);
    }

    @Override
    public void setPseudoTranslateVectorOn2DNodes(Vector3f t) {
        super.setPseudoTranslateVectorOn2DNodes(t);
        ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).setPseudoTranslateVectorOn2DNodes(t);
    }

    @Override
    public void cancelAllPseudoActions() {
        // The aspect's preview state is reset too. Otherwise rays would stay displaced after the
        // entity's own preview is cancelled.
        super.cancelAllPseudoActions();
        ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).cancelAllPseudoActions();
    }

    public FrameTool(String newEntityID, TypeObject newType, OptionObject newOption) {
        super(newEntityID, newType, newOption);
    }

    public FrameTool buildClone(FrameTool newObject) {
        // The superclass copies its state into `newObject`. No FrameTool-specific state, such as
        // `edgesToSelect`, is copied.
        super.buildClone(newObject);
        return newObject;
    }

    @Override
    public Object clone() {
        // The clone keeps this entity's ID, type and option.
        return (buildClone(new FrameTool(getId(), currentType, currentOption)));
    }

    public void draw3D(Group group, int renderMode) {
        super.draw3D(group, renderMode);
    }

    public void applyChangesFromEditor(String newFieldName, PossibleValue newValue, Collection<PossibleValue> currentValues, Collection<String> newValues, String applyTo, InheritanceTypes.INHERITANCE action) {
        super.applyChangesFromEditor(newFieldName, newValue, currentValues, newValues, applyTo, action);
    }

    protected void createPolygonHostAspect() {
        // Installs the FrameTool-specific aspect under the generic `PolygonHostAspect` key, which
        // is the key every lookup in this class uses.
        putAspect(PolygonHostAspect.class, new FrameToolPolygonHostAspect(this));
    }

    public FrameToolRay getRayByID(String rayID) {
        // Lookup is delegated to the aspect. Whatever it returns for an unknown ID is passed
        // through to callers such as `cellOverlaps` and `calculateCellShapePoints`.
        return ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).getRayByID(rayID);
    }

    public void gatherRightClickActions(Solution solution, JPopupMenu popupMenu) {
        super.gatherRightClickActions(solution, popupMenu);
        // Frame commands are appended after the superclass's own right-click entries.
        testRightClickMenuAdd(solution, popupMenu);
    }

    public void testRightClickMenuAdd(Solution solution, JPopupMenu popupMenu) {
        // With a null solution, nothing is added to the popup.
        if (solution != null) {
            boolean someCommandAdded = false;
            JMenu rightClickItem = getRightClickMenuItem();

            SnapshotVector<Selectable> selectables = solution.getSelectedEntities();
            FrameTool panelEntity = null;
            // Non-FrameTool selections are skipped, so the menu can still appear when other entity
            // types are selected alongside one frame.
            for (Selectable selectable:selectables) {
                if (!(selectable instanceof FrameTool)) {
                    continue;
                }
                if (panelEntity == null) {
                    panelEntity = (FrameTool)selectable;
                } else {
                    panelEntity = null;
                    break;
                }
            }
            // The menu is offered only on the entity that is itself the single selected FrameTool.
            // Other frames asked to build the same popup add nothing.
            if ((panelEntity != null) && (panelEntity.equals(this))) {
                addRightClickCommands(solution, rightClickItem);
                someCommandAdded = true;
            }
            if (someCommandAdded) {
                popupMenu.add(rightClickItem);
            }
        }
    }

    protected void addRightClickCommands(Solution solution, JMenu rightClickItem) {
        // Each action gets this frame as its editor. The inner classes also call methods on their
        // enclosing instance, which is this same frame.
        rightClickItem.add(new AddHorizontalRayAction(solution, this));
        rightClickItem.add(new AddVerticalRayAction(solution, this));
        rightClickItem.add(new AddIndividualPanelsAction(solution, this));
        rightClickItem.add(new AddSinglePanelAction(solution, this));
        rightClickItem.add(new MoveRayActionAction(solution, this));
        rightClickItem.add(new ExportPanelReportAction(solution, this));
    }

    protected JMenu getRightClickMenuItem() {
        // A fresh submenu is built on every call, so entries never carry over between popups.
        return new JMenu("Frame Commands");
    }

    protected void collectDXFLinePoints(List<Point3f[]> edgesList, Solution solution) {
        // Gathers every `DXFEntity` below the solution and turns its lines and lightweight
        // polylines into two-point segments added to `edgesList`. Other DXF object types are
        // ignored.
        Iterable<DXFEntity> dxfEntities = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(DXFEntity.class));

        Iterator<DXFEntity> dxfIterator = dxfEntities.iterator();
        DXFEntity dxfEnt;
        while (dxfIterator.hasNext()) {
            dxfEnt = dxfIterator.next();
            for (DXFObject obj : dxfEnt.getDXFObjects()) {
                if (obj instanceof DXFLine) {
                    // A `DXFLine` is read as six floats: start x, y, z followed by end x, y, z.
                    float[] points = ((DXFLine)obj).getFloats();
                    Point3f u = new Point3f(points[0], points[1], points[2]);
                    Point3f v = new Point3f(points[3], points[4], points[5]);
                    Point3f points2[] = {u, v};
                    edgesList.add(points2);
                } else if (obj instanceof DXFLWPolyLine) {
                    // A lightweight polyline is read as a flat list of x, y pairs, and z is set to
                    // 0.
                    float[] points = ((DXFLWPolyLine)obj).getFloats();
                    int totalVertices = points.length / 2;
                    // Only consecutive vertices are joined, with no segment from last back to
                    // first. Worked example: 6 floats give 3 vertices and 2 segments. An odd
                    // trailing float is dropped by the integer division.
                    for (int i = 0; i < totalVertices-1; i++) {
                        Point3f u = new Point3f(points[i*2], points[(i*2)+1], 0);
                        Point3f v = new Point3f(points[(i*2)+2], points[(i*2)+3], 0);
                        Point3f points2[] = {u, v};
                        edgesList.add(points2);
                    }
                }
                
            }
        }
    }

    /**
     * Builds the list of segments the ray commands snap to, with DXF segments first and snap lines
     * after them. It can be empty when the solution has neither.
     */
    public List<Point3f[]> collectWorldSnapLinesForRayAddition(Solution solution) {
        List<Point3f[]> points = new ArrayList<Point3f[]>();
        collectDXFLinePoints(points, solution);
        collectSnapLinePoints(points, solution);
        return points;
    }

    private void collectSnapLinePoints(List<Point3f[]> points, Solution solution) {
        // Unlike the DXF query, this call passes `Integer.MAX_VALUE` as an extra argument to
        // `getFilteredChildren`.
        Iterable<SnapLine> snapLines = NodeAspectUtilities.getFilteredChildren(solution, new EntityClassFilter(SnapLine.class), Integer.MAX_VALUE);
        
        for (SnapLine l : snapLines) {
            Point3f u = l.getStartPoint3f();
            Point3f v = l.getEndPoint3f();
            Point3f[] pair = {u,v};
            points.add(pair);
        }
    }

    /**
     * Every frame command below calls this before it runs and
     * `registerThingsThatWillBreakCommands` after it, taking three tools off the solution for the
     * duration.
     */
    public static void unregisterThingsThatWillBreakCommands(Solution solution) {
        SelectionEnhancerTool.unregisterSolution(solution);
        ConnectionsDialog.unregisterSolution(solution);
        VRMovementDialog.unregisterSolution(solution);
    }

    public static void registerThingsThatWillBreakCommands(Solution solution) {
        SelectionEnhancerTool.registerSolution(solution);
        ConnectionsDialog.registerSolution(solution);
        VRMovementDialog.registerSolution(solution);
    }

    /**
     * Adds a `FrameCell` child bounded by the four named rays. Nothing happens if a cell with the
     * same four IDs already exists. If the new cell would overlap an existing one, it is not added
     * and a warning is shown only when `shouldWarn` is set.
     */
    public void addCell(Point3f basePoint, String leftEdge, String topEdge, String rightEdge, String bottomEdge, boolean shouldWarn) {
        if (!cellExists(leftEdge, topEdge, rightEdge, bottomEdge)) {
            if (cellOverlaps(leftEdge, topEdge, rightEdge, bottomEdge)) {
                if (shouldWarn) {
                    // The message dialog is deferred to the Swing event thread rather than shown
                    // from the calling thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), "Some cells could not be added because it will cause overlap with another cell.");
                        }
                    });
                }
            } else {
                // The cell type is looked up by name, and the new cell uses that type's default
                // option.
                TypeObject newType = Solution.typeObjectByName("FrameCell_Type");
                FrameCell newCell = new FrameCell("FrameCell", newType, newType.getDefaultOption());
                newCell.setDefinition(leftEdge, topEdge, rightEdge, bottomEdge);
                // The cell is added to this frame's tree before its base point is set. The order
                // of these two calls is kept as is.
                addToTree(newCell);
                newCell.setBasePoint(basePoint);
            }
        }
    }

    private boolean cellOverlaps(String leftEdge, String topEdge, String rightEdge, String bottomEdge) {
        // Rebuilds the candidate cell's corners by intersecting adjacent rays, in the same order
        // `calculateCellShapePoints` uses: top-left, top-right, bottom-right, bottom-left.
        FrameToolRay leftRay = getRayByID(leftEdge);
        FrameToolRay rightRay = getRayByID(rightEdge);
        FrameToolRay topRay = getRayByID(topEdge);
        FrameToolRay bottomRay = getRayByID(bottomEdge);

        Point3d topLeftPoint = FrameToolUtilities.getRayIntersection(leftRay, topRay);
        Point3d topRightPoint = FrameToolUtilities.getRayIntersection(topRay, rightRay);
        Point3d bottomRightPoint = FrameToolUtilities.getRayIntersection(rightRay, bottomRay);
        Point3d bottomLeftPoint = FrameToolUtilities.getRayIntersection(bottomRay, leftRay);

        Iterable<FrameCell> cells = NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(FrameCell.class));
        for(FrameCell cell : cells) {
            // Only the first four parent-space shape points are read, so each existing cell must
            // supply at least four.
            LinkedList<Point3d> shapePoints = cell.getShapePointsParentSpace();

            Point3d t0 = shapePoints.get(0);
            Point3d t1 = shapePoints.get(1);
            Point3d t2 = shapePoints.get(2);
            Point3d t3 = shapePoints.get(3);

            // Any entry in this list means a proper crossing was found. Its length is never used
            // beyond being non-zero.
            List<Boolean> hits = new ArrayList<Boolean>();
            // The 16 calls test each side of the candidate against each side of the existing cell,
            // so any crossing of the two outlines marks an overlap.
            testPointForContains(topLeftPoint, topRightPoint, t1, t0, hits);
            testPointForContains(topLeftPoint, topRightPoint, t2, t1, hits);
            testPointForContains(topLeftPoint, topRightPoint, t3, t2, hits);
            testPointForContains(topLeftPoint, topRightPoint, t0, t3, hits);

            testPointForContains(topRightPoint, bottomRightPoint, t1, t0, hits);
            testPointForContains(topRightPoint, bottomRightPoint, t2, t1, hits);
            testPointForContains(topRightPoint, bottomRightPoint, t3, t2, hits);
            testPointForContains(topRightPoint, bottomRightPoint, t0, t3, hits);

            testPointForContains(bottomRightPoint, bottomLeftPoint, t1, t0, hits);
            testPointForContains(bottomRightPoint, bottomLeftPoint, t2, t1, hits);
            testPointForContains(bottomRightPoint, bottomLeftPoint, t3, t2, hits);
            testPointForContains(bottomRightPoint, bottomLeftPoint, t0, t3, hits);

            testPointForContains(bottomLeftPoint, topLeftPoint, t1, t0, hits);
            testPointForContains(bottomLeftPoint, topLeftPoint, t2, t1, hits);
            testPointForContains(bottomLeftPoint, topLeftPoint, t3, t2, hits);
            testPointForContains(bottomLeftPoint, topLeftPoint, t0, t3, hits);

            // The first cell that crosses ends the search. Cells that only share edges or corners
            // do not add hits.
            if (hits.size() > 0) {
                return true;
            }
            // When no edges cross, the two cells can still overlap if a corner of one sits inside
            // the other.
            if (panelCompletelyContainsAnother(topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint, 
                t0, t1, t2, t3)) {
                return true;
            }
        }
        return false;
    }

    private boolean panelCompletelyContainsAnother(Point3d topLeftPoint, Point3d topRightPoint, Point3d bottomRightPoint, Point3d bottomLeftPoint, Point3d t0,
            Point3d t1, Point3d t2, Point3d t3) {
        // A corner lying within 0.10 of a side's line is treated as not inside, so cells that abut
        // along shared rays are allowed.
        float tolerance = 0.10f;
        boolean topLeft = isPointInsideAndNotOnEdge(topLeftPoint, t0, t1, t2, t3, tolerance);
        boolean topRight = isPointInsideAndNotOnEdge(topRightPoint, t0, t1, t2, t3, tolerance);
        boolean bottomRight = isPointInsideAndNotOnEdge(bottomRightPoint, t0, t1, t2, t3, tolerance);
        boolean bottomLeft = isPointInsideAndNotOnEdge(bottomLeftPoint, t0, t1, t2, t3, tolerance);

        // The second group swaps roles and tests the existing cell's corners against the
        // candidate.
        boolean topLeft2 = isPointInsideAndNotOnEdge(t0, topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint, tolerance);
        boolean topRight2 = isPointInsideAndNotOnEdge(t1, topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint, tolerance);
        boolean bottomRight2 = isPointInsideAndNotOnEdge(t2, topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint, tolerance);
        boolean bottomLeft2 = isPointInsideAndNotOnEdge(t3, topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint, tolerance);

        // One inside corner in either direction is enough to return true.
        return (topLeft || topRight || bottomRight || bottomLeft || topLeft2 || topRight2 || bottomRight2 || bottomLeft2);
    }

    /**
     * True when `point` lies on any of the four sides t0 to t1, t1 to t2, t2 to t3, t3 to t0,
     * excluding points near the corners.
     */
    public boolean checkPointInBetweenAllCorners(Point3f point, Point3f t0, Point3f t1, Point3f t2, Point3f t3) {
        boolean check0 = pointInBetweenEndPoints(point, t0, t1);
        boolean check1 = pointInBetweenEndPoints(point, t1, t2);
        boolean check2 = pointInBetweenEndPoints(point, t2, t3);
        boolean check3 = pointInBetweenEndPoints(point, t3, t0);
        return (check0 || check1 || check2 || check3);
    }

    public boolean pointInBetweenEndPoints(Point3f point, Point3f t0, Point3f t1) {
        // The point must lie on the line from t0 to t1 and be more than 0.01 from each endpoint,
        // so corner points themselves return false.
        return (MathUtilities.isPointOnLine(t0, t1, point) && !MathUtilities.isSamePoint(point, t0, 0.01f) && !MathUtilities.isSamePoint(point, t1, 0.01f));
    }

    /**
     * Expects a, b, c, d to be top-left, top-right, bottom-right and bottom-left, with y growing
     * upward. `starterCheck` is always true, so the result equals `orthoCheck`.
     */
    public boolean isPointInsideAndNotOnEdge(Point3d point, Point3d a, Point3d b, Point3d c, Point3d d, float tolerance) {
 
        float minDistance = tolerance;
        boolean starterCheck = true;
        // First rejects any point within `tolerance` of any of the four sides, as measured by
        // `MathUtilities`.
        boolean cornerDistanceCheck = (
                MathUtilities.calculateDistanceFromPointToLine(point, a, b) >= minDistance &&
                MathUtilities.calculateDistanceFromPointToLine(point, b, c) >= minDistance &&
                MathUtilities.calculateDistanceFromPointToLine(point, c, d) >= minDistance &&
                MathUtilities.calculateDistanceFromPointToLine(point, d, a) >= minDistance
        );

        boolean orthoCheck = false;
        if (cornerDistanceCheck) {
            // A -> top left
            // B -> top right
            // C -> bottom right
            // D -> bottom left
            if (point.y < a.y && point.x > a.x && point.y < b.y && point.x < b.x && point.y > c.y && point.x < c.x && point.y > d.y && point.x > d.x) {
                orthoCheck = true;
            }
        }
        return (starterCheck && orthoCheck);
    }

    public boolean testPointForContains(Point3d lineA_start, Point3d lineA_end, Point3d lineB_start,
            Point3d lineB_end, List<Boolean> hits) {
        // Passes false and 0.03 to `getIntersectionPoint`. The extra checks below only run when
        // that call returns a point.
        if (MathUtilities.getIntersectionPoint(lineA_start, lineA_end, lineB_start, lineB_end, false, 0.03f) != null) {
            // Touching does not count: an endpoint of one segment lying on the other, or two
            // endpoints within 0.01 of each other, rejects the hit. Only crossings through both
            // interiors are recorded.
            if (!MathUtilities.isPointOnLine(lineA_start, lineA_end, lineB_start, true, 0.01f) && !MathUtilities.isPointOnLine(lineA_start, lineA_end, lineB_end, true, 0.01f) &&
                !MathUtilities.isPointOnLine(lineB_start, lineB_end, lineA_start, true, 0.01f) && !MathUtilities.isPointOnLine(lineB_start, lineB_end, lineA_end, true, 0.01f) && 
                !MathUtilities.isSamePoint(lineA_start, lineB_start, 0.01f) &&
                !MathUtilities.isSamePoint(lineA_start, lineB_end, 0.01f) &&
                !MathUtilities.isSamePoint(lineA_end, lineB_start, 0.01f) &&
                !MathUtilities.isSamePoint(lineA_end, lineB_end, 0.01f)) {
                // The caller reads hits only from this list.
                hits.add(new Boolean(true));
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are detected by exact string equality on all four ray IDs, not by geometry. Every
     * existing cell's definition must hold the four keys, since a missing key would make
     * `checkLeft` and the others null.
     */
    private boolean cellExists(String leftEdge, String topEdge, String rightEdge, String bottomEdge) {
        Iterable<FrameCell> cells = NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(FrameCell.class));
        for(FrameCell cell : cells) {
            HashMap<String, String> cellDefinition = cell.getCellDefinition();
            String checkLeft = cellDefinition.get("LeftEdge");
            String checkTop = cellDefinition.get("TopEdge");
            String checkRight = cellDefinition.get("RightEdge");
            String checkBottom = cellDefinition.get("BottomEdge");
            // Two cells built from the same rays in a different role order, such as left and right
            // swapped, do not match.
            if (checkLeft.equals(leftEdge) && checkTop.equals(topEdge) && checkRight.equals(rightEdge) && checkBottom.equals(bottomEdge)) {
                return true;
            }
        }
        return false;
    }

    public void translateRay(String rayID, Vector3d vector) {
        // Validation runs before any change, so a refused move leaves the ray where it was and
        // shows a dialog.
        if (rayWillOverlap(rayID, vector)){
            JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(), "Cannot move this ray directly over top of an existing ray.");
        } else {
            // The frame and its cells are marked modified only when the aspect reports that the
            // move was applied.
            if (((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).translateRay(rayID, vector)) {
                // marks this FrameTool as modified upon a moving of any of its contained Rays
                getAspect(IceModificationProvisoryAspect.class).setModified(true);

                // mark all the cells that are part of the grid modified upon a moving of any of the contained Rays
                Iterable<FrameCell> cells = NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(FrameCell.class));
                for(FrameCell cell : cells) {
                    // Every child cell is marked, not only those bounded by the moved ray.
                    cell.getAspect(IceModificationProvisoryAspect.class).setModified(true);
                }
            }
        }
    }

    /**
     * Only the moved ray's start point is tested, against the infinite line through each other
     * ray. An unknown `rayID` gives false.
     */
    private boolean rayWillOverlap(String rayID, Vector3d vector) {
        FrameToolRay ray = getRayByID(rayID);
        if (ray != null) {
            FrameToolPolygonHostAspect polyAspect = (FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class);
            Point3d checkStart = new Point3d(ray.getStartPoint());
            // `checkStart` is where the start point would land after the move.
            checkStart.add(new Point3d(vector));
            double distance = 0d;
            for (FrameToolRay existingRay : polyAspect.getRayVectors().values()) {
                // The ray being moved is skipped, so it does not collide with its own current
                // position.
                if (!existingRay.equals(ray)) {
                    distance = MathUtilities.distancePointToInfiniteLine(checkStart, new Point3d(existingRay.getStartPoint()), new Point3d(existingRay.getEndPoint()));
                    // Worked example: a horizontal ray at y=0 moved by (0,3,0) starts at y=3. If
                    // another horizontal ray runs along y=3.1, the distance is 0.1, which is at
                    // most 0.2, so the move is refused.
                    if (distance <= MINIMUM_DISTANCE_BETWEEN_RAYS_WHEN_MOVING) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * This entity reports no hit for any pick ray.
     */
    public boolean contains(Ray pickRay) {
        return false;
    }

    public boolean removeRay(String rayId) {
        // The result is true only when the aspect returned a removed ray for this ID.
        return ((FrameToolPolygonHostAspect)getAspect(PolygonHostAspect.class)).removeRayVector(rayId) != null;
    }

    /**
     * Reads the four ray IDs from the definition map using the same keys as `cellExists`.
     */
    public LinkedList<Point3d> calculateCellShapePoints(HashMap<String, String> cellDefinition, boolean closeShape) {
        return calculateCellShapePoints(cellDefinition.get("LeftEdge"), cellDefinition.get("TopEdge"), cellDefinition.get("RightEdge"), cellDefinition.get("BottomEdge"), closeShape);
    }

    /**
     * Returns the corners as top-left, top-right, bottom-right, bottom-left, giving four points,
     * or five when `closeShape` is set. Each corner comes from
     * `FrameToolUtilities.getRayIntersection` of the two adjacent rays.
     */
    public LinkedList<Point3d> calculateCellShapePoints(String leftEdgeID, String topEdgeID, String rightEdgeID, String bottomEdgeID, boolean closeShape) {
        LinkedList<Point3d> cellShapePoints = new LinkedList<Point3d>();

        FrameToolRay leftEdge = getRayByID(leftEdgeID);
        FrameToolRay topEdge = getRayByID(topEdgeID);
        FrameToolRay rightEdge = getRayByID(rightEdgeID);
        FrameToolRay bottomEdge = getRayByID(bottomEdgeID);
        Point3d topLeft = FrameToolUtilities.getRayIntersection(leftEdge, topEdge);
        Point3d topRight = FrameToolUtilities.getRayIntersection(topEdge, rightEdge);
        Point3d bottomRight = FrameToolUtilities.getRayIntersection(rightEdge, bottomEdge);
        Point3d bottomLeft = FrameToolUtilities.getRayIntersection(bottomEdge, leftEdge);
        cellShapePoints.add(topLeft);
        cellShapePoints.add(topRight);
        cellShapePoints.add(bottomRight);
        cellShapePoints.add(bottomLeft);

        // repeat the first corner so the outline is closed
        if (closeShape) {
            cellShapePoints.add(topLeft);
        }
        return cellShapePoints;
    }

    public boolean cellExistsAtLocation(Point3f worldPoint) {
        Iterable<FrameCell> cells = NodeAspectUtilities.getFilteredChildren(this, new EntityClassFilter(FrameCell.class));
        for(FrameCell cell : cells) {
            // The outline is recomputed from the cell's ray IDs, so it reflects the rays' current
            // positions even after a move.
            LinkedList<Point3d> shapePoints = calculateCellShapePoints(cell.getCellDefinition(), true);
            // Only x and y are used for the test. The Path2D.Float stores them as floats, and z is
            // ignored.
            Path2D polygon = new Path2D.Float();
            int counter = 0;
            for (Point3d point : shapePoints) {
                Point3d p = new Point3d(point);
                if (counter == 0) {
                    polygon.moveTo(p.x, p.y);
                } else {
                    polygon.lineTo(p.x, p.y);
                }
                counter++;
            }
            polygon.closePath();
            // The first cell whose outline contains the point returns true. With no cells, the
            // method returns false.
            if (polygon.contains(worldPoint.x, worldPoint.y)){
                return true;
            }
        }
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------------------------Frame Tool Object Commands-----------------------------------------------------------------
    //
    //===========================================================================================================================================
    public class AddHorizontalRayAction extends AbstractAction {
        /**
         * "Add Horizontal Ray" menu action. It keeps the solution and the frame the new ray is
         * added to.
         */
        private Solution solution;
        private FrameTool editor;

        public AddHorizontalRayAction(Solution solution, FrameTool editor) {
            super("Add Horizontal Ray");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            // The work runs later as a task on the ICE event queue rather than inside the Swing
            // action callback.
            ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    List<Point3f[]> worldSnapPoints = collectWorldSnapLinesForRayAddition(solution);
                    // Seeds the command with a 10-unit segment along x from (-5,0,0) to (5,0,0),
                    // plus the DXF and snap-line segments gathered above.
                    AddRaysToFrameToolCommand addRays = new AddRaysToFrameToolCommand(solution, editor, new Point3d[]{new Point3d(-5,0,0), new Point3d(5, 0, 0)}, worldSnapPoints);
                    // Re-registration on the next line runs only after this call returns. There is
                    // no finally block, so an exception from the command leaves the three tools
                    // unregistered.
                    addRays.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }

    public class AddVerticalRayAction extends AbstractAction {
        /**
         * "Add Vertical Ray" menu action. It matches the horizontal action except that the seed
         * segment runs along y.
         */
        private Solution solution;
        private FrameTool editor;

        public AddVerticalRayAction(Solution solution, FrameTool editor) {
            super("Add Vertical Ray");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    List<Point3f[]> worldSnapPoints = collectWorldSnapLinesForRayAddition(solution);
                    // Seed segment from (0,5,0) to (0,-5,0), a 10-unit vertical line through the
                    // origin.
                    AddRaysToFrameToolCommand addRays = new AddRaysToFrameToolCommand(solution, editor, new Point3d[]{new Point3d(0,5,0), new Point3d(0, -5, 0)}, worldSnapPoints);
                    addRays.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }

    public class AddSinglePanelAction extends AbstractAction {
        /**
         * "Add Single Cell" menu action. It runs `AddCellsToFrameToolCommand` with the integer 1.
         */
        private Solution solution;
        private FrameTool editor;

        public AddSinglePanelAction(Solution solution, FrameTool editor) {
            super("Add Single Cell");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    // The only difference from `AddIndividualPanelsAction` is the integer passed
                    // here: 1 here, 0 there.
                    AddCellsToFrameToolCommand panelsCommand = new AddCellsToFrameToolCommand(solution, editor, 1);
                    panelsCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }

    public class AddIndividualPanelsAction extends AbstractAction {
        /**
         * "Add Multiple Cells" menu action. It runs `AddCellsToFrameToolCommand` with the integer
         * 0.
         */
        private Solution solution;
        private FrameTool editor;

        public AddIndividualPanelsAction(Solution solution, FrameTool editor) {
            super("Add Multiple Cells");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    AddCellsToFrameToolCommand panelsCommand = new AddCellsToFrameToolCommand(solution, editor, 0);
                    panelsCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }

    public class ExportPanelReportAction extends AbstractAction {
        /**
         * "Export Cell Summary" menu action. It uses the same unregister, run and re-register
         * bracket as the others but needs no snap segments.
         */
        private Solution solution;
        private FrameTool editor;

        public ExportPanelReportAction(Solution solution, FrameTool editor) {
            super("Export Cell Summary");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    ExportFrameCellSummaryCommand panelsCommand = new ExportFrameCellSummaryCommand(solution, editor);
                    panelsCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }

    public class MoveRayActionAction extends AbstractAction {
        /**
         * "Edit Rays" menu action. It runs `EditFrameToolRaysCommand` with the current snap
         * segments.
         */
        private Solution solution;
        private FrameTool editor;

        public MoveRayActionAction(Solution solution, FrameTool editor) {
            super("Edit Rays");
            this.solution = solution;
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            ICEEventQueue.scheduleEvent(new IceQueueExecutable(){
                public void executeTask() {
                    unregisterThingsThatWillBreakCommands(solution);
                    List<Point3f[]> worldSnapPoints = collectWorldSnapLinesForRayAddition(solution);
                    // The snap segments are collected once, before the command starts, so DXF or
                    // snap-line changes made during the edit are not seen.
                    EditFrameToolRaysCommand moveCommand = new EditFrameToolRaysCommand(solution, editor, worldSnapPoints);
                    moveCommand.scheduleExecuteAndWait(CommandModule.getIceConsole());
                    registerThingsThatWillBreakCommands(solution);
                }
            });
        }
    }
}
