/*
 * Marks an entity's pre-snap point with a small blue dashed X drawn over the node's normal
 * painting. The point goes through the view, world and node matrices to reach screen space, and
 * the node takes no part in picking.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class Ice2DSimpleSnappableNode extends Ice2DPaintableNode {

    private static final long serialVersionUID = -8534552401047441344L;
    private static final int LINE_LENGTH = 5;
    private Point3f point;

    public Ice2DSimpleSnappableNode(String label, TransformableEntity entity, Matrix4f worldSpaceMatrix) {
        super(label, entity, worldSpaceMatrix);
    }

    protected void paint(Graphics2D g2d, Transform3D vpers, Matrix4f vworld, byte xform) {
        super.paint(g2d, vpers, vworld, xform);
        // Nothing extra is drawn when the entity has no pre-snap point.
        Point3f preSnapPoint = entity.getPreSnapPoint();
        if (preSnapPoint != null) {
            // The copy keeps the transform from changing the entity's own point.
            point = new Point3f(preSnapPoint);
            Matrix4f mat = new Matrix4f();
            mat.setIdentity();
            Matrix4f m = new Matrix4f();
            vpers.get(m);
            // Chain is view times world (when given) times node matrix, applied to the point in
            // that order from right to left.
            mat.mul(m);
            if (vworld != null) {
                mat.mul(vworld);
            }
            mat.mul((Matrix4f)worldSpaceMatrix.clone());
            mat.transform(point);
            g2d.setColor(Color.BLUE);
            float[] dashArray = new float[] {2,3};
            g2d.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, dashArray, 4));
            // Each diagonal runs LINE_LENGTH pixels each way, so a point at (100, 50) gives lines
            // from (95, 45) to (105, 55) and from (95, 55) to (105, 45).
            g2d.drawLine((int) point.x - LINE_LENGTH, (int) point.y - LINE_LENGTH, (int) point.x + LINE_LENGTH, (int) point.y + LINE_LENGTH);
            g2d.drawLine((int) point.x - LINE_LENGTH, (int) point.y + LINE_LENGTH, (int) point.x + LINE_LENGTH, (int) point.y - LINE_LENGTH);
        }
    }
    
    public Selectable pick(Ray ray, Point3f dest) {
        // Returning null and the unchanged list keeps this marker from being picked or
        // box-selected.
        return null;
    }

    public Set<Selectable> pickInCube(BoundingCube cube, Shape selectArea, Set<Selectable> list) {
        return list;
    }

}
