/*
 * Holds a 4x4 matrix that is the identity with a translation to the given parent point, so it
 * shifts local coordinates by that point; the getter returns the field itself, so changes made by
 * a caller stay in effect.
 */
package net.dalmedex.icecore.basemodule.util;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

public class SpaceHandler {
    private Matrix4f worldSpaceMatrix;


    public SpaceHandler(Point3f parentPointSpace) {
        if (parentPointSpace == null) {
            throw new NullPointerException("Cannot create new SpaceHandler with a parent space point");
        }
        // Translation from world space to the parent point
        worldSpaceMatrix = new Matrix4f();
        worldSpaceMatrix.setIdentity();
        worldSpaceMatrix.setTranslation(new Vector3f(parentPointSpace));
    }


    public Matrix4f getWorldSpaceMatrix() {
        return worldSpaceMatrix;
    }
}
