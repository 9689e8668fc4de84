/*
 * No-op implementation of both change hooks, so subclasses override only the stage they need and
 * can call super without side effects.
 */
package net.dalmedex.icebox.attribute;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicAttributeChangeHandler implements AttributeChangeHandler {

    public void handleAttributeChange(EntityObject object, Attribute attribute) {
    }

    public void handleAttributeChangeAfterSetModified(EntityObject object, Attribute attribute) {
    }
}
