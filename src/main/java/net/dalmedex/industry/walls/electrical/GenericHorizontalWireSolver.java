/*
 * Marker type for horizontal wire solvers; it declares no methods.
 */
package net.dalmedex.industry.walls.electrical;

public interface GenericHorizontalWireSolver {

}
