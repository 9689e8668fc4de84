/*
 * Opens every readable .dwg file in one directory through a COM-driven AutoCAD session, deletes
 * its text and attribute entities, and reports the drawing's INSBASE point, its distinct point
 * entities and its extents to registered listeners. processDocument manages the session: it links
 * one on first use and restarts it periodically, and processDirectory quits it once the folder is
 * done. The listener wired up in main turns base and snap points into SQL insert statements in
 * <catalog>.sql and writes each drawing's extents to metadata.txt, both inside the scanned
 * directory. Listeners are called in registration order for every file.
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
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JFileChooser;

import jcw.AutoCAD.AcadApplication;
import jcw.AutoCAD.AcadAttribute;
import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.AcadEntity;
import jcw.AutoCAD.AcadPoint;
import jcw.AutoCAD.AcadText;
import jcw.AutoCAD._DAcadApplicationEvents;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class BaseParser implements _DAcadApplicationEvents {

  private static Logger logger = Logger.getLogger(BaseParser.class);

  /**
   * Entity type codes compared with getEntityType(): entities matching ACAD_POINT_ID feed the snap
   * point set, and those matching ACAD_TEXT_ID or ACAD_ATTRIBUTE_ID are deleted before any values
   * are read.
   */
  private static int ACAD_POINT_ID = 22;
  private static int ACAD_TEXT_ID = 32;
  private static int ACAD_ATTRIBUTE_ID = 5;

  /**
   * Current session. It is null until the first processDocument links one, and null again after
   * stopCad, which makes the next processDocument relink.
   */
  private AcadApplication acadApp;

  private String catalogName;
  private String createdDate;
  /**
   * Notified in insertion order for every file; a listener added twice is called twice, and remove
   * drops only its first occurrence.
   */
  private List<ParseEventListener> listeners;
  /**
   * Counts files handled while a session was already linked; it drives the periodic restart in
   * processDocument and is never reset.
   */
  private int fileCount;

  /**
   * Stores the labels only; no CAD connection is made until the first processDocument call.
   */
  public BaseParser(String catalogName, String createdDate) throws ComJniException, IOException {

    this.catalogName = catalogName;
    this.createdDate = createdDate;
    this.fileCount = 0;
    this.listeners = new LinkedList<ParseEventListener>();
  }

  public void addListener(ParseEventListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(ParseEventListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * Listeners read the catalog name and date back through these getters to tag their output rows.
   */
  public String getCatalogName() {
    return catalogName;
  }

  public String getCreatedDate() {
    return createdDate;
  }

  /*-- File Processing --*/
  private void processDirectory(File directory) throws ComJniException, IOException {

    // TODO: Recurse
    for (File file : directory.listFiles()) {

      // Only the directory's immediate entries are checked, and each .dwg goes through
      // processDocument, which links the session on the first one.
      if (isCadFile(file)) {

        processDocument(file);

      }

    }

    // Quits the application after the last file, even a session that linkCad attached to rather
    // than started, and leaves acadApp null.
    stopCad();
  }

  /**
   * Accepts regular, readable files whose name ends in .dwg in any letter case, e.g. Plan.DwG;
   * plan.dwg.bak and directories are rejected.
   */
  public final boolean isCadFile(File file) {

    return file.isFile() && file.canRead() && file.getName().matches(".*\\.[dD][wW][gG]$");
  }

  /**
   * Handles one drawing end to end. It ensures a session, opens the file and strips text and
   * attributes. It then notifies listeners of the base point, each distinct point entity and the
   * extents, in that order, before closing.
   */
  public final void processDocument(File file) throws ComJniException, IOException {

    Point pExtMin, pExtMax, pInsbase;
    Point[] pSnapPnts;

    // The first file only links a session and is not counted; later files increment fileCount
    // first. In one continuous run the restart therefore happens before the 501st, 1001st, ...
    // file (fileCount 500, 1000, ...).
    if (acadApp == null) {

      linkCad();

    }
    else if (++fileCount % 500 == 0) {

      // Restart AutoCAD every 500 files
      stopCad();
      startCad();
    }

    // Opens the drawing by absolute path in the current session; every later command and variable
    // read acts on this document.
    AcadDocument acadDoc = acadApp.getDocuments().open(file.getAbsolutePath());

    // Turn off AutoCAD Voodoo
    acadDoc.sendCommand("PLAN  ");
    // The trailing spaces in these command strings are submitted like Enter presses, so PLAN and
    // the PDMODE change complete before entities are read.
    acadDoc.sendCommand("PDMODE 0 ");

    // Remove the Text and Attribute entities
    disableText(acadDoc, ".*");
    // Extents and points are read only after these deletions, and the deletions persist because
    // the document is closed with true below.
    disableAttributes(acadDoc);

    // Get the InsbasePoint
    pInsbase = new Point(acadDoc.getVariable("INSBASE"));

    // The listeners receive the INSBASE point with the .dwg extension stripped from the file name,
    // e.g. Plan.DWG becomes Plan.
    for (ParseEventListener listener : listeners) {

      listener.handleBasePoint(this, file.getName().replaceAll("\\.[dD][wW][gG]", ""), pInsbase.x, pInsbase.y, pInsbase.z);
    }

    // Snap Points come back sorted by x, then y, then z
    pSnapPnts = getSnapPoints(acadDoc);

    // Each distinct point reaches every listener once; points with identical x, y and z have
    // already been merged by the TreeSet in getSnapPoints.
    for (Point pPoint : pSnapPnts) {

      for (ParseEventListener listener : listeners) {

        listener.handleSnapPoint(this, file.getName().replaceAll("\\.[dD][wW][gG]", ""), pPoint.x, pPoint.y, pPoint.z);
      }

    }

    // Both extents come back as double arrays; Point(Variant) takes their first three components.
    pExtMin = new Point(acadDoc.getVariable("extmin"));
    pExtMax = new Point(acadDoc.getVariable("extmax"));

    for (ParseEventListener listener : listeners) {

      // Max is passed before min, matching the parameter order of fileComplete.
      listener.fileComplete(this, file.getName().replaceAll("\\.[dD][wW][gG]", ""), pExtMax, pExtMin);
    }

    // true is the save-changes flag of the COM Close call, so the text and attribute deletions are
    // written back to the .dwg file.
    acadDoc.close(new Variant(true));
  }

  /**
   * Attaches to a running application if COM has one registered, otherwise starts one. Either way
   * this parser is registered for its events, and acadApp is set on normal return.
   */
  public final void linkCad() throws ComJniException {

    /* Obtain an instance of the AutoCAD Application */

    try {

      // The COM bridge runtime is initialised at most once per process, before any COM object is
      // requested.
      if (!Dll.isLoaded()) {

        Dll.runRoyaltyFree(643829846L);
      }

      logger.debug("Trying to connect with a current session of AutoCad...");
      // getActiveObject throws ComJniException when no instance is running, which sends control to
      // startCad below.
      acadApp = AcadApplication.getAcadApplicationFromUnknown(ComLib.getActiveObject(AcadApplication.ClassID));

      acadApp.add_DAcadApplicationEventsListener(this);

    }
    catch (ComJniException cje) {

      startCad();
    }

    logger.debug("Found Autocad " + acadApp.getVersion());
  }

  /**
   * Always creates a new instance and replaces acadApp without quitting any previous one, so the
   * old session has to be stopped first, as processDocument does.
   */
  public final void startCad() throws ComJniException {

    logger.debug("Trying to start new session of AutoCad...");
    acadApp = new AcadApplication();

    // Register for COM Event Callbacks
    acadApp.add_DAcadApplicationEventsListener(this);

    // Show this
    acadApp.setVisible(true);

    // A fixed two-second pause for start-up; an interrupt only cuts the wait short and is
    // otherwise ignored.
    try {

      // Wait for the application to fully come up
      Thread.sleep(2000);

    }
    catch (InterruptedException ie) {

    }

    // The new session may hold an initial document; closing it with false discards it unsaved, so
    // only drawings opened by processDocument remain.
    AcadDocument tempDoc = acadApp.getActiveDocument();

    if (tempDoc != null) {
      tempDoc.close(new Variant(false));
    }

  }

  /**
   * Works with no session: quit is skipped but the two-second wait still runs, and acadApp always
   * ends null so the next processDocument relinks.
   */
  public final void stopCad() throws ComJniException {

    if (acadApp != null) {

      acadApp.quit();

    }

    /*-- Give AutoCAD time to shut down --*/
    try {

      Thread.sleep(2000);

    }
    catch (InterruptedException ie) {

    }

    acadApp = null;

  }

  /*-------------- Instance Methods --------------*/

  private final void disableAttributes(AcadDocument acadDoc) throws ComJniException {

    // Matching entities are collected first and deleted afterwards, so the index loop walks a
    // model space whose count and order do not change under it.
    List<AcadAttribute> attrList = new LinkedList<AcadAttribute>();
    AcadEntity acadEntity;

    // Get the Model Space Entities
    int entityCount = acadDoc.getModelSpace().getCount();

    // entityCount is read once before the loop, and items are fetched by zero-based index.
    for (int i = 0; i < entityCount; ++i) {

      acadEntity = acadDoc.getModelSpace().item(new Variant(i));

      if (acadEntity.getEntityType() == ACAD_ATTRIBUTE_ID) {

        // Attribute
        attrList.add(AcadAttribute.getAcadAttributeFromComPtr(acadEntity.getPtr()));
      }

    }

    // Process the Summary
    for (AcadAttribute acadAttr : attrList) {

      // Delete
      acadAttr.delete();

    }

  }

  private final void disableText(AcadDocument acadDoc, String matchPattern) throws ComJniException {

    // Same two-pass collect-then-delete as disableAttributes, applied to every entity matching
    // ACAD_TEXT_ID.
    List<AcadText> textList = new LinkedList<AcadText>();
    AcadEntity acadEntity;

    // Get the Model Space Entities
    int entityCount = acadDoc.getModelSpace().getCount();

    for (int i = 0; i < entityCount; ++i) {

      acadEntity = acadDoc.getModelSpace().item(new Variant(i));

      if (acadEntity.getEntityType() == ACAD_TEXT_ID) {

        // Text
        textList.add(AcadText.getAcadTextFromComPtr(acadEntity.getPtr()));
      }

    }

    // Process the Summary
    for (AcadText acadText : textList) {

      // Delete
      acadText.delete();

    }

  }

  /**
   * Gathers the coordinates of entities matching ACAD_POINT_ID into a TreeSet ordered by
   * Point.compareTo, so duplicates collapse. For example, (1,2,3), (1,2,3) and (0,5,0) yield two
   * entries, with (0,5,0) first. A model space with no such entities gives an empty array.
   */
  private final Point[] getSnapPoints(AcadDocument acadDoc) throws ComJniException {

    SortedSet<Point> snapPoint = new TreeSet<Point>();
    AcadEntity acadEntity;

    // Get the Model Space Entities
    int entityCount = acadDoc.getModelSpace().getCount();

    for (int i = 0; i < entityCount; ++i) {

      acadEntity = acadDoc.getModelSpace().item(new Variant(i));

      if (acadEntity.getEntityType() == ACAD_POINT_ID) {

        AcadPoint acadPoint = AcadPoint.getAcadPointFromComPtr(acadEntity.getPtr());

        snapPoint.add(new Point(acadPoint.getCoordinates()));
      }

    }

    return snapPoint.toArray(new Point[0]);
  }

  /*-------------- AcadApplicationEvent Interface Implementation --*/

  public int aRXLoaded(String arg0) {

    // Every application event callback here ignores its arguments and returns 0; the parser
    // registers itself as a listener but acts on none of the events.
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

  /**
   * Three-coordinate value used for INSBASE, the extents and point entities; its ordering sorts
   * and de-duplicates the snap points.
   */
  private class Point implements Comparable<Point> {

    // Point3d
    public double x;
    public double y;
    public double z;

    /**
     * Reads a COM safe array of doubles; an array shorter than three elements throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public Point(Variant point) throws ComJniException {

      double[] pVector;

      pVector = point.getSafeArray().getDoubleArray();

      x = pVector[0];
      y = pVector[1];
      z = pVector[2];

    }

    public Point(double x, double y, double z) {

      this.x = x;
      this.y = y;
      this.z = z;
    }

    @Override
    public int compareTo(Point o) {

      int rval = 0;

      // Lexicographic by x, then y, then z. For example, (1,2,9) against (1,3,0) ties on x and
      // returns -1 on y without looking at z. Points equal in all three coordinates compare as 0,
      // which TreeSet treats as one point.
      rval = this.x == o.x ? 0 : this.x > o.x ? 1 : -1;

      if (rval == 0) {
        rval = this.y == o.y ? 0 : this.y > o.y ? 1 : -1;
      }

      if (rval == 0) {
        rval = this.z == o.z ? 0 : this.z > o.z ? 1 : -1;
      }
      return rval;
    }

    public String toString() {

      // Metadata output format, e.g. ( 1.0, 2.0, 0.0) with no space before the closing
      // parenthesis.
      return "( " + this.x + ", " + this.y + ", " + this.z + ")";
    }

  }

  /*
   * A client of BaseParser will need to define a "method" of handling these events.
   */
  public abstract static class ParseEventListener {

    /**
     * For each drawing, handleBasePoint fires once, then handleSnapPoint once per distinct point
     * in ascending x, y, z order, then fileComplete. fileName is always the name without its .dwg
     * extension.
     */
    public abstract void handleBasePoint(BaseParser parser, String fileName, double x, double y, double z);

    public abstract void handleSnapPoint(BaseParser parser, String fileName, double x, double y, double z);

    public abstract void fileComplete(BaseParser parser, String fileName, Point extMax, Point extmin);
  }

  /* Double any single quotes so values stay inside their SQL string literals */
  private static String escapeSql(String value) {

    // null passes through unchanged, and string concatenation then writes it as the text null;
    // it's becomes it''s.
    return value == null ? null : value.replace("'", "''");
  }

  /*-------------- Static Start-Up Method --------------*/
  public static void main(String[] args) {

    // Inputs come from dialogs when there are no arguments, or from exactly three arguments:
    // catalog name, date and directory. Any other count leaves them null, and only the debug
    // message below is logged.
    String catalogName = null;
    String createdDate = null;
    File directory = null;

    // Logging is configured from log4j.properties in the working directory before anything else
    // logs.
    PropertyConfigurator.configure("log4j.properties");

    try {

      // Ask for input
      if (args.length == 0) {
        catalogName = IceOptionPane.showInputDialog("Enter Catalog Name");
        createdDate = IceOptionPane.showInputDialog("Enter Creation Date");
        directory = getCadDirectory();
      }

      // Read in from commandline
      if (args.length == 3) {
        catalogName = args[0];
        createdDate = args[1];
        directory = new File(args[2]);
      }

      // A cancelled dialog yields null and a missing directory fails the exists check; both end
      // the run with a debug message and nothing written.
      if ((catalogName == null) || (createdDate == null) || (directory == null) || (directory.exists() == false)) {
        logger.debug("catalogName createdDate directory");
      }
      else {
        // Both output files are created inside the scanned directory, the SQL one named after the
        // catalog (catalog C gives C.sql); FileWriter replaces any existing file of that name.
        final Writer writer = new BufferedWriter(new FileWriter(directory.getAbsolutePath() + "/" + catalogName + ".sql"));
        final Writer metadataWriter = new BufferedWriter(new FileWriter(directory.getAbsolutePath() + "/metadata.txt"));
        final File rootFolder = directory;
        try {

          BaseParser parser = new BaseParser(catalogName, createdDate);

          //
          // Write out the Points and the Metadata
          //
          parser.addListener(new ParseEventListener() {

            public void handleBasePoint(BaseParser parser, String fileName, double x, double y, double z) {

              try {

                // One line per point, with the coordinates packed into a single quoted value. File
                // A1 at (1.0, 2.0, 0.0) with catalog C and date D gives insert into base_point
                // values ('A1','1.0,2.0,0.0','C','D');
                writer.write("insert into base_point values ('" + escapeSql(fileName) + "','" + x + "," + y + "," + z + "','" + escapeSql(parser.getCatalogName()) + "','"
                    + escapeSql(parser.getCreatedDate()) + "');\n");

              }
              catch (IOException e1) {

                // A failed write is logged and skipped, so processing continues with the remaining
                // points and files.
                logger.debug("Failed to log query: insert into base_point values ('" + fileName + "','" + x + "," + y + "," + z + "','" + parser.getCatalogName() + "','" + parser.getCreatedDate() + "');");

              }
            }

            public void handleSnapPoint(BaseParser parser, String fileName, double x, double y, double z) {

              try {

                // Same row layout as base_point, with one row per distinct point entity.
                writer.write("insert into snap_point values ('" + escapeSql(fileName) + "','" + x + "," + y + "," + z + "','" + escapeSql(parser.getCatalogName()) + "','"
                    + escapeSql(parser.getCreatedDate()) + "');\n");

              }
              catch (IOException e1) {

                logger.debug("Failed to log query: insert into snap_point values ('" + fileName + "','" + x + "," + y + "," + z + "','" + parser.getCatalogName() + "','" + parser.getCreatedDate() + "');");

              }

            }

            public void fileComplete(BaseParser parser, String fileName, Point extMax, Point extMin) {

              try {

                // Each drawing gets a four-line block: the path rebuilt from the root folder with
                // a backslash separator and a lowercase .dwg suffix, the two extents, then a blank
                // line.
                metadataWriter.write(rootFolder.getAbsolutePath() + "\\" + fileName + ".dwg" + "\n");
                metadataWriter.write("extmin: " + extMin.toString() + "\n");
                metadataWriter.write("extmax: " + extMax.toString() + "\n");
                metadataWriter.write("\n");

              }
              catch (IOException e) {

                logger.debug("Failed to write metadata for file " + fileName);

              }

            }

          });

          // Processes all files and quits the application; the finally block closes both writers
          // whether or not this throws, which flushes their buffers.
          parser.processDirectory(directory);

        }
        finally {
          if (writer != null) {
            try {
              writer.close();
            }
            catch (IOException ex) {
            }
          }
          if (metadataWriter != null) {
            try {
              metadataWriter.close();
            }
            catch (IOException ex) {
            }
          }
        } // end finally
      } // End If-Else (Parameters are good)

    }
    catch (ComJniException cje) {

      // COM and I/O failures from any stage end the run with a fatal log entry, after the writers
      // have been closed.
      logger.fatal("Fatal COM Error (" + cje.getMessage() + ")", cje);
    }
    catch (IOException ioe) {

      logger.fatal("Fatal IO Error (" + ioe.getMessage() + ")", ioe);
    }
  }

  /**
   * Asks for one directory and returns null when the dialog is not approved, which main treats as
   * missing input.
   */
  private static File getCadDirectory() {

    IceFileChooser fileChooser = new IceFileChooser();
    fileChooser.setApproveButtonText("Select");
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    int returnVal = fileChooser.showOpenDialog(null);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      return fileChooser.getSelectedFile();

    }
    else {

      return null;
    }
  }

}
