/*
 * Contract for reacting to an attribute change in two stages: one hook for the change itself and
 * one for after the entity has been marked modified.
 */
package net.dalmedex.icebox.attribute;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public interface AttributeChangeHandler {

    public void handleAttributeChange(EntityObject object, Attribute attribute);

    public void handleAttributeChangeAfterSetModified(EntityObject object, Attribute attribute);
}
