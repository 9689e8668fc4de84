/*
 * Models a 2D drawing arc as centre, radius and start/end angles in degrees, plus a cached
 * polyline approximation of flat x,y pairs. The constructor tessellates the arc first and then
 * derives padded bounds from those points. Painting, ray picking, box selection and 3D line export
 * all walk that cached coordinate array one segment at a time. Translate and rotate change the arc
 * parameters and the cached points together, then recompute bounds. The arc is also mirrored into
 * two CAD node trees, which are built on the first draw call, updated on later calls, and torn
 * down by destroyCad and then finalDestroyCad.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DDXFNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.icecad.ice.tree.IceCadArcNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

import org.apache.log4j.Logger;

public class DXFArc extends DXFObject<ICadArcNode, IceCadArcNode> {

    public static final float ARC_STEP_DEGREES = 25;
    public static final String DXF_ARC_TOOL_TIP_STRING = "DXF_Arc";
    private float[] arcInfo = null;// {cx,cy,radius,startangle,endangle}
    /**
     * Polyline approximation as {x0,y0,x1,y1,...} in the same space as arcInfo; every drawing and
     * picking method reads this array, not arcInfo.
     */
    private float[] arcCoords = null;
    /**
     * Axis-aligned box {minX,minY,maxX,maxY}, padded by 0.2 on every side.
     */
    private float[] bounds = null;

    /**
     * Angular step in degrees. arcToLineSegs rescales this field in place each time it runs, so
     * its value depends on how many times tessellation has happened.
     */
    private float arcStep = ARC_STEP_DEGREES;

    private ICadArcNode arcCadNode = null;

    public DXFArc(Point3f centre, float r, float start, float end) {
        super();
        arcInfo = new float[] { centre.x, centre.y, r,
                start, end };
        // Tessellation must come before calcBounds, because the bounds are computed from the
        // generated points.
        arcCoords = arcToLineSegs();
        calcBounds();
    }

    public void calcBounds() {
        // Reads the cached points, so it is only valid once arcCoords has been filled.
        Point3f[] bbox = MathUtilities.calcAxisAlignedBoundingRectXY(getVertices());
        bounds = new float[] { bbox[0].x - 0.2f, bbox[0].y - 0.2f,
                bbox[1].x + 0.2f, bbox[1].y + 0.2f };
    }

    public Point3f getCenterPoint() {
        // A fresh point is built on each call, so callers may change it without touching arcInfo.
        return new Point3f(arcInfo[0], arcInfo[1], 0);
    }

    public float getRadius() {
        return arcInfo[2];
    }

    public float getStartAngle() {
        return arcInfo[3];
    }

    public float getEndAngle() {
        return arcInfo[4];
    }

    private float getStartAngleRadians() {
        return (float) Math.toRadians(arcInfo[3]);
    }

    private float getEndAngleRadians() {
        return (float) Math.toRadians(arcInfo[4]);
    }

    // Approximates the arc as a polyline; returns flat {x0,y0,x1,y1,...}
    public float[] arcToLineSegs() {
        // The result always holds the exact start point and the exact end point, with evenly
        // stepped points between them.
        ArrayList<Point3f> arcPts = new ArrayList<Point3f>();
        float startAngle = arcInfo[3];
        float endAngle = arcInfo[4];
        float radius = arcInfo[2];
        // A wrap-around arc such as 350 to 10 becomes 350 to 370, giving a 20-degree span that is
        // swept counter-clockwise.
        if (startAngle > endAngle)
            endAngle += 360;

        // With the default step, a 90-degree arc gives 25 * 90/360 = 6.25 degrees. The segment
        // count below is then (int)(90/6.25) = 14, so the result has 16 points: the start, 14
        // steps and the end.
        arcStep = arcStep * (Math.abs((endAngle - startAngle)) / 360);

        Point3f p = getPointAtAngle(startAngle, radius);
        p.x += arcInfo[0];
        p.y += arcInfo[1];
        arcPts.add(p);
        // With a zero span, both the step and the span are 0, so the division gives NaN, which
        // casts to 0. Only the start and end points are emitted.
        int segs = Math.abs((int) ((endAngle - startAngle) / arcStep));
        float a = startAngle;
        for (int x = 0; x < segs; x++) {
            a += arcStep;
            Point3f p2 = getPointAtAngle(a, radius);
            p2.x += arcInfo[0];
            p2.y += arcInfo[1];
            arcPts.add(p2);
        }

        // The final point is placed exactly at endAngle, so any leftover fraction of a step
        // becomes one shorter last segment.
        p = getPointAtAngle(endAngle, radius);
        p.x += arcInfo[0];
        p.y += arcInfo[1];
        arcPts.add(p);

        float[] out = new float[arcPts.size() * 2];
        int j = 0;
        for (int i = 0; i < arcPts.size(); i++) {
            out[j++] = arcPts.get(i).x;
            out[j++] = arcPts.get(i).y;
        }
        return out;
    }

    public static Point3f getPointAtAngle(float angle, float radius) {
        float x, y;
        // Angles are in degrees measured counter-clockwise from the +x axis; the point is relative
        // to the origin, so callers add the centre.
        x = (float) Math.cos(Math.toRadians(angle)) * radius;
        y = (float) Math.sin(Math.toRadians(angle)) * radius;

        return new Point3f(x, y, 0);
    }

    public float[] getFloats() {
        // Returns the internal array itself, so changes made by a caller alter the arc's geometry.
        return arcCoords;
    }

    public ArrayList<Point3f> getVertices() {
        ArrayList<Point3f> pnts = new ArrayList<Point3f>();
        for (int i = 0; i < arcCoords.length / 2; i++) {
            pnts.add(new Point3f(arcCoords[i * 2],
                    arcCoords[i * 2 + 1], 0));
        }
        return pnts;
    }

    @Override
    public float[] getBounds() {
        return bounds;
    }

    /**
     * Sets the step and re-tessellates; the new value is scaled by the span fraction inside
     * arcToLineSegs, and the bounds are left unchanged.
     */
    public void setArcStep(float a) {
        arcStep = a;
        arcCoords = arcToLineSegs();
    }

    @Override
    public void paint(java.awt.Graphics2D g, Transform3D transform,
            ArrayList<DXFObject> selected) {
        // The painted flag is reset and becomes true only if at least one segment is actually
        // drawn.
        setPainted(false);
        float[] bnds = getBounds();
        Point3f p1 = new Point3f(bnds[0], bnds[1], 0);
        Point3f p2 = new Point3f(bnds[2], bnds[3], 0);

        // Visibility is tested on the untransformed bounds, before p1 and p2 are moved into screen
        // space.
        boolean boundsInside = Render2D.boundsInView(bnds);
        transform.transform(p1);
        transform.transform(p2);

        if (Ice2DDXFNode.paintToExternalContext || boundsInside) {
            // Add this to the selected list if needed...
            if (selected != null) {
                // The arc is added to the list whenever it is in view or painting to an external
                // context, even if it ends up too small to draw.
                selected.add(this);
            }
            // Skips drawing when the transformed bounds diagonal is 3 units or less, which avoids
            // drawing arcs that collapse to a dot.
            if (p1.distance(p2) > 3) {
                float[] coords = getFloats();
                int size = coords.length / 2;
                for (int i = 0; i < size - 1; i++) {
                    Point3f p3 = new Point3f(coords[(i * 2)],
                            coords[(i * 2) + 1], 0);
                    Point3f p4 = new Point3f(coords[(i * 2) + 2],
                            coords[(i * 2) + 3], 0);

                    // Each segment end goes through the optional rotate matrix, then the optional
                    // translate matrix, then the view transform; this order decides where the arc
                    // appears.
                    if (pseudoRotateMatrix != null) {
                        pseudoRotateMatrix.transform(p3);
                        pseudoRotateMatrix.transform(p4);
                    }
                    if (pseudoTranslateMatrix != null) {
                        pseudoTranslateMatrix.transform(p3);
                        pseudoTranslateMatrix.transform(p4);
                    }

                    transform.transform(p3);
                    transform.transform(p4);
                    g.drawLine((int) p3.x, (int) p3.y, (int) p4.x, (int) p4.y);
                    setPainted(true);
                }
            }

        }
    }

    @Override
    public void destroy(Ice2DDXFNode dxfNode) {
        super.destroy(dxfNode);
    }

    @Override
    public float pick(Ray ray, Point3f intersect) {

        // The result stays Float.MAX_VALUE when there are fewer than two points, so such an arc
        // never wins a nearest-object comparison.
        float ans = Float.MAX_VALUE;
        int size = arcCoords.length / 2;
        for (int i = 0; i < size - 1; i++) {
            Point3f p3 = new Point3f(arcCoords[(i * 2)],
                    arcCoords[(i * 2) + 1], 0);
            Point3f p4 = new Point3f(arcCoords[(i * 2) + 2],
                    arcCoords[(i * 2) + 3], 0);

            // The result is the smallest distance from the intersect point to any polyline
            // segment, measured with the line helper.
            float dist = DXFLine.linePtDist(p3, p4, intersect);
            if (dist < ans) {
                ans = dist;
            }
        }
        return ans;
    }

    @Override
    public void pickInCube(Shape cubeCastPickShape, ArrayList<DXFObject> selected) {

        // If already selected, it is already in the list... just return.
        if (isSelected()) {
            return;
        }

        int size = arcCoords.length / 2;
        for (int i = 0; i < size - 1; i++) {
            Point3f p3 = new Point3f(arcCoords[(i * 2)],
                    arcCoords[(i * 2) + 1], 0);
            Point3f p4 = new Point3f(arcCoords[(i * 2) + 2],
                    arcCoords[(i * 2) + 3], 0);

            if (Geometry2DUtils.shapeIntersectsLine(
                    cubeCastPickShape, p3.x, p3.y, p4.x, p4.y)) {
                // The scan stops at the first segment that meets the shape, so each call adds the
                // arc at most once.
                selected.add(this);
                setSelected(true);
                return;
            }
        }
    }

    @Override
    public void translate(float x, float y) {
        // shift the center point and every segment point
        arcInfo[0] += x;
        arcInfo[1] += y;
        // The cached points are shifted rather than regenerated, which keeps them in step with the
        // moved centre without re-tessellating.
        for (int i = 0; i < arcCoords.length - 1; i += 2) {
            arcCoords[i] += x;
            arcCoords[i + 1] += y;
        }
        calcBounds();
    }

    @Override
    public String getDefaultTooltipText() {
        return DXF_ARC_TOOL_TIP_STRING;
    }

    @Override
    public String getXMLWriterString() {
        String layerString = "null";
        if (layer2DNode != null) {
            layerString = layer2DNode.getLayerId();
        }
        // The record is the tag 2 followed by cx:cy:radius:start:end:layerId, and parseArc reads
        // back the same positions.
        return "2:" + arcInfo[0] + ":" + arcInfo[1] + ":" + arcInfo[2] + ":" +
                arcInfo[3] + ":" + arcInfo[4] + ":" + layerString;
    }

    /**
     * bits[0] holds the type tag and bits[1] to bits[5] hold the arc values. A layer field after
     * them is not read here, and a bad number makes parseFloat throw NumberFormatException.
     */
    public static DXFArc parseArc(String[] bits) {
        float cx = Float.parseFloat(bits[1]);
        float cy = Float.parseFloat(bits[2]);
        float radius = Float.parseFloat(bits[3]);
        float start = Float.parseFloat(bits[4]);
        float end = Float.parseFloat(bits[5]);
        DXFArc arc = new DXFArc(new Point3f(cx, cy, 0), radius, start, end);
        return arc;
    }

    @Override
    public void get3DGeometry(ArrayList<Point3f> line3DGeo) {
        // Hidden or deleted arcs add nothing. Otherwise each segment adds two points, so shared
        // interior vertices appear twice in the list.
        if (isLayerVisible() && !isDeleted()) {
            int size = arcCoords.length / 2;
            for (int i = 0; i < size - 1; i++) {
                Point3f p1 = new Point3f(arcCoords[(i * 2)],
                        arcCoords[(i * 2) + 1], 0);
                Point3f p2 = new Point3f(arcCoords[(i * 2) + 2],
                        arcCoords[(i * 2) + 3], 0);
                line3DGeo.add(p1);
                line3DGeo.add(p2);
            }
        }
    }

    @Override
    public void rotate(Point3f axisPt, float rotationAngleRadianCCW) {
        Point3f arcCenter = new Point3f(arcInfo[0], arcInfo[1], 0);
        MathUtilities.rotatePointRelativeOriginPoint(axisPt, rotationAngleRadianCCW, arcCenter);
        arcInfo[0] = arcCenter.x;
        arcInfo[1] = arcCenter.y;
        // Both angles are shifted by the rotation in degrees with no wrapping, so they can leave
        // the 0 to 360 range.
        arcInfo[3] += Math.toDegrees(rotationAngleRadianCCW);
        arcInfo[4] += Math.toDegrees(rotationAngleRadianCCW);
        for (int i = 0; i < arcCoords.length - 1; i += 2) {
            Point3f p = new Point3f(arcCoords[i], arcCoords[i + 1], 0);
            MathUtilities.rotatePointRelativeOriginPoint(axisPt, rotationAngleRadianCCW, p);
            arcCoords[i] = p.x;
            arcCoords[i + 1] = p.y;
        }
        calcBounds();
    }

    @Override
    public DXFObject clone() {

        // The copy is rebuilt from arcInfo and re-tessellated with the default step, so its points
        // can differ from this arc's points after setArcStep.
        DXFArc dxfArc = new DXFArc(new Point3f(arcInfo[0], arcInfo[1], 0),
                arcInfo[2], arcInfo[3], arcInfo[4]);
        dxfArc.setLayerId(layerId);
        dxfArc.setSelected(selected);
        return dxfArc;
    }

    @Override
    public DXFObject getTransformedClone(Matrix4f m) {
        // The transformed copy is a polyline built from the cached points, so it no longer carries
        // arc parameters.
        DXFLWPolyLine lwPolyLine = new DXFLWPolyLine(arcCoords);
        lwPolyLine.setLayerId(this.layerId);
        return lwPolyLine.getTransformedClone(m);
    }

    @Override
    public void drawCad(ICadLayerTreeNode layer) {
        if (arcCadNode == null) {
            arcCadNode = constructCadNode();
            // A new node is given action 0 when first added. Later updates use 2, and destroyCad
            // uses 1.
            arcCadNode.setScheduledAction(0);
            layer.addChild(arcCadNode);
        } else {
            // On later calls the centre and angles are pushed to the existing node. The radius
            // stays as it was first built.
            arcCadNode.setCenter(getCentrePoint());
            arcCadNode.setStartAngle(getStartAngleRadians());
            arcCadNode.setEndAngle(getEndAngleRadians());
            arcCadNode.setScheduledAction(2);
        }
    }

    @Override
    public void buildCadBlock(ICadBlockNode cadBlockNode) {
        // Each call builds a separate node for the block and does not keep a reference to it,
        // unlike drawCad.
        ICadArcNode arcNode = constructCadNode();
        arcNode.setScheduledAction(0);
        cadBlockNode.addChild(arcNode);
    }

    @Override
    public ICadArcNode constructCadNode() {
        // Angles are converted to radians for the CAD node, while this class keeps degrees.
        return new ICadArcNode(this, getCentrePoint(), getStartAngleRadians(), getEndAngleRadians(), getRadius());
    }

    @Override
    public boolean allowsScrollSnap() {
        return true;
    }

    @Override
    public boolean canBeRotated() {
        return true;
    }

    @Override
    public Vector3d getWorldScaleVector() {
        return null;
    }

    @Override
    public Point3f getBasePointWorldSpace() {
        return null;
    }

    @Override
    public boolean normalizeSVGPositionToMatchCAD() {
        return false;
    }

    @Override
    public Point3f getInsertionPoint() {
        return null;
    }

    @Override
    public Point3f getBlockRotation() {
        return null;
    }

    @Override
    public Point3f getBlockScale() {
        return null;
    }

    @Override
    public float getCadWorldRotation() {
        return 0;
    }

    @Override
    public TransformableEntity getSnapParent() {
        return null;
    }

    @Override
    public Point3f getNamedPointLocal(String name) {
        return null;
    }

    @Override
    public Vector3f getNamedRotationLocal(String name) {
        return null;
    }

    @Override
    public Vector3f getNamedScaleLocal(String name) {
        return null;
    }

    @Override
    public void handleUnSelect(Solution sol) {
        setSelected(false, sol);
    }

    private static final Logger log = Logger.getLogger(DXFArc.class);

    private IceCadArcNode iceCadArc = null;

    @Override
    public void doDrawIceCadDotNet(IceCadNodeContainer layer, IceCadSymbolTableRecord table) {
        if (iceCadArc == null) {
            // The first call builds the node. Later calls push the centre, angles and radius to
            // it, so radius changes are included here, unlike drawCad.
            iceCadArc = constructCadNodeDotNet(layer, table);
        } else {
            iceCadArc.setCenterPoint(getCentrePoint());
            iceCadArc.setStartAngle(getStartAngleRadians());
            iceCadArc.setEndAngle(getEndAngleRadians());
            iceCadArc.setRadius(getRadius());
        }
    }

    @Override
    protected boolean isDxfDataValidForIceCad() {
        // When the radius is rejected, a warning is logged and the result is false.
        boolean valid = IceCadArcNode.isValidRadius(this.getRadius());

        if (!valid) {
            log.warn("DXF arc data is not valid for ICEcad (radius=" + getRadius() + "), it will not show in ICEcad");
        }

        return valid;
    }

    @Override
    public IceCadArcNode constructCadNodeDotNet(IceCadNodeContainer layer, IceCadSymbolTableRecord table) {
        return new IceCadArcNode(layer, table, getCentrePoint(), getRadius(), getStartAngleRadians(), getEndAngleRadians());
    }

    private Point3f getCentrePoint() {
        return new Point3f(arcInfo[0], arcInfo[1], 0);
    }

    @Override
    public OptionObject getCurrentOption() {
        return null;
    }

    @Override
    public void destroyCad() {
        // Clearing the reference means the next drawCad builds and adds a new node.
        if (arcCadNode != null) {
            arcCadNode.setScheduledAction(1);
            arcCadNode = null;
        }
        if (iceCadArc != null) {
            // The reference is kept after erase so finalDestroyCad can still destroy the node.
            // Calling finalDestroyCad first would drop it without an erase.
            iceCadArc.erase(); // Make Arc disappear from ICEcad.
        }
    }

    @Override
    public void finalDestroyCad() {
        if (iceCadArc != null) {
            iceCadArc.destroy();
            iceCadArc = null;
        }
    }
}
