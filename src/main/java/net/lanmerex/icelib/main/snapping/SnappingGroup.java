/*
 * Declares an empty snapping group class with no fields or methods.
 */
package net.lanmerex.icelib.main.snapping;

public class SnappingGroup {
}
