/*
 * Holds one property setting for a visual style: the property, its value as text and a color
 * method. The two-argument constructor uses IceCadColorMethod.None. All fields are final, and
 * equals is not overridden, so traits compare by identity.
 */
package net.dalmedex.icecore.icecad.ice.tree.visualstyle;

import net.dalmedex.icecore.icecad.ice.util.IceCadColorMethod;

/**
 * Specifies a property to set for a visual style
 */
public class IceCadVisualStyleTrait {

    private final IceCadVisualStyleProperty property;
    /**
     * Kept as a string and sent unchanged, while its type is given separately by the property.
     */
    private final String value;
    private final IceCadColorMethod colorMethod;

    public IceCadVisualStyleTrait(final IceCadVisualStyleProperty property, final String value) {
        this(property, value, IceCadColorMethod.None);
    }

    public IceCadVisualStyleTrait(final IceCadVisualStyleProperty property, final String value, final IceCadColorMethod colorMethod) {
        this.property = property;
        this.value = value;
        this.colorMethod = colorMethod;
    }

    public IceCadVisualStyleProperty getProperty() {
        return property;
    }

    public String getValue() {
        return value;
    }

    public IceCadColorMethod getColorMethod() {
        return colorMethod;
    }

}
