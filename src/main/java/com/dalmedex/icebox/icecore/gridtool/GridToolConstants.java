/*
 * Attribute key strings shared by the grid tool classes; each value must match the key used in
 * stored entity and option attributes exactly. GridFinish reads FINISH_NAME_KEY and
 * CUSTOM_GRID_IMAGE_PATH_KEY indirectly, since their attributes hold the name of another
 * attribute, not the value itself. GRID_FINISH_PATH and GRID_FINISH_FILE hold the image's folder
 * and file name separately and are joined with new File(path, file).
 */
package com.dalmedex.icebox.icecore.gridtool;

public class GridToolConstants
{
    public static final String REFERENCE_POLYGON_ID = "ReferencePolygonID";

    public static final String GRID_LINE_THICKNESS_KEY = "GridEntityLineThickness_Key";
    public static final String GRID_X_SPACING_KEY = "GridToolXSpacingKey";
    public static final String GRID_Y_SPACING_KEY = "GridToolYSpacingKey";
    public static final String GRID_COLOR_KEY = "GridEntityColor_Key";
    public static final String GRID_THICKNESS_KEY = "GridEntityThickness_Key";
    public static final String GRID_ORIGIN_ROTATION = "GridOriginRotation";
    public static final String GRID_DRAWS_3D_MODEL = "GridDraws3DModel";
    public static final String FINISH_NAME_KEY = "GridFinishName_Key";
    public static final String GRID_FINISH_PATH = "GridFinishImagePath";
    public static final String GRID_FINISH_FILE = "GridFinishImage";
    public static final String CUSTOM_GRID_IMAGE_PATH_KEY = "GridCustomFinish_Key";
    public static final String INNER_X_SEAM_FILTER_TOLERANCE = "Inner_X_Seam_Filter_Tolerance";
    public static final String INNER_Y_SEAM_FILTER_TOLERANCE = "Inner_Y_Seam_Filter_Tolerance";
    public static final String CONTRIBUTOR_INCREASES_CELL_COUNT = "GridContributor_IncreasesCellCount";
}
