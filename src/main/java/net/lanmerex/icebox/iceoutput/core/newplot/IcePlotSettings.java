/*
 * Mutable holder for one plot's choices: the scale and custom ratio, the view point, target and
 * scale, the printer and page format, the preview state and a more-settings flag, and the title
 * block with its recent-use values. It has only getters and setters and validates nothing. Every
 * field stays null, zero or false until its setter is called.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

import java.awt.print.PageFormat;
import java.io.File;

import javax.print.PrintService;
import javax.vecmath.Point3d;

import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IceOutputTitleBlockPlus;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.IcePlotPreviewState;

/**
 * This is a Model for all the plot settings
 * 
 *
 */
public class IcePlotSettings
{
    //plotSettings
    private IcePlotScale plotScale;
    /**
     * Stored as given and separately from plotScale; no setter here relates the ratio to the
     * chosen scale.
     */
    private float ratioFrom;
    private float ratioTo;

    //view settings
    private Point3d viewPoint;
    /**
     * Setters keep the caller's Point3d objects rather than copies, so later changes to those
     * points show through here.
     */
    private Point3d viewTarget;
    /**
     * Zero until set, since float fields default to 0.
     */
    private float viewScale;

    //need to store both a printer and pageFromat
    private PrintService printer;
    /**
     * Like the points, the PageFormat is held by reference, so edits to the caller's object change
     * this setting too.
     */
    private PageFormat pageFormat;

    private boolean moreSettingsEnabled;
    /**
     * Null until setPreviewState is called; readers must allow for that.
     */
    private IcePlotPreviewState previewState;

    //titlePlus
    private IceOutputTitleBlockPlus titleBlock;

    //recentValues
    private boolean titleBlockEnabled;
    /**
     * Null until a template is recorded with setLastUserTemplate.
     */
    private File lastUserTemplate;

    public IcePlotScale getPlotScale()
    {
        return plotScale;
    }

    public float getRatioFrom()
    {
        return ratioFrom;
    }

    public float getRatioTo()
    {
        return ratioTo;
    }

    public void setPlotScale(IcePlotScale plotScale)
    {
        this.plotScale = plotScale;
    }

    public void setRatioFrom(float ratioFrom)
    {
        this.ratioFrom = ratioFrom;
    }

    public void setRatioTo(float ratioTo)
    {
        this.ratioTo = ratioTo;
    }

    public Point3d getViewPoint()
    {
        return viewPoint;
    }

    public Point3d getViewTarget()
    {
        return viewTarget;
    }

    public float getViewScale()
    {
        return viewScale;
    }

    public void setViewPoint(Point3d viewPoint)
    {
        this.viewPoint = viewPoint;
    }

    public void setViewTarget(Point3d viewTarget)
    {
        this.viewTarget = viewTarget;
    }

    public void setViewScale(float viewScale)
    {
        this.viewScale = viewScale;
    }

    public PrintService getPrinter()
    {
        return printer;
    }
    
    public PageFormat getPageFormat()
    {
        return pageFormat;
    }
    
    public void setPrinter(PrintService printer)
    {
        this.printer = printer;
    }
    
    public void setPageFormat(PageFormat pageFormat)
    {
        this.pageFormat = pageFormat;
    }

    public boolean isMoreSettingsEnabled()
    {
        return moreSettingsEnabled;
    }

    public IcePlotPreviewState getPreviewState()
    {
        return previewState;
    }

    public void setMoreSettingsEnabled(boolean moreSettingsEnabled)
    {
        this.moreSettingsEnabled = moreSettingsEnabled;
    }

    public void setPreviewState(IcePlotPreviewState previewState)
    {
        this.previewState = previewState;
    }

    public IceOutputTitleBlockPlus getTitleBlock()
    {
        return titleBlock;
    }

    public boolean isTitleBlockEnabled()
    {
        return titleBlockEnabled;
    }

    public File getLastUserTemplate()
    {
        return lastUserTemplate;
    }

    public void setTitleBlock(IceOutputTitleBlockPlus titleBlock)
    {
        this.titleBlock = titleBlock;
    }

    public void setTitleBlockEnabled(boolean titleBlockEnabled)
    {
        this.titleBlockEnabled = titleBlockEnabled;
    }

    public void setLastUserTemplate(File lastUserTemplate)
    {
        this.lastUserTemplate = lastUserTemplate;
    }
   
}
