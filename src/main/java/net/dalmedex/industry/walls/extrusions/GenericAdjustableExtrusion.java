/*
 * Declares extrusions that return adjustment values by key for the whole extrusion, its top and
 * its bottom.
 */
package net.dalmedex.industry.walls.extrusions;

import net.lanmerex.icelib.main.AdjustmentValue;

public interface GenericAdjustableExtrusion
{
    AdjustmentValue getExtrusionAdjValue(String key);
    
    AdjustmentValue getTopExtrusionAdjValue(String key);
    
    AdjustmentValue getBottomExtrusionAdjValue(String key);
}
