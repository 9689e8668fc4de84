package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Gives two hooks for the same attribute change. The second is for work that needs the entity to
 * have been set modified already.
 */
public interface IceAttributesAdapter
{
    /**
     * This method is used for the setting of special behaviors to the attributes (if needed) when an attribute changes.
     *
     * @param currentEntity     is the Entity that currently is on the attribute.
     * @param incomingAttribute is the attribute that is changing.
     */
    public void handleAttributeChange(EntityObject currentEntity, Attribute incomingAttribute);

    /**
     * This method is used for the setting of special behaviors to the attributes (if needed) after the entity has been set modified.
     *
     * @param currentEntity     is the Entity that currently is on the attribute.
     * @param incomingAttribute is the attribute that is changing.
     */
    public void handleAttributeChangeAfterSetModified(EntityObject currentEntity, Attribute incomingAttribute);
}
