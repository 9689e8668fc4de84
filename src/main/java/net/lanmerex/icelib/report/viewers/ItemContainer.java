/*
 * Pairs an EntityObject with a display description. toString returns the description, so Swing
 * components that render items through toString show it.
 */
package net.lanmerex.icelib.report.viewers;

import net.lanmerex.icelib.main.EntityObject;

public class ItemContainer {
    EntityObject obj;
    String desc = null;

    public ItemContainer(EntityObject obj, String desc) {
	this.obj = obj;
	this.desc = desc;

    }

    public ItemContainer(EntityObject object) {
	// The description defaults to the object's option id.
	this(object, object.getOptionId());
    }

    public String getDesc() {
	return desc;
    }

    public void setDesc(String desc) {
	this.desc = desc;
    }

    public EntityObject getObj() {
	return obj;
    }

    public void setObj(EntityObject obj) {
	this.obj = obj;
    }

    public String toString() {
	return desc;
    }
}
