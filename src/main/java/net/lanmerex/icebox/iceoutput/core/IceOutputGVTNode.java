/*
 * Flattens a 2D shape, normally an entity's current-option plan outline, into lists of XY vertices
 * in world space, then draws them as line segments and writes them as DXF POLYLINE entities.
 * calculate walks the shape's path, runs each point through correctionMtrx and then entWSMtrx, and
 * splits the result into one float array per subpath in paths. calculateBounds then derives the
 * padded box. paint and writeDXFEntity only read paths, so they output nothing until calculate has
 * run; the constructors run it themselves unless calculateImmediately is false.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DGVTNode;
import net.lanmerex.icebox.canvas2d.Ice2DUtilities;
import net.lanmerex.icebox.canvas2d.LegacyTransformContainer;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;

public class IceOutputGVTNode extends IceOutputNode
{
    /**
     * Static and shared by every instance, keyed by option; each qualifying construction
     * overwrites the entry for its option with the current outline, and nothing here removes
     * entries.
     */
    public static HashMap<OptionObject, Shape> shapeStorage = new HashMap<OptionObject, Shape>();

    public IceOutputGVTNode(Paintable inEntity)
    {
        this(inEntity, true);
    }

    public IceOutputGVTNode(Paintable inEntity, boolean calculateImmediately)
    {
        super(inEntity);

        // If the entity, its option or the plan object is missing, shape stays null and the node
        // stays empty.
        if (iceEntity != null && iceEntity.getCurrentOption() != null && iceEntity.getCurrentOption().getIcePlanGVTObject() != null)
        {
            // Field initializers run before this constructor body, so correctionMtrx already
            // exists here.
            correctionMtrx.setIdentity();
            // Negating m11 of the identity flips Y, so a point (3, 4, 0) becomes (3, -4, 0) before
            // the entity matrix is applied.
            correctionMtrx.m11 = -1f * correctionMtrx.m11;

            gvtObject = iceEntity.getCurrentOption().getIcePlanGVTObject();

            if (gvtObject.getCanvasGraphicsNode() != null && gvtObject.getGVTOutline() != null)
            {
                shapeStorage.put(iceEntity.getCurrentOption(), gvtObject.getGVTOutline());
                shape = shapeStorage.get(iceEntity.getCurrentOption());

                LegacyTransformContainer ltc = new LegacyTransformContainer();

                ltc.setDefaultWorldSpace(inEntity.getTransformMatrix(Paintable.PaintingTransform.gvtPlan));
                ltc.setDefaultTransform(iceEntity.getTransformMatrix(Paintable.PaintingTransform.svg));

                entWSMtrx = Ice2DUtilities.getGVTMatrix(gvtObject, iceEntity, new Matrix4f(), ltc);

                // With false, the caller must call calculate later; until then paths stays empty.
                if (calculateImmediately)
                {
                    calculate();
                }
            }
        }
    }

    public IceOutputGVTNode(Paintable inEntity, Shape inShape, Matrix4f inTempMtrx)
    {
        super(inEntity);

        // The supplied matrix replaces the default; null is accepted, since calculate skips a null
        // correctionMtrx.
        this.correctionMtrx = inTempMtrx;
        this.shape = inShape;
        calculate();
    }

    public IceOutputGVTNode(Ice2DGVTNode inMyNode, Matrix4f inTempMtrx)
    {
        super(inMyNode.getEntity());

        this.correctionMtrx = inTempMtrx;

        shape = inMyNode.getGVTObject().getGVTOutline();

        calculate();
    }

    protected IceGVTObject gvtObject = null;
    protected int quality = 1;
    protected Shape shape = null;
    /**
     * Holds one entry per subpath, as interleaved x,y floats already in world space.
     */
    private ArrayList<float[]> paths = new ArrayList<float[]>();
    public Matrix4f correctionMtrx = new Matrix4f();

    public void calculate()
    {
        if (shape != null)
        {
            // Passing a flatness makes the iterator return curves as line pieces within 0.002 of
            // the outline, so only MOVETO, LINETO and CLOSE segments reach the branches below.
            PathIterator iterator = shape.getPathIterator(AffineTransform.getTranslateInstance(0, 0), .002f);
            ArrayList<Point3f> tPath = new ArrayList<Point3f>();
            Point3f type3LoopBackCoords = new Point3f();
            while (!iterator.isDone())
            {
                float[] coordinates = new float[6];
                int type = iterator.currentSegment(coordinates);
                iterator.next();
                if (type == PathIterator.SEG_LINETO)
                {
                    Point3f tempPoint = new Point3f(coordinates[0], coordinates[1], 0);
                    if (correctionMtrx != null)
                        correctionMtrx.transform(tempPoint);
                    if (entWSMtrx != null)
                        entWSMtrx.transform(tempPoint);

                    tPath.add(tempPoint);
                    type3LoopBackCoords.x = coordinates[0];
                    type3LoopBackCoords.y = coordinates[1];
                }
                else if (type == PathIterator.SEG_MOVETO)
                {
                    // A MOVETO starts a new subpath, so whatever was gathered is flushed first;
                    // the very first MOVETO therefore flushes an empty list and adds an empty
                    // array to paths.
                    flushVertices(tPath);
                    Point3f tempPoint = new Point3f(coordinates[0], coordinates[1], 0);
                    if (correctionMtrx != null)
                        correctionMtrx.transform(tempPoint);
                    if (entWSMtrx != null)
                        entWSMtrx.transform(tempPoint);

                    tPath.add(tempPoint);
                }
                else if (type == PathIterator.SEG_CLOSE)
                {
                    // Closing appends a copy of the subpath's first, already transformed, point
                    // and flushes. For example, MOVETO(0,0), LINETO(1,0), LINETO(1,1), CLOSE
                    // stores [0,0, 1,0, 1,1, 0,0] (before transforms), plus empty arrays from the
                    // leading MOVETO and the final flush.
                    tPath.add(new Point3f(tPath.get(0)));
                    flushVertices(tPath);
                }

            }
            // Flushes an open trailing subpath; after a CLOSE it adds an empty array instead.
            flushVertices(tPath);
        }
        // paths is only appended to, so each further call to calculate adds the outline again; the
        // bounds cover every stored path.
        calculateBounds();
    }

    /**
     * Copies the points into a new x,y array in paths and empties the list so that it can gather
     * the next subpath; an empty list yields a zero-length array.
     */
    public void flushVertices(ArrayList<Point3f> inVertexList)
    {
        float[] cList = new float[inVertexList.size() * 2];
        int vertexCount = 0;
        for (int i = 0; i < inVertexList.size(); i++)
        {
            cList[vertexCount] = inVertexList.get(i).x;
            vertexCount++;
            cList[vertexCount] = inVertexList.get(i).y;
            vertexCount++;
        }
        paths.add(cList);

        inVertexList.clear();
    }

    @Override
    public void paint(Graphics2D theGraphics, Transform3D trans, boolean isInThumbnailMode, float[] region)
    {
        // The base class visibility test decides whether any of this node is drawn.
        if (isVisible(region, trans))
        {
            for (int i = 0; i < paths.size(); i++)
            {

                float[] coordinateList = paths.get(i);

                if (coordinateList != null)
                {

                    Point3f previousPoint = null;
                    Point3f newPoint = null;
                    // Starting at index 2 joins each vertex to the one before it, so zero-length
                    // and single-point arrays draw nothing and k vertices give k-1 lines.
                    for (int q = 2; q < coordinateList.length; q+=2)
                    {
                        newPoint = new Point3f(coordinateList[q], coordinateList[q + 1], 0);
                        previousPoint = new Point3f(coordinateList[q - 2], coordinateList[q - 1], 0);
                        
                        trans.transform(previousPoint);
                        trans.transform(newPoint);

                        theGraphics.drawLine((int)previousPoint.x, (int)previousPoint.y, (int)newPoint.x, (int)newPoint.y);
                    }
                    
                }
            }
        }
    }

    @Override
    public void writeDXFEntity(BufferedWriter inWriter) throws IOException
    {
        for (int i = 0; i < paths.size(); i++)
        {
            float[] coordinateList = paths.get(i);
            // Skips the empty arrays, such as those left by leading MOVETOs, so no empty POLYLINE
            // is written.
            if (coordinateList != null && coordinateList.length > 1)
            {
                writePathDXFEntity(coordinateList, inWriter);
            }
        }
        super.writeDXFEntity(inWriter);
    }

    /**
     * Writes one DXF POLYLINE: a header with 66 = 1, meaning vertices follow, and a 0,0,0 base
     * point, then one VERTEX per x,y pair with z fixed at 0.0, then SEQEND; each part carries the
     * layer id.
     */
    public void writePathDXFEntity(float[] inCoordinateList, BufferedWriter inWriter) throws IOException
    {

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append(IceOutputConstants.N_0);
        sBuffer.append(IceOutputConstants.N_POLYLINE);
        sBuffer.append(IceOutputConstants.N_8);
        sBuffer.append(getLayerId() + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_66);
        sBuffer.append(IceOutputConstants.N_1);
        sBuffer.append(IceOutputConstants.N_10);
        sBuffer.append(IceOutputConstants.N_0_0);
        sBuffer.append(IceOutputConstants.N_20);
        sBuffer.append(IceOutputConstants.N_0_0);
        sBuffer.append(IceOutputConstants.N_30);
        sBuffer.append(IceOutputConstants.N_0_0);
        for (int i = 0; i < inCoordinateList.length; i = i + 2)
        {
            sBuffer.append(IceOutputConstants.N_0);
            sBuffer.append(IceOutputConstants.N_VERTEX);
            sBuffer.append(IceOutputConstants.N_8);
            sBuffer.append(getLayerId() + IceOutputConstants.N_);
            sBuffer.append(IceOutputConstants.N_10);
            // Widening to double changes the printed text: 0.1f prints as 0.10000000149011612
            // rather than 0.1.
            sBuffer.append((double) inCoordinateList[i] + IceOutputConstants.N_);
            sBuffer.append(IceOutputConstants.N_20);
            sBuffer.append((double) inCoordinateList[i + 1] + IceOutputConstants.N_);
            sBuffer.append(IceOutputConstants.N_30);
            sBuffer.append(IceOutputConstants.N_0_0);
        }
        sBuffer.append(IceOutputConstants.N_0);
        sBuffer.append(IceOutputConstants.N_SEQEND);
        sBuffer.append(IceOutputConstants.N_8);
        sBuffer.append(getLayerId() + IceOutputConstants.N_);

        inWriter.write(sBuffer.toString());
    }

    /**
     * Collects every stored vertex and sets bounds to their XY box padded by 0.2 on each side, in
     * min x, min y, max x, max y order.
     */
    public void calculateBounds()
    {
        Vector<Point3f> allPoints = new Vector<Point3f>();
        for (int k = 0; k < paths.size(); k++)
        {
            float[] coordinateList = paths.get(k);
            if (coordinateList != null)
            {
                for (int i = 0; i < coordinateList.length; i = i + 2)
                {
                    Point3f newPoint = new Point3f(coordinateList[i], coordinateList[i + 1], 0);
                    allPoints.add(newPoint);
                }
            }
        }

        Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(allPoints);
        bounds = new float[]
        { points[0].x - .2f, points[0].y - .2f, points[1].x + .2f, points[1].y + .2f };
    }
}
