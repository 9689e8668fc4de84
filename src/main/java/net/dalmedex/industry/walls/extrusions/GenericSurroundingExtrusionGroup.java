/*
 * Gives access to the start and end extrusions and the top and bottom extrusion groups that make
 * up a surrounding group.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericSurroundingExtrusionGroup
{
    GenericStartEndExtrusion getEndExtrusion();
    
    GenericStartEndExtrusion getStartExtrusion();
    
    GenericTopExtrusionGroup getTopExtrusionGroup();
    
    GenericBottomExtrusionGroup getBottomExtrusionGroup();
}
