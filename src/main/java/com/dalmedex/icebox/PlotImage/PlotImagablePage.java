package com.dalmedex.icebox.PlotImage;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.List;

import net.lanmerex.icelib.main.Solution;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

/**
 * An interface defining a collection of PlotImagable entities to plot.
 *
 * The order of the plotting is determined by the order of the list.
 */
public interface PlotImagablePage extends IceEntity{

    /**
     * get the images which will be plotted to the pdf page
     * @return
     */
    List<PlotImagable> getEntitiesToPlot();

    /**
     * Draw any objects that are not PlotImagable onto the PDF page.
     */
    void drawNonImagesToPDFPage(Solution solution, PDPage page, PDPageContentStream contentStream);

    /**
     * cleanup any resources that got loaded to print the page
     */
    void cleanupAfterPlottingPage();
}
