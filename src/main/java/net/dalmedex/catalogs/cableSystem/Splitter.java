/*
 * Models a splitter distribution device that joins modular connection pathing through a
 * SplitterConnectionEntity. Snapping depends on orientation. When the flattener reports an x
 * rotation, or the local Y axis is not vertical in world space, the parent's flush rule snapper is
 * skipped and a Center_Wall rule is added, with a Y rotation of 90 or 180 degrees. Adding to the
 * tree and cutting triggers both tell the connection entity it needs a rebuild.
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
import net.dalmedex.catalogs.cableSystem.circuiting.connectionentities.SplitterConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ModularConnectionPathable;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.NonEditableConnectionEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class Splitter extends DistributionDevice implements ModularConnectionPathable {
    private AssetFlattener assetFlattener = new AssetFlattener(this);
    private SplitterConnectionEntity connectionEntity = new SplitterConnectionEntity(this);

    public Splitter(String id, TypeObject lwType, OptionObject currentOption) {
        super(id, lwType, currentOption);
    }

    public Object clone() {
        return buildClone(new Splitter(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new Splitter(getId(), getCurrentType(), getCurrentOption()), topParent);
    }

    protected void calculateGeometricCenter() {
        // The geometric center is the local origin, whatever the dimensions.
        setGeometricCenterPointLocal(new Point3f(0, 0, 0));
    }

    protected SimpleSnapper addSimpleSnappables(boolean ignoreFlushRuleSnapper, SimpleSnapper snapper) {
        calculateEntityParentSpaceMatrix();

        boolean isXRot = assetFlattener.isXRot();
        // Negates isYRot(), so it is true when the local Y axis is not vertical in world space.
        // With an identity world matrix the two y values differ by 1, so it is true.
        boolean isYRot = !isYRot();

        snapper = super.addSimpleSnappables(isXRot || isYRot || ignoreFlushRuleSnapper, snapper);
        // The x-rotation rule takes precedence when both conditions hold.
        if (isXRot) {
            snapper.addPointToLineSnapRule_3DRot("Center_Wall", new Point3f(0, 0, 0), new Vector3f(0, (float) Math.toRadians(90), 0), 10, true, true, true);
        } else if (isYRot)
            snapper.addPointToLineSnapRule_3DRot("Center_Wall", new Point3f(0, 0, 0), new Vector3f(0, (float) Math.toRadians(180), 0), 10, true, true, true);

        return snapper;
    }

    private boolean isYRot() {
        Point3f pointDirectionMain = new Point3f(0, 0, 0);
        Point3f geometricCenterPoint = new Point3f(0, 1, 0);
        getEntWorldSpaceMatrix().transform(pointDirectionMain);
        getEntWorldSpaceMatrix().transform(geometricCenterPoint);
        // Only x and y are compared, so any vertical world direction of the local Y axis counts,
        // up or down.
        return MathUtilities.isSameFloat(pointDirectionMain.x, geometricCenterPoint.x, 0.1f) && MathUtilities.isSameFloat(pointDirectionMain.y, geometricCenterPoint.y, 0.1f);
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

    public boolean isPowerSource() {
        return false;
    }

    public void destroyWithChildren() {
        super.destroy();
    }

    public NonEditableConnectionEntity getConnectionEntity() {
        return connectionEntity;
    }

    @Override
    public void cutTriggers() {
        // The notice comes before the parent cuts triggers; in addToTree it comes after the parent
        // adds the splitter.
        connectionEntity.notifyNeedsRebuild();
        super.cutTriggers();
    }

    @Override
    public void addToTree(EntityObject parentEntity) {
        super.addToTree(parentEntity);
        connectionEntity.notifyNeedsRebuild();
    }
}
