/*
 * Defines a bracket entity whose shape comes from its X and Y dimensions, building on the
 * TransformableTriggerUser base. The constructor registers the named point "SBR" and no named
 * rotations. The geometry overrides place the center and that point from the current dimensions.
 * The clone helpers create a new instance with the same id, type and option and let the superclass
 * copy the rest. During upgrades, when V3 is supported, the entity is moved under a
 * BasicPedBracketGroup parent and switched to the best-matched required type.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.util.UpgradeUtility;

public class BasicPedBracket extends TransformableTriggerUser {
    public BasicPedBracket(String id, TypeObject to, OptionObject oo) {
        super(id, to, oo);
        // calculateNamedPoints fetches the "SBR" entry by name and sets it in place, so that entry
        // is registered here at construction.
        setupNamedPoints();
        setupNamedRotations();
    }

    public BasicPedBracket buildClone(BasicPedBracket e) {
        super.buildClone(e);
        return e;
    }

    public BasicPedBracket buildClone2(BasicPedBracket e) {
        super.buildClone2(e);
        return e;
    }

    public Object clone() {
        // The fresh bracket carries the same id, current type and current option, and buildClone
        // lets the superclass copy the remaining state into it.
        return buildClone( new BasicPedBracket(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicPedBracket e, EntityObject buildParent) {
        super.buildFrameClone(e, buildParent);
        return e;
    }

    public void solve() {
        super.solve();
    }

    protected void calculateGeometricCenter() {
        // The center sits at half of X and half of Y with Z at 0. For example, a 4 by 10 bracket
        // centers at (2, 5, 0).
        setGeometricCenterPointLocal(new Point3f(
                getXDimension() / 2,
                getYDimension() / 2,
                0));
    }

    protected void setupNamedPoints() {
        addNamedPoint("SBR", new Point3f());
    }

    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        // The point registered in setupNamedPoints is updated in place. For Y = 10, "SBR" becomes
        // (0, 5, 0) on the X = 0 edge.
        getNamedPointLocal("SBR").set(0,getYDimension() / 2,0);
    }

    protected void setupNamedRotations() {
    }

    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
    }

    public void handleUpgrades() {
        super.handleUpgrades();
        if (IceBoxApp.SUPPORTS_V3) {
            //Upgrade to new HeirarchyTypes, using BasicPedBracketGroup as the parent class.
            boolean createNewTypeIfMissing = true;
            // The same flag is passed to both calls, so either step may create a type that is
            // missing.
            UpgradeUtility.reparentOneLevelIfParentClassExists(this, BasicPedBracketGroup.class, createNewTypeIfMissing);
            UpgradeUtility.upgradeToBestMatchedRequiredType(this, createNewTypeIfMissing);
        }
    }

    public String getPropertyEditorCategoryDefault() {
        return "Support Components";
    }


}
