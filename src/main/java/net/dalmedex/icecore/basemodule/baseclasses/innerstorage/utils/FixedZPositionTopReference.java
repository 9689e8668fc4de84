/*
 * Inner-storage item with a downward body centered at -Z/2, as with a top-positioned item. It
 * additionally exposes a named point "ASE_POS" at the underside of that body, local (0, 0, -Z).
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage.utils;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.innerstorage.FixedZPositionInnerStorageItem;

public class FixedZPositionTopReference extends FixedZPositionInnerStorageItem {
    public FixedZPositionTopReference(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }

    @Override
    public Object clone() {
        FixedZPositionTopReference clone = new FixedZPositionTopReference(getId(), currentType, currentOption);
        return buildClone(clone);
    }

    @Override
    public EntityObject frameClone(EntityObject frame) {
        FixedZPositionTopReference clone = new FixedZPositionTopReference(getId(), currentType, currentOption);
        return buildFrameClone(clone, frame);
    }

    @Override
    protected void calculateGeometricCenter() {
        setGeometricCenterPointLocal(new Point3f(getXDimension() / 2, getYDimension() / 2, -getZDimension() / 2));
    }


    @Override
    protected void setupNamedPoints() {
        super.setupNamedPoints();
        // Registered at the origin here; calculateNamedPoints relies on this registration because
        // it mutates the point fetched by that name.
        addNamedPoint("ASE_POS", new Point3f(0, 0, 0));
    }

    @Override
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // Set in place after the superclass points, so it follows the current height; Z = 30 puts
        // it at (0, 0, -30).
        getNamedPointLocal("ASE_POS").set(0, 0, -getZDimension());
    }
}
