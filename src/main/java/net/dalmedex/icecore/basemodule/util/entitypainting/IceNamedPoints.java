package net.dalmedex.icecore.basemodule.util.entitypainting;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;

/**
 * IceNamedPoints paints the named points of a entity. This tool is generally
 * used for debugging care should be used in using this as it will always paint
 * to 2D, 3D and CAD when entity is set to visible.
 */
public class IceNamedPoints extends EntityPaintableCollection {

    // Nice box size that people can see.
    private static final float SQUARE_SIZE = 1f;

    // Entity the points reference.
    private TransformableEntity entity;
    private String layerName;

    // Color of the box and text
    private Color color;

    /**
     * This constructor will load the names points from the provided entity.
     *
     * @param entity The Entity that has named points.
     * @param layerName The Layer (for 2D) that the points will be drawn on.
     * @param color The AWT Color of the 2D box and text.
     */
    public IceNamedPoints(TransformableEntity entity, String layerName, Color color) {
        this.entity = entity;
        this.layerName = layerName;

        this.color = color;

        compileNamedPoints();
    }

    /**
     * This method goes and creates a box at the point and letters on the paper
     * for each name point.
     */
    private void compileNamedPoints() {
        // Labels stack 2 units lower each time, starting at -2 and always 2 units to the right.
        // With three named points the offsets are -2, -4 and -6, and the base point gets -8.
        float yOffset = 0f;
        float xOffset = 2f;

        // Named points.
        HashMap namedPoints = entity.getNamedPointsHashMap();
        if (namedPoints != null) {
            // HashMap order is unspecified, so which point gets which label offset can change
            // between runs.
            Iterator namedPointsIterator = namedPoints.keySet().iterator();
            while (namedPointsIterator.hasNext()) {
                String name = (String) namedPointsIterator.next();
                Point3f point3f = (Point3f) namedPoints.get(name);

                yOffset -= 2f;
                compileNamedPoint(name, point3f, xOffset, yOffset);
            }
        }

        // Base point.
        yOffset -= 2f;
        // The base point is the local origin and is always added, even when the entity has no
        // named points.
        compileNamedPoint("(Base Point)", new Point3f(), xOffset, yOffset);
    }

    private void compileNamedPoint(String name, Point3f pointVal, float xOffset, float yOffset) {
        // A cube with side SQUARE_SIZE centred on the point, reaching 0.5 each way.
        add(new IceBoxNode(
            entity,
            layerName,
            pointVal,
            SQUARE_SIZE,
            SQUARE_SIZE,
            SQUARE_SIZE,
            color
        ));
        // The label is placed at z 0 whatever the point's z. Its text is the name followed by the
        // point's toString.
        add(new IceText(
            entity,
            layerName,
            new Point3f(pointVal.x + xOffset, pointVal.y + yOffset, 0f),
            name + " " + pointVal,
            color
        ));
    }
}
