/*
 * Describes one summary field: its grid cell, weights, value getter, optional formatter, alignment
 * (centered by default) and border. The field counts as visible only when the cell position, both
 * weights and a getter are all set; formatter, alignment and border do not affect that.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.formatters.ReportTableValueFormatter;
import com.dalmedex.icebox.icecore.reporttable.data.getters.ReportTableSummaryValueGetter;

import javax.swing.border.Border;

public class ReportTableSummaryFieldConfiguration
{
    private String                       fieldID     = null;
    private Integer                      gridX       = null;
    private Integer                      gridY       = null;
    /**
     * Boxed so that null marks a weight not yet set, which isVisible checks.
     */
    private Float                        weightx     = null;
    private Float                        weightY     = null;
    private ReportTableSummaryValueGetter getter;
    private ReportTableValueFormatter     formatter;
    private ReportTableAlignment         alignment   = ReportTableAlignment.CENTER_ALIGN;
    private Border                       border      = null;
    
    public ReportTableSummaryFieldConfiguration(String id)
    {
        fieldID = id;
    }

    public boolean isVisible()
    {
        return gridX != null && gridY != null && weightx != null && weightY != null && getter != null;
    }
    
    /**
     * Parses "x,y": "2,3" gives gridX 2 and gridY 3. Parts are not trimmed, so "2, 3" throws
     * NumberFormatException, and input without a comma throws ArrayIndexOutOfBoundsException.
     */
    public void setLayout(String gridPos)
    {
        String[] grids = gridPos.split(",");
        gridX = Integer.parseInt(grids[0]);
        gridY = Integer.parseInt(grids[1]);
    }
    
    public void setWeight(float weightx, float weightY)
    {
        this.weightx = weightx;
        this.weightY = weightY;
    }
    
    public void setGetter(ReportTableSummaryValueGetter getter)
    {
        this.getter = getter;
    }

    public void setFormatter(ReportTableValueFormatter formatter)
    {
        this.formatter = formatter;
    }

    public String getID()
    {
        return fieldID;
    }

    public ReportTableSummaryValueGetter getValueGetter()
    {
        return getter;
    }

    public ReportTableValueFormatter getFormatter()
    {
        return formatter;
    }

    /**
     * This getter and the grid getters unbox nullable fields, so they throw NullPointerException
     * unless isVisible is true.
     */
    public float getWeightX()
    {
        return weightx;
    }

    public float getWeightY()
    {
        return weightY;
    }

    public int getGridX()
    {
        return gridX;
    }

    public int getGridY()
    {
        return gridY;
    }

    public ReportTableAlignment getAlignment()
    {
        return alignment;
    }

    public void setAlignment(ReportTableAlignment alignment)
    {
        this.alignment = alignment;
    }

    public void setBorder(Border border)
    {
        this.border = border;
    }
    
    public Border getBorder()
    {
        return border;
    }
}
