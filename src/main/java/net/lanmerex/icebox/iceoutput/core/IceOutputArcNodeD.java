/*
 * Wraps one circular arc for 2D output. The arc is given either directly as a center, radius and
 * radian angles, or as a CAD arc node whose center is moved by a matrix. Each constructor builds a
 * DXFArc, whose vertex list supplies both the padded bounds and the polyline that paint draws.
 * writeDXFEntity writes a DXF ARC entity, and getCadNode turns the arc back into a CAD node; both
 * take radius and angles from the same source, the node when there is one and the stored fields
 * otherwise.
 */
package net.lanmerex.icebox.iceoutput.core;

import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icecad.cadtree.ICadArcNode;
import net.lanmerex.icecad.cadtree.ICadArcNodeD;
import net.lanmerex.icelib.main.DXFUtilities.DXFArc;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;

public class IceOutputArcNodeD extends IceOutputNode
{

    private Point3d point;
    /**
     * When set, this node supplies radius and angles for DXF output and getCadNode instead of the
     * fields below; the second constructor sets it and leaves those fields at zero.
     */
    private ICadArcNode arcNode;
    private double radius;
    private double startAngleRads;
    private double endAngleRads;
    private DXFArc arc;

    public IceOutputArcNodeD(Point3d inPoint, double inRadius, double inStartAngleRads, double inEndAngleRads)
    {
        super(null);
        // The center is copied, so later changes to the caller's point do not move this arc.
        this.point = new Point3d(inPoint);
        this.radius = inRadius;
        this.startAngleRads = inStartAngleRads;
        this.endAngleRads = inEndAngleRads;
        // DXFArc takes float degrees, so the angles are converted here; an end angle of Math.PI/2,
        // for example, becomes 90.0.
        arc = new DXFArc(new Point3f((float) point.x, (float) point.y, (float) point.z), (float) this.radius, (float) Math.toDegrees(startAngleRads),
            (float) Math.toDegrees(endAngleRads));
        // Bounds are the XY box around the arc's vertices grown by 0.2 on each side, stored as min
        // x, min y, max x, max y; vertices spanning x 0..10 and y 0..5 give {-0.2, -0.2, 10.2,
        // 5.2}.
        Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(arc.getVertices());
        bounds = new float[]
        { points[0].x - .2f, points[0].y - .2f, points[1].x + .2f, points[1].y + .2f };
    }

    public IceOutputArcNodeD(ICadArcNode inArcNode, Matrix4f inMatrix)
    {
        super(null);
        this.arcNode = inArcNode;
        this.point = new Point3d(new double[]
        { inArcNode.getArcCenterArray()[0], inArcNode.getArcCenterArray()[1], inArcNode.getArcCenterArray()[2] });
        // Only the center goes through inMatrix; radius and angles come from the node unchanged.
        MathUtilities.transformPoint3d(inMatrix, point);
        arc = new DXFArc(new Point3f((float) point.x, (float) point.y, (float) point.z), inArcNode.getRadius(),
            (float) Math.toDegrees(inArcNode.getStartAngle()), (float) Math.toDegrees(inArcNode.getEndAngle()));
        Point3f[] points = MathUtilities.calcAxisAlignedBoundingRectXY(arc.getVertices());
        bounds = new float[]
        { points[0].x - .2f, points[0].y - .2f, points[1].x + .2f, points[1].y + .2f };
    }

    @Override
    public void writeDXFEntity(BufferedWriter writer) throws IOException
    {

        // DXF text alternates group-code and value lines: 0 entity type, 100 subclass, 8 layer,
        // 10/20/30 center x/y/z, 40 radius, and 50/51 start and end angle in degrees.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(IceOutputConstants.N_0);
        sBuffer.append(IceOutputConstants.N_ARC);
        sBuffer.append(IceOutputConstants.N_100);
        sBuffer.append(IceOutputConstants.N_AC_DB_CIRCLE);
        sBuffer.append(IceOutputConstants.N_8);
        // An explicitly assigned DXF layer name takes precedence over the layer id.
        if (dxfLayer != null)
        {
            sBuffer.append(dxfLayer + IceOutputConstants.N_);
        }
        else
        {
            sBuffer.append(getLayerId() + IceOutputConstants.N_);
        }
        sBuffer.append(IceOutputConstants.N_10);
        sBuffer.append(point.x + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_20);
        sBuffer.append(point.y + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_30);
        sBuffer.append(point.z + IceOutputConstants.N_);
        sBuffer.append(IceOutputConstants.N_40);
        if (arcNode == null)
        {
            sBuffer.append(radius + IceOutputConstants.N_);
        }
        else
        {
            sBuffer.append(arcNode.getRadius() + IceOutputConstants.N_);
        }
        sBuffer.append(IceOutputConstants.N_50);
        if (arcNode == null)
        {
            sBuffer.append(Math.toDegrees(startAngleRads) + IceOutputConstants.N_);
        }
        else
        {
            sBuffer.append(Math.toDegrees(arcNode.getStartAngle()) + IceOutputConstants.N_);
        }
        sBuffer.append(IceOutputConstants.N_51);
        if (arcNode == null)
        {
            sBuffer.append(Math.toDegrees(endAngleRads) + IceOutputConstants.N_);
        }
        else
        {
            sBuffer.append(Math.toDegrees(arcNode.getEndAngle()) + IceOutputConstants.N_);
        }

        writer.write(sBuffer.toString());

        super.writeDXFEntity(writer);
    }

    @Override
    public void paint(Graphics2D g, Transform3D transformer, boolean canvasViewerMode, float[] screenArea)
    {
        {

            // calculate lower left and upper right visible bounds
            float[] bounds = getBounds();
            Point3f p1 = new Point3f(bounds[0], bounds[1], 0);
            Point3f p2 = new Point3f(bounds[2], bounds[3], 0);
            transformer.transform(p1);
            transformer.transform(p2);

            // getFloats is read as interleaved x,y pairs, so 8 floats give 4 vertices and 3 line
            // segments; fewer than two vertices draw nothing.
            float[] vertices = arc.getFloats();
            int numVertices = vertices.length / 2;
            for (int i = 0; i < numVertices - 1; i++)
            {
                Point3f one = new Point3f(vertices[i * 2], vertices[i * 2 + 1], 0);
                Point3f two = new Point3f(vertices[i * 2 + 2], vertices[i * 2 + 3], 0);
                transformer.transform(one);
                transformer.transform(two);

                // Screen coordinates are truncated to int only after transforming.
                g.drawLine((int) one.x, (int) one.y, (int) two.x, (int) two.y);
            }
        }
    }

    /**
     * The center passed on is the stored point, which for node-built arcs already includes
     * inMatrix.
     */
    public ICadArcNodeD getCadNode(EntityObject parent)
    {
        // Uses the stored radius and angles, or those of arcNode when it is set.
        ICadArcNodeD returnNode = arcNode == null ? new ICadArcNodeD(parent, point, startAngleRads, endAngleRads, radius)
            : new ICadArcNodeD(parent, point, arcNode.getStartAngle(), arcNode.getEndAngle(), arcNode.getRadius());
        returnNode.setScheduledAction(0);
        return returnNode;
    }

}
