/*
 * Represents one DXF line segment whose two 3D end points are kept in a six-float array, with
 * painting, picking, transforms, serialization and export to two CAD node trees. The getters hand
 * out new Point3f copies, so changes to the stored line come from translate, rotate or writes into
 * getFloats. translate and rotate change only x and y and leave both z values alone. The static
 * linePtDist gives the segment distance used here and, per segment, by the polyline class. The CAD
 * nodes follow the same lifecycle as the polyline's: lazy creation on the first draw, point
 * updates after that, then destroyCad and finalDestroyCad.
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
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadLineNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.SimplePlanLine;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

public class DXFLine extends DXFObject<ICadLineNode, IceCadLineNode> implements SimplePlanLine
{
    public static final String DXF_LINE_TOOL_TIP_STRING = "DXF_Line";

    /**
     * Layout is {startX, startY, startZ, endX, endY, endZ}; getFloats exposes this array directly.
     */
    private float line[] = new float[6];

    //cadable
    private ICadLineNode lineCadNode = null;

    /**
     * The coordinates are copied out of both points, so later changes to the arguments do not move
     * the line.
     */
    public DXFLine(Point3f _startPoint, Point3f _endPoint)
    {
        super();
        line[0] = _startPoint.x;
        line[1] = _startPoint.y;
        line[2] = _startPoint.z;

        line[3] = _endPoint.x;
        line[4] = _endPoint.y;
        line[5] = _endPoint.z;
    }

    /**
     * Returns a new Point3f on every call, so callers such as paint may transform the result
     * freely.
     */
    public Point3f getStartPoint()
    {
        return new Point3f(line[0], line[1], line[2]);
    }
    
    public Point3f getEndPoint()
    {
        return new Point3f(line[3], line[4], line[5]);
    }

    @Override
    public void translate(float dx, float dy)
    {
        // Only x and y shift; both z values stay as they are. No bounds refresh is needed because
        // getBounds is computed on every call.
        line[0] += dx;
        line[1] += dy;

        line[3] += dx;
        line[4] += dy;

    }

    /**
     * Returns the internal array itself, so writes to it move the line.
     */
    public float[] getFloats()
    {
        return line;
    }

    public ArrayList<Point3f> getVertices()
    {
        ArrayList<Point3f> toReturn = new ArrayList<Point3f>();
        toReturn.add(getStartPoint());
        toReturn.add(getEndPoint());
        return toReturn;
    }

    @Override
    public void paint(Graphics2D g, Transform3D _2dTransform, ArrayList<DXFObject> pickableList)
    {
        // Reset so the flag reports whether this call drew the line.
        setPainted(false);
        
        Point3f start = getStartPoint();
        Point3f end = getEndPoint();
        
        // Unlike in the polyline, the pseudo rotate and translate are applied before the view
        // test, so visibility is judged on the displayed position.
        if(pseudoRotateMatrix != null){
            pseudoRotateMatrix.transform(start);
            pseudoRotateMatrix.transform(end);
        }

        if(pseudoTranslateMatrix != null){
            pseudoTranslateMatrix.transform(start);
            pseudoTranslateMatrix.transform(end);
        }

        // simple bounds check
        if (Ice2DDXFNode.paintToExternalContext || Render2D.lineInView(start.x, start.y, end.x, end.y))
        {
            // The points are mapped to screen space only after lineInView has checked them
            // untransformed.
            _2dTransform.transform(start);
            _2dTransform.transform(end);
            // The line is registered as pickable whenever it is in view, even if it is then too
            // short to draw.
            if(pickableList != null){
                pickableList.add(this);
            }

            // Lines of 5 screen pixels or less are not drawn; the polyline's threshold is 3.
            if (start.distance(end) > 5)
            {
                g.drawLine((int)start.x, (int)start.y, (int)end.x, (int)end.y);
                setPainted(true);
            }
        }
        
    }

    @Override
    public float pick(Ray pickingRay, Point3f p2)
    {        

        // Returns the XY distance from p2 to this segment, or Float.MAX_VALUE when linePtDist
        // rejects it.
        return linePtDist(getStartPoint(), getEndPoint(), p2);
    }

    @Override
    public void pickInCube(Shape marqueePolygon, ArrayList<DXFObject> picked)
    {
        if (!isSelected())
        {
            // Only the x and y of each end point are tested against the marquee shape; z plays no
            // part.
            if (Geometry2DUtils.shapeIntersectsLine(marqueePolygon, line[0], line[1], line[3], line[4]))
            {
                picked.add(this);
                setSelected(true);
            }
        }
    }

    /**
     * Projects testMe onto the line through the two points and returns the 2D distance to that
     * projection only when isPointOnLine accepts it within 0.0001; otherwise it returns
     * Float.MAX_VALUE. For example, with segment (0,0)-(10,0) and testMe (5,3), a projection of
     * (5,0) lies on the segment and yields 3.
     */
    public static float linePtDist(Point3f lineStart, Point3f lineEnd, Point3f testMe)
    {
        Point3f p2= MathUtilities.calculatePointNormalProjection2D(lineStart, lineEnd, testMe);
        // return test dist if test point is on line
        if (MathUtilities.isPointOnLine(lineStart, lineEnd, p2, true, 0.0001f))
        {
            return MathUtilities.calculate2DLength(p2, testMe);
        }
        return Float.MAX_VALUE;
    }


    @Override
    public float[] getBounds()
    {
        // Built on each call rather than cached, with the same 0.2 padding per side as the
        // polyline; start (1,1) and end (3,-2) give {0.8,-2.2,3.2,1.2}.
        ArrayList<Point3f> vertexList = new ArrayList<Point3f>();
        vertexList.add(getStartPoint());
        vertexList.add(getEndPoint());
        Point3f retPoints[] = MathUtilities.calcAxisAlignedBoundingRectXY(vertexList);

        return new float[] {retPoints[0].x - 0.2f, retPoints[0].y - 0.2f, retPoints[1].x + 0.2f, retPoints[1].y + 0.2f};
    }

    @Override
    public String getDefaultTooltipText()
    {
        return DXF_LINE_TOOL_TIP_STRING;
    }

    /*
      * Code for read/write support
      */

    @Override
    public String getXMLWriterString()
    {
        // This default is overwritten in both branches below.
        String id = "null";
        if(layer2DNode != null){
            id = layer2DNode.getLayerId();
        }
        else
        {
            // Without a layer node, the id is looked up as a layer name through the DXF entity,
            // using this line's layer id.
            id = getDxfEntity().getLayerNameById(getLayerId());
        }
        // Tag 0 marks a line, followed by all six coordinates and the layer id, e.g.
        // 0:0.0:0.0:0.0:4.0:0.0:0.0:L.
        return "0" + ":" + line[0] + ":" + line[1] + ":" + line[2] + ":" + line[3] + ":" + line[4] + ":" + line[5] + ":" + id;
    }

    /**
     * With using3D, parts[1..6] hold the start xyz and end xyz; otherwise parts[1..4] hold the
     * start xy and end xy, and both z values are set to 0. parts[0] is never read.
     */
    public static DXFLine parseLine(String[] parts, boolean using3D)
    {
        if(using3D){
            DXFLine line = new DXFLine(new Point3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3])), new Point3f(Float.parseFloat(parts[4]), Float.parseFloat(parts[5]), Float.parseFloat(parts[6])));
            return line;
        }else{
            DXFLine line = new DXFLine(new Point3f(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), 0), new Point3f(Float.parseFloat(parts[3]), Float.parseFloat(parts[4]), 0));
            return line;
        }
    }

    /*-------------------------------------------------------------------------*/
    // 3D PICKING METHODS
    /*-------------------------------------------------------------------------*/
    @Override
    public void get3DGeometry(ArrayList<Point3f> vertexList)
    {
        // add pairs of points
        if(isLayerVisible() && !isDeleted()) {
            // Added as one start/end pair, the same pair layout the polyline emits per segment.
            vertexList.add(getStartPoint());
            vertexList.add(getEndPoint());
        }
    }

    @Override
    public void rotate(Point3f pivotPoint, float angle)
    {
        // Copies of the end points are rotated, and only their x and y are written back; z is
        // unchanged.
        Point3f start = getStartPoint();
        Point3f end = getEndPoint();
        MathUtilities.rotatePointRelativeOriginPoint(pivotPoint, angle, start);
        MathUtilities.rotatePointRelativeOriginPoint(pivotPoint, angle, end);
        line[0]=start.x;
        line[1]=start.y;
        line[3]=end.x;
        line[4]=end.y;
    }

    @Override
    public DXFObject clone()
    {
        // Selection state is not copied here, but getTransformedClone does copy it.
        DXFLine toReturn = new DXFLine(getStartPoint(), getEndPoint());
        toReturn.setLayerId(layerId);
        return toReturn;
    }

    @Override
    public DXFObject getTransformedClone(Matrix4f transform)
    {
        Point3f p1= getStartPoint();
        Point3f p2= getEndPoint();
        // Both ends are transformed in full 3D, z included, whereas the polyline's transformed
        // clone keeps z = 0.
        transform.transform(p1);
        transform.transform(p2);
        DXFLine toReturn = new DXFLine(p1, p2);
        toReturn.setLayerId(layerId);
        toReturn.setSelected(selected);
        return toReturn;
    }

    @Override
    public void drawCad(ICadLayerTreeNode layerNode){
        // On the first call the node is created with action 0 and attached to layerNode; on later
        // calls both end points are pushed and action 2 is set.
        if(lineCadNode == null){
            lineCadNode = constructCadNode();
            lineCadNode.setScheduledAction(0);
            layerNode.addChild(lineCadNode);
        }else{
            lineCadNode.setStartPoint(getStartPoint());
            lineCadNode.setEndPoint(getEndPoint());
            lineCadNode.setScheduledAction(2);
        }
    }

    @Override
    public void buildCadBlock(ICadBlockNode blockNode){
        // Builds a fresh node each time, separate from lineCadNode.
        ICadLineNode toAdd = constructCadNode();
        toAdd.setScheduledAction(0);
        blockNode.addChild(toAdd);
    }

    @Override
    public ICadLineNode constructCadNode(){
        ICadLineNode toAdd = new ICadLineNode(this, getStartPoint(), getEndPoint());
        return toAdd;
    }

    @Override
    public void doDrawIceCadDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        // Created lazily under parent and record; later calls update only the end points.
        if (iceCadLine == null) {
            iceCadLine = constructCadNodeDotNet(parent, record);
        } else {
            iceCadLine.setStartPoint(getStartPoint());
            iceCadLine.setEndPoint(getEndPoint());
        }
    }

    @Override
    protected boolean isDxfDataValidForIceCad()
    {
        return true;
    }

    @Override
    public IceCadLineNode constructCadNodeDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        IceCadLineNode toAdd = new IceCadLineNode(parent, record, getStartPoint(), getEndPoint());
        return toAdd;
    }

    @Override
    public void destroy(){
        // Uses the 2D node held by the DXF entity, cast to Ice2DDXFNode, so getDxfEntity() must
        // not be null here.
        destroy((Ice2DDXFNode)getDxfEntity().getIce2DNode());
    }

    @Override
    public void destroyCad(){
        // Action 1 is scheduled and the reference dropped so a later drawCad builds a new node;
        // the second-tree node is only erased, until finalDestroyCad destroys and clears it.
        if(lineCadNode != null){
            lineCadNode.setScheduledAction(1);
            lineCadNode = null;
        }
        if(iceCadLine != null){
            iceCadLine.erase();
        }
    }

    @Override
    public void finalDestroyCad(){
        if(iceCadLine != null){
            iceCadLine.destroy();
            iceCadLine = null;
        }
    }

    @Override
    public boolean canBeRotated()
    {
        return true;
    }

    /**
     * SimplePlanLine accessors; each returns a new copy, like getStartPoint and getEndPoint.
     */
    @Override
    public Point3f getEndPoint3f()
    {
        return getEndPoint();
    }

    @Override
    public Point3f getStartPoint3f()
    {
        return getStartPoint();
    }

    @Override
    public Vector3d getWorldScaleVector() {
        // A plain line has no scale, base point, insertion point, block data, snap parent, named
        // points or option, so these overrides return null, zero or false.
        return null;
    }

    @Override
    public Point3f getBasePointWorldSpace() {
        return null;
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
        return 0.0f;
    }

    @Override
    public TransformableEntity getSnapParent() {
        return null;
    }

    @Override
    public Point3f getNamedPointLocal(String s) {
        return null;
    }

    @Override
    public Vector3f getNamedRotationLocal(String s) {
        return null;
    }

    @Override
    public Vector3f getNamedScaleLocal(String s) {
        return null;
    }

    @Override
    public boolean normalizeSVGPositionToMatchCAD() {
        return false;
    }

    @Override
    public OptionObject getCurrentOption() {
        return null;
    }

    @Override
    public void handleUnSelect(Solution sol)
    {
        setSelected(false, sol);
    }

    /**
     * Node in the second CAD tree; null until doDrawIceCadDotNet first runs, and again after
     * finalDestroyCad.
     */
    private IceCadLineNode iceCadLine = null;

}
