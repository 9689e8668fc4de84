/*
 * Draws a camera target in the 2D plan view as an X mark and a circle of radius 10, both shown
 * only when the target is selected. It reuses Camera2DDrawContributor.createLineShapeNode and
 * follows the same pattern: rebuild only when dirty, withdraw the old nodes first, and keep the
 * new nodes in fields so withdraw and detach can remove them.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.LinkedList;

import javax.vecmath.Point3d;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;

public class CameraTarget2DDrawContributor implements Ice2DProvisionalDrawContributor {
    public CameraTarget2DDrawContributor() {
        super();
    }

    protected Ice2DLightShapeNode xNode = null;
    protected Ice2DLightShapeNode circleNode = null;

    @Override
    public void contribute(int pass, IceEntity entity, Ice2DContainer container, SolutionSetting setting) {
        CameraChildEntity cameraChild = (CameraChildEntity) entity;
        if (cameraChild.isDirty(pass)) {
            withdraw(cameraChild);

            // Two diagonals that cross at the origin; the closing segment from the final origin
            // back to (4,4) retraces half of the first diagonal.
            LinkedList points = new LinkedList();
            points.add(new Point3d(4, 4, 0));
            points.add(new Point3d(-4, -4, 0));
            points.add(new Point3d(0, 0, 0));
            points.add(new Point3d(4, -4, 0));
            points.add(new Point3d(-4, 4, 0));
            points.add(new Point3d(0, 0, 0));
            xNode = Camera2DDrawContributor.createLineShapeNode(container, cameraChild, points, Camera2DDrawContributor.DrawStyle.OnlyWhenSelected);

            points.clear();
            // i runs 0..20, giving 21 points and 20 segments of 18 degrees; the first and last
            // points both sit at angle 0, so the circle meets itself without a gap.
            for (int i = 0; i <= 20; i++) {
                double theta = ((double) i / 20.0) * Math.PI * 2.0;
                points.add(new Point3d(10.0 * Math.cos(theta), 10.0 * Math.sin(theta), 0));
            }
            circleNode = Camera2DDrawContributor.createLineShapeNode(container, cameraChild, points, Camera2DDrawContributor.DrawStyle.OnlyWhenSelected);
        }
    }

    /* (non-Javadoc)
      * @see com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor#detach(com.dalmedex.icebox.icecore.entity.IceEntity)
      */
    public void detach(IceEntity entity) {
        withdraw(entity);
    }

    /* (non-Javadoc)
      * @see com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor#withdraw(com.dalmedex.icebox.icecore.entity.IceEntity)
      */
    public void withdraw(IceEntity entity) {
        if (xNode != null) {
            xNode.removeFromParent();
        }
        if (circleNode != null) {
            circleNode.removeFromParent();
        }
    }
}
