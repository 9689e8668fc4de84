/*
 * Marker type for face plates; it declares no methods.
 */
package net.dalmedex.industry.walls.electrical;

public interface GenericFacePlate {
    
    
}
