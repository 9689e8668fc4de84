package com.dalmedex.icebox.PlotImage;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;

import javax.annotation.Nullable;
import javax.vecmath.Point2f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;

/**
 * This acts as a marker and wrapper interface to define which entities can be plotted to an image
 */
public interface PlotImagable extends IceEntity {

    /**
     * A shared mutable instance returned by the default method; callers must not modify it.
     */
    public static final Point2f DEFAULT_TRANSLATION_IN_BOX = new Point2f(0,0);

    public static final String LAYER = "PlotToPDFRootNode";

    /**
     * Draw the layer to the drawing panel. The Ice2DContainer is set up only to the dimension of the given drawable
     *
     * @param renderoutside
     * @param drawingPanel
     * @param solutionSetting
     */
    void drawToPlot(int renderoutside, Ice2DContainer drawingPanel, SolutionSetting solutionSetting);

    /**
     * get the width of the image to plot
     * @param plotImageWidth
     * @return
     */
    float getPlotImageWidth(float plotImageWidth);

    /**
     * get the height of the image to plot
     * @param plotImageHeight
     * @return
     */
    float getPlotImageHeight(float plotImageHeight);

    float getWidth();

    float getHeight();

    /**
     * get the layer name to use when drawing this object to a PDF page. If more than one object is drawn on a single page,
     * it is recommended to use unique names for the layers.
     * @return
     */
    default String getPlotLayerName() {
        // Every entity shares this layer unless the method is overridden.
        return LAYER;
    }

    /**
     * Get the color black should be replaced by. If null, no replacement occurs
     */
    @Nullable
    default Color getBlackReplacementDrawColor() {
        return null;
    }

    /**
     * Some plot images have no width or height, the bounding box defines a set size for plotting which scales the image
     * and may have an offset.
     * @return
     */
    default Point2f getPlotImageTranslationInsideDrawBox() {
        return DEFAULT_TRANSLATION_IN_BOX;
    }

    /**
     * get the position on the page to render the image
     * @param plotImageWidth
     * @param plotImageHeight
     * @return
     */
    Point2f getPlotLocation(float plotImageWidth, float plotImageHeight);

    /**
     * Scale the finished image for plotting. This affects the resolution of the final PDF page.
     * @param plotImageWidth
     * @param plotImageHeight
     * @return
     */
    default float getSizeScale(float plotImageWidth, float plotImageHeight) {
        // Multiplies the image's drawn width and height on the PDF page. plotPage passes the page
        // size in mm here, not in points.
        return 6f;
    }

    /**
     * The scale to render the plot image.
     * @param plotImageWidth
     * @param plotImageHeight
     * @return
     */
    default float getRenderScale(float plotImageWidth, float plotImageHeight) {
        // Separate from the size scale applied when drawing to the page.
        return 4f;
    }
}
