/*
 * Defines a typed grouping entity that is the parent level for pedestal brackets; it adds no
 * geometry of its own. Solving refreshes the current option and validates child types only when
 * the entity is modified, then defers to the superclass solve. It can also report whether the
 * lightweight type it was created from names a given placement point.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class BasicPedBracketGroup extends TypeableEntity {
    public BasicPedBracketGroup(String id, TypeObject to, OptionObject oo) {
        super(id, to, oo);
    }

    public BasicPedBracketGroup buildClone(BasicPedBracketGroup e) {
        super.buildClone(e);
        return e;
    }

    public BasicPedBracketGroup buildClone2(BasicPedBracketGroup e) {
        super.buildClone2(e);
        return e;
    }

    public Object clone() {
        return buildClone( new BasicPedBracketGroup(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(BasicPedBracketGroup e, EntityObject buildParent) {
        super.buildFrameClone(e, buildParent);
        return e;
    }

    public void solve() {
        // The option refresh and child type validation run before super.solve, so the base solve
        // sees the updated option. An unmodified group skips both steps.
        if (isModified()) {
            modifyCurrentOption();
            validateChildTypes();
        }
        super.solve();
    }

    /**
     * Whether the lightweight type this entity was created from uses the given named point.
     */
    public boolean lwTypeMatchesNamedPoint(String namedPlacementPoint) {
        LightWeightTypeObject lwTypeObject = getLwTypeCreatedFrom();
        boolean matches = false;

        // An entity not created from a lightweight type never matches. When a lightweight type
        // exists, namedPlacementPoint must be non-null, because equals is called on it.
        if (lwTypeObject != null) {
            matches = namedPlacementPoint.equals(lwTypeObject.getNamedPoint());
        }

        return matches;
    }

    public String getPropertyEditorCategoryDefault() {
        return "Support Components";
    }
}
