/*
 * Shared string keys for the simple-polygon code; a key has to match exactly between the code that
 * stores a value and the code that looks it up, so renaming one breaks that link silently.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

public class PolygonConstants {
	/**
	 * The snap aspect reads this as an attribute of the host entity; when the host has no such
	 * attribute, none of its polygons' vertices or edges are offered as snap targets.
	 */
	public static final String POLYGON_SNAP_ID = "PolygonSnapID";
	public static final String POLYGON_SIMPLESNAP_TARGETS_ID = "PolygonSimpleSnapTargets";
	public static final String POLYGON_UNIQUE_ID = "PolyEdit_Unique_ID";
	public static final String FILL_COLOR_KEY = "SimplePolygonFillColor_Key";
	public static final String FILL_OPACITY_KEY = "SimplePolygonOpacity_Key";
	public static final String COLOR_KEY = "SimplePolygonColor_Key";
	public static final String POLY_DRAWS_3D_MODEL = "PolyDraws3DModel";
	public static final String POLYGON_THICKNESS_KEY = "SimplePolygonThickness_Key";
	public static final String POLYGON_REFERENCE_POINT_ID = "PolygonReferencePoint";
	public static final String BORDER_OPACITY_KEY = "SimplePolygonBorderOpacity_Key";
	public static final String SELECTION_LINE_THICKNESS_KEY = "SimplePolygonSelectionLineThickness_Key";
}
