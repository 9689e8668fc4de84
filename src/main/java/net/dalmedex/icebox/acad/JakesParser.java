/*
 * Batch tool that attaches to a CAD session and asks for a log name and a set of drawings. For
 * each drawing it logs and deletes the text and point entities and runs a fixed series of
 * commands. It then logs the extents and an insertion offset line before saving. All work happens
 * inside the constructor, so creating an instance runs the whole batch; main only sets up logging
 * first. Every line goes to one QueryLogger opened under the entered name and closed after the
 * last drawing.
 */
package net.dalmedex.icebox.acad;

import com.inzoom.comjni.ComJniException;
import com.inzoom.comjni.Variant;

import java.io.File;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.vecmath.Point3f;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.AcadText;
import jcw.AutoCAD._DAcadApplicationEvents;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icecad.cadtree.AcadConnector;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.LoggingOutputStream;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class JakesParser implements _DAcadApplicationEvents {

  /**
   * Logs under BaseParser's category, so its messages follow that logger's configuration.
   */
  private static Logger logger = Logger.getLogger(BaseParser.class);

  /**
   * Entity type codes compared with getEntityType(); the matching text and point entities are
   * logged and deleted from each drawing.
   */
  private static int ACAD_POINT_ID = 22;
  private static int ACAD_TEXT_ID = 32;

  /**
   * The name entered at start-up and handed to QueryLogger; it names the log, not a drawing.
   */
  private String fileName;

  private QueryLogger sqlLogger;
  private AcadApplication acadApp;

  /**
   * Runs the whole batch: connect, ask for the log name, ask for drawings, process them in chooser
   * order, then close the log. The connection is made before any dialog, so a COM failure aborts
   * before anything is asked.
   */
  public JakesParser() throws ComJniException {

    // Connect to AutoCAD
    initCad();

    // Get the File Name InitString
    fileName = IceOptionPane.showInputDialog("Enter File Name");

    // Start the Logger
    sqlLogger = new QueryLogger(fileName);

    // Process each selected drawing
    for (File cadFile : getCadFiles()) {

      processDocument(cadFile);

    }

    // Close the Log File
    sqlLogger.close();
  }

  /*-- File Processing --*/
  private List<File> getCadFiles() {

    // Directories are expanded one level, keeping readable regular .dwg files in any case;
    // directly selected files pass the same test. An unapproved dialog returns an empty list, so
    // no drawing is opened and the log is simply closed.
    List<File> filesToProcess = new LinkedList<File>();

    IceFileChooser fileChooser = new IceFileChooser();
    fileChooser.setApproveButtonText("Open");
    fileChooser.setMultiSelectionEnabled(true);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

    int returnVal = fileChooser.showOpenDialog(null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      for (File selectedFile : fileChooser.getSelectedFiles()) {

        if (selectedFile.isDirectory()) {

          for (File file : selectedFile.listFiles()) {

            if (file.isFile() && file.canRead() && file.getName().matches(".*\\.[Dd][Ww][Gg]$")) {

              filesToProcess.add(file);

            }

          }

        }
        else if (selectedFile.isFile() && selectedFile.canRead() && selectedFile.getName().matches(".*\\.[Dd][Ww][Gg]$")) {

          filesToProcess.add(selectedFile);

        }
      }
    }

    return filesToProcess;
  }

  private final void processDocument(File file) throws ComJniException {

    // The drawing's absolute path heads its block in the log, before the deletion lines.
    AcadDocument doc = acadApp.getDocuments().open(file.getAbsolutePath());

    // Trace
    sqlLogger.log(file.getAbsolutePath());

    // Remove the Text and Point entities
    deleteBlocks(doc);

    // Switch to a single viewport
    doc.sendCommand("(command \"viewports\" \"si\") ");

    // Set Voodoo Options
    doc.sendCommand("PLAN  ");
    // Trailing spaces in these strings are submitted like Enter presses, completing each command's
    // prompts; they run after the deletions, and save below keeps their effects.
    doc.sendCommand("pedit m all  y j 0.1  ");

    Point3f minPoint, maxPoint;
    Point3f flippedPoint;

    Point3f insBase = null;

    // Get the drawing extents
    minPoint = getCoordinates(doc.getVariable("extmin"));
    maxPoint = getCoordinates(doc.getVariable("extmax"));

    // Top-left corner of the extents in drawing coordinates: min x, max y, with z forced to 0.
    flippedPoint = new Point3f(minPoint.x, maxPoint.y, 0);

    insBase = getCoordinates(doc.getVariable("INSBASE"));

    sqlLogger.log("extmin: " + minPoint.toString());
    sqlLogger.log("extmax: " + maxPoint.toString());
    // Offset of INSBASE from that corner, with y negated. For extmin (0,0), extmax (100,50) and
    // INSBASE (10,20), the corner is (0,50) and the log line is SVG_IP:
    // NULL,10.0,30.0,0,NULL,0,0,0,NULL,1,1,1.
    sqlLogger.log("SVG_IP: NULL," + (insBase.x - flippedPoint.x) + "," + ((insBase.y - flippedPoint.y) * -1) + ",0,NULL,0,0,0,NULL,1,1,1");

    // Spacer
    sqlLogger.log("");

    // Saving before close keeps the deletions and command effects in the .dwg file.
    doc.save();
    doc.close();
  }

  /**
   * acadApp comes from the shared AcadConnector; this parser then registers for application events
   * and logs the version.
   */
  private final void initCad() throws ComJniException {

    AcadConnector acadLoader = AcadConnector.getInstance();
    acadApp = acadLoader.connect().getAcadApp();

    acadApp.add_DAcadApplicationEventsListener(this);
    logger.debug("Found Autocad " + acadApp.getVersion());
  }

  /*-------------- AutoCAD Instance Methods --------------*/
  private final void deleteBlocks(AcadDocument acadDoc) throws ComJniException {

    // One pass over model space sorts entities into text and point lists, and deletion happens
    // afterwards so the indexed loop never sees the collection change. Each deletion is logged
    // first, numbered from 0 per kind, with the text string, insertion point and rotation for
    // text.
    List<AcadText> textList = new LinkedList<AcadText>();
    List<AcadPoint> pointList = new LinkedList<AcadPoint>();
    AcadEntity acadEntity;

    // Get the Model Space Entities
    int entityCount = acadDoc.getModelSpace().getCount();

    for (int i = 0; i < entityCount; ++i) {

      acadEntity = acadDoc.getModelSpace().item(new Variant(i));

      int entityId = acadEntity.getEntityType();
      if (entityId == ACAD_TEXT_ID) {

        // Text
        textList.add(AcadText.getAcadTextFromComPtr(acadEntity.getPtr()));
      }
      else if (entityId == ACAD_POINT_ID) {

        // Point
        pointList.add(AcadPoint.getAcadPointFromComPtr(acadEntity.getPtr()));
      }
    }

    // Process the Summary
    Point3f coordinate;
    int count = 0;
    for (AcadText acadText : textList) {

      coordinate = getCoordinates(acadText.getInsertionPoint());
      // Trace
      sqlLogger.log("Delete Text" + (count++) + ": \"" + acadText.getTextString() + "\" " + coordinate.x + "," + coordinate.y + "," + coordinate.z + " " + acadText.getRotation());
      // Delete
      acadText.delete();

    }

    // Point numbering restarts at 0, giving lines such as Delete Point0: x,y,z.
    count = 0;
    for (AcadPoint acadPoint : pointList) {

      coordinate = getCoordinates(acadPoint.getCoordinates());
      // Trace
      sqlLogger.log("Delete Point" + (count++) + ": " + coordinate.x + "," + coordinate.y + "," + coordinate.z);
      // Delete
      acadPoint.delete();

    }

  }

  /**
   * Converts a COM safe array of doubles into a Point3f through ConversionUtilities.getIcePoint.
   */
  private final Point3f getCoordinates(Variant coordinate) throws ComJniException {

    return ConversionUtilities.getIcePoint(coordinate.getSafeArray().getDoubleArray());

  }

  /*-------------- AcadApplicationEvent Interface Implementation --*/

  public int aRXLoaded(String arg0) {

    // Every application event callback here ignores its arguments and returns 0; registration in
    // initCad does not trigger any handling.
    return 0;
  }

  public int aRXUnloaded(String arg0) {

    return 0;
  }

  public int appActivate() {

    return 0;
  }

  public int appDeactivate() {

    return 0;
  }

  public int beginCommand(String arg0) {

    return 0;
  }

  public int beginFileDrop(String arg0, boolean[] arg1) {

    return 0;
  }

  public int beginLisp(String arg0) {

    return 0;
  }

  public int beginModal() {

    return 0;
  }

  public int beginOpen(String[] arg0) {

    return 0;
  }

  public int beginPlot(String arg0) {

    return 0;
  }

  public int beginQuit(boolean[] arg0) {

    return 0;
  }

  public int beginSave(String arg0) {

    return 0;
  }

  public int endCommand(String arg0) {

    return 0;
  }

  public int endLisp() {

    return 0;
  }

  public int endModal() {

    return 0;
  }

  public int endOpen(String arg0) {

    return 0;
  }

  public int endPlot(String arg0) {

    return 0;
  }

  public int endSave(String arg0) {

    return 0;
  }

  public int lispCancelled() {

    return 0;
  }

  public int newDrawing() {

    return 0;
  }

  public int sysVarChanged(String arg0, Variant arg1) {

    return 0;
  }

  public int windowChanged(int arg0) {

    return 0;
  }

  public int windowMovedOrResized(int arg0, boolean arg1) {

    return 0;
  }

  /*-------------- Static Start-Up Method --------------*/
  public static void main(String[] args) {

    /*-- Configure Logging --*/
    PropertyConfigurator.configure(IceBoxApp.LOG_CONFIG);

    /*-- Print Out the Header --*/
    IceApp.startMessage();

    /*-- Optionally Pipe System.out/sys.err to the Logger --*/
    if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT) != null) {

      // With a level configured, System.out is routed into the root logger at that level; the
      // PrintStream flushes automatically.
      System.setOut(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSOUT)), true));
    }

    if (IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR) != null) {

      System.setErr(new PrintStream(new LoggingOutputStream(Logger.getRootLogger(), IceBoxApp.getLoggerLevel(IceBoxApp.LOG_SYSERR)), true));
    }

    try {

      // Constructing the parser runs the entire batch, and a COM failure anywhere in it ends with
      // a fatal log entry.
      new JakesParser();

    }
    catch (ComJniException cje) {

      logger.fatal("Fatal COM Error (" + cje.getMessage() + ")", cje);
    }

  }

}
