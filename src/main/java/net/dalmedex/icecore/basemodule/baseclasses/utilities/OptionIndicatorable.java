/*
 * Declares lookup of a named Attribute and access to the current TypeObject for option indicators.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public interface OptionIndicatorable {

    public Attribute getAttributeObject(String name);

    public TypeObject getCurrentType();
}
