/*
 * A bottom extrusion group adds its current option and attribute lookup by name to the adjustable
 * extrusion methods.
 */
package net.dalmedex.industry.walls.extrusions;

import net.lanmerex.icelib.main.OptionObject;

public interface GenericBottomExtrusionGroup extends GenericAdjustableExtrusion
{
    OptionObject getCurrentOption();

    String getAttributeValueAsString(String attributeName);
}
