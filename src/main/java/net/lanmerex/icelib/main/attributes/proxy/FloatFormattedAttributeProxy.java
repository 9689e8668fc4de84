/*
 * A float attribute proxy that reuses every FloatAttributeProxy constructor and changes only the
 * attribute class it reports.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.icelib.main.attributes.FormattedFloatAttribute;

public class FloatFormattedAttributeProxy extends FloatAttributeProxy {
    
    public FloatFormattedAttributeProxy(String key, String prompt, int xSize, boolean b, float start, float finish, float stepSize, String valueParent) {
        super(key, prompt, xSize, b, start, finish, stepSize, valueParent);
    }
    
    public FloatFormattedAttributeProxy(String key, String prompt, int xSize, boolean b, float start, float finish, String valueParent) {
        super(key, prompt, xSize, b, start, finish, valueParent);
    }
    
    public FloatFormattedAttributeProxy(String key, String prompt) {
        super(key, prompt);
    }
    
    /**
     * Callers building the attribute get FormattedFloatAttribute instead of the parent's class.
     */
    public Class getAttributeClass() {
        return FormattedFloatAttribute.class;
    }
}
