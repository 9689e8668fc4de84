/*
 * Paints a shape moved to a settable location. setLocation turns the point into a translation, and
 * calculatePaintMatrix appends it after the inherited matrix, so the shape is offset in its local
 * coordinates.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Shape;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icelib.main.TransformableEntity;

public class Ice2DIndividualShapeNode extends Ice2DShapeNode {
    /**
     * Identity until setLocation is called, so the shape stays in place.
     */
    protected Matrix4f translateLocationMatrix = new Matrix4f(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f);

    private Point3f location = null;
    public Ice2DIndividualShapeNode(String name, TransformableEntity entity, Matrix4f basePlotMatrix, Shape shape) {
        super(name, entity, basePlotMatrix, shape);
    }
    
    public void setLocation(Point3f pt) {
        // pt must be non-null, because its coordinates are read at once.
        location = pt;
        Transform3D trans = new Transform3D();
        trans.setTranslation(new Vector3d(location.x, location.y, location.z));
        trans.get(translateLocationMatrix);
    }
    
    public Point3f getLocation() {
        return location;
    }
    
    @Override
    protected void calculatePaintMatrix(Transform3D transform, Matrix4f parentMatrix) {
        super.calculatePaintMatrix(transform, parentMatrix);
        paintMatrix.mul(translateLocationMatrix);
    }
}
