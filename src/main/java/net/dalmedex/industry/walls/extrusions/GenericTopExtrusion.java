/*
 * Marks top extrusions as general extrusions without adding methods.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericTopExtrusion extends GenericExtrusion
{
    
}
