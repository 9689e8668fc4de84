/*
 * Declares a member that can be drilled horizontally, validates a drill height and applies heights
 * given as a string.
 */
package net.dalmedex.industry.walls.electrical;

public interface HorizontallyWireable {

    public Float validateDrillHeight(float height);
    
    public void applyHorizontalDrillHeights(String drillHeightsString);
    
    public boolean isHorizontallyDrillable();
}
