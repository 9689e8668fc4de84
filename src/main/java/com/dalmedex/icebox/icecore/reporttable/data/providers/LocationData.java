/*
 * Holds location data for report rows: a list of transformed bounding-cube corner pairs and a
 * top-level world matrix. Its static helpers build both from TransformableEntity objects.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;

public class LocationData {

    private final List<BoundingCubeCorners> boundingCubes;

    private final Matrix4f topLevelWorldMatrix;

    public LocationData(List<BoundingCubeCorners> boundingCubes, Matrix4f topLevelWorldMatrix) {
        this.boundingCubes = boundingCubes;
        this.topLevelWorldMatrix = topLevelWorldMatrix;
    }

    public List<BoundingCubeCorners> getBoundingCubes() {
        return boundingCubes;
    }

    public Matrix4f getTopLevelWorldMatrix() {
        return topLevelWorldMatrix;
    }

    /**
     * For each entity, copies its cube's lower and upper corners and transforms the copies with
     * the entity's bounding-cube matrix. The entity's own cube is left unchanged. The output list
     * keeps the entities' order.
     */
    public static List<BoundingCubeCorners> getWorldSpaceBoundingCubesInXithSpace(List<TransformableEntity> entities) {
        List<BoundingCubeCorners> entityCubes = new ArrayList<>();

        for (TransformableEntity entity : entities) {
            BoundingCube cube = entity.getBoundingCube();
            Point3f p1 = new Point3f(cube.getLower().x(), cube.getLower().y(), cube.getLower().z());
            Point3f p2 = new Point3f(cube.getUpper().x(), cube.getUpper().y(), cube.getUpper().z());

            // Starts from identity so the matrix holds only what calcEntityBoundingCubeMatrix puts
            // into it.
            Matrix4f matrix4f = new Matrix4f();
            matrix4f.setIdentity();

            entity.calcEntityBoundingCubeMatrix(matrix4f);

            matrix4f.transform(p1);
            matrix4f.transform(p2);

            entityCubes.add(new BoundingCubeCorners(p1, p2));
        }

        return entityCubes;
    }

    /**
     * Returns the entity's top-level world matrix. When getRealSide() is 1, it first adds a
     * 180-degree rotation about the Y axis.
     */
    public static Matrix4f getTopLevelBoundingCubeMatrixInXithSpace(TransformableEntity entity) {

        Matrix4f topLevelMatrix = Utility3D.getOnlyTopLevelWorldMatrix(entity);

        if (1 == entity.getRealSide()) {
            Matrix4f mirrorMat = new Matrix4f();
            mirrorMat.setIdentity();
            mirrorMat.rotY((float) Math.toRadians(180.0));
            // The result is rotation times the top-level matrix, so the rotation applies after the
            // top-level transform.
            mirrorMat.mul(topLevelMatrix);
            return mirrorMat;
        }

        return topLevelMatrix;
    }

}
