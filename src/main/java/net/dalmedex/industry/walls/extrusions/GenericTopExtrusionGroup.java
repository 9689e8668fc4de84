/*
 * Marks top extrusion groups as adjustable extrusions without adding methods of their own.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericTopExtrusionGroup extends GenericAdjustableExtrusion
{
    
}
