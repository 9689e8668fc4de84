/*
 * Models a cable-system terminal as a transformable entity. Its AssetFlattener supplies the world
 * rotation and a plan matrix that is rebuilt with every world matrix calculation. It adds an SVG
 * position and a fixed ASE rotation, follows the cable system's auto-shadow setting, and uses the
 * "Terminal Properties" editor category.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.AssetFlattener;

public class Terminal extends TransformableTriggerUser implements Moveable3D {
    private AssetFlattener assetFlattener = new AssetFlattener(this);

    public Terminal(String id, TypeObject lwType, OptionObject currentOption)
    {
        super(id, lwType, currentOption);
    }

    public Object clone() {
        return buildClone(new Terminal(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new Terminal(getId(), getCurrentType(), getCurrentOption()), topParent);
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // The SVG anchor rises by half the Y dimension only when the world X rotation is within
        // 0.1 of 1.57; a Y dimension of 8 gives z = 4, and any other rotation gives 0.
        addNamedPoint("SVG_POS", new Point3f(0, 0, (MathUtilities.isSameFloat(getRotationVectorWorldSpace().x, (float)1.57, 0.1f) ? getYDimension()/2 : 0)));
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        // The ASE rotation is a fixed 90 degrees about Y and 90 degrees about Z, independent of
        // orientation or attributes.
        addNamedRotation("ASE_ROT", new Vector3f(0, (float) Math.toRadians(90), (float) Math.toRadians(90)));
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

    public boolean isAuto3DShadow() {
        return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
    }

    public String getPropertyEditorCategoryDefault() {
        return "Terminal Properties";
    }
}
