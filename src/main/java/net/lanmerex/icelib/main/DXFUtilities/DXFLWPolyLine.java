/*
 * Holds a lightweight 2D polyline as a flat array of x,y pairs and renders, picks, edits,
 * serializes and exports it to two CAD node trees. Every geometric loop walks that array in
 * consecutive pairs and treats each neighbouring pair of vertices as one segment, so n vertices
 * give n-1 segments and no closing segment. The mutating methods translate and rotate recompute
 * the padded bounds that paint uses for its view test. The CAD nodes are created lazily on the
 * first draw and get fresh points on later draws. They are torn down in two steps, destroyCad and
 * then finalDestroyCad.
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
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadSymbolTableRecord;

public class DXFLWPolyLine extends DXFObject<ICadPolyLineNode, IceCadPolylineNode>
{

    public static final String DXF_LWPL_TOOL_TIP_STRING = "DXF_LW_Polyline";
    
    /**
     * Flat coordinate array laid out as x0, y0, x1, y1, and so on; the constructor stores the
     * caller's array itself, so the caller and this object share it.
     */
    private float vertices[] = null;   // vertex list
    /**
     * Set once to vertices.length / 2 in the constructor; with an odd-length array, every loop
     * bounded by this count ignores the last value.
     */
    private int numOfVertices = 0;      // total vertex count
    /**
     * Padded axis-aligned box as {minX, minY, maxX, maxY}, recomputed by calcBounds after each
     * translate or rotate.
     */
    private float bounds[] = null;

    //cadable
    private ICadPolyLineNode iCadPolyLineNode = null;

    /**
     * Bounds are computed straight away, so getBounds never returns null once an instance exists.
     */
    public DXFLWPolyLine(float[] vertices)
    {
        super();
        this.vertices = vertices;
        this.numOfVertices = vertices.length / 2;
        calcBounds();
    }

    //-------------------------------------------------------------------------
    public void calcBounds()
    {
        // The points all have z = 0, so only the XY rectangle matters; index 0 is used as the low
        // corner and index 1 as the high corner.
        Point3f[] lowHigh = MathUtilities.calcAxisAlignedBoundingRectXY(getVertices());
        // Each side is padded by 0.2 so that a flat horizontal or vertical polyline still has an
        // area; e.g. vertices (0,0),(4,0) give {-0.2,-0.2,4.2,0.2}.
        bounds = new float[] {lowHigh[0].x-0.2f, lowHigh[0].y-0.2f, lowHigh[1].x+0.2f, lowHigh[1].y+0.2f};
    }

    /**
     * Builds new Point3f objects with z = 0 on every call, so callers may change them without
     * moving the polyline; the output is the same as getPoints.
     */
    public ArrayList<Point3f> getVertices()
    {
        ArrayList<Point3f> toReturn = new ArrayList<Point3f>();
        int index = 0;
        for (int i = 0; i < numOfVertices; i++)
        {
            toReturn.add(new Point3f(vertices[index], vertices[index + 1], 0));
            index += 2;
        }
        return toReturn;
    }

    /**
     * Returns the live array, not a copy: writing into it moves the polyline without recalculating
     * bounds.
     */
    public float[] getFloats()
    {
        return vertices;
    }

    @Override
    public float[] getBounds()
    {
        return bounds;
    }

    @Override
    public void paint(Graphics2D g, Transform3D _2dTransform, ArrayList<DXFObject> pickableObjectList)
    {
        // Reset first so the flag is true only if this call draws at least one segment.
        setPainted(false);
        
        // simple bounds check
        float bounds2d[] = getBounds();
        Point3f p1 = new Point3f(bounds2d[0], bounds2d[1], 0);
        Point3f p2 = new Point3f(bounds2d[2], bounds2d[3], 0);
        boolean boundsInView = Render2D.boundsInView(bounds2d);

        // The padded bounds corners are mapped to screen space so that their distance measures the
        // polyline's on-screen size.
        _2dTransform.transform(p1);
        _2dTransform.transform(p2);

        // Painting to an external context bypasses the visibility test.
        if (Ice2DDXFNode.paintToExternalContext ||boundsInView)
        {
            // The object becomes pickable whenever it passes the view test, even if the size check
            // below then skips the drawing.
            if(pickableObjectList != null){
                pickableObjectList.add(this);
            }

            // skip drawing when the polyline is too small on screen
            if (p1.distance(p2) > 3)
            {
            Point3f thisPoint, nextPoint;
            // Segment i joins vertex i (slots 2i, 2i+1) to vertex i+1 (slots 2i+2, 2i+3), so the
            // loop stops one short of numOfVertices.
            for (int i = 0; i < numOfVertices - 1; i++)
            {
                thisPoint = new Point3f(vertices[i * 2], vertices[i * 2 + 1], 0);
                nextPoint = new Point3f(vertices[(i * 2) + 2], vertices[(i * 2) + 3], 0);

                // Pseudo rotation comes before pseudo translation, and both act on temporary
                // points only, so the stored vertices stay unchanged.
                if(pseudoRotateMatrix != null){
                    pseudoRotateMatrix.transform(thisPoint);
                    pseudoRotateMatrix.transform(nextPoint);
                }

                if(pseudoTranslateMatrix != null){
                    pseudoTranslateMatrix.transform(thisPoint);
                    pseudoTranslateMatrix.transform(nextPoint);
                }

                //transform to view space
                _2dTransform.transform(thisPoint);
                _2dTransform.transform(nextPoint);

                // Screen coordinates are truncated to int, not rounded.
                g.drawLine((int)thisPoint.x, (int)thisPoint.y, (int)nextPoint.x, (int)nextPoint.y);
                setPainted(true);
            }
            }
        }

    }

    @Override
    public float pick(Ray pickingRay, Point3f p2)
    {
        // Stays Float.MAX_VALUE when there are fewer than two vertices or when linePtDist rejects
        // every segment.
        float minDist = Float.MAX_VALUE;
        for (int i = 0; i < numOfVertices - 1; i++)
        {
            Point3f thisPoint = new Point3f(vertices[i * 2], vertices[i * 2 + 1], 0);
            Point3f nextPoint = new Point3f(vertices[(i * 2) + 2], vertices[(i * 2) + 3], 0);

            // Distance is measured in the XY plane from p2, and the smallest value over all
            // segments wins.
            float curDist = DXFLine.linePtDist(thisPoint, nextPoint, p2);
            if (curDist < minDist) minDist = curDist;
        }
        return minDist;
    }

    @Override
    public void pickInCube(Shape marqueePolygon, ArrayList<DXFObject> picked)
    {
        // An object that is already selected is skipped, so it is not added to picked a second
        // time.
        if (!isSelected())
        {
            for (int i = 0; i < numOfVertices - 1; i++)
            {
                    Point3f thisPoint = new Point3f(vertices[i * 2], vertices[i * 2 + 1], 0);
                    Point3f nextPoint = new Point3f(vertices[(i * 2) + 2], vertices[(i * 2) + 3], 0);

                    if (Geometry2DUtils.shapeIntersectsLine(marqueePolygon, thisPoint.x, thisPoint.y, nextPoint.x, nextPoint.y))
                    {
                        picked.add(this);
                        setSelected(true);
                        // One intersecting segment is enough; stopping here adds the object only
                        // once.
                        break;
                    }
            }
        }
    }

    @Override
    public void translate(float dx, float dy)
    {
        // Steps through the raw array, shifting each x by dx and each y by dy; bounds are then
        // refreshed so paint and selection see the moved box.
        for (int i = 0; i < vertices.length; i += 2)
        {
            vertices[i] += dx;
            vertices[i + 1] += dy;
        }
        calcBounds();
    }

    @Override
    public void destroy(Ice2DDXFNode node)
    {
        super.destroy(node);
    }

    @Override
    public String getDefaultTooltipText()
    {
        return DXF_LWPL_TOOL_TIP_STRING;
    }

    /*
      * Code for read/write support
      */

    @Override
    public String getXMLWriterString()
    {
        // The layer id is written as the text null when no layer node is attached.
        String id = "null";
        if(layer2DNode != null){
            id = layer2DNode.getLayerId();
        }
        StringBuffer buf = new StringBuffer(1000);
        // Tag 1 marks a polyline (lines write 0), followed by each coordinate and then the layer
        // id, all colon-separated; e.g. (0,0),(2,0) on layer L gives 1:0.0:0.0:2.0:0.0:L.
        buf.append("1");
        for(int i = 0;i < vertices.length;i++){
            buf.append(":" + vertices[i]);
        }
        buf.append(":" + id);
        return buf.toString();
    }

    /**
     * Reads the layout written by getXMLWriterString: parts[0] is the tag and the last part is the
     * layer id, and the loop bounds skip both, so parts.length - 2 floats remain; e.g. 6 parts
     * give 4 floats, that is 2 vertices.
     */
    public static DXFLWPolyLine parseLWPolyLine(String[] parts)
    {
        int verticesCount = parts.length;
        verticesCount -= 2;
        int counter = 0;
        float[] vertices = new float[verticesCount];
        for(int i = 1;i < (parts.length - 1);i++){
            vertices[counter++] = Float.parseFloat(parts[i]);
        }
        return new DXFLWPolyLine(vertices);
    }

    /*-------------------------------------------------------------------------*/
    // 3D PICKING METHODS
    /*-------------------------------------------------------------------------*/
    @Override
    public void get3DGeometry(ArrayList<Point3f> vertexList)
    {
        // add pairs of points
        if (isLayerVisible() && !isDeleted())
        {
            // Emits each segment as its own start/end pair, so interior vertices appear twice; 3
            // vertices yield 4 points.
            int index = 0;
            for (int i = 0; i < numOfVertices-1; i++)
            {
                vertexList.add(new Point3f(vertices[index], vertices[index + 1], 0));
                index += 2;
                vertexList.add(new Point3f(vertices[index], vertices[index + 1], 0));
            }
        }
    }

    @Override
    public void rotate(Point3f pivotPoint, float angle)
    {
        Point3f endPoint;
        for (int i = 0; i < vertices.length; i += 2)
        {
            endPoint = new Point3f(vertices[i], vertices[i + 1], 0);
            // The temporary point is rotated in place, and only its x and y are copied back;
            // bounds are recomputed once, after all vertices have moved.
            MathUtilities.rotatePointRelativeOriginPoint(pivotPoint, angle, endPoint);
            vertices[i] = endPoint.x;
            vertices[i + 1] = endPoint.y;
        }
        calcBounds();
    }

    @Override
    public DXFObject clone()
    {
        // The array is copied because the constructor keeps the array it is given; without the
        // copy, the clone and this polyline would share coordinates.
        float[] toClone = new float[vertices.length];
        System.arraycopy(vertices, 0, toClone, 0, vertices.length);
        DXFLWPolyLine toReturn = new DXFLWPolyLine(toClone);
        toReturn.setLayerId(layerId);
        // Selection state is copied here, but getTransformedClone does not copy it.
        toReturn.setSelected(selected);
        return toReturn;
    }

    @Override
    public DXFObject getTransformedClone(Matrix4f transform)
    {
        float[] toClone = new float[vertices.length];
        System.arraycopy(vertices, 0, toClone, 0, vertices.length);
        // Each x,y pair is transformed as a point with z = 0, and the resulting z is dropped, so
        // the clone stays planar.
        for (int i = 0; i < toClone.length; i += 2)
        {
            Point3f thisPoint = new Point3f(toClone[i], toClone[i + 1], 0);
            transform.transform(thisPoint);
            toClone[i] = thisPoint.x;
            toClone[i + 1] = thisPoint.y;
        }
        DXFLWPolyLine toReturn = new DXFLWPolyLine(toClone);
        toReturn.setLayerId(layerId);
        return toReturn;
    }

    public ArrayList<DXFLine> explode()
    {
        ArrayList<DXFLine> exploded = new ArrayList<DXFLine>();
        for (int i = 0; i < numOfVertices - 1; i++)
        {
            // Each new line runs from vertex i to vertex i+1 with z = 0 and takes this polyline's
            // layer id; the polyline itself is left unchanged.
            DXFLine newLine = new DXFLine(new Point3f(vertices[i * 2], vertices[(i * 2) + 1], 0), new Point3f(vertices[(i * 2) + 2], vertices[(i * 2) + 3], 0));
            newLine.setLayerId(layerId);
            exploded.add(newLine);
        }
        return exploded;
    }

    @Override
    public void drawCad(ICadLayerTreeNode layerNode){
        // The first call creates the node with scheduled action 0 and attaches it to layerNode;
        // later calls push the current points and set action 2, until destroyCad clears the node
        // and the next draw attaches a new one.
        if(iCadPolyLineNode == null){
            iCadPolyLineNode = constructCadNode();
            iCadPolyLineNode.setScheduledAction(0);
            layerNode.addChild(iCadPolyLineNode);
        }else{
            ArrayList<Point3f> pointList = getPoints();
            iCadPolyLineNode.setPoints(pointList);
            iCadPolyLineNode.setScheduledAction(2);
        }
    }

    @Override
    public void buildCadBlock(ICadBlockNode blockNode){
        // Always builds a new node, independent of iCadPolyLineNode, so a block holds its own node
        // for this geometry.
        ICadPolyLineNode toAdd = constructCadNode();
        toAdd.setScheduledAction(0);
        blockNode.addChild(toAdd);
    }

    @Override
    public ICadPolyLineNode constructCadNode(){
        ICadPolyLineNode toAdd = new ICadPolyLineNode(this, getPoints());
        return toAdd;
    }

    @Override
    public void doDrawIceCadDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        // The node is created lazily under parent and record on the first call; later calls only
        // replace its points, so parent and record go unused then.
        if (iceCadPolyLine == null) {
            iceCadPolyLine = constructCadNodeDotNet(parent, record);
        } else {
            iceCadPolyLine.setPoints(getPoints());
        }
    }

    @Override
    protected boolean isDxfDataValidForIceCad()
    {
        return true;
    }

    @Override
    public IceCadPolylineNode constructCadNodeDotNet(IceCadNodeContainer parent, IceCadSymbolTableRecord record)
    {
        IceCadPolylineNode toAdd = new IceCadPolylineNode(parent, record, getPoints());
        return toAdd;
    }
    
    @Override
    public void destroyCad(){
        // The node is flagged with action 1 and the reference dropped, so a later drawCad creates
        // a new one.
        if(iCadPolyLineNode != null){
            iCadPolyLineNode.setScheduledAction(1);
            iCadPolyLineNode = null;
        }
        // The second-tree node is only erased here; the reference is kept until finalDestroyCad
        // destroys and clears it.
        if(iceCadPolyLine != null){
            iceCadPolyLine.erase();
        }
    }

    @Override
    public void finalDestroyCad(){
        if(iceCadPolyLine != null){
            iceCadPolyLine.destroy();
            iceCadPolyLine = null;
        }
    }

    /**
     * Same content as getVertices: numOfVertices new points with z = 0, used to build and update
     * the CAD nodes.
     */
    protected ArrayList<Point3f> getPoints(){
        ArrayList<Point3f> pointList = new ArrayList<Point3f>();
        for(int i = 0;i < numOfVertices;i++){
            float x = vertices[i * 2];
            float y = vertices[i * 2 + 1];
            pointList.add(new Point3f(x, y, 0));
        }
        return pointList;
    }

    @Override
    public boolean canBeRotated()
    {
        return true;
    }

    @Override
    public Vector3d getWorldScaleVector() {
        // A polyline has no block data, insertion point, snap parent, named points or option, so
        // these overrides return null, zero or false.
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
        // Clears selection through the two-argument setSelected, passing sol along.
        setSelected(false, sol);
    }
    
    /**
     * Node in the second CAD tree; null until doDrawIceCadDotNet first runs, and again after
     * finalDestroyCad.
     */
    private IceCadPolylineNode iceCadPolyLine;
}
