/*
 * Declares an empty marker type for intersection covers that requires no methods.
 */
package net.dalmedex.industry.walls.utilities;

public interface GenericIntersectionCover {
}
