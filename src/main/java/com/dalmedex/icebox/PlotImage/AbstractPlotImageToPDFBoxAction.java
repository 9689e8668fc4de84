package com.dalmedex.icebox.PlotImage;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.vecmath.Point2f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.menus.actions.CommandIceAction;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Base action for generating a PDF file for plot image.
 */
public abstract class AbstractPlotImageToPDFBoxAction extends CommandIceAction {

    /**
     * Resource key for the menuItem of the pdfReport
     */
    public static final String TAG_SET_MENU_NAME = "Plot Selected to PDF...";
    public static final String TAG_SET_MENU_NAME_CAD_ACTION = "Plot_PDF";

    /**
     * Static, so the last approved folder is shared by every subclass and instance for the whole
     * session. It stays null until the first approved save.
     */
    private static String previousDirectory = null;

    /**
     * A field rather than a local because the Runnable run on the event thread must write it. It
     * is read after invokeAndWait returns.
     */
    private int chooserResult = 0;
    private int progress = 0;

    public static final String progressMessage = "Generating PDF File(s)...";

    public AbstractPlotImageToPDFBoxAction(String rbundleName, String rbundleVar) {
        super(rbundleName, rbundleVar, null);
    }

    public AbstractPlotImageToPDFBoxAction() {
        this(TAG_SET_MENU_NAME, TAG_SET_MENU_NAME_CAD_ACTION);
    }

    /**
     * Get a list of pages. The list of entities in a page will be plotted into a single pdf page.
     *
     * @param solution
     * @return
     */
    public abstract List<PlotImagablePage> getPagesToPlot(Solution solution);

    /**
     * A hook for executing after generating pdf.
     */
    public void cleanupAfterPlotting(Solution solution) {
    }

    @Override
    public boolean commandActionPerformed(AppView view) {

        List<PlotImagablePage> pagesToPlot = getPagesToPlot(view.getSolution());

        // With no pages, no chooser is shown and no file is written, but the status window is
        // still hidden below.
        if (pagesToPlot.size() > 0) {
            // Progress starts before the chooser opens, with one step per page.
            startProgress(pagesToPlot.size());
            File file = getUserSelectedFile();
            if (file != null) {
                saveToFile(file, view, pagesToPlot);
            }
        }
        // Runs on every path: an empty page list, a cancelled chooser, and after saving.
        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
        return true;
    }

    /**
     * Plot the images to the pdf file and open it if successful
     *
     * @param file  the file to save the pdf
     * @param view  the current view
     * @param pages the pages of PlotImagable
     */
    protected void saveToFile(File file, AppView view, List<PlotImagablePage> pages) {
        if (file != null) {
            plotPagesToDocument(view, pages, file);
            try {
                // Hands the file to the platform's default viewer. If that fails it is only
                // logged, and the PDF stays on disk.
                openPDFFile(file);
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }

    /**
     * get the user defined file target for the save operation
     */
    protected File getUserSelectedFile() {
        return getUserSelectedFile(null);
    }

    /**
     * @param panel the swing component to display in the chooser.
     */
    protected File getUserSelectedFile(JPanel panel) {
        File selected = null;
        // A new chooser is built on each call; only the directory carries over between runs.
        JFileChooser chooser = new PDFFileChooser();
        //set the options from last execution
        if (previousDirectory != null) {
            chooser.setCurrentDirectory(new File(previousDirectory));
        }
        if (panel != null) {
            chooser.setAccessory(panel);
        }
        try {
            // Blocks the calling thread until the modal save dialog closes. invokeAndWait throws
            // an Error when called on the event dispatch thread, so this method must run off it.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    chooserResult = chooser.showSaveDialog(IceBoxApp.getMainPanel());
                }
            });
        } catch (InterruptedException e) {
            logger.error(e);
        } catch (InvocationTargetException e) {
            logger.error(e);
        }

        // Anything other than approval returns null and keeps the remembered directory.
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            selected = chooser.getSelectedFile();
            //Save the options for the next execution
            previousDirectory = chooser.getCurrentDirectory().getAbsolutePath();
        }
        return selected;
    }

    /**
     * Save the pages to the given file.
     *
     * @param view
     * @param pages
     * @param file  the output file
     */
    protected void plotPagesToDocument(final AppView view, final List<PlotImagablePage> pages, final File file) {
        try {
            PDDocument document = new PDDocument();
            // One Render2D from the main panel draws every page.
            Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
            // Pages are added in list order, one PDF page each.
            for (PlotImagablePage page : pages) {
                plotPage(view, document, render2D, page);
                setProgress(progress++);
            }
            // Written only after every page is plotted. A page that fails is reported inside
            // plotPage and the loop goes on.
            document.save(file);
            document.close();
        } catch (IOException e) {
            logger.error(e);
            IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Cannot save file. ".concat(e.getMessage()), "Error Saving File", IceOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs after a successful save, a failed save, or any other exception from plotting.
            cleanupAfterPlotting(view.getSolution());
        }
    }

    public int getProgress() {
        return progress;
    }

    protected void setProgress(int val) {
        progress = val;
        IceProgressManager.updateProgressStatus(progress, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
    }

    protected void startProgress(int length) {
        IceProgressManager.startProgressStatus(progressMessage, length, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
    }

    /**
     * Open the PDF file in a Viewer
     *
     * @param file
     * @throws IOException
     */
    protected void openPDFFile(File file) throws IOException {
        Desktop.getDesktop().open(file);
    }

    /**
     * Use PDFbox library to plot a image to the target Page.
     *
     * @param view
     * @param document
     * @param render2D Ice utility to draw images.
     * @param plotPage a page with entities to plot
     */
    protected void plotPage(AppView view, PDDocument document, Render2D render2D, PlotImagablePage plotPage) {

        try {
            List<PlotImagable> toPlot = plotPage.getEntitiesToPlot();

            //A4 Size by default
            float scaleForPoints = 0.03937008f * PDFBoxUtilities.INCH;
            PDPage pdPage = new PDPage(new PDRectangle(getPageWidthInMM() * scaleForPoints, getPageHeightInMM() * scaleForPoints));
            document.addPage(pdPage);

            // Appends to the new page's content, compressed, with the graphics state reset before
            // drawing.
            PDPageContentStream contentStream = new PDPageContentStream(document, pdPage, PDPageContentStream.AppendMode.APPEND, true, true);
            // Images are drawn in list order, so later entries paint over earlier ones.
            for (PlotImagable toDraw : toPlot) {

                // Each entity gets its own root node on its layer name, sized to the page in mm.
                PlotImage2DRootNode imagePanel = new PlotImage2DRootNode(toDraw.getPlotLayerName(), render2D, getPageWidthInMM(), getPageHeightInMM());
                BufferedImage img = imagePanel.drawImage(toDraw, view.getSolution().getSolutionSetting());
                PDImageXObject ximage = LosslessFactory.createFromImage(document, img);

                // Note the units: the size scale receives the page size in mm, while location and
                // image size below receive it in points.
                float pdfScale = toDraw.getSizeScale(getPageWidthInMM(), getPageHeightInMM());

                Point2f translation = toDraw.getPlotLocation(pdPage.getMediaBox().getWidth(), pdPage.getMediaBox().getHeight());

                // Drawn at the translation, with the entity's width and height multiplied by the
                // size scale. At the default scale of 6, a 50-point width becomes 300 points.
                contentStream.drawImage(ximage,
                        translation.x, translation.y,
                        toDraw.getPlotImageWidth(pdPage.getMediaBox().getWidth()) * pdfScale,
                        toDraw.getPlotImageHeight(pdPage.getMediaBox().getHeight()) * pdfScale);
            }
            // Called after all images, so anything drawn here sits on top of them, on the same
            // open content stream.
            plotPage.drawNonImagesToPDFPage(view.getSolution(), pdPage, contentStream);
            contentStream.close();
        } catch (IOException e) {
            // Reported and swallowed, so the caller goes on with the next page.
            logger.error(e);
            IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), "Cannot save page. ".concat(e.getMessage()), "Error Saving File", IceOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs whether the page plotted or failed.
            plotPage.cleanupAfterPlottingPage();
        }
    }

    /**
     * get the height of the pdf page being generated.
     *
     * @return
     */
    protected int getPageHeightInMM() {
        // With a width of 297 this is landscape A4. Subclasses override both methods for other
        // sizes.
        return 210; //A4 Size by default
    }

    /**
     * get the width of the pdf page being generated
     *
     * @return
     */
    protected int getPageWidthInMM() {
        return 297; //A4 Size by default
    }
}
