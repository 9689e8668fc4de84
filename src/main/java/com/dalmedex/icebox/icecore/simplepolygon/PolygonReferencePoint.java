/*
 * Selects whether a polygon is referenced at its top or its bottom.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

public enum PolygonReferencePoint {
    TOP, BOTTOM
}
