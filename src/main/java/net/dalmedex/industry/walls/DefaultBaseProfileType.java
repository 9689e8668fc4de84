/*
 * A wall profile type that reuses its attribute value as its reflective attribute and reports one
 * horizontal pass-through drill height.
 */
package net.dalmedex.industry.walls;

import java.util.Set;

public class DefaultBaseProfileType extends BaseProfileType
{
    private final float horizontalPassThruHeight;
    
    public DefaultBaseProfileType(String attributeValue, String indicatorValue, String quoteNote, boolean isAvailable, float gap, float horizontalPassThruHeight)
    {
        super(attributeValue, indicatorValue, attributeValue, quoteNote, isAvailable, gap);
        this.horizontalPassThruHeight = horizontalPassThruHeight;
    }

    @Override
    public void addDrillHeight(Set<Float> heightsTo)
    {
        // Adding to a Set means a height already present is not repeated.
        heightsTo.add(horizontalPassThruHeight);
    }
    
    @Override
    public boolean isWallProfile()
    {
        return true;
    }
}
