/*
 * Keeps a set of named rays in the host frame tool's local space alongside the polygon that
 * BasicPolygonHostAspect holds, and rebuilds, prunes and draws them whenever the polygon changes.
 * addPolygon unlocks the existing rays, adds one locked ray per polygon edge, folds unlocked
 * duplicates into the locked ones after rewiring FrameCell edge references, then destroys cells
 * and rays lying outside the outline. draw2D clips each ray against the polygon through
 * findIntersectionPointsForRay and paints the inside pieces as shape nodes, which paintedRays
 * tracks under PAINT_LOCK so later pseudo-transform, cut and destroy calls reach them. The ray map
 * and key counter are persisted by the XML read/write pair and copied by cloneTo, and assignHost
 * must run before anything that uses the editor.
 */
package com.dalmedex.frametool;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectCloning;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.BasicPolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.IntWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MathUtilities.LineIntersectionType;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

public class FrameToolPolygonHostAspect extends BasicPolygonHostAspect implements IceAspectCloning
{

    /**
     * XML element names; the key-name element gets each ray's position in the written order
     * appended, giving RayKeyName0, RayKeyName1 and so on, which readAspectFromXML walks by the
     * same numbering.
     */
    private static final String RAY_INDEX_TAG_NAME = "RayIndex";
    private static final String RAY_COUNT_TAG_NAME = "RayCount";
    private static final String RAY_KEYNAME_TAG_NAME = "RayKeyName";
    
    /**
     * Prefix for generated ray keys; addRayVector appends the string form of rayKeyIndex to it.
     */
    public static final String RAY_KEY = "Ray";
    
    /**
     * Host entity cast to FrameTool in assignHost; null until then, and removeRayVector, draw2D,
     * addMoveableRayVector, getRayVectorsWorldSpace and the cell sweeps all dereference it.
     */
    private FrameTool editor;
    
    //vectors pointing out from the walls - in local space!
    private IntWithUndo rayKeyIndex = new IntWithUndo(1);
    /**
     * FrameCell edge definitions refer to rays by these keys, so a key must stay attached to the
     * same ray while any cell names it.
     */
    private HashMapWithUndo<String, FrameToolRay> rayVectors = new HashMapWithUndo<String, FrameToolRay>();

    /**
     * Every method that reads or changes paintedRays holds this lock, so list changes and per-node
     * pseudo-transforms don't interleave.
     */
    private final Object PAINT_LOCK = new Object();
    /**
     * Shape nodes that the last draw2D actually added to the container, kept so they can be
     * detached, forgotten or pseudo-transformed together.
     */
    private List<Ice2DLightShapeNode> paintedRays = new ArrayList<Ice2DLightShapeNode>();    
    
    
    /**
     * Starts with no host; assignHost has to supply one before the editor is used.
     */
    public FrameToolPolygonHostAspect()
    {
        super(null);
    }
    
    public FrameToolPolygonHostAspect(TransformableEntity host)
    {
        super(host);
    }
    
    /**
     * Bumps rayKeyIndex first and then builds the key from the new value, so the counter only
     * grows and a key handed out earlier is not produced again. With checkForRedundancy true, a
     * ray already present by containsValue, which relies on FrameToolRay equality, is dropped and
     * the counter left unchanged; polygon edge rays pass false and are always added.
     */
    protected void addRayVector(FrameToolRay newRay, boolean checkForRedundancy)
    {
        if(!checkForRedundancy || !rayVectors.containsValue(newRay))
        {
            //not already in list
            rayKeyIndex.setValue(rayKeyIndex.getValue() + 1);
            
            String newKey = RAY_KEY + rayKeyIndex;
            
            putRayVector(newKey, newRay);

        }
        
    }
    
    /**
     * Single place where a ray is stored under a given key, used for generated keys and for keys
     * read back from XML; a ray already under that key is replaced.
     */
    protected void putRayVector(String key, FrameToolRay ray)
    {
        rayVectors.put(key, ray);    
    }

    /**
     * Removes and returns the ray under key, but returns null and changes nothing if any FrameCell
     * child of the editor still references the key, if no ray has that key, or if the ray is
     * locked. Callers that need a ray gone while cells use it must first point those cells at
     * another key, as addPolygon does through updateCellRayReferences.
     */
    public FrameToolRay removeRayVector(String key)
    {
        //check for any ray references in the cells...
        
        Iterable<FrameCell> filteredCells = NodeAspectUtilities
                .getFilteredChildren(editor, new EntityClassFilter(FrameCell.class));
        for (FrameCell frameCell : filteredCells)
        {
            if(frameCell.referencesRay(key))
            {
                // fail, return null
                return null;
            }
        }
        
        FrameToolRay ray = rayVectors.get(key);
        
        // Locked rays are the polygon edge rays; they can't be removed here until the next
        // addPolygon unlocks them.
        if(ray != null && !ray.isLocked())
        {
            return rayVectors.remove(key);
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores the polygon, then rebuilds the rays around the first polygon in the map. The order of
     * steps matters: unlock every ray, add a locked ray per edge, map each unlocked ray that
     * duplicates a locked one onto that locked ray's key, rewrite cell references, remove the
     * mapped rays, then sweep away cells and rays outside the outline. References are rewritten
     * before removal because removeRayVector refuses keys that cells still use.
     */
    @Override
    public void addPolygon(String name, SimplePolygon polygon)
    {
        super.addPolygon(name, polygon);
        
        //get the actual polygon - 1 should be added or removed at one time
        SimplePolygon entityPolygon = null;

        Iterator<SimplePolygon> iterator = getPolygonMap().values().iterator();
        if (iterator.hasNext())
        {
            entityPolygon = iterator.next();
        }

        if (entityPolygon != null)
        {
            //unlock all rays
            Collection<FrameToolRay> values2 = getRayVectors().values();
            // Every ray, including the previous edge rays, starts unlocked; only the edge rays
            // added below are locked, so old edge rays become candidates for merging or removal.
            for (FrameToolRay frameToolRay : values2)
            {
                frameToolRay.setLocked(false);
            }
            
            List<Point3d> pointList = entityPolygon.getTransformedPolyData();
            // Repeating the first vertex at the end lets the loop visit the closing edge; with
            // four vertices it covers edges 0-1, 1-2, 2-3 and 3-0.
            pointList.add(pointList.get(0));
            
            //add the vectors that track out from wall
            for (int i = 0; i < pointList.size()-1; i++)
            {
                Point3d point1 = pointList.get(i);
                Point3d point2 = pointList.get(i+1);
                
                // Hook; when a subclass returns false no edge rays are added, so after this call
                // no ray is locked.
                if(doAddRayVectorsForPolygonEdges())
                {
                    //create a point halfway on the edge
                    Point3d midPoint = MathUtilities.calculateMidpointD(point1, point2);
                    
                    FrameToolRay newRay;
                    // Direction is point2 minus the midpoint and stays unnormalized, since this
                    // createRay overload passes it on as given; edge (0,0)-(4,0) has midpoint
                    // (2,0) and direction (2,0,0).
                    Vector3d direction = new Vector3d(point2);
                    direction.sub(new Point3d(midPoint));
                    
                    newRay = createRay(new Point3d(midPoint), direction, true);

                    // Edge rays skip the redundancy check, so a locked copy is added even when an
                    // equal unlocked ray exists; the folding pass below then removes the older
                    // unlocked one.
                    addRayVector(newRay,false);
                }
            }
            
            //clear out redundant unlocked rays, mapping each to the locked ray it duplicates
            HashMap<String, String> removalsMap = new HashMap<String, String>();
            
            HashMap<String, FrameToolRay> rayMap = getRayVectors();
            Set<String> keySet = rayMap.keySet();
            
            for (String key1 : keySet)
            {
                                
                FrameToolRay ray = rayMap.get(key1);
                Point3d startPoint = ray.getStartPoint();
                Point3d endPoint = ray.getEndPoint();
                
                //test for redundancy with all rays 
                Set<String> keySet2 = rayMap.keySet();
                
                // Every ordered pair is compared, but only an unlocked ray against a locked one
                // counts, so locked rays are never marked and no ray is paired with itself. If an
                // unlocked ray matches several locked rays, the last match in iteration order is
                // the one kept in removalsMap.
                for (String key2 : keySet2)
                {
                    FrameToolRay ray2 = rayMap.get(key2);
                    
                    //test for double ray collisions
                    if ((!ray.isLocked()) && ray2.isLocked() && areRaysRedundant(startPoint, endPoint, ray2.getStartPoint(), ray2.getEndPoint()))
                    {
                        removalsMap.put(key1, key2);
                    }
                }
            }
            
            //update all cell references
            updateCellRayReferences(removalsMap);
            
            //remove all marked rays
            Set<String> rayKeys = removalsMap.keySet();
            for (String rayKey : rayKeys)
            {
                removeRayVector(rayKey);
            }
            
            // The message shows only if the sweep reported something and the hook allows it;
            // invokeLater queues it on the Swing event thread, so addPolygon returns before the
            // dialog appears.
            if(removeInvalidRaysAndCells(entityPolygon) && showItemsRemovedDuringEditMessage())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(),
                                "Some rays and/or cells were removed due to the edits.");
                    }
                });
            }
            
        }
        
    }
    

    /**
     * Hook returning true; a subclass returning false hides the dialog, while the removals still
     * happen.
     */
    protected boolean showItemsRemovedDuringEditMessage()
    {
        return true;
    }

    /**
     * Every ray made in this class, including edge rays, clones and world-space copies, comes from
     * one of these two overloads, so a subclass can substitute its own ray type here.
     */
    protected FrameToolRay createRay(Point3d pointOnLine,
            Vector3d direction, boolean isLocked)
    {
        FrameToolRay newRay;
        newRay = new FrameToolRay(pointOnLine, direction, isLocked);
        return newRay;
    }
    
    /**
     * Derives a unit direction from startPoint to endPoint and hands it to the other overload;
     * (1,1) to (4,5) gives (0.6,0.8,0). Coinciding points give a zero vector, which vecmath
     * normalize turns into NaN components.
     */
    protected FrameToolRay createRay(Point3d startPoint, Point3d endPoint, boolean isLocked)
    {
        Vector3d direction = new Vector3d(endPoint);
        direction.sub(startPoint);
        direction.normalize();

        return createRay(startPoint, direction, isLocked);
    }

    /**
     * Hook returning true so addPolygon builds locked rays along each polygon edge.
     */
    protected boolean doAddRayVectorsForPolygonEdges()
    {
        return true;
    }

    /**
     * Destroys each FrameCell with any vertex outside the polygon and removes each ray whose start
     * point is outside, counting points within 0.01 of an edge as inside because Path2D.contains
     * need not include boundary points. Returns true when either candidate list is non-empty.
     */
    private boolean removeInvalidRaysAndCells(SimplePolygon polygon)
    {
        //build a path from the polygon outline
        Path2D polygonPath = new Path2D.Float();
        
        List<Point3d> pointList = polygon.getTransformedPolyData();
        
        int counter = 0;
        // The path uses only x and y, so the containment test is two-dimensional and z is ignored.
        for (Point3d point : pointList)
        {
            Point3f point3f = new Point3f(point);

            if(counter == 0)
            {
                polygonPath.moveTo(point3f.x, point3f.y);
            }
            else
            {
                polygonPath.lineTo(point3f.x, point3f.y);
            }
            counter++;
        }
        polygonPath.closePath();
        
        //add the start point at the end
        pointList.add(pointList.get(0));
        
        //iterate through cells and destroy anything outside of the polygon
        List<FrameCell> removalList = new ArrayList<FrameCell>();
        
        Iterable<FrameCell> filteredChildren = NodeAspectUtilities.getFilteredChildren(editor, new EntityClassFilter(FrameCell.class));
        
        for (FrameCell frameCell : filteredChildren)
        {
            //check all vertices, if any fall outside the polygon, remove it
            List<Point3d> verts = frameCell.getShapePointsParentSpace();
            // One vertex outside is enough; the break stops the scan so a cell is listed at most
            // once.
            for (Point3d point3d : verts)
            {
                //add to remove list if it doesn't fall inside the polygon path, and doesn't fall
                //on one of the polygon lines
                if(!polygonPath.contains(point3d.x, point3d.y) && !isPointIsOnALine(pointList, point3d))
                {
                    removalList.add(frameCell);
                    break;
                }
            }
        }
        
        for (FrameCell frameCell : removalList)
        {
            //remove it
            frameCell.destroy();
        }
        
        
        //iterate through rays, and destroy anything that falls outside the polygon...
        HashMap<String, FrameToolRay> rayMap = getRayVectors();

        List<String> rayRemovalList = new ArrayList<String>();
        
        // Only the start point decides, so a ray starting inside is kept however far its line
        // runs. Rays that removeRayVector then declines, being locked or referenced, stay in the
        // map but are still counted in the result.
        for (String key : rayMap.keySet())
        {
            FrameToolRay ray = rayMap.get(key);
            
            //check the start point
            Point3d startPoint = ray.getStartPoint();
            
            if(!polygonPath.contains(startPoint.x, startPoint.y) && !isPointIsOnALine(pointList, startPoint))
            {
                rayRemovalList.add(key);
            }
        }
        
        for (String string : rayRemovalList)
        {
            removeRayVector(string);
        }
        
        return rayRemovalList.size() > 0 || removalList.size() > 0;
    }

    /**
     * Walks consecutive pairs of a list whose last entry repeats the first, working on copies of
     * the vertices, and returns true at the first segment containing testPoint within 0.01.
     */
    private boolean isPointIsOnALine(List<Point3d> pointList, Point3d testPoint)
    {
        for (int i = 0; i < pointList.size()-1; i++)
        {
            Point3d point1 = new Point3d(pointList.get(i));
            Point3d point2 = new Point3d(pointList.get(i+1));
            
            if(MathUtilities.isPointOnLine(point1, point2, testPoint, true, 0.01f))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * For every FrameCell child, rewrites its four edge entries through removalsMap in the map
     * getCellDefinition returns, so an edge that named a ray about to be removed names its locked
     * duplicate instead; a LeftEdge of RayA with RayA mapped to RayB becomes RayB.
     */
    private void updateCellRayReferences(HashMap<String, String> removalsMap)
    {
        //iterate through all the cells and update their ray references
        Iterable<FrameCell> filteredCells = NodeAspectUtilities
                .getFilteredChildren(editor, new EntityClassFilter(FrameCell.class));
        for (FrameCell frameCell : filteredCells)
        {
            //get the cell definition for the frame cell
            HashMap<String, String> cellDefinition = frameCell.getCellDefinition();
            
            updateRayReference("LeftEdge", cellDefinition, removalsMap);
            updateRayReference("RightEdge", cellDefinition, removalsMap);
            updateRayReference("TopEdge", cellDefinition, removalsMap);
            updateRayReference("BottomEdge", cellDefinition, removalsMap);
        }
    }

    /**
     * Entries without a mapping, including an edge name missing from the definition, are left
     * unchanged.
     */
    private void updateRayReference(String key, HashMap<String, String> cellDefinition, HashMap<String, String> removalsMap)
    {
        //update the cell definition
        String specificEdge = cellDefinition.get(key);
        
        //update if there is a reference to this
        String replacementEdge = removalsMap.get(specificEdge);
        
        if(replacementEdge != null)
        {
            cellDefinition.put(key, replacementEdge);
        }
    }

    /**
     * Two rays are redundant when both start and end points match within 0.01, or when
     * areRaysOnTopOfEachOther finds them on the same line; the second test runs only if the first
     * fails.
     */
    public boolean areRaysRedundant(Point3d ray1StartPoint, Point3d ray1EndPoint, Point3d ray2StartPoint, Point3d ray2EndPoint)
    {
        boolean areRedudant = false;
        
        //test if start and end points match
        areRedudant = areRedudant || 
            (MathUtilities.isSamePoint(ray1StartPoint, ray2StartPoint, 0.01f) &&
            MathUtilities.isSamePoint(ray1EndPoint, ray2EndPoint, 0.01f));
        
        areRedudant = areRedudant || areRaysOnTopOfEachOther(ray1StartPoint, ray1EndPoint, ray2StartPoint, ray2EndPoint);
        return areRedudant;
    }

    /**
     * Rays must first be parallel within 0.01; then each is stretched to a far point with
     * getPointAlongVector at offset 100000, and the rays are redundant if either start point lies
     * on the other's start-to-far-point segment. Parallel rays on different lines fail both point
     * tests.
     */
    private boolean areRaysOnTopOfEachOther(Point3d ray1StartPoint, Point3d ray1EndPoint, Point3d ray2StartPoint,
            Point3d ray2EndPoint)
    {
        boolean areRedudant = false;

        //check if they are on one another
        double offsetDistance = 100000;
        
        //stage 1: Find parallel vectors
        boolean isParallel = MathUtilities.isParallel(new Point3f(ray1StartPoint), new Point3f(ray1EndPoint), new Point3f(ray2StartPoint), new Point3f(ray2EndPoint), 0.01f);
        
        //stage2: Test if they fall on each other
        if(isParallel)
        {
            //test a point out and see if its on the other line
            Point3d point = MathUtilities.getPointAlongVector(offsetDistance, new Point3d(ray1StartPoint), new Point3d(ray1EndPoint));
            Point3d point2 = MathUtilities.getPointAlongVector(offsetDistance, new Point3d(ray2StartPoint), new Point3d(ray2EndPoint));
            
            areRedudant = areRedudant ||
                MathUtilities.isPointOnLine(new Point3d(ray1StartPoint), point, new Point3d(ray2StartPoint));
            
            if (MathUtilities.isPointOnLine(new Point3d(ray2StartPoint), point2, new Point3d(ray1StartPoint)))
            {
                areRedudant = true;
            }
            
        }
        return areRedudant;
    }

    /**
     * startPoint arrives in world space and is brought into local space by the inverse of the
     * editor's world matrix, which must be invertible; newRayPoints[0] and newRayPoints[1] are
     * offsets added to that local point to give the ends. Local start (10,5) with offsets (0,0)
     * and (0,3) gives a ray from (10,5) to (10,8), added unlocked and skipped if an equal ray
     * exists.
     */
    public void addMoveableRayVector(Point3d startPoint,
            Point3d[] newRayPoints, FrameTool tool)
    {
        //get the inverse world space transform
        Matrix4f combinedTransform = editor.getEntWorldSpaceMatrix();
        
        Matrix4d inverseWorldSpaceMatrix = new Matrix4d(combinedTransform);
        inverseWorldSpaceMatrix.invert();
        
        Point3d localStartPoint = new Point3d(startPoint);
        inverseWorldSpaceMatrix.transform(localStartPoint);
        
        Point3d actualStartPoint = new Point3d(localStartPoint);
        actualStartPoint.add(newRayPoints[0]);
        
        Point3d actualEndPoint = new Point3d(localStartPoint);
        actualEndPoint.add(newRayPoints[1]);
        
        FrameToolRay newRay = createRay(actualStartPoint, actualEndPoint, false);
        addRayVector(newRay, true);
    }
    
    /**
     * Redraws from scratch: detaches and forgets the previous nodes, then for each ray clips its
     * line against the polygon and adds one node per piece inside it; locked rays draw black,
     * others in getRayColor.
     */
    @Override
    public void draw2D(int iceLayerIndex, Ice2DContainer container,
            SolutionSetting solutionSetting)
    {
        super.draw2D(iceLayerIndex, container, solutionSetting);
     
        //cleanup painted rays for a clean redraw
        removePaintedRays();
        clearPaintedRays();
        
        //draw in ray lines
        //get the actual polygon - 1 should be added or removed at one time
        SimplePolygon entityPolygon = null;

        Iterator<SimplePolygon> iterator = getPolygonMap().values().iterator();
        if (iterator.hasNext())
        {
            entityPolygon = iterator.next();
        }

        if (entityPolygon != null)
        {
            List<Point3d> pointList = entityPolygon.getTransformedPolyData();
            // The repeated first vertex lets pointFallsExactlyOnOneLine check the closing edge.
            pointList.add(pointList.get(0));
            
            Path2D polygonPath = new Path2D.Float();
            
            int counter = 0;
            for (Point3d point : pointList)
            {
                Point3f point3f = new Point3f(point);

                if(counter == 0)
                {
                    polygonPath.moveTo(point3f.x, point3f.y);
                }
                else
                {
                    polygonPath.lineTo(point3f.x, point3f.y);
                }
                counter++;
            }
            polygonPath.closePath();
            
            
            Collection<FrameToolRay> values = rayVectors.values();
            
            for (FrameToolRay ray : values)
            {
                //draw a line between start and end points
                List<Point3d> intersectionPoints = new LinkedList<Point3d>();
                
                //find line intersections
                findIntersectionPointsForRay(ray, intersectionPoints);
                
                //map intersection point sets
                int size = intersectionPoints.size() - 1;
                // Sorted intersection points are used in pairs: the extra i++ at the end of the
                // body advances by two, so with four points pieces 0-1 and 2-3 are drawn and 1-2
                // is not. With an odd count the last point goes unused.
                for (int i = 0; i < size; i++)
                {
                    Point3f startPoint = new Point3f(intersectionPoints.get(i));
                    Point3f endPoint = new Point3f(intersectionPoints.get(i+1));
                    
                    Point3f midpoint = MathUtilities.calculateMidpoint(startPoint, endPoint);
                    
                    // A piece counts as inside when its midpoint is inside the path or lies on an
                    // edge, so a ray running along a wall still draws.
                    if(polygonPath.contains(midpoint.x, midpoint.y) || pointFallsExactlyOnOneLine(pointList, midpoint))
                    {
                        Matrix4f matrix4f = new Matrix4f();
                        matrix4f.setIdentity();
                        
                        matrix4f.transform(startPoint);
                        matrix4f.transform(endPoint);

                        

                        Line2D.Float line = new Line2D.Float(startPoint.x,
                                startPoint.y, endPoint.x, endPoint.y);
                        //draw connection lines between positions
                        Color rayColor = Color.BLACK;
                        if(!ray.isLocked())
                        {
                            rayColor = getRayColor();
                        }
                        Ice2DLightShapeNode connectionNode = new Ice2DLightShapeNode(
                                getFrameRayLayerName(), editor, line, rayColor);
                        connectionNode.setVisible(true);
                        connectionNode.setShape(line);
    
                        connectionNode.setSelectable(true);
    
                        // Only nodes that were actually added are recorded, so paintedRays matches
                        // what this draw put in the container.
                        if (!container.containsNode(connectionNode))
                        {
                            container.add(connectionNode);
                            addToPaintedRays(connectionNode);
                        }
                    }
                    
                    i++;
                }
            }
        }
    }

    public String getFrameRayLayerName()
    {
        return "Frame Rays";
    }

    /**
     * Appends where the ray's full line crosses the polygon outline, sorted along the line, and
     * adds nothing when no polygon exists. Two rays are cast in opposite directions from the
     * midpoint of the ray's start and end points, so both sides of the line are covered, and each
     * is tested against every edge; edges collinear with the line contribute both their endpoints.
     */
    public void findIntersectionPointsForRay(
            FrameToolRay ray, List<Point3d> intersectionPoints)
    {
        //get the actual polygon - 1 should be added or removed at one time
        SimplePolygon entityPolygon = null;

        Iterator<SimplePolygon> iterator = getPolygonMap().values().iterator();
        if (iterator.hasNext())
        {
            entityPolygon = iterator.next();
        }

        if (entityPolygon != null)
        {
            List<Point3d> pointList = entityPolygon.getTransformedPolyData();
            
            //local point and direction for the ray
            Point3d pointOnLine = ray.getStartPoint();
            Point3d pointOnRay = ray.getEndPoint();

            Point3d midPoint = MathUtilities.calculateMidpoint(pointOnLine, pointOnRay);
            
            Vector3d rayDirection1 = new Vector3d(pointOnLine);
            rayDirection1.sub(midPoint);
            
            Vector3d rayDirection2 = new Vector3d(pointOnRay);
            rayDirection2.sub(midPoint);
            
            rayDirection1.normalize();
            rayDirection2.normalize();
                
            //extend a ray and an opposite ray from the midpoint of the given segment
            //and find line segment intersections for both of these rays
            
            //map all the intersection points
            int size = pointList.size()-1;
            // If the last vertex repeats the first within 1e-5, the zero-length closing edge is
            // skipped; otherwise the modulo below forms it, so four distinct vertices give edges
            // 0-1, 1-2, 2-3 and 3-0.
            if(MathUtilities.isSamePoint(pointList.get(pointList.size()-1), pointList.get(0), 1e-5f))
            {
                //skip the last point if it's the same as the first point
                size = pointList.size()-1;
            }
            else
            {
                size = pointList.size();
            }
            for (int i = 0; i < size; i++)
            {
                Point3d line1Point1 = new Point3d(pointList.get(i));
                Point3d line1Point2 = new Point3d(pointList.get((i+1) % pointList.size()));
                Point3d intersectionPoint = new Point3d();
                
                //test for intersection for the first ray
                LineIntersectionType intersect1 = MathUtilities.rayIntersectsLine(new Point3d(
                        midPoint), rayDirection1,
                        line1Point1, line1Point2, intersectionPoint);
                // NO_INTERSECTION and INTERSECT_INFINITE give no single point, so neither adds
                // one; the infinite case is handled after both tests.
                if(!intersect1.equals(LineIntersectionType.NO_INTERSECTION) && ! intersect1.equals(LineIntersectionType.INTERSECT_INFINITE))
                {
                    intersectionPoints.add(intersectionPoint);
                }
                
                //test for intersection for the second ray
                LineIntersectionType intersect2 = MathUtilities.rayIntersectsLine(new Point3d(
                        midPoint), rayDirection2,
                        line1Point1, line1Point2, intersectionPoint);
                if(!intersect2.equals(LineIntersectionType.NO_INTERSECTION) && !intersect2.equals(LineIntersectionType.INTERSECT_INFINITE))
                {
                    intersectionPoints.add(intersectionPoint);
                }
                
                //test to see if the line and the ray are parallel
                if(intersect1.equals(LineIntersectionType.INTERSECT_INFINITE) &&
                        intersect2.equals(LineIntersectionType.INTERSECT_INFINITE) &&
                        MathUtilities.isParallel(new Point3f(pointOnLine), new Point3f(pointOnRay), new Point3f(line1Point1), new Point3f(line1Point2), 0.01f))
                {
                    //add the line points as the intersection
                    intersectionPoints.add(line1Point1);
                    intersectionPoints.add(line1Point2);
                }
            }
            
            //sort the intersection points to get intersection point midpoint list to be ordered from one end of the ray to the other.
            Collections.sort(intersectionPoints, new Comparator<Point3d>()
            {

                // Points within 1e-3 in both x and y compare equal; otherwise a vertical line,
                // with start and end x within 1e-3, orders by y and any other line by x, which
                // runs along the line from one end to the other.
                @Override
                public int compare(Point3d point1, Point3d point2)
                {
                    //returns 0, 1 or -1, depending on the comparison.
                    if(MathUtilities.isSameDouble(point1.y, point2.y, 1e-3f) &&
                            MathUtilities.isSameDouble(point1.x, point2.x, 1e-3f))
                    {
                        return 0;
                    }
                    else
                    {
                        
                        //if the ray lies on a vertical line => sort by y
                        if (MathUtilities.isSameDouble(pointOnLine.x,
                                pointOnRay.x, 1e-3f))
                        {
                            return Double.compare(point1.y, point2.y);
                        }
                        else
                        {
                            return Double.compare(point1.x, point2.x);
                        }
                    }
                }

            });
            
            // A line through a polygon vertex hits both edges meeting there, giving the same point
            // twice; only a pair at the front of the sorted list is checked, and
            // testRemovalOfPoint decides whether one copy goes so the pairing in draw2D keeps
            // matching entry and exit points.
            if(intersectionPoints.size() > 1)
            {
                //if the first value matches the next value, the first value
                //may need to be removed
                if (MathUtilities.isSamePoint(intersectionPoints.get(0),
                        intersectionPoints.get(1), 1e-3f))
                {
                    testRemovalOfPoint(pointList, intersectionPoints,
                            intersectionPoints.get(0));
                }
            }
        }
    }

    /**
     * Returns true at the first consecutive vertex pair whose segment contains midpoint by the
     * isPointOnLine overload without a tolerance argument; callers pass a list closed with its
     * first vertex so the last edge is included.
     */
    private boolean pointFallsExactlyOnOneLine(List<Point3d> pointList, Point3f midpoint)
    {
        for (int i = 0; i < pointList.size()-1; i++)
        {
            Point3d startPoint = pointList.get(i);
            Point3d endPoint = pointList.get(i+1);
            
            if(MathUtilities.isPointOnLine(startPoint, endPoint, new Point3d(midpoint)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the polygon vertex equal to testPoint within 1e-3 and decides whether the duplicate at
     * index 0 is dropped, returning whether it was. The vertex's two neighbours and the next
     * distinct intersection point are turned into vectors from the vertex and compared by angle;
     * if no vertex matches, nothing is removed and the result is false.
     */
    private boolean testRemovalOfPoint(List<Point3d> pointList,
            List<Point3d> intersectionPoints, Point3d testPoint)
    {
        boolean foundPoint = false;
        
        for (int i = 0; i < pointList.size(); i++)
        {
            Point3d point = pointList.get(i);
            
            if(MathUtilities.isSamePoint(testPoint, point, 1e-3f))
            {
                foundPoint = true;
                
                Point3d prevPoint = null;
                Point3d nextPoint = null;
                Point3d oppositePoint = null;
                //determine previous
                if(i ==0)
                {
                    // For the first vertex the previous neighbour is taken at size-2, skipping the
                    // last entry, which fits a list whose last entry repeats the first.
                    prevPoint = pointList.get(pointList.size()-2);
                }
                else
                {
                    prevPoint = pointList.get(i-1);
                }
                
                if(i ==pointList.size()-1)
                {
                    nextPoint = pointList.get(0);
                }
                else
                {
                    nextPoint = pointList.get(i+1);
                }
                
                //create 3d vectors
                Vector3d nextP = new Vector3d(nextPoint.x - point.x, nextPoint.y - point.y, nextPoint.z - point.z);
                Vector3d prevP = new Vector3d(prevPoint.x - point.x, prevPoint.y - point.y, prevPoint.z - point.z);
                

                boolean firstPointFound = false;
                // Finds the first copy of the vertex among the intersection points and takes the
                // next point that differs from it as the far end of the span starting at the
                // vertex.
                for (int j = 0; j < intersectionPoints.size(); j++)
                {
                    Point3d opposite = intersectionPoints.get(j);
                    
                    if(firstPointFound)
                    {
                        if(!MathUtilities.isSamePoint(point, opposite, 1e-3f))
                        {
                            oppositePoint = opposite;
                            break;
                        }
                    }
                    else
                    {
                        if(MathUtilities.isSamePoint(point, opposite, 1e-3f))
                        {
                            firstPointFound = true;
                        }
                    }
                }
                
                // With no distinct point after the vertex, the duplicate is removed outright.
                if(oppositePoint == null)
                {
                    foundPoint = true;
                    break;
                }
                
                Vector3d oppositeP = new Vector3d(oppositePoint.x - point.x,
                        oppositePoint.y - point.y,
                        oppositePoint.z - point.z);
                
                //get the angle
                double angle1 = prevP.angle(oppositeP) + oppositeP.angle(nextP);
                
                double angle2 = prevP.angle(nextP);
                
                
                // Vecmath angles are in radians, shown here in degrees: at square corner (0,0)
                // with neighbours (0,1) and (1,0) and far point (1,1), 45 plus 45 equals the 90
                // between the edges, so the line heads between the two edges and one copy is
                // dropped. A far point at (-1,-1) gives 135 plus 135, not 90, so both copies stay.
                if(MathUtilities.isSameDouble(angle1, angle2, 1e-3f))
                {
                    foundPoint = true;
                    break;
                }
                else
                {
                    foundPoint = false;
                    break;
                }
            }
        }
        // Index 0 is the first of the two matching copies the caller found at the front.
        if(foundPoint)
        {
            //remove from the intersection list
            intersectionPoints.remove(0);
        }
        return foundPoint;
    }

    private Color getRayColor()
    {
        return Color.BLUE;
    }
    
    /**
     * Detaches the nodes but keeps them listed; the next draw2D or destroy2D detaches them again
     * and then clears the list.
     */
    @Override
    public void cutFromTree2D()
    {
        super.cutFromTree2D();
        
        removePaintedRays();
    }
    
    /**
     * Unlike cutFromTree2D, this also forgets the nodes, so nothing from this aspect stays
     * referenced for painting.
     */
    @Override
    public void destroy2D()
    {
        super.destroy2D();
        
        removePaintedRays();
        
        clearPaintedRays();
    }
    
    /**
     * Each pseudo setter passes the same matrix or vector on to every painted ray node, so the
     * rays follow the other 2D nodes of this aspect.
     */
    @Override
    public void setPseudoRotateMatrixOn2DNodes(Matrix4f newTransform)
    {
        super.setPseudoRotateMatrixOn2DNodes(newTransform);
        pseudoRotatePaintedRayMatrices(newTransform);
    }
    
    @Override
    public void setPseudoRotateVectorOn2DNodes(Vector3f newVector)
    {
        super.setPseudoRotateVectorOn2DNodes(newVector);
        pseudoRotatePaintedRays(newVector);
    }
    
    @Override
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f newTransform)
    {
        super.setPseudoTranslateMatrixOn2DNodes(newTransform);
        pseudoTranslatePaintedRayMatrices(newTransform);
    }
    
    @Override
    public void setPseudoTranslateVectorOn2DNodes(Vector3f newVector)
    {
        super.setPseudoTranslateVectorOn2DNodes(newVector);
        pseudoTranslatePaintedRays(newVector);
    }
    
    /**
     * Resets the painted ray nodes' pseudo matrices along with the other nodes.
     */
    @Override
    public void cancelAllPseudoActions()
    {
        super.cancelAllPseudoActions();
        resetPseudoPaintedRays();
    }
    
    /**
     * newHost must be a FrameTool; anything else throws ClassCastException on the cast.
     */
    @Override
    public void assignHost(IceEntity newHost)
    {
        super.assignHost(newHost);
        
        editor = (FrameTool) newHost;
    }

    /**
     * Creates copies of all rays transformed into world space.
     */
    public HashMap<String, FrameToolRay> getRayVectorsWorldSpace()
    {
        
        // Keys are kept, so the copies line up with cell references, and the locked flag is
        // copied; each copy goes through the point-to-point createRay, so its direction is unit
        // length whatever the original's was.
        HashMap<String, FrameToolRay> returnMap = new HashMap<String, FrameToolRay>();
        
        //get the world space transform
        Matrix4f combinedTransform = editor.getEntWorldSpaceMatrix();

        Matrix4d worldSpaceMatrix = new Matrix4d(combinedTransform);

        Set<String> keySet = rayVectors.keySet();
        
        for (String key : keySet)
        {
            FrameToolRay originalRay = rayVectors.get(key);
            
            Point3d point1 = new Point3d(originalRay.getStartPoint());
            Point3d point2 = new Point3d(originalRay.getEndPoint());

            // Transforming as points applies the matrix's translation as well as its rotation and
            // scale.
            worldSpaceMatrix.transform(point1);
            worldSpaceMatrix.transform(point2);

            returnMap.put(key, createRay(point1, point2, originalRay.isLocked()));
        }
        
        return returnMap;
    }
    
    public FrameToolRay getRayByID(String rayID)
    {
        return rayVectors.get(rayID);
    }

    /**
     * Moves the stored ray in place through FrameToolRay.translate; an unknown id changes nothing
     * and returns false. No redraw is started here.
     */
    public boolean translateRay(String id, Vector3d newVector)
    {
        boolean translated = false;
        FrameToolRay ray = rayVectors.get(id);
        if(ray != null)
        {
            ray.translate(newVector);
            translated = true;
        }
        
        return translated;
    }

    /**
     * Unlike the XML and clone paths, this goes through setValue. A value below one already used
     * lets addRayVector build an existing key, and putRayVector then replaces that ray.
     */
    public void setCurrentRayIndex(int index)
    {
        rayKeyIndex.setValue(index);
    }
    
    public HashMap<String, FrameToolRay> getRayVectors()
    {
        return rayVectors;
    }

    public int getCurrentRayIndex()
    {
        return rayKeyIndex.getValue();
    }
    
    @Override
    public boolean canSelectInsidePolygons()
    {
        // YOU CANNOT SELECT INSIDE THE FRAME TOOL POLYGON!
        return false;
    }

    protected FrameTool getEditor()
    {
        return editor;
    }
    
    /**
     * Acts only when a RayCount element exists; then the map is emptied and refilled, so a
     * document without one leaves current rays as they are. The counter is restored without an
     * undo entry, and for a count of 3 the names RayKeyName0 to RayKeyName2 are read, each ray
     * loaded by its key; missing names or rays are skipped, and non-numeric values throw
     * NumberFormatException.
     */
    @Override
    public void readAspectFromXML(IceSerializerProvisoryReadContext serializerContext, Class<? extends IceAspect> clazz) throws IOException
    {
        super.readAspectFromXML(serializerContext, clazz);
        
        Node parentNode = serializerContext.getNode();
        
        String stringValueFromXML = XmlFileUtilities.getStringValueFromXML(RAY_COUNT_TAG_NAME, parentNode, null);
        
        if(stringValueFromXML != null)
        {
            //clear the rays, as we're going to replace everything!
            clearRays();
            
            String indexValueFromXML = XmlFileUtilities.getStringValueFromXML(RAY_INDEX_TAG_NAME, parentNode, null);
            if(indexValueFromXML != null)
            {
                rayKeyIndex.setValueWithoutUndoEntry(Integer.parseInt(indexValueFromXML));
            }
            
            int count = Integer.parseInt(stringValueFromXML);
            for (int i = 0; i < count; i++)
            {
                String keyName = XmlFileUtilities.getStringValueFromXML(RAY_KEYNAME_TAG_NAME+i, parentNode, null);
                
                if(keyName != null)
                {
                    FrameToolRay ray = createRayFromXML(parentNode, keyName);
                    
                    //add the ray to the map
                    if(ray != null)
                    {
                        putRayVector(keyName, ray);
                    }
                }
            }
        }
    }

    /**
     * Hook for loading a ray stored under keyName; a null result skips that entry.
     */
    protected FrameToolRay createRayFromXML(Node parentNode, String keyName)
    {
        return FrameToolRay.readFromXML(parentNode, keyName);
    }
    
    /**
     * Writes the counter and ray count, then for each ray in map iteration order a numbered
     * key-name element followed by the ray's own data under its key, matching the numbering
     * readAspectFromXML reads back.
     */
    @Override
    public void writeAspectToXML(IceSerializerProvisoryWriteContext serializerContext, Class<? extends IceAspect> aspectClass) throws IOException
    {
        super.writeAspectToXML(serializerContext, aspectClass);
        
        XMLWriter writer = serializerContext.getWriter();
        
        // This local shadows the field and holds the same map through getRayVectors.
        HashMap<String, FrameToolRay> rayVectors = getRayVectors();
        
        writer.writeTextElement(RAY_INDEX_TAG_NAME, Integer.toString(getCurrentRayIndex()));
        writer.writeTextElement(RAY_COUNT_TAG_NAME, Integer.toString(rayVectors.size()));
        
        Set<String> keySet = rayVectors.keySet();
        int counter = 0;
        for (String keyName : keySet)
        {
            writer.writeTextElement(RAY_KEYNAME_TAG_NAME+counter, keyName);
            rayVectors.get(keyName).writeToXML(writer, keyName);
            counter++;
        }
        
    }

    /**
     * After copying the rays, sets the target's counter without an undo entry so keys the clone
     * generates later don't collide with the copied ones; the cast requires the target's
     * PolygonHostAspect to be this class or a subclass.
     */
    @Override
    public void cloneTo(IceEntity ice)
    {
        super.cloneTo(ice);
        
        cloneRays(ice);
        
        ((FrameToolPolygonHostAspect) ice.getAspect(PolygonHostAspect.class)).rayKeyIndex
                .setValueWithoutUndoEntry(rayKeyIndex.getValue());
    }

    /**
     * Clones the rays over to parameter ice.
     */
    private void cloneRays(IceEntity ice)
    {
        // Does nothing unless the target has a FrameToolPolygonHostAspect. Rays go straight into
        // the target map under the same keys, bypassing putRayVector, and target rays under other
        // keys remain.
        PolygonHostAspect newTool = ice.findAspect(PolygonHostAspect.class);
        if(newTool != null && newTool instanceof FrameToolPolygonHostAspect)
        {
            FrameToolPolygonHostAspect newPolyHost = (FrameToolPolygonHostAspect) newTool;
            Set<Map.Entry<String, FrameToolRay>> entrySet = rayVectors.entrySet();
            for (Map.Entry<String, FrameToolRay> entry : entrySet)
            {
                FrameToolRay frameToolRay = cloneRay(entry.getKey(), entry.getValue());
                
                newPolyHost.rayVectors.put(entry.getKey(), frameToolRay);
            }
        }
    }
    
    /**
     * Override to return inherited ray
     * @param rayKey The HashMap key for this ray
     * @param ray The ray to be cloned
     * @return inherited FrameToolRay
     */
    protected FrameToolRay cloneRay(String rayKey, FrameToolRay ray)
    {
        FrameToolRay newRay;
        // Uses the direction overload, so the copy keeps start point, stored direction and locked
        // flag; rayKey is not used here.
        newRay = createRay(ray.getStartPoint(), ray.getDirection(), ray.isLocked());
        return newRay;
    }
    
    public void clearPaintedRays()
    {
        synchronized (PAINT_LOCK)
        {
            paintedRays.clear();
        }
    }
    
    /**
     * Detaches each node from its parent but leaves the list intact; clearPaintedRays forgets them
     * afterwards.
     */
    public void removePaintedRays()
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.removeFromParent();
            }
        }
    }
    
    public void pseudoRotatePaintedRayMatrices(Matrix4f newTransform)
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.setPseudoRotateMatrix(newTransform);
            }
        }
    }
    
    public void pseudoRotatePaintedRays(Vector3f pseudoRotate)
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.pseudoRotate(pseudoRotate);
            }
        }
    }
    
    public void pseudoTranslatePaintedRayMatrices(Matrix4f newTransform)
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.setPseudoTranslateMatrix(newTransform);
            }
        }
    }
    public void pseudoTranslatePaintedRays(Vector3f pseudoTranslate)
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.pseudoTranslate(pseudoTranslate);
            }
        }
    }

    
    public void resetPseudoPaintedRays()
    {
        synchronized (PAINT_LOCK)
        {
            for (Ice2DLightShapeNode node : paintedRays)
            {
                node.resetPseudoMatrices();
            }
        }
    }
    
    /**
     * Called by draw2D only for nodes it has just added to the container.
     */
    public void addToPaintedRays(Ice2DLightShapeNode shapeNode)
    {
        synchronized (PAINT_LOCK)
        {
            paintedRays.add(shapeNode);
        }
    }

    /**
     * Empties the map without touching the counter or any cell's edge references;
     * readAspectFromXML calls it before refilling from the document.
     */
    public void clearRays()
    {
        rayVectors.clear();
    }
    
}
