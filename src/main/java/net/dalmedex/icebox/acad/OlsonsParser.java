/*
 * Scans one directory for readable drawing files, opens each in an AutoCAD session over COM, reads
 * its INSBASE system variable and writes one "path,x,y,z" line per drawing to INSBASE.txt in that
 * directory. The constructors choose the directory, and init drives the run: it opens the output
 * writer, attaches to or starts AutoCAD through initCad, feeds each drawing to processDocument and
 * finally quits AutoCAD with stopCad. The acadApp and writer fields are shared by those steps.
 * Every 500 drawings the session is quit and restarted. The AutoCAD event callbacks are
 * implemented only because the class registers itself as a listener.
 */
package net.dalmedex.icebox.acad;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.ComLib;
import com.inzoom.comjni.Dll;
import com.inzoom.comjni.Variant;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD._DAcadApplicationEvents;

import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Parses a directory of ACAD dwgs extracting the insertion base of each and
 * writing it to INSBASE.txt in that directory.
 */
public class OlsonsParser implements _DAcadApplicationEvents {

    private static Logger logger = Logger.getLogger(OlsonsParser.class);

    /**
     * COM handle for the current AutoCAD session; initCad or startCad set it, and each restart
     * replaces it with a new instance.
     */
    private AcadApplication acadApp;

    /**
     * Opened at the start of init and closed in its finally block; processDocument appends one
     * line per drawing.
     */
    private BufferedWriter writer;

    /**
     * Asks the user for a directory; if the chooser is cancelled, nothing is processed and no
     * output file is created.
     */
    public OlsonsParser() throws ComJniException, IOException {
        File directory = getCadDirectory();
        if (directory != null) {
            init(directory);
        }
    }

    /**
     * A null argument or a path that is not a directory is ignored silently, with no output file
     * and no error.
     */
    public OlsonsParser(File cadDirectory) throws ComJniException, IOException {
        if (cadDirectory != null && cadDirectory.isDirectory()) {
            init(cadDirectory);
        }
    }

    /**
     * Returns the selected directory only when the user approves the dialog; any other result
     * gives null.
     */
    private File getCadDirectory() {
        IceFileChooser fileChooser = new IceFileChooser();
        fileChooser.setApproveButtonText("Select");
        fileChooser.setFileSelectionMode(IceFileChooser.DIRECTORIES_ONLY);
        int toReturn = fileChooser.showOpenDialog(null);
        if (toReturn == IceFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Accepts readable regular files whose name ends in ".dwg" in any letter case, so "Plan.DwG"
     * matches but "plan.dwg.bak" does not.
     */
    private final boolean isCadFile(File file) {
        return (file.isFile() && file.canRead() && file.getName().matches(
                ".*\\.[dD][wW][gG]$"));
    }

    /**
     * The output file is opened without append, so an INSBASE.txt left by an earlier run is
     * overwritten. If any step throws, the exception leaves init, but the finally block still
     * closes the writer.
     */
    private final void init(File directory) throws ComJniException, IOException {
        try {
            // Setup outfile...
            writer = new BufferedWriter(new FileWriter(directory.getAbsolutePath()
                    + "/INSBASE.txt"));

            // Counts only drawing files, so other files in the directory do not bring the restart
            // point forward.
            int count = 0;
            initCad();
            File[] files = directory.listFiles();
            for (int index = 0; index < files.length; index++) {
                if (isCadFile(files[index])) {
                    ++count;
                    // Restarts before processing the 500th, 1000th, and later drawings, so those
                    // drawings open in a fresh session.
                    if (count % 500 == 0) {
                        stopCad();
                        startCad();
                    }
                    processDocument(files[index]);
                }
            }
            // Quits whichever session acadApp holds, including one that initCad attached to
            // because it was already running.
            stopCad();
        } finally {
            // Clean up outfile...
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Opens the drawing, reads INSBASE as a safe array of doubles and writes its first three
     * values after the absolute path, then closes the drawing. A failure on any drawing propagates
     * and ends the whole run.
     */
    private final void processDocument(File file) throws ComJniException,
            IOException {
        logger.debug("Processing File: " + file.getAbsolutePath());
        AcadDocument doc = acadApp.getDocuments().open(file.getAbsolutePath());
        Variant v = doc.getVariable("INSBASE");
        double[] da = v.getSafeArray().getDoubleArray();
        writer.write(file.getAbsolutePath() + "," + da[0] + "," + da[1] + "," + da[2]
                + "\n");
        // Passes false when closing, so the drawing is closed without saving.
        doc.close(new Variant(false));
    }

    /**
     * Loads the COM runtime once, then tries to attach to a running AutoCAD. If no running
     * instance can be found, the ComJniException is caught and a new session is started instead.
     */
    private final void initCad() throws ComJniException {
        if (!Dll.isLoaded()) {
            // placeholder for the ComJNI royalty-free licence key
            Dll.runRoyaltyFree(0L);
        }
        try {
            // Connect to cad and get the acad app.
            logger.debug("Trying to connect with a current session of AutoCad...");
            acadApp = AcadApplication.getAcadApplicationFromUnknown(ComLib.getActiveObject(AcadApplication.ClassID));
            acadApp.add_DAcadApplicationEventsListener(this);
        } catch (ComJniException e) {
            startCad();
        }
        logger.debug("Found Autocad " + acadApp.getVersion());
    }

    private final void startCad() throws ComJniException {
        logger.debug("Trying to start new session of AutoCad...");
        acadApp = new AcadApplication();
        acadApp.add_DAcadApplicationEventsListener(this);
        // After showing the new session, waits a fixed two seconds and ignores interruption before
        // it uses the session.
        acadApp.setVisible(true);
        try {
            // Cad takes a few seconds to warm up.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        // Close the drawing the new session opened with.
        AcadDocument doc = acadApp.getActiveDocument();
        // Closes the drawing that a new session opens with, discarding it unsaved, so only the
        // scanned drawings are open.
        if (doc != null) {
            doc.close(new Variant(false));
        }
    }

    private final void stopCad() throws ComJniException {
        // The fixed two-second wait after quitting gives the old session time to close before
        // startCad creates the next one.
        acadApp.quit();
        try {
            // Cad takes a few seconds to wrap up.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Like every event callback below, this does nothing and returns 0.
     */
    public int aRXLoaded(String appName) {
        return 0;
    }

    public int aRXUnloaded(String appName) {
        return 0;
    }

    public int appActivate() {
        return 0;
    }

    public int appDeactivate() {
        return 0;
    }

    public int beginCommand(String commandName) {
        return 0;
    }

    public int beginFileDrop(String fileName, boolean[] cancel) {
        return 0;
    }

    public int beginLisp(String firstLine) {
        return 0;
    }

    public int beginModal() {
        return 0;
    }

    public int beginOpen(String[] fileName) {
        return 0;
    }

    public int beginPlot(String drawingName) {
        return 0;
    }

    public int beginQuit(boolean[] cancel) {
        return 0;
    }

    public int beginSave(String fileName) {
        return 0;
    }

    public int endCommand(String commandName) {
        return 0;
    }

    public int endLisp() {
        return 0;
    }

    public int endModal() {
        return 0;
    }

    public int endOpen(String fileName) {
        return 0;
    }

    public int endPlot(String drawingName) {
        return 0;
    }

    public int endSave(String fileName) {
        return 0;
    }

    public int lispCancelled() {
        return 0;
    }

    public int newDrawing() {
        return 0;
    }

    public int sysVarChanged(String sysVarName, Variant newValue) {
        return 0;
    }

    public int windowChanged(int windowState) {
        return 0;
    }

    public int windowMovedOrResized(int windowHandle, boolean moved) {
        return 0;
    }

    /**
     * Reads the log4j configuration from log4j.properties in the working directory. With no
     * arguments the chooser is shown, with one argument that path is used, and with more arguments
     * nothing happens. COM and IO failures are only logged as fatal.
     */
    public static void main(String[] args) {
        PropertyConfigurator.configure("log4j.properties");
        try {
            if (args.length == 0) {
                new OlsonsParser();
            }
            if (args.length == 1) {
                new OlsonsParser(new File(args[0]));
            }
        } catch (ComJniException e) {
            logger.fatal("Fatal COM Error (" + e.getMessage() + ")", e);
        } catch (IOException e) {
            logger.fatal("Fatal IO Error (" + e.getMessage() + ")", e);
        }
    }
}
