/*
 * Models a panel manager distribution device that acts as a power source, with orientation-aware
 * snapping, plan rotations and a rotated connection frame. For snapping, the entity's world matrix
 * is used to test whether the local Z axis points straight down or straight up. In either case the
 * parent skips its flush rule snapper and a Flush_Wall rule with a matching rotation is added
 * instead. An AssetFlattener keeps a plan matrix that is rebuilt with every world matrix
 * calculation.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.catalogs.cableSystem.utils.PowerSource;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class PanelManager extends DistributionDevice implements PowerSource {
    private AssetFlattener assetFlattener = new AssetFlattener(this);

    public PanelManager(String id, TypeObject lwType, OptionObject currentOption)
    {
        super(id, lwType, currentOption);
    }

    public Object clone() {
        return buildClone(new PanelManager(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new PanelManager(getId(), getCurrentType(), getCurrentOption()), topParent);
    }

    protected void calculateGeometricCenter() {
        // The center sits half the Y dimension below the origin, so a Y dimension of 12 gives (0,
        // -6, 0).
        setGeometricCenterPointLocal(new Point3f(0, -getYDimension()/2, 0));
    }

    protected SimpleSnapper addSimpleSnappables(boolean ignoreFlushRuleSnapper, SimpleSnapper snapper) {
        calculateEntityParentSpaceMatrix();

        boolean isPointedDown = isPointedDown();
        boolean isPointedUp = isPointedUp();

        // Passing true when the panel points up or down makes the parent skip its flush rule
        // snapper, leaving the Flush_Wall rule below in its place.
        snapper = super.addSimpleSnappables(isPointedDown || isPointedUp || ignoreFlushRuleSnapper, snapper);
        if (isPointedDown)
            snapper.addPointToLineSnapRule_3DRot("Flush_Wall", new Point3f(0, 0, 0), new Vector3f(0, (float) Math.toRadians(180), (float) Math.toRadians(270)), 10, true, true, true);
        else if (isPointedUp)
            snapper.addPointToLineSnapRule_3DRot("Flush_Wall", new Point3f(0, 0, 0), new Vector3f(0, 0, (float) Math.toRadians(90)), 10, true, true, true);

        return snapper;
    }

    private boolean isPointedDown() {
        // The origin and local (0,0,1) are taken to world space. If their x and y agree within
        // 0.1, the Z axis is vertical, and a lower z on the second point means it points down.
        // Example: (5,5,10) and (5,5,9) give true.
        Point3f pointDirectionMain = new Point3f(0, 0, 0);
        Point3f geometricCenterPoint = new Point3f(0, 0, 1);
        getEntWorldSpaceMatrix().transform(pointDirectionMain);
        getEntWorldSpaceMatrix().transform(geometricCenterPoint);
        return MathUtilities.isSameFloat(pointDirectionMain.x, geometricCenterPoint.x, 0.1f) && MathUtilities.isSameFloat(pointDirectionMain.y, geometricCenterPoint.y, 0.1f)
                && geometricCenterPoint.z < pointDirectionMain.z;
    }

    private boolean isPointedUp() {
        // Same test with the z comparison reversed. When neither test holds, as for a tilted Z
        // axis, no Flush_Wall rule is added.
        Point3f pointDirectionMain = new Point3f(0, 0, 0);
        Point3f geometricCenterPoint = new Point3f(0, 0, 1);
        getEntWorldSpaceMatrix().transform(pointDirectionMain);
        getEntWorldSpaceMatrix().transform(geometricCenterPoint);
        return MathUtilities.isSameFloat(pointDirectionMain.x, geometricCenterPoint.x, 0.1f) && MathUtilities.isSameFloat(pointDirectionMain.y, geometricCenterPoint.y, 0.1f)
                && geometricCenterPoint.z > pointDirectionMain.z;
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        addNamedRotation("ASE_ROT", new Vector3f(0, (float) Math.toRadians(90), (float) Math.toRadians(90)));
        // A world Y rotation within 0.1 of 3.14 turns the SVG 180 degrees about Y; any other value
        // leaves it unrotated.
        addNamedRotation("SVG_ROT", new Vector3f(0, (MathUtilities.isSameFloat(getRotationVectorWorldSpace().y, 3.14f, 0.1f) ? (float) Math.toRadians(180) : 0), 0));
    }

    protected AssetFlattener getAssetFlattener() {
        return assetFlattener;
    }

    public float getCadWorldRotation() {
        return assetFlattener.getWorldRotation();
    }

    public void calculateEntityWorldSpaceMatrix() {
        super.calculateEntityWorldSpaceMatrix();
        assetFlattener.calculateWorldGVTMatrix();
    }

    public Matrix4f getWorldMatrixForGVTPlan() {
        return assetFlattener.getWorldMatrixForGVTPlan();
    }

    public String getPropertyEditorCategoryDefault() {
        return "Panel Manager Properties";
    }

    public Matrix4f getConnectionSpaceMatrix() {
        // Works on a copy of the parent's frame, then post-multiplies rotX(90)·rotZ(180). Points
        // are turned 180 degrees about Z, then 90 degrees about X, and then mapped by the parent
        // frame.
        Matrix4f parentMatrix = new Matrix4f(super.getConnectionSpaceMatrix());

        Matrix4f mat = new Matrix4f();
        mat.setIdentity();
        mat.rotX((float) Math.toRadians(90));
        Matrix4f mat2 = new Matrix4f();
        mat2.setIdentity();
        mat2.rotZ((float) Math.toRadians(180));
        mat.mul(mat2);

        parentMatrix.mul(mat);

        return parentMatrix;
    }
}
