/*
 * Contract for an entity that supplies seven grid quantities as doubles: perimeter, area, cell
 * count, and total and inner seam lengths along x and y. Each constant is the attribute key under
 * which an implementation such as BasicGridContributor stores the expression it evaluates for the
 * matching getter.
 */
package com.dalmedex.icebox.icecore.gridtool;

import com.dalmedex.icebox.icecore.entity.IceEntity;

public interface GridContributor extends IceEntity
{

    /**
     * Keys are matched as exact attribute key strings, so renaming one breaks lookup of already
     * stored attributes.
     */
    public final static String GRID_PERIMETER_CONTRIBUTION_ID = "Grid_PerimeterContribution";
    public final static String GRID_AREA_CONTRIBUTION_ID = "Grid_AreaContribution";
    public final static String GRID_CELLCOUNT_CONTRIBUTION_ID = "Grid_CellCountContribution";
    public final static String GRID_XSEAMTOTALLENGTH_CONTRIBUTION_ID = "Grid_XSeamTotalLengthContribution";
    public final static String GRID_YSEAMTOTALLENGTH_CONTRIBUTION_ID = "Grid_YSeamTotalLengthContribution";
    public final static String GRID_INNERXSEAMTOTALLENGTH_CONTRIBUTION_ID = "Grid_InnerXSeamTotalLengthContribution";
    public final static String GRID_INNERYSEAMTOTALLENGTH_CONTRIBUTION_ID = "Grid_InnerYSeamTotalLengthContribution";

    public double getPerimeterContribution();

    public double getGridAreaContribution();

    public double getCellCountContribution();

    public double getXSeamTotalLengthContribution();

    public double getYSeamTotalLengthContribution();

    public double getInnerXSeamTotalLengthContribution();

    public double getInnerYSeamTotalLengthContribution();

}
