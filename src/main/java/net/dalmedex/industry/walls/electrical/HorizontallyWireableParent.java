/*
 * Declares a parent that owns horizontally wireable members and their drill heights, links to
 * adjacent wireable parents and holds a flag for whether its electrical path is valid.
 */
package net.dalmedex.industry.walls.electrical;

import java.util.List;
import java.util.Set;

public interface HorizontallyWireableParent 
{
    public boolean isWiredHorizontally();
    
    public boolean isHorizontalElectricalSource();
    
    public List<HorizontallyWireable> getWireables();
    
    /**
     * Heights pass in and out here as one string, while getDesiredHorizontalDrillHeight gives them
     * as a set of floats.
     */
    public void setHorizontalDrillHeights(String startingHeightsString);
    
    public String getHorizontalDrillHeights();
    
    public Set<Float> getDesiredHorizontalDrillHeight();
    
    public Set<HorizontallyWireableParent> getAdjacentWireableParents();
    
    public void setElectricalPathValid(boolean electricalPathValid);
    
    public boolean isElectricalPathValid();
}
