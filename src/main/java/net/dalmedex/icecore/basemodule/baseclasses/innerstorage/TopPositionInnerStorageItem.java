/*
 * Models an inner-storage item hung from the top of its container: the base point is kept at the
 * container's top Z, and the body extends below it along negative local Z. The center and
 * height-grip overrides place geometry under the base point, and the Z validation snaps the base
 * point back to the container top.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;

public class TopPositionInnerStorageItem extends FixedZPositionInnerStorageItem {
    public TopPositionInnerStorageItem(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }

    @Override
    public Object clone() {
        TopPositionInnerStorageItem clone = new TopPositionInnerStorageItem(getId(), currentType, currentOption);
        return buildClone(clone);
    }

    @Override
    public EntityObject frameClone(EntityObject frame) {
        TopPositionInnerStorageItem clone = new TopPositionInnerStorageItem(getId(), currentType, currentOption);
        return buildFrameClone(clone, frame);
    }

    @Override
    protected void calculateGeometricCenter() {
        // Center z is negative half the height, so the body spans local z 0 down to -Z; a height
        // of 20 gives a center of (X/2, Y/2, -10).
        setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, getYDimension() / 2, -getZDimension() / 2));
    }

    @Override
    protected void validateInnerStorageZPosition(Point3f bp, InnerStorageContainer container) {
        if (container != null) {
            float top = container.getZDimension();
            // Only z is corrected, using a 0.1 tolerance, and x and y are kept; with a null
            // container nothing changes.
            if (!MathUtilities.isSameFloat(bp.z, top, 0.1f)) setBasePoint(bp.x, bp.y, top);
        }
    }

    @Override
    protected void setHeightGripLocation(BasicAttributeGrip gripPoint, float height) {
        // The anchor stays at base-point level (z 0) and the handle sits at -height, matching the
        // downward body; both use the center's x with y 0.
        gripPoint.setAnchorLocation(new Point3f(getGeometricCenterPointLocal().x, 0, 0));
        gripPoint.setLocation(new Point3f(getGeometricCenterPointLocal().x, 0, -height));
    }

    @Override
    protected void setHeightGripPointLocation(AttributeGripPoint handle, float height) {
        handle.setPoint(new Point3f(getGeometricCenterPointLocal().x, 0, -height));
    }
}
