/*
 * Builds a wireframe cuboid as twelve IceLine edges added to the inherited collection, all sharing
 * one entity, layer name and color. The constructor stores the geometry and then calls compileBox
 * once, so the edges are created at construction time and painting is left to the collection's
 * members.
 */
package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * IceBoxNode will compile a box with a center/dimen.
 */
public class IceBoxNode<E extends IceLine> extends EntityPaintableCollection<IceLine> {
    private TransformableEntity entity;
    private String layerName;

    /**
     * Midpoint of the box in the entity's local coordinates; each corner is a new Point3f offset
     * from it.
     */
    private Point3f center;
    /**
     * Full edge lengths along each axis, not half-lengths; compileBox halves them, so xDim 4 with
     * center.x 1 spans x from -1 to 3.
     */
    private float xDim;
    private float yDim;
    private float zDim;

    private Color color;

    public IceBoxNode(TransformableEntity entity, String layerName, Point3f center, float xDim, float yDim, float zDim, Color color) {
        this.entity = entity;
        this.layerName = layerName;
        this.center = center;
        this.xDim = xDim;
        this.yDim = yDim;
        this.zDim = zDim;
        this.color = color;

        // Must run after all fields are assigned, since compileBox reads every one of them.
        compileBox();
    }

    private void compileBox() {
        // A zero dimension flattens the box, for example zDim 0 makes both z faces coincide and
        // the four z-parallel edges zero length.
        float halfX = xDim / 2.0f;
        float halfY = yDim / 2.0f;
        float halfZ = zDim / 2.0f;

        // First four edges trace the face at center.z + halfZ corner to corner, ending where they
        // began.
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y + halfY, center.z + halfZ),
            new Point3f(center.x + halfX, center.y + halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y + halfY, center.z + halfZ),
            new Point3f(center.x + halfX, center.y - halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y - halfY, center.z + halfZ),
            new Point3f(center.x - halfX, center.y - halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y - halfY, center.z + halfZ),
            new Point3f(center.x - halfX, center.y + halfY, center.z + halfZ),
            color));
        // Same four-edge loop repeated on the opposite face at center.z - halfZ.
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y + halfY, center.z - halfZ),
            new Point3f(center.x + halfX, center.y + halfY, center.z - halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y + halfY, center.z - halfZ),
            new Point3f(center.x + halfX, center.y - halfY, center.z - halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y - halfY, center.z - halfZ),
            new Point3f(center.x - halfX, center.y - halfY, center.z - halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y - halfY, center.z - halfZ),
            new Point3f(center.x - halfX, center.y + halfY, center.z - halfZ),
            color));

        // Last four edges run parallel to z, joining each corner of the back face to the matching
        // corner of the front face.
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y + halfY, center.z - halfZ),
            new Point3f(center.x - halfX, center.y + halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y + halfY, center.z - halfZ),
            new Point3f(center.x + halfX, center.y + halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x + halfX, center.y - halfY, center.z - halfZ),
            new Point3f(center.x + halfX, center.y - halfY, center.z + halfZ),
            color));
        add(new IceLine(entity, layerName,
            new Point3f(center.x - halfX, center.y - halfY, center.z - halfZ),
            new Point3f(center.x - halfX, center.y - halfY, center.z + halfZ),
            color));
    }
}
