package net.lanmerex.icebox.canvas2d;

import java.awt.geom.Rectangle2D;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class Quad3D extends Model3D {

    /**
     * 
     * @param pa
     *            upper left point
     * @param pb
     *            lower left point
     * @param pc
     *            lower right point
     * @param pd
     *            upper right point
     */
    public Quad3D(Point3f pa, Point3f pb, Point3f pc, Point3f pd) {
        this.A = pa;
        this.B = pb;
        this.C = pc;
        this.D = pd;
        // z is the mean depth of the four corners, e.g. z values 0, 0, 2, 2 give 1. Corners must
        // be assigned before this line and the two calls below.
        this.z = (A.z + B.z + C.z + D.z) / 4.f;
        this.calculateNormal();
        createShape();
    }

    
    @Override
    public void createShape() {
        // The outline uses only y and z, dropping x, and returns to A to close the quad.
        shape.moveTo(A.y, A.z);
        shape.lineTo(B.y, B.z);
        shape.lineTo(C.y, C.z);
        shape.lineTo(D.y, D.z);
        shape.lineTo(A.y, A.z);
    }

    @Override
    public void calculateNormal() {
        normal = new Vector3f();
        // The normal is (A - B) x (C - B), so its sign follows the corner order. Collinear corners
        // give a zero vector, and normalize() then yields NaN components.
        Vector3f v1 = new Vector3f(new Point3f(A.x - B.x, A.y - B.y, A.z - B.z));
        Vector3f v2 = new Vector3f(new Point3f(C.x - B.x, C.y - B.y, C.z - B.z));
        normal.cross(v1, v2);
        normal.normalize();
    }

    @Override
    public float getArea() {
        // area of the bounding box, not of the quad itself
        Rectangle2D rect = getShape().getBounds2D();
        return (float) (rect.getWidth() * rect.getHeight());
    }
}
