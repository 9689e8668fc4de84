/*
 * Defines the power whip as a plain distribution device. It adds only constructors for clone and
 * frame clone, which rebuild an instance from the same id, type and option, and the "Whip
 * Properties" editor category.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class PowerWhip extends DistributionDevice {
    public PowerWhip(String id, TypeObject lwType, OptionObject currentOption) {
        super(id, lwType, currentOption);
    }

    public Object clone() {
        return buildClone(new PowerWhip(getId(), currentType, currentOption));
    }

    public EntityObject frameClone(EntityObject topParent) {
        return buildFrameClone(new PowerWhip(getId(), getCurrentType(), getCurrentOption()), topParent);
    }

    public String getPropertyEditorCategoryDefault() {
        return "Whip Properties";
    }
}
