/*
 * A group entity in the modular electrical model with no state of its own; its clone and frame
 * clone paths each build a fresh group with the same id, type and option and let the superclass
 * fill it in.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

public class BasicZoneBoxGroup extends BasicElectricalGroup{

    public BasicZoneBoxGroup(String _id, TypeObject _tc, OptionObject _oc) {
        super(_id, _tc, _oc);
    }

    /**
     * Uses the type's default option when no option is given.
     */
    public BasicZoneBoxGroup(String id, TypeObject infrastructure) {
        this(id, infrastructure, infrastructure.getDefaultOption());
    }

    @Override
    public EntityObject frameClone(EntityObject parent) {
        return buildFrameClone(new BasicZoneBoxGroup(this.getId(), this.getCurrentType(), this.getCurrentOption()), parent);
    }

    public EntityObject buildFrameClone(BasicZoneBoxGroup group, EntityObject parent) {
        super.buildFrameClone(group, parent);

        return group;
    }

    @Override
    public Object clone() {
        return buildClone(new BasicZoneBoxGroup(this.getId(), this.currentType, this.currentOption));
    }

    /**
     * Returns the group it was given, after the superclass has copied into it.
     */
    public TypeableEntity buildClone(BasicZoneBoxGroup group) {
        super.buildClone(group);

        return group;
    }

}
