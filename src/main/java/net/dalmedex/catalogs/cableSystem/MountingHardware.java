/*
 * Models cable-system mounting hardware as a transformable entity that supplies named points,
 * rotations and a scale for plan and 3D output, and reports itself as an electrical component. An
 * AssetFlattener bound to the entity decides the x-rotation case for the SVG position. It also
 * keeps a plan matrix that is rebuilt whenever the entity's world matrix is recalculated. The SVG
 * rotation depends on whether the type the entity was created from is a right-side variant.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetPoint;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class MountingHardware extends TransformableTriggerUser implements Moveable3D {
    private AssetFlattener assetFlattener = new AssetFlattener(this);

    public MountingHardware(String id, TypeObject lwType, OptionObject currentOption)
    {
        super(id, lwType, currentOption);
    }

    public MountingHardware buildClone(MountingHardware hardware) {
        super.buildClone(hardware);
        return hardware;
    }

    public Object clone() {
        return buildClone(new MountingHardware(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new MountingHardware(getId(), currentType, currentOption), topParent);
    }

    public EntityObject buildFrameClone(MountingHardware mountingHardware, EntityObject topParent){
        return super.buildFrameClone(mountingHardware, topParent);
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();

        // Under an x rotation the SVG anchor rises by half the X dimension, so an X dimension of 6
        // puts it at z = 3; otherwise it stays at the origin.
        addNamedPoint("SVG_POS", new Point3f(0, 0, assetFlattener.isXRot() ? getXDimension()/2 : 0));

        // The option may define its own geometric center; without one the origin is used, so the
        // named point is always registered.
        Point3f point = getCurrentOption().getNamedPoint("geometricCenterPoint");
        if (point == null)
            point = new Point3f();
        addNamedPoint("geometricCenterPoint", point);
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        addNamedRotation("ASE_ROT", new Vector3f(0, (float) Math.toRadians(90), (float) Math.toRadians(90)));
        // Right-side variants turn 180 degrees about Y in SVG; every other variant gets a zero SVG
        // rotation.
        if(isRightSideHardware())
            addNamedRotation("SVG_ROT", new Vector3f(0, (float) Math.toRadians(180), 0));
        else
            addNamedRotation("SVG_ROT", new Vector3f(0, 0, 0));
    }

    protected void calculateNamedScales() {
        super.calculateNamedScales();
        addNamedScale("SVG_SCL", new Vector3f(1,1,1));
    }

    public float getCadWorldRotation() {
        return assetFlattener.getWorldRotation();
    }

    public void calculateEntityWorldSpaceMatrix() {
        super.calculateEntityWorldSpaceMatrix();
        // Runs after the parent's world matrix calculation, so the matrix returned by
        // getWorldMatrixForGVTPlan is refreshed along with it.
        assetFlattener.calculateWorldGVTMatrix();
    }

    public Matrix4f getWorldMatrixForGVTPlan() {
        return assetFlattener.getWorldMatrixForGVTPlan();
    }

    public boolean isRightSideHardware() {
        LightWeightTypeObject lwType = getLwTypeCreatedFrom();
        // Case-sensitive substring test on the type id: "CornerRight" matches, "rightBracket" does
        // not, and a missing type gives false.
        if (lwType != null && lwType.getId().contains("Right"))
            return true;
        else
            return false;
    }

    public boolean isAuto3DShadow() {
        return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
    }

    public void prePointToPointSnap(SimpleSnapTargetPoint snappable) {
        snappable.transferLWTypeInformationToSnappable(this);
    }

    public boolean isElectricalComponent() {
        return true;
    }
}
