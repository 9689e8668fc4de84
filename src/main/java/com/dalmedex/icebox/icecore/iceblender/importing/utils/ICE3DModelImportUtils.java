/*
 * Flattens imported 3D scene graphs into 2D line data for plan drawing and supports the rest of
 * the model import workflow. convert3DModelToLineData holds the 3D view's read lock while
 * processNode walks the graph and composes transforms. processNode feeds every triangle to
 * optimizeTrianglesToLines, which fills three shared collections: lines bucketed by direction
 * (merged through addLine and getPointsForAngle), near-vertical "construction" triangles, and
 * triangles lying near an optional reference plane. Those collections are then flattened into the
 * caller's list. The remaining helpers store line data as one semicolon-separated XML element,
 * show import file choosers that remember the last folder, export to i3Dx, run the import wizard
 * and center models by their bounds.
 */
package com.dalmedex.icebox.icecore.iceblender.importing.utils;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.ImportedModelContainer;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.ModelImportPropertyChangedEvent;
import com.dalmedex.icebox.icecore.iceblender.importing.generic.TriangleData;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.Import3DModelWizardModel;
import com.dalmedex.icebox.icecore.iceblender.importing.wizard.ImportModelWizard;
import com.dalmedex.icebox.icecore.kingmaker.entity.ImportedModelContainerEntity;
import com.dalmedex.polyhedron.math.Plane3d;
import com.dalmedex.polyhedron.utils.PolyhedronPlaneUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DGroupedLinesNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.icebox.utilities.AssetCache;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TriangleArray;

public class ICE3DModelImportUtils
{
    private static Logger       logger            = Logger.getLogger(ICE3DModelImportUtils.class);

    /**
     * Tolerance for the triangle-normal flatness test, for point-on-segment checks when matching
     * footprint edges, and for both the angle-bucket and overlap tolerances in the addLine calls
     * made during conversion.
     */
    private static final float PLANE_EPSILON = 0.001f;

    /**
     * Count of Shape3D nodes processed, used as the numerator of the conversion progress
     * percentage; it is static, so every conversion shares it.
     */
    private static double currentShapeCount = 0;

    /**
     * Draws every segment from its X and Y only, so Z is ignored, into one path on the "Custom
     * Items" layer. It also registers a new LineData built from each input line on the node. The
     * node itself is always selectable with an identity manipulation matrix, while selectableLines
     * only switches per-line selection.
     */
    public static Ice2DLightShapeNode build2DShapeFromPointData(List<LineData> data, TransformableEntity entity, boolean selectableLines, Ice2DContainer container)
    {
        Matrix4f m = new Matrix4f();
        m.setIdentity();

        Path2D path = new Path2D.Double();
        for(LineData lineData : data)
        {
            path.append(new Line2D.Double(lineData.getP1().x, lineData.getP1().y, lineData.getP2().x, lineData.getP2().y), false);
        }

        Ice2DGroupedLinesNode lineNode = new Ice2DGroupedLinesNode("Custom Items", entity, path, Color.BLACK);
        for(LineData data1 : data)
        {
            lineNode.addLine(new LineData(data1), container);
        }
        lineNode.setStroke(new BasicStroke(1f));
        lineNode.setSelectable(true);
        lineNode.setPseudoMoveable(true);
        lineNode.setVisible(true);
        lineNode.setManipulationMatrix(m);
        lineNode.setSelectionMethod(Ice2DLightNode.SelectionMethod.rectangle);
        lineNode.setIndividualLineSelection(selectableLines);

        return lineNode;
    }

    /**
     * Returns the median drawn from the vertex farthest from the midpoint of its opposite side,
     * with stroke 2. For example, p1=(0,0), p2=(4,0), p3=(0,2) give dist1≈2.24, dist2≈4.12 and
     * dist3≈2.83, so the else branch picks p2 to the midpoint (0,1). Ties fall to the later
     * branch, so equal distances end up at p3.
     */
    public static LineData calculateLineForTriangle(Point3d p1, Point3d p2, Point3d p3, String layerName)
    {
        double dist1 = p1.distance(MathUtilities.calculateMidpoint(p2, p3));
        double dist2 = p2.distance(MathUtilities.calculateMidpoint(p3, p1));
        double dist3 = p3.distance(MathUtilities.calculateMidpoint(p2, p1));

        LineData result = null;
        if(dist1 > dist2)
        {
            if(dist1 > dist3)
            {
                result = new LineData(p1, MathUtilities.calculateMidpoint(p2, p3), layerName);
            }
            else
            {
                result = new LineData(p3, MathUtilities.calculateMidpoint(p2, p1), layerName);
            }
            result.setStroke(2);
        }
        else
        {
            if (dist2 > dist3)
            {
                result = new LineData(p2, MathUtilities.calculateMidpoint(p1, p3), layerName);
            }
            else
            {
                result = new LineData(p3, MathUtilities.calculateMidpoint(p2, p1), layerName);
            }
            result.setStroke(2);
        }

        return result;
    }

    /**
     * Appends the model's 2D lines to lineDataList, which may already hold entries. A headless
     * environment returns before any work or progress event. A null model only produces the
     * initial progress event.
     */
    public static void convert3DModelToLineData(Object source, PropertyChangeListener listener, List<LineData> lineDataList, Group model, Plane3d planeToPoint, boolean importOntoOneLayer, boolean lockUnmatchedModels)
    {
        if(GraphicsEnvironment.isHeadless())
        {
            return;
        }

        if(listener != null)
        {
            listener.propertyChange(ModelImportPropertyChangedEvent.createEvent(source, "Generating 2D Geometry - calculating vertices...", false, 0, 100, 0));
        }

        if(model != null)
        {
            List<TriangleData> possibleConstructionLines = new ArrayList<TriangleData>();
            Map<Float, List<LineData>> angleMap = new HashMap<Float, List<LineData>>();
            List<Point3d[]> coplaneLines = new ArrayList<Point3d[]>();

            // The control view's read lock is held during the graph walk and footprint matching so
            // the scene is read consistently; the finally block releases it even if processing
            // throws.
            Render3D render3d = IceBoxApp.getMainPanel().getRender3D();
            ControlView3D cv3D = null;
            if(render3d != null)
            {
                cv3D = render3d.getControlView3D();
                if(cv3D != null)
                {
                    cv3D.getReadLock();
                }
            }
            Map<Float, List<LineData>> footprintLines = null;
            try
            {
            // Progress denominator is the number of nodes getShapeCount reports for the top-level
            // group, while the numerator counts Shape3D nodes at any depth.
            double totalShapes = getShapeCount(model);
            Matrix4f manipulationMatrix =  new Matrix4f();
            manipulationMatrix.setIdentity();

            // process children
            processNode(manipulationMatrix, source, listener, lineDataList, model, planeToPoint, importOntoOneLayer, lockUnmatchedModels, totalShapes, possibleConstructionLines, angleMap, coplaneLines);

            // find triangle sides that lie on lines already in the angle map
            double numTriangles = 0;
            // With a reference plane, each triangle recorded near it is flattened to z=0, and each
            // of its three edges is tested against every bucketed line. An edge lying on a
            // bucketed line is added to footprintLines under that line's layer. Because a layer
            // name is passed, these calls only drop duplicates and never extend lines.
            if(planeToPoint != null)
            {
                footprintLines = new HashMap<Float, List<LineData>>();
                for (Point3d[] trianglePoints : coplaneLines)
                {
                    if (listener != null)
                    {
                        listener.propertyChange(ModelImportPropertyChangedEvent.createEvent(new Object(), "Generating 2D Geometry - calculating footprint lines...", false, 0, 100, (int) ((numTriangles / (double) coplaneLines.size()) * (double) 100)));
                    }

                    Point3d newP1 = new Point3d(trianglePoints[0].x, trianglePoints[0].y, 0);
                    Point3d newP2 = new Point3d(trianglePoints[1].x, trianglePoints[1].y, 0);
                    Point3d newP3 = new Point3d(trianglePoints[2].x, trianglePoints[2].y, 0);

                    Iterator<List<LineData>> anotherIter = angleMap.values().iterator();
                    while (anotherIter.hasNext())
                    {
                        List<LineData> lines = anotherIter.next();
                        Iterator<LineData> iter2 = lines.iterator();
                        while (iter2.hasNext())
                        {
                            LineData lineData = iter2.next();

                            Point3d p1 = lineData.getP1();
                            Point3d p2 = lineData.getP2();
                            String layerName = lineData.getLayerName();
                            if (isTriangleLineOnLine(newP1, newP2, p1, p2))
                            {
                                addLine(footprintLines, newP1, newP2, layerName, false, PLANE_EPSILON, PLANE_EPSILON);
                            }
                            if (isTriangleLineOnLine(newP2, newP3, p1, p2))
                            {
                                addLine(footprintLines, newP2, newP3, layerName, false, PLANE_EPSILON, PLANE_EPSILON);
                            }
                            if (isTriangleLineOnLine(newP3, newP1, p1, p2))
                            {
                                addLine(footprintLines, newP3, newP1, layerName, false, PLANE_EPSILON, PLANE_EPSILON);
                            }
                        }
                    }
                    numTriangles++;
                }
            }

            }
            finally
            {
            if(cv3D != null)
            {
                cv3D.releaseReadLock();
            }
            }

            // When a plane was given, only footprint lines are output and the bucketed lines and
            // construction triangles are discarded. Otherwise the output is all bucketed lines
            // plus one median line per construction triangle.
            if(footprintLines != null)
            {
                Iterator<List<LineData>> iter2 = footprintLines.values().iterator();
                while(iter2.hasNext())
                {
                    List<LineData> tempAngleList = iter2.next();
                    lineDataList.addAll(tempAngleList);
                }
            }
            else
            {
                Iterator<List<LineData>> iter2 = angleMap.values().iterator();
                while(iter2.hasNext())
                {
                    List<LineData> tempAngleList = iter2.next();
                    lineDataList.addAll(tempAngleList);
                }

                Iterator<TriangleData> iter = possibleConstructionLines.iterator();
                while(iter.hasNext())
                {
                    TriangleData triangleData = iter.next();

                    LineData lineData = calculateLineForTriangle(triangleData.getP1(), triangleData.getP2(), triangleData.getP3(), triangleData.getLayerName());
                    lineDataList.add(lineData);
                }
            }

            // The bounding-box fallback runs only when the list is still empty, so any lines
            // already in the caller's list suppress it.
            if(lineDataList.size() == 0 && lockUnmatchedModels)
            {
                // make bounding box if lock unmatched models checked
                createBoxLinesFromBoundingCube(lineDataList, model);
            }
        }
    }

    /**
     * Recursive walk: mat1 is the accumulated transform from the root to this node and is never
     * modified here, so non-transform groups pass the same matrix to their children. Shape3D
     * geometry other than TriangleArray and IndexedTriangleArray is skipped, and leaf nodes that
     * are not shapes are ignored.
     */
    private static void processNode(Matrix4f mat1, Object source, PropertyChangeListener listener, List<LineData> data, Node node, Plane3d planeToPoint, boolean importOntoOneLayer, boolean lockUnmatchedModels, double totalShapes,  List<TriangleData> possibleConstructionLines, Map<Float, List<LineData>> angleMap, List<Point3d[]> coplaneLines)
    {
        if(node instanceof Shape3D)
        {
            Shape3D shape3d = (Shape3D) node;

            // Every triangle of this shape goes to one layer: "Custom Items" when importing onto
            // one layer or when the shape name is null or blank, otherwise the shape's name.
            String layerName = "Custom Items";
            if (!importOntoOneLayer)
            {
                layerName = shape3d.getName();
                if (layerName == null || layerName.trim().isEmpty())
                {
                    layerName = "Custom Items";
                }
            }

            currentShapeCount++;
            if(listener != null)
            {
                listener.propertyChange(ModelImportPropertyChangedEvent.createEvent(source, "Generating 2D Geometry - converting model to lines...", false, 0, 100, (int) ((currentShapeCount / totalShapes) * (double) 100)));
            }

            Geometry geom = shape3d.getGeometry();

            if (geom instanceof TriangleArray)
            {
                TriangleArray tArray = (TriangleArray) geom;
                // Vertices are read in consecutive triples up to getMaxVertexCount, so every three
                // stored vertices form one triangle.
                for (int i = 0; i < tArray.getMaxVertexCount(); i+=3)
                {
                    Point3f p1 = new Point3f();
                    Point3f p2 = new Point3f();
                    Point3f p3 = new Point3f();
                    tArray.getCoordinate(i, p1);

                    tArray.getCoordinate(i + 1, p2);

                    tArray.getCoordinate(i + 2, p3);

                    Point3d np1 = new Point3d(p1.getX(), p1.getY(), p1.getZ());
                    Point3d np2 = new Point3d(p2.getX(), p2.getY(), p2.getZ());
                    Point3d np3 = new Point3d(p3.getX(), p3.getY(), p3.getZ());

                    // The transform is applied through float points, so the resulting coordinates
                    // carry float precision even though they are stored back into Point3d.
                    javax.vecmath.Point3f v1 = new javax.vecmath.Point3f(np1);
                    javax.vecmath.Point3f v2 = new javax.vecmath.Point3f(np2);
                    javax.vecmath.Point3f v3 = new javax.vecmath.Point3f(np3);

                    mat1.transform(v1);
                    mat1.transform(v2);
                    mat1.transform(v3);

                    np1.set(v1);
                    np2.set(v2);
                    np3.set(v3);

                    optimizeTrianglesToLines(possibleConstructionLines, angleMap, np1, np2, np3, planeToPoint, coplaneLines, layerName);
                }
            }
            else if (geom instanceof IndexedTriangleArray)
            {
                IndexedTriangleArray tArray = (IndexedTriangleArray) geom;

                // Indexed geometry is walked over its index list in triples, and each index is
                // resolved to a coordinate, so shared vertices are read once per triangle that
                // uses them.
                int maxIndex = tArray.getIndexCount();
                for (int i = 0; i < maxIndex; i+=3)
                {
                    Point3f p1 = new Point3f();
                    Point3f p2 = new Point3f();
                    Point3f p3 = new Point3f();
                    tArray.getCoordinate(tArray.getIndex(i), p1);

                    tArray.getCoordinate(tArray.getIndex(i + 1), p2);

                    tArray.getCoordinate(tArray.getIndex(i + 2), p3);

                    Point3d np1 = new Point3d(p1.getX(), p1.getY(), p1.getZ());
                    Point3d np2 = new Point3d(p2.getX(), p2.getY(), p2.getZ());
                    Point3d np3 = new Point3d(p3.getX(), p3.getY(), p3.getZ());

                    javax.vecmath.Point3f v1 = new javax.vecmath.Point3f(np1);
                    javax.vecmath.Point3f v2 = new javax.vecmath.Point3f(np2);
                    javax.vecmath.Point3f v3 = new javax.vecmath.Point3f(np3);

                    mat1.transform(v1);
                    mat1.transform(v2);
                    mat1.transform(v3);

                    np1.set(v1);
                    np2.set(v2);
                    np3.set(v3);

                    optimizeTrianglesToLines(possibleConstructionLines, angleMap, np1, np2, np3, planeToPoint, coplaneLines, layerName);
                }
            }
        }
        else if (node instanceof GroupNode)
        {
            GroupNode gNode = (GroupNode) node;
            Matrix4f mat = mat1;

            if(gNode instanceof TransformGroup)
            {
                // Child transform = parent matrix × this group's transform, so a point is first
                // moved by the inner transform and then by the outer ones.
                mat = new Matrix4f();
                mat.setIdentity();
                javax.vecmath.Matrix4f m1 = MathLibraryConversions.toJavaMatrix4f(((TransformGroup) gNode).getTransform());
                mat.set(mat1);
                mat.mul(m1);
            }
            int max = gNode.numChildren();
            for (int i = 0; i < max; i++)
            {
                Node child = gNode.getChild(i);
                processNode(mat, source, listener, data, child, planeToPoint, importOntoOneLayer, lockUnmatchedModels, totalShapes, possibleConstructionLines, angleMap, coplaneLines);
            }
        }
    }

    /**
     * Sorts one world-space triangle. When a plane is given and the triangle's plane is parallel
     * to it within distance 1, the triangle is recorded for footprint matching. Independently,
     * |normal·Z| decides the rest. Within 0.001 the face is treated as a wall: it is flattened and
     * its longest edge is bucketed. Between 0.001 and 0.1 the triangle becomes a construction
     * candidate. Above 0.1 (floors, roofs, slopes) it adds nothing here.
     */
    public static void optimizeTrianglesToLines(List<TriangleData> possibleConstructionLines, Map<Float, List<LineData>> angleMap, Point3d np1, Point3d np2, Point3d np3, Plane3d planeToPoint, List<Point3d[]> coplaneLines, String layerName)
    {
        Plane3d trianglePlane = PolyhedronPlaneUtilities.getPlane(np1, np2, np3);
        if(planeToPoint != null && PolyhedronPlaneUtilities.arePlanesParallel(trianglePlane, planeToPoint))
        {
            double dist = PolyhedronPlaneUtilities.calculateDistance(trianglePlane, planeToPoint);
            if(Math.abs(dist) <= 1)
            {
                // within 1 unit of the plane so treat as coplanar lines
                Point3d[] coplanarLine = new Point3d[3];
                // The array keeps the original unflattened points; the later reassignment of
                // np1–np3 to new z=0 points does not alter what is stored here.
                coplanarLine[0] = np1;
                coplanarLine[1] = np2;
                coplanarLine[2] = np3;
                coplaneLines.add(coplanarLine);
            }
        }

        Vector3d normal = trianglePlane.getNormal();
        Vector3d zVector = new Vector3d(0, 0, 1);

        double angle = Math.abs(normal.dot(zVector));
        if(MathUtilities.isSameDouble(0, angle, 0.1f))
        {
            if(MathUtilities.isSameDouble(0, angle, PLANE_EPSILON))
            {
                // set Z to 0
                np1 = new Point3d(np1.x, np1.y, 0);
                np2 = new Point3d(np2.x, np2.y, 0);
                np3 = new Point3d(np3.x, np3.y, 0);
                // add the longest side of the triangle to the lists
                double dist1 = np1.distance(np2);
                double dist2 = np2.distance(np3);
                double dist3 = np3.distance(np1);
                // Longest-edge pick, for example for a wall triangle (0,0,0),(4,0,0),(4,0,3):
                // after flattening, dist1=4, dist2=0 and dist3=4. Since dist1 is not greater than
                // dist3, the edge np3→np1, (4,0)→(0,0), is added.
                if(dist1 > dist2)
                {
                    if(dist1 > dist3)
                    {
                        // Passing planeToPoint != null as the coplane flag disables line extension
                        // when a footprint will be computed.
                        addLine(angleMap, np1, np2, layerName, (planeToPoint != null), PLANE_EPSILON, PLANE_EPSILON);
                    }
                    else
                    {
                        addLine(angleMap, np3, np1, layerName, (planeToPoint != null), PLANE_EPSILON, PLANE_EPSILON);
                    }
                }
                else
                {
                    if (dist2 > dist3)
                    {
                        addLine(angleMap, np2, np3, layerName, (planeToPoint != null), PLANE_EPSILON, PLANE_EPSILON);
                    }
                    else
                    {
                        addLine(angleMap, np3, np1, layerName, (planeToPoint != null), PLANE_EPSILON, PLANE_EPSILON);
                    }
                }
            }
            else
            {
                possibleConstructionLines.add(new TriangleData(np1, np2, np3, layerName));
            }
        }
    }

    /**
     * Adds four z=0 lines on "Custom Items" tracing the XY extent of the model's bounding cube:
     * lower-left to upper-left to upper-right to lower-right and back to the start.
     */
    public static void createBoxLinesFromBoundingCube(List<LineData> lineDataList, Group model)
    {
        BoundingCube cube = Utility3D.calculateBoundingCube(model, false, false);
        Point3f p1 = cube.getLower();
        Point3f p2 = cube.getUpper();
        LineData line = new LineData(new Point3d(p1.getX(), p1.getY(), 0), new Point3d(p1.getX(), p2.getY(), 0), "Custom Items");
        lineDataList.add(line);
        line = new LineData(new Point3d(p1.getX(), p2.getY(), 0), new Point3d(p2.getX(), p2.getY(), 0), "Custom Items");
        lineDataList.add(line);
        line = new LineData(new Point3d(p2.getX(), p2.getY(), 0), new Point3d(p2.getX(), p1.getY(), 0), "Custom Items");
        lineDataList.add(line);
        line = new LineData(new Point3d(p2.getX(), p1.getY(), 0), new Point3d(p1.getX(), p1.getY(), 0), "Custom Items");
        lineDataList.add(line);
    }

    /**
     * A null layer makes the new segment match existing lines on any layer and allows extension of
     * overlapping lines.
     */
    public static void addLine(Map<Float, List<LineData>> angleMap, Point3d line1, Point3d line2, double tolerance, double overlapTolerance)
    {
        addLine(angleMap, line1, line2, null, false, tolerance, overlapTolerance);
    }

    /**
     * Finds or creates the direction bucket for the segment, then scans it. If both endpoints
     * already lie on an existing line with a matching layer (or any layer when layerName is null),
     * nothing is added. Extension is tried only when coplaneLines is false and layerName is null:
     * an existing line absorbs the segment, and the bucket is then re-merged. In every other case
     * the segment is appended as a new line.
     */
    public static void addLine(Map<Float, List<LineData>> angleMap, Point3d line1, Point3d line2, String layerName, boolean coplaneLines, double tolerance, double overlapTolerance)
    {
        List<LineData> angleList = getPointsForAngle(line1, line2, angleMap, tolerance);

        boolean addNewLine = true;
        LineData foundExtendedLineData = null;
        Iterator<LineData> iter = angleList.iterator();
        while(iter.hasNext())
        {
            LineData pointData = iter.next();
            Point3d p1 = pointData.getP1();
            Point3d p2 = pointData.getP2();
            String strLayerName2 = pointData.getLayerName();
            // does line1 -> line2 lie on pointData

            if((layerName == null || (strLayerName2 != null && strLayerName2.equals(layerName))) && MathUtilities.isPointOnLine(p1, p2, line1) && MathUtilities.isPointOnLine(p1, p2, line2))
            {
                addNewLine = false;
                break;
            }
            else if(coplaneLines == false)
            {
                if(layerName == null)
                {
                    if(tryToExtendLine(pointData, line1, line2, overlapTolerance))
                    {
                        foundExtendedLineData = pointData;
                        addNewLine = false;
                        break;
                    }
                }
            }
        }

        if(addNewLine)
        {
            // The new line keeps the caller's Point3d objects, so later changes to them are
            // visible through it.
            angleList.add(new LineData(line1, line2, layerName));
        }
        else if(foundExtendedLineData != null)
        {
            // check existing lines against all others to try to merge
            cleanupExtendedLines(angleList, overlapTolerance);
        }
    }

    /**
     * Merges lines in one bucket until none extends another. Each pass removes the line at i and
     * offers its endpoints to each remaining line. If one absorbs it, the removed line is dropped
     * and the scan restarts at 0. Otherwise it is re-appended at the end and i advances. Each
     * merge shrinks the list by one, so restarts are bounded, and lists of zero or one lines skip
     * the loop.
     */
    private static void cleanupExtendedLines(List<LineData> header, double overlapTolerance)
    {
        int i = 0;
        while(i < (header.size() - 1))
        {
            LineData data1 = header.remove(i);
            Point3d p1 = data1.getP1();
            Point3d p2 = data1.getP2();

            boolean foundOverlap = false;
            Iterator<LineData> iter = header.iterator();
            while(iter.hasNext())
            {
                LineData data2 = iter.next();

                if(tryToExtendLine(data2, p1, p2, overlapTolerance))
                {
                    foundOverlap = true;
                    i = 0;
                    break;
                }
            }
            if(!foundOverlap)
            {
                // no overlap found so add data1 back to end of list and continue
                header.add(data1);
                i++;
            }
        }

    }

    /**
     * Returns the bucket whose key matches the segment's rotation within tolerance in either
     * direction (line1→line2 or line2→line1), taking the first match in HashMap iteration order.
     * When none matches, a new empty list is stored under the forward rotation narrowed to a Float
     * key.
     */
    private static List<LineData> getPointsForAngle(Point3d line1, Point3d line2, Map<Float, List<LineData>> angleMap, double tolerance)
    {
        List<LineData> result = null;
        double newAngle = MathUtilities.calculateRotation(line1, line2);

        Set<Float> keySet = angleMap.keySet();
        Iterator<Float> keySetIter = keySet.iterator();
        while(keySetIter.hasNext())
        {
            Float key = keySetIter.next();
            if(MathUtilities.isSameDouble(newAngle, key, tolerance))
            {
                result = angleMap.get(key);
                break;
            }
            else if(MathUtilities.isSameDouble(MathUtilities.calculateRotation(line2, line1), key, tolerance))
            {
                result = angleMap.get(key);
                break;
            }
        }
        if(result == null)
        {
            // create a new point list and add to map
            result = new ArrayList<LineData>();
            angleMap.put(new Float(newAngle), result);
        }

        return result;
    }

    /*
     * Tries to extend an existing line with the new segment p1-p2.
     *
     * If exactly one point of the new segment lies on the existing line, the endpoint of the
     * existing line closest to the other point is replaced by that other point.
     */
    private static boolean tryToExtendLine(LineData line, Point3d p1, Point3d p2, double overlapTolerance)
    {
        boolean result = false;

        // Returns false when both or neither endpoint lie on the line. The line is changed in
        // place, so the list holding it sees the new endpoint. For example, existing (0,0)–(4,0)
        // and new (3,0)–(6,0), with (3,0) counted on the line and (6,0) not: P1 is 6 from (6,0)
        // and P2 is 2 from it, so P2 becomes (6,0).
        if(MathUtilities.isPointOnLine(line.getP1(), line.getP2(), p1, true, overlapTolerance) && !MathUtilities.isPointOnLine(line.getP1(), line.getP2(), p2, true, overlapTolerance))
        {
            // check endpoints of line to see which is farther from p1/p2
            if(line.getP1().distance(p2) > line.getP2().distance(p2))
            {
                line.setP2(p2);
            }
            else
            {
                line.setP1(p2);
            }
            result = true;
        }
        else if(MathUtilities.isPointOnLine(line.getP1(), line.getP2(), p2, true, overlapTolerance) && !MathUtilities.isPointOnLine(line.getP1(), line.getP2(), p1, true, overlapTolerance))
        {
            // check endpoints of line to see which is farther from p1/p2
            if(line.getP1().distance(p1) > line.getP2().distance(p1))
            {
                line.setP2(p1);
            }
            else
            {
                line.setP1(p1);
            }
            result = true;
        }

        return result;
    }

    /**
     * True when both p1 and p2 pass the point-on-line test against ep–ep2 with PLANE_EPSILON,
     * meaning the edge lies along that line.
     */
    public static boolean isTriangleLineOnLine(Point3d p1, Point3d p2, Point3d ep, Point3d ep2)
    {
        boolean result = false;
        if(MathUtilities.isPointOnLine(ep, ep2, p1, true, PLANE_EPSILON) && MathUtilities.isPointOnLine(ep, ep2, p2, true, PLANE_EPSILON))
        {
            result = true;
        }
        return result;
    }

    /**
     * Counts only what model.getChildren puts into the list; this value is the progress
     * denominator.
     */
    private static int getShapeCount(Group model)
    {
        List<Node> data = new ArrayList<Node>();
        model.getChildren(data);
        return data.size();
    }

    /**
     * Reads the "rawLineData" attribute and returns null when it is absent, not an empty list.
     * Each ';'-separated token is parsed by the LineData string constructor. The loop ends when
     * nextToken throws at the end of the tokens. This must stay the inverse of writeLineDataToXML.
     */
    public static List<LineData> loadLineDataFromXML(net.dalmedex.icebox.utilities.Node attRoot, DefaultMutableTreeNode popupNode, PersistentFileManager.FileReader reader)
    {
        List<LineData> lineData = null;

        String attribute = XmlFileUtilities.getStringValueFromXML("rawLineData", attRoot, null);
        if(attribute != null)
        {
            lineData = new ArrayList<LineData>();

            StringTokenizer t = new StringTokenizer(attribute, ";");
            while (true)
            {
                String token;
                try
                {
                    token = t.nextToken();
                }
                catch(Exception e)
                {
                    break;
                }
                if(token.length() > 0)
                {
                    lineData.add(new LineData(token));
                }
            }
        }

        return lineData;
    }

    /**
     * Writes each line's toString followed by ';' as the single "rawLineData" element. A null list
     * writes no element, and an empty list writes empty text. Reading it back relies on
     * LineData.toString never containing ';'.
     */
    public static void writeLineDataToXML(XMLWriter writer, ImportedModelContainer bed) throws IOException
    {
        List<LineData> lineDataToWrite = bed.getRawLineDataFor2D();

        StringBuffer buff = new StringBuffer();
        if(lineDataToWrite != null)
        {
            for(LineData line : lineDataToWrite)
            {
                buff.append(line.toString());
                buff.append(";");
            }
            writer.writeTextElement("rawLineData", buff.toString());
        }
    }

    /**
     * Each chooser variant only fixes the extension filter and dialog title, then delegates to the
     * shared chooser.
     */
    public static File showIFCImportModelFileCHooser(Window parent)
    {
        return showModelImportFileChooser(new FileNameExtensionFilter("3D Models - ifc", "ifc"), "Select IFC File", parent);
    }

    public static File showSKPImportModelFileCHooser(Window parent)
    {
        return showModelImportFileChooser(new FileNameExtensionFilter("3D Models - skp", "skp"), "Select SKP File", parent);
    }

    public static File showDWGImportModelFileCHooser(Window parent)
    {
        return showModelImportFileChooser(new FileNameExtensionFilter("3D Models - dwg", "dwg"), "Select 3D DWG File", parent);
    }

    public static File showI3DXImportModelFileCHooser(Window parent)
    {
        return showModelImportFileChooser(new FileNameExtensionFilter("3D Models - i3Dx", "i3dx"), "Select 3D i3Dx File", parent);
    }

    /**
     * Opens a files-only dialog with no all-files option, starting in the folder stored under
     * "LastModelImportPath" when that property is set. On approval it saves the chosen file's
     * parent folder back to the property and returns the file; on any other result it returns
     * null.
     */
    private static File showModelImportFileChooser(FileNameExtensionFilter filter, String description, Window parent)
    {
        IceFileChooser chooser = new IceFileChooser();
        chooser.setFileFilter(filter);
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setDialogTitle(description);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);


        String path = IceBoxProperties.getPropertyValue("LastModelImportPath");
        if(path != null)
        {
            chooser.setCurrentDirectory(new File(path));
        }

        int result = chooser.showOpenDialog(parent);
        // Get the file that the user selected
        if (result == JFileChooser.APPROVE_OPTION)
        {
            File selectedDir = chooser.getSelectedFile();

            IceBoxProperties.setProperty("LastModelImportPath", selectedDir.getParentFile().getAbsolutePath());

            return selectedDir;
        }
        return null;
    }

    /**
     * Convenience form with no listener, worker or progress bar, so no progress is reported and
     * cancellation is never checked.
     */
    public static IceResource createI3DX(ImportedModelContainer bed, Group shape, File input)
    {
        return createI3DX(bed, null, shape, null, input, null);
    }

    /**
     * Returns null with the container untouched when there is no shape or the worker is already
     * cancelled; cancellation is not checked again after that.
     */
    public static IceResource createI3DX(ImportedModelContainer bed, PropertyChangeListener listener, Group shape, SwingWorker<Object, Object> worker, File input, I3dProgressBarInterface progress)
    {
        IceResource resource = null;

        if(shape == null || (worker != null && worker.isCancelled()))
        {
            return null;
        }

        if(listener != null)
        {
            updateProgress(worker, listener, "Finalizing i3Dx - initializing...", 0, 100, 0, false);
        }

        List<Group> groups = new ArrayList<Group>();
        groups.add(shape);

        // Base name: the text after the first "&fn=" (up to any later "&fn="), cut at the first
        // dot. For example "x&fn=house.v2.skp" becomes "house", and the export is named "house_"
        // plus the current millis. A name without a dot makes substring throw.
        String originalName = input.getName();
        if(originalName.contains("&fn="))
        {
            originalName = originalName.split("&fn=")[1];
        }
        originalName = originalName.substring(0, originalName.indexOf("."));
        File output = Utility3D.export3dToI3dx(groups, originalName + "_" + System.currentTimeMillis(), null, listener, progress, null);

        // Only a successful export touches the container: the resource keeps the input's full file
        // name as its original name and becomes the container's 3D model.
        if(output != null)
        {
            resource = Utility3D.processResource(output.getAbsolutePath(), "Problem reading model file. Try using a different file");
            resource.setOriginalName(input.getName());
            bed.setModel3D(resource);
        }
        return resource;
    }

    /**
     * Sends one progress event; listener must be non-null because it is used without a check.
     */
    public static void updateProgress(Object sender, PropertyChangeListener listener, String name, int min, int max, int value, boolean indeterminate)
    {
        listener.propertyChange(ModelImportPropertyChangedEvent.createEvent(sender, name, indeterminate, min, max, value));
    }

    /**
     * Runs the wizard on the file at path and checks its state once startWizard returns: -1 when
     * cancelled (checked first), -2 when the import failed, otherwise 1.
     */
    public static int launchImportModelWizard(String path, String title, ImportedModelContainerEntity entity, Window parent, boolean launchConfigurationInWizard)
    {
        int result = 0;

        File selectedFile = new File(path);
        Import3DModelWizardModel model = new Import3DModelWizardModel(selectedFile, entity, title, launchConfigurationInWizard);
        ImportModelWizard wizard = new ImportModelWizard(parent, model);
        wizard.startWizard();

        if(wizard.wasCancelled())
        {
            result = -1;
        }
        else if(wizard.didImportFail())
        {
            result = -2;
        }
        else
        {
            result = 1;
        }

        return result;
    }

    public static Group loadI3DXFileInto3D(File input, PropertyChangeListener listener)
    {
        // load file
        AssetCache cache = AssetCache.getAssetCache();
        // Loads through the shared asset cache's lease call instead of reading the file directly.
        return cache.leaseASE(input, null);
    }

    /**
     * Translates a group such that the X and Y axis are centered at 0, and the lowest Z is at zero.
     *
     * @param model - The model to translate.
     * @return the applied translation
     */
    public static Point3d adjustModelCenterPoint(Group model)
    {
        Matrix4f mat = new Matrix4f();
        mat.setIdentity();
        javax.vecmath.Point3f lower = new javax.vecmath.Point3f();
        javax.vecmath.Point3f upper = new javax.vecmath.Point3f();
        // Bounds start at opposite infinities so the first vertex sets both. If the model has no
        // vertices they stay infinite, the guards below leave the adjustment at zero, and the
        // translation is a no-op.
        lower.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        upper.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        Utility3D.calculateModelMinMax(model, mat, lower, upper);


        // adjust center point of x = -(w / 2), y = -(h / 2), and z = 0
        Point3d adjustment = new Point3d();
        if(!Float.isInfinite(lower.x))
        {
            // For example, bounds x 2..10, y −4..0, z 3..8 give an adjustment of (−6, 2, −3), so X
            // and Y are centered on 0 and the lowest Z moves to 0.
            adjustment.x = -((lower.x + upper.x) * 0.5f);
            adjustment.y = -((lower.y + upper.y) * 0.5f);
        }
        if(!Float.isInfinite(lower.z))
        {
            adjustment.z = -(lower.z);
        }
        // Geometry is moved in place; the returned offset is the exact translation that was
        // applied.
        Utility3D.translateGeometry(model, adjustment);

        return adjustment;
    }

    /**
     * Calculates the X and Y translation that would center a group at 0, without changing the group.
     *
     * @param model - The model to measure.
     * @return the translation to the center
     */
    public static Point3d calculateModelCenterPoint(Group model)
    {
        Matrix4f mat = new Matrix4f();
        mat.setIdentity();
        javax.vecmath.Point3f lower = new javax.vecmath.Point3f();
        javax.vecmath.Point3f upper = new javax.vecmath.Point3f();
        lower.set(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
        upper.set(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // Uses the same bound measurement as adjustModelCenterPoint but leaves Z at 0 and never
        // translates the group, so the two methods agree on X and Y for an unchanged model.
        Utility3D.calculateModelMinMax(model, mat, lower, upper);


        // center point of x = -(w / 2), y = -(h / 2)
        Point3d adjustment = new Point3d();
        if(!Float.isInfinite(lower.x))
        {
            // For example, bounds x 2..10 and y −4..0 give (−6, 2, 0).
            adjustment.x = -((lower.x + upper.x) * 0.5f);
            adjustment.y = -((lower.y + upper.y) * 0.5f);
        }

        return adjustment;
    }
}
