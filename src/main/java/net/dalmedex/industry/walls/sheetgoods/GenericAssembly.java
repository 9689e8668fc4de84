/*
 * Declares an empty marker type that requires no methods of its implementers.
 */
package net.dalmedex.industry.walls.sheetgoods;

public interface GenericAssembly {
}
