/*
 * Holds one saved plot view, made up of a view point, target, scale and title-block choice, and
 * moves it to and from a one-line .iceplot text file. savePlotView builds the line with
 * createPlotViewOutput, joining the fields with a double-pipe delimiter, and writes it to a file
 * the user picks. loadPlotView lets the user pick a file and reads its first line, and
 * parseViewString splits that line back into fields, replacing state only when every number
 * parses. The view name comes from the file name, not from the file contents.
 */
package net.lanmerex.icebox.iceoutput.core.newplot;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.vecmath.Point3d;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileFilters;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

/**
 * This class encapsulates all the information relating to the plot view.
 * 
 * 
 */
public class IcePlotView
{
    private static Logger logger = Logger.getLogger(IcePlotView.class);
    private static final String DELIMITER = "||";
    /**
     * String.split takes a regex in which a bare pipe means alternation, so the pipes are escaped
     * to match DELIMITER literally.
     */
    private static final String REGEX_DELIMITER = "\\|\\|";

    /**
     * Only written out, as field 0, and skipped when parsing; it stays null unless setIceFile is
     * called, and a null value is written as the text null.
     */
    private String iceFile;
    /**
     * Set from the loaded file's name without its extension, and only after a successful parse; it
     * is never saved in the file.
     */
    private String viewName;
    private Point3d viewPoint;
    private Point3d viewTarget;
    private float viewScale;
    private boolean titleBlockEnabled;
    private String titleBlockFile;

    public IcePlotView()
    {
        // e.g.
        // iceBoxPlotWindow3/plots/_default.iceplot||0.0||250.0||225.0||0.0||0.0||0.0||false||null
    }

    /**
     * Leaves iceFile unset; call setIceFile before savePlotView if the path should be recorded.
     */
    public IcePlotView(final String viewName, final Point3d viewPoint, final Point3d viewTarget, final float viewScale,
        final boolean titleBlockEnabled, final String titleBlockFile)
    {
        this.viewName = viewName;
        this.viewPoint = viewPoint;
        this.viewTarget = viewTarget;
        this.viewScale = viewScale;
        this.titleBlockEnabled = titleBlockEnabled;
        this.titleBlockFile = titleBlockFile;
    }

    /**
     * Load the plot view from a local file.
     * 
     * @return boolean, true if this file is loaded, false if not.
     */
    public boolean loadPlotView()
    {
        IceFileChooser chooser = new IceFileChooser();
        chooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Load");
        chooser.setFileFilter(FileFilters.getIcePlotFileFilter());
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);

        boolean loaded = false;

        // Cancelling or closing the dialog returns false and leaves every field unchanged.
        int returnVal = chooser.showOpenDialog(null);
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
            File viewFile = chooser.getSelectedFile();
            if(viewFile != null)
            {
                loaded = parsePlotViewFile(viewFile);
            }
        }

        return loaded;
    }

    /**
     * Save the plot view to a local file.
     */
    public void savePlotView()
    {
        // Built before asking for a file, so viewPoint and viewTarget must be non-null even if the
        // user then cancels.
        String plotViewInfo = createPlotViewOutput();
        File saveFile = FileUtilities.getSaveFile(IceApp.getAAppFrame(), FileFilters.getIcePlotFileFilter());
        if(saveFile != null) // check for user cancel
        {
            saveFile = FileUtilities.validateFileExtension(saveFile, ".iceplot");
            BufferedWriter writer = null;
            try
            {
                // FileWriter replaces any existing file of that name.
                writer = new BufferedWriter(new FileWriter(saveFile));
                writer.write(plotViewInfo);
                writer.flush();
            }
            catch (IOException e)
            {
                IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Failed to save plot view", "File Error",
                    JOptionPane.ERROR_MESSAGE);
                logger.error("Failed to save plot view", e);
            }
            finally
            {
                FileUtilities.close(writer);
            }
        }
    }

    /**
     * Parse all the plot view information from a file.
     * 
     * @param plotViewFile
     */
    private boolean parsePlotViewFile(final File plotViewFile)
    {
        String plotViewInfo = readPlotViewInfoFromFile(plotViewFile);
        // A null or empty line counts as unparsed, so a read failure shows its own dialog and then
        // this corrupt-file dialog as well.
        boolean parsed = plotViewInfo != null && !plotViewInfo.isEmpty() ? parseViewString(plotViewInfo) : false;

        if(!parsed)
        {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
                "File is currpted or contains invalid plot view info. No view will be loaded.", "File Error",
                JOptionPane.ERROR_MESSAGE);
            logger.error("File is currpted or contains invalid plot view info. No view will be loaded.");
        }
        else
        {
            viewName = FileUtilities.removeExtension(plotViewFile.getName());
        }

        return parsed;
    }

    /**
     * Read plot view info as a string from the file.
     * 
     * @param plotViewFile
     * @return String
     */
    private String readPlotViewInfoFromFile(final File plotViewFile)
    {
        String line = null;
        BufferedReader reader = null;

        String plotViewInfo = null;
        try
        {
            reader = new BufferedReader(new FileReader(plotViewFile));
            // Only the first line is used; an empty file gives null here because readLine returns
            // null at end of stream.
            plotViewInfo = reader.readLine(); // read plot view info in the front.
        }
        catch (FileNotFoundException e)
        {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "File not found or permission denied.",
                "File Error", JOptionPane.ERROR_MESSAGE);
            logger.error("File not found or permission denied.", e);
        }
        catch (IOException e)
        {
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
                "Error occured while reading plot view from the file.", "File Error", JOptionPane.ERROR_MESSAGE);
            logger.error("Error occured while reading plot view from the file.", e);
        }

        // Null on any read error, after the user has been shown a message.
        return plotViewInfo;
    }

    /**
     * Parse the string to load values oft he plot view.
     * 
     * @param viewString
     */
    private boolean parseViewString(final String viewString)
    {
        // The -1 limit keeps trailing empty fields, so a line ending in the delimiter keeps its
        // empty last field; at least ten fields are needed, index 0 (the ICE file path) is
        // skipped, and any extra fields are ignored.
        String[] viewValues = viewString.split(REGEX_DELIMITER, -1);
        if(viewValues.length < 10)
        {
            return false;
        }
        boolean parsed = true;

        Point3d viewPoint = null, viewTarget = null;
        float viewScale = 0.0f;
        try
        {
            // Point fields are indexes 1 to 3, target fields 4 to 6 and the scale 7; a bad number
            // in any of them ends parsing before any field is changed.
            Double x = Double.parseDouble(viewValues[1]);
            Double y = Double.parseDouble(viewValues[2]);
            Double z = Double.parseDouble(viewValues[3]);
            viewPoint = new Point3d(x.doubleValue(), y.doubleValue(), z.doubleValue());

            x = Double.parseDouble(viewValues[4]);
            y = Double.parseDouble(viewValues[5]);
            z = Double.parseDouble(viewValues[6]);
            viewTarget = new Point3d(x.doubleValue(), y.doubleValue(), z.doubleValue());

            viewScale = Float.parseFloat(viewValues[7]);
        }
        catch (NumberFormatException e)
        {
            parsed = false;
        }

        if(!parsed)
        {
            return parsed;
        }

        // parseBoolean never throws: only true, in any letter case, gives true, and anything else
        // gives false.
        final boolean titleBlockEnabled = Boolean.parseBoolean(viewValues[8]);
        final String titleBlockFileName = viewValues[9];

        // Fields are assigned only here, after every numeric field has parsed, so a rejected line
        // leaves the previous view untouched.
        this.viewPoint = viewPoint;
        this.viewTarget = viewTarget;
        this.viewScale = viewScale;
        this.titleBlockEnabled = titleBlockEnabled;
        this.titleBlockFile = titleBlockFileName;

        return parsed;
    }

    /**
     * Creates a string to be saved to a file
     * 
     * @return String
     */
    private String createPlotViewOutput()
    {
        // Fields go out in the order parseViewString reads them: ICE file, point x y z, target x y
        // z, scale, title flag and title file, which gives ten fields and nine delimiters.
        StringBuilder sb = new StringBuilder();

        sb.append(iceFile + DELIMITER); // ICE file path
        // e.g. iceBoxPlotWindow3/plots/_default.iceplot

        String px = Double.toString(viewPoint.x);
        String py = Double.toString(viewPoint.y);
        String pz = Double.toString(viewPoint.z);
        // Double.toString keeps enough digits for Double.parseDouble to recover the same value, so
        // saved coordinates load back exactly.
        sb.append(px + DELIMITER + py + DELIMITER + pz + DELIMITER); // view point
        // e.g. 0.0||250.0||225.0||

        String tx = Double.toString(viewTarget.x);
        String ty = Double.toString(viewTarget.y);
        String tz = Double.toString(viewTarget.z);
        sb.append(tx + DELIMITER + ty + DELIMITER + tz + DELIMITER); // view target
        // e.g. 0.0||0.0||0.0||

        sb.append(Float.toString(viewScale) + DELIMITER); // scale
        // e.g. 0.2

        sb.append(Boolean.toString(titleBlockEnabled) + DELIMITER); // title enabled
        // e.g. false||

        sb.append(titleBlockFile); // title filepath
        // e.g. null
        return sb.toString();
    }

    public String getViewName()
    {
        return viewName;
    }

    public Point3d getViewPoint()
    {
        return viewPoint;
    }

    public void setViewPoint(Point3d viewPoint)
    {
        this.viewPoint = viewPoint;
    }

    public Point3d getViewTarget()
    {
        return viewTarget;
    }

    public void setViewTarget(Point3d viewTarget)
    {
        this.viewTarget = viewTarget;
    }

    public float getViewScale()
    {
        return viewScale;
    }

    public void setViewScale(float viewScale)
    {
        this.viewScale = viewScale;
    }

    public boolean isTitleBlockEnabled()
    {
        return titleBlockEnabled;
    }

    public void setTitleBlockEnabled(boolean titleBlockEnabled)
    {
        this.titleBlockEnabled = titleBlockEnabled;
    }

    public void setTitleBlockFile(String titleBlockFile)
    {
        this.titleBlockFile = titleBlockFile;
    }

    public void setIceFile(String iceFile)
    {
        this.iceFile = iceFile;
    }
}
