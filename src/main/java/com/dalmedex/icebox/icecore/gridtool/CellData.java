package com.dalmedex.icebox.icecore.gridtool;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * Per-cell record holding the cell's index, whether it is partial, and the intersection point
 * arrays found for it.
 */
public class CellData
{
    private int[] cellIndex;
    /**
     * A Boolean left null until set, so an undetermined state is distinct from false.
     */
    private Boolean partial = null;
    private List<Point3f[]> intersectionData = new ArrayList<Point3f[]>();

    public CellData(int[] inCellIndex)
    {
        cellIndex = inCellIndex;
    }

    /**
     * @return the cellIndex
     */
    public int[] getCellIndex()
    {
        return cellIndex;
    }

    /**
     * @param inCellIndex
     *            the cellIndex to set
     */
    public void setCellIndex(int[] inCellIndex)
    {
        cellIndex = inCellIndex;
    }

    /**
     * @return the partial
     */
    public Boolean getPartial()
    {
        return partial;
    }

    /**
     * @param inPartial
     *            the partial to set
     */
    public void setPartial(Boolean inPartial)
    {
        partial = inPartial;
    }

    /**
     * @return the intersectionData
     */
    public List<Point3f[]> getIntersectionData()
    {
        // Returns the held list itself, so adding to it changes this cell.
        return intersectionData;
    }

    /**
     * @param inIntersectionData
     *            the intersectionData to set
     */
    public void setIntersectionData(List<Point3f[]> inIntersectionData)
    {
        intersectionData = inIntersectionData;
    }

}
