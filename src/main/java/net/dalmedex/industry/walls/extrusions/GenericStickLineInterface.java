/*
 * Marker type for stick lines; it declares no methods.
 */
package net.dalmedex.industry.walls.extrusions;

public interface GenericStickLineInterface
{
    
}
