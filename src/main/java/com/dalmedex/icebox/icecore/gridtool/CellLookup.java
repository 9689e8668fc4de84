/*
 * Key for a grid cell by its x and y index, ordered row by row: cells compare by y index first
 * and, only when the y indexes are equal, by x index. For example (5,1) sorts before (0,2), and
 * (0,2) before (3,2).
 */
package com.dalmedex.icebox.icecore.gridtool;

public class CellLookup implements Comparable<CellLookup>
{
    private Integer xIndex = null;
    private Integer yIndex = null;

    public CellLookup(int inXCellIndex, int inYCellIndex)
    {
        xIndex = inXCellIndex;
        yIndex = inYCellIndex;
    }

    /**
     * @return the xIndex
     */
    public Integer getxIndex()
    {
        return xIndex;
    }

    /**
     * @return the yIndex
     */
    public Integer getyIndex()
    {
        return yIndex;
    }

    @Override
    public int compareTo(CellLookup other)
    {
        // Logic to properly compare cell index
        if (yIndex.equals(other.yIndex) && xIndex.equals(other.xIndex))
        {
            return 0;
        }
        else if (yIndex.equals(other.yIndex))
        {
            return Integer.compare(xIndex, other.xIndex);
        }

        // Different rows: the y index alone decides.
        return Integer.compare(yIndex, other.yIndex);
    }
}
