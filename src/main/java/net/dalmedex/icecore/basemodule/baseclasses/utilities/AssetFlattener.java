package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;

public class AssetFlattener {
    private TransformableEntity entity;
    private Matrix4f worldGVTMatrix;
    /**
     * Constructor method for a new AssetFlattener object.
     */
    public AssetFlattener(TransformableEntity entity) {
        this.entity = entity;
    }


    /**
     * Get the normalized world rotation, referenced to the X or Z axis (depending on whether this asset
     * is rotated around X in its own space).
     */
    public float getWorldRotation() {
        // The two points are pushed through the same world matrix, so the translation cancels and
        // only the direction of the chosen local axis is left to measure the rotation from.
        Point3f p1 = new Point3f(0f, 0f, 0f);
        Point3f p2;
        // When local X maps to an almost vertical direction, measuring from it would give an
        // unreliable angle, so local Z is used as the reference instead.
        if (isXRot()) {
            p2 = new Point3f(0f, 0f, 1f);
        } else {
            p2 = new Point3f(1f, 0f, 0f);
        }
        entity.getEntWorldSpaceMatrix().transform(p1);
        entity.getEntWorldSpaceMatrix().transform(p2);
        return MathUtilities.normalizeRotation(MathUtilities.calculateRotation(p1, p2));
    }

    /**
     * Test whether or not this object is rotated around an X axis in its own space.
     */
    public boolean isXRot() {
        Point3f p1 = new Point3f(0f, 0f, 0f);
        Point3f p2 = new Point3f(1f, 0f, 0f);
        entity.getEntWorldSpaceMatrix().transform(p1);
        entity.getEntWorldSpaceMatrix().transform(p2);
        // True when one unit step along local X changes world x and world y by less than 0.1 each,
        // meaning local X points almost straight along world Z.
        return (MathUtilities.isSameFloat(p1.x, p2.x, 0.1f) && MathUtilities
                .isSameFloat(p1.y, p2.y, 0.1f));
    }

    /**
     * This function calculates the matrix needed to transform this model from object space to its
     * world position, rotated around Z by its world rotation.
     */
    public void calculateWorldGVTMatrix() {
        calculateWorldGVTMatrix(entity.getBasePointWorldSpace());
    }

    /**
     * This function calculates the matrix needed to transform this model from object space to its
     * world position, rotated around Z by its world rotation, and at a specified position.
     */
    public void calculateWorldGVTMatrix(Point3f basePoint) {
        // The matrix is created once and then overwritten in place, so callers holding the
        // instance from getWorldMatrixForGVTPlan see every later recalculation.
        if (worldGVTMatrix == null) {
            worldGVTMatrix = new Matrix4f();
        }

        Matrix4f rot = new Matrix4f();
        rot.setIdentity();
        rot.rotZ(getWorldRotation());
        worldGVTMatrix.setIdentity();
        worldGVTMatrix.setTranslation(new Vector3f(basePoint));
        // Multiplying the translation by the rotation on the right rotates points about Z at the
        // origin first and then moves them to basePoint.
        worldGVTMatrix.mul(rot);
    }

    /*
     * Returns the cached matrix if it has been calculated, otherwise the entity's world space matrix.
     */
    public Matrix4f getWorldMatrixForGVTPlan() {
        // Until calculateWorldGVTMatrix has run, this falls back to the full entity matrix, which
        // can still include a rotation about X.
        if (worldGVTMatrix != null) {
            return worldGVTMatrix;
        } else {
            return entity.getEntWorldSpaceMatrix();
        }
    }

}
