/*
 * Draws a camera position in the 2D plan view as two outlines: a view wedge shown only when
 * selected and a small camera body that is always shown. contribute rebuilds both outlines only
 * when the entity is dirty for the pass, and withdraws the old ones first. createLineShapeNode
 * turns a point list into a closed polyline through getShape2D, styles it and adds it to the
 * container. The two node fields are shared by contribute, withdraw and detach, so each
 * contributor instance tracks only the nodes it made most recently.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.canvas2d.contributors.Ice2DProvisionalDrawContributor;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class Camera2DDrawContributor implements Ice2DProvisionalDrawContributor {
    public Camera2DDrawContributor() {
        super();
    }

    protected Ice2DLightShapeNode frustumShapeNode = null;
    protected Ice2DLightShapeNode cameraShapeNode = null;

    @Override
    public void contribute(int pass, IceEntity entity, Ice2DContainer container, SolutionSetting setting) {
        CameraPosEntity cameraPos = (CameraPosEntity) entity;
        // Withdrawing before rebuilding removes the previous pair of nodes, so repeated dirty
        // passes replace the outlines instead of stacking copies.
        if (cameraPos.isDirty(pass)) {
            withdraw(cameraPos);
            double vfov = Math.toRadians(cameraPos.getFOV());
            LinkedList points = new LinkedList();
            Point3d origin = new Point3d(0, 0, 0);
            // Both wedge edges start straight ahead along +Y at VIEW_DISTANCE (10000) and are then
            // rotated about Z by plus and minus half the FOV; a 70 degree FOV turns each by 35
            // degrees, giving a 70 degree wedge.
            Point3d pt1 = new Point3d(0, CameraPosEntity.VIEW_DISTANCE, 0);
            Point3d pt2 = new Point3d(0, CameraPosEntity.VIEW_DISTANCE, 0);
            Matrix4d mat = new Matrix4d();
            mat.rotZ(vfov / 2.0);
            mat.transform(pt1);
            // rotZ overwrites the whole matrix rather than composing with it, so pt2 gets only the
            // negative half-angle and not the sum of both rotations.
            mat.rotZ(-vfov / 2.0);
            mat.transform(pt2);
            // The order origin, pt1, origin, pt2, origin traces two rays from the apex; because
            // the last point equals the first, the automatic closing segment has zero length.
            points.add(origin);
            points.add(pt1);
            points.add(origin);
            points.add(pt2);
            points.add(origin);
            frustumShapeNode = createLineShapeNode(container, cameraPos, points,
                    DrawStyle.OnlyWhenSelected);

            // Reusing the list is possible because the first node's path was already built from
            // the point coordinates and does not read this list again.
            points.clear();
            // Body outline: a small triangle (0,0), (-4,4), (4,4) ahead of the origin, then back
            // through the origin into an 8 by 12 rectangle running from y=0 down to y=-12.
            points.add(new Point3d(0, 0, 0));
            points.add(new Point3d(-4, 4, 0));
            points.add(new Point3d(4, 4, 0));
            points.add(new Point3d(0, 0, 0));
            points.add(new Point3d(4, 0, 0));
            points.add(new Point3d(4, -12, 0));
            points.add(new Point3d(-4, -12, 0));
            points.add(new Point3d(-4, 0, 0));
            points.add(new Point3d(0, 0, 0));
            cameraShapeNode = createLineShapeNode(container, cameraPos, points, DrawStyle.Always);
        }
    }

    /**
     * Creates a new node on every call: Always yields a plain Ice2DLightShapeNode, and any other
     * style yields a CameraVisibleWhenSelected2DLightShapeNode. Both get the same unfilled,
     * 2-pixel-stroke, selectable styling and are labelled with the entity's default layer name.
     */
    public static Ice2DLightShapeNode createLineShapeNode(Ice2DContainer container,
            TransformableEntity solidTransformableEntity, LinkedList<Point3d> points, DrawStyle drawStyle) {
        Ice2DLightShapeNode shapeNode = null;
        Shape shape = getShape2D(points, false);

        if (shapeNode == null) {
            String defaultLayerName = solidTransformableEntity.getDefaultLayerName();
            if (drawStyle == DrawStyle.Always) {
            	shapeNode = new Ice2DLightShapeNode(defaultLayerName, solidTransformableEntity, shape, Color.BLACK);
            } else {
            	shapeNode = new CameraVisibleWhenSelected2DLightShapeNode(defaultLayerName, solidTransformableEntity, shape, Color.BLACK);
            }
        }
        shapeNode.setShape(shape);
        shapeNode.setFill(false);
        shapeNode.setFillOpacity(1.0f);
        shapeNode.setSemiTransparent(true);
        shapeNode.setStroke(new BasicStroke(2f));
        shapeNode.setPseudoMoveable(true);
        shapeNode.setSelectable(true);
        // The node is added only when the container does not already hold it, so a repeated add
        // cannot create a duplicate entry.
        if (!container.containsNode(shapeNode)) {
            container.add(shapeNode);
        }

        return shapeNode;
    }

    /**
     * Joins each consecutive pair of points with a segment that is connected into a single path.
     * Unless doNotClose is set, it then adds a segment from the last point back to the first. An
     * empty list gives an empty path, and a single point gives only a zero-length closing segment.
     */
    public static Shape getShape2D(List<Point3d> workingPoints, boolean doNotClose) {
        GeneralPath gp = new GeneralPath();
        if (workingPoints.size() > 0) {
            for (int i = 0; i < workingPoints.size()-1; i++) {
                Point3d p1 = workingPoints.get(i);
                Point3d p2 = workingPoints.get(i+1);
                gp.append(new Line2D.Double(p1.x, p1.y, p2.x, p2.y), true);
            }
            if (!doNotClose) {
            	Point3d p1 = workingPoints.get(workingPoints.size() - 1);
                Point3d p2 = workingPoints.get(0);
                gp.append(new Line2D.Double(p1.x, p1.y, p2.x, p2.y), true);
            }
        }
        return (gp);
    }

    /**
     * Picks which node class createLineShapeNode builds.
     */
    public static enum DrawStyle { OnlyWhenSelected, Always };

    @Override
    public void detach(IceEntity entity) {
        withdraw(entity);
    }

    /**
     * The entity argument is ignored; the method removes whichever two nodes this instance created
     * last, if any.
     */
    @Override
    public void withdraw(IceEntity entity) {
        if (frustumShapeNode != null) {
            frustumShapeNode.removeFromParent();
        }
        if (cameraShapeNode != null) {
            cameraShapeNode.removeFromParent();
        }
    }

}
