/*
 * Wraps one circle for 2D output, given either as a center and radius or as a CAD circle node
 * whose center is moved by a matrix. Each constructor builds a DXFCircle, whose vertices give the
 * padded XY bounds and the outline that paint draws. writeDXFEntity writes a DXF CIRCLE entity,
 * reading the radius from the node when one was given and from the stored field otherwise.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadCircleNode;
import net.lanmerex.icelib.main.DXFUtilities.DXFCircle;
import net.lanmerex.utilities.MathUtilities;

public class IceOutputCircleNode extends IceOutputNode
{

    private Point3f point;
    private ICadCircleNode circleNode;
    private float radius;
    private DXFCircle circle;

    public IceOutputCircleNode(Point3f inPoint, float inRadius)
    {
        super(null);
        // Copied so that the caller's point is not shared.
        this.point = new Point3f(inPoint);
        this.radius = inRadius;

        circle = new DXFCircle(point, this.radius);
        Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(circle.getVertices());
        // The bounds are padded 0.2 beyond the vertex box on every side and ordered min x, min y,
        // max x, max y.
        bounds = new float[]
        { points[0].x - .2f, points[0].y - .2f, points[1].x + .2f, points[1].y + .2f };
    }

    public IceOutputCircleNode(ICadCircleNode inCircleNode, Matrix4f inMatrix)
    {
        super(null);
        this.circleNode = inCircleNode;
        this.point = new Point3f(new float[]
        { (float) (inCircleNode).getCircleCenterArray()[0], (float) (inCircleNode).getCircleCenterArray()[1],
                (float) (inCircleNode).getCircleCenterArray()[2] });

        // Matrix4f.transform(Point3f) overwrites point in place, so the stored and written center
        // is the transformed one; the radius is passed through without scaling.
        inMatrix.transform(point);
        
        circle = new DXFCircle(point, (float) (inCircleNode).getRadius());
        Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(circle.getVertices());
        bounds = new float[]
        { points[0].x - .2f, points[0].y - .2f, points[1].x + .2f, points[1].y + .2f };
    }

    @Override
    public void writeDXFEntity(BufferedWriter writer) throws IOException
    {

        StringBuffer sBuffer = new StringBuffer();

        // Group codes: 0 type, 100 subclass, 8 layer, 10/20/30 center, 40 radius; unlike the arc,
        // there are no angle codes.
        sBuffer.append(IceOutputConstants.N_0);
        sBuffer.append(IceOutputConstants.N_CIRCLE);
        sBuffer.append(IceOutputConstants.N_100);
        sBuffer.append(IceOutputConstants.N_AC_DB_CIRCLE);
        sBuffer.append(IceOutputConstants.N_8);
        // The layer is always the layer id here; dxfLayer is not consulted.
        sBuffer.append(getLayerId() + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_10);
        sBuffer.append(point.x + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_20);
        sBuffer.append(point.y + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_30);
        sBuffer.append(point.z + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_40);
        if (circleNode == null)
        {
            sBuffer.append(radius + IceOutputConstants.N_);
        }
        else
        {
            sBuffer.append(circleNode.getRadius() + IceOutputConstants.N_);
            
        }

        writer.write(sBuffer.toString());

        super.writeDXFEntity(writer);
    }

    @Override
    public void paint(Graphics2D g, Transform3D transformer, boolean canvasViewerMode, float[] screenArea)
    {

        // calculate lower left and upper right visible bounds
        float[] bounds = getBounds();
        Point3f p1 = new Point3f(bounds[0], bounds[1], 0);
        Point3f p2 = new Point3f(bounds[2], bounds[3], 0);
        transformer.transform(p1);
        transformer.transform(p2);

        float[] vertices = circle.getFloats();
        int numVertices = vertices.length / 2;
        // Consecutive vertex pairs are joined, so n vertices produce n-1 lines.
        for (int i = 0; i < numVertices - 1; i++)
        {
            Point3f one = new Point3f(vertices[i * 2], vertices[i * 2 + 1], 0);
            Point3f two = new Point3f(vertices[i * 2 + 2], vertices[i * 2 + 3], 0);
            transformer.transform(one);
            transformer.transform(two);

            g.drawLine((int) one.x, (int) one.y, (int) two.x, (int) two.y);
        }
    }

}
