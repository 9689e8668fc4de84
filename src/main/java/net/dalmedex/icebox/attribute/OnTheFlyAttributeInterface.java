package net.dalmedex.icebox.attribute;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;

public interface OnTheFlyAttributeInterface {

    void addOnTheFlyAttribute();

    void removeOnTheFlyAttribute();

    void setLocalVariables(String key);

    /**
     * Adds this object's on-the-fly attributes to the caller's collection instead of returning a
     * new one.
     */
    void getOnTheFlyAttributes(Collection<Attribute> attrs);
}
