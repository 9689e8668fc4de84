/*
 * Static helpers for file choosers, path strings, text and property files, and saving or loading
 * solution documents as XML in plain, gzip or zip containers. Chooser helpers hand their dialog
 * result to getFileChosen, which stores the chosen parent directory under the "FilePath" property;
 * setToSessionPath reads it back so the next dialog opens in the same place. Saving runs
 * saveIceFile, then saveToXMLFileNewFormat or Solution.saveToXMLFile, then saveFile, which calls
 * writeXMLFile for the XML body and adds extra zip entries; a backup save writes a .tmp file and
 * then rotates .bak and the target. Loading runs the public loadICEFile overloads, which bracket
 * the work with IceClassInstantiator.beginLoad/endLoad, check the file type, let the
 * PersistentFileManager reader take the zip's extra files, and parse with parseXMLFile. The status
 * codes are returned by save and load, and statusMessage holds one message per code.
 */
package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.io.resourceWriters.InternalIceFileResourceManager;
import com.dalmedex.icebox.icecore.ui.filechooser.FileFuture;
import com.dalmedex.icebox.icecore.ui.filechooser.MultiFileSystemFileChooser;
import com.dalmedex.icebox.icecore.ui.filechooser.sources.FileSystemSource;
import com.dalmedex.icebox.icecore.ui.filechooser.sources.LocalFileSystemSource;
import com.dalmedex.icecloud.filesystems.gdrive.GoogleDriveFileSystemSource;
import com.dalmedex.icecloud.filesystems.locking.CloudFileLockingUtilities;
import com.dalmedex.icecloud.filesystems.util.CloudFileSystemUtilities;
import com.outsystems.LockEntry;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.FileFilters.BakFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.DXFFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.GenericFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.GenericMultiFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.IceFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.JPGFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.MacroFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.TXTFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.XMLFileFilter;
import net.lanmerex.icelib.filehandling.exceptions.UserCanceledException;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.SaveCommand;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.xmlFiles.XMLLoadable;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.common.io.LineIterator;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.common.ui.IceFileChooserImagePreview;
import net.dalmedex.icebox.utilities.AssetFileException;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.SaveCadDataCommand;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileLock;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.classloader.IceClassInstantiator;
import net.dalmedex.icecore.plugin.systemInterfaces.IceFileSystemSourceAdapter;
import net.dalmedex.industry.walls.AbstractSubWall;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.SAXException;

public class IceFileUtilities {
    private static Logger logger = Logger.getLogger(IceFileUtilities.class);

    public static final String ICE_TYPICAL_EXTENSION = ".ite";

    /**
     * Codes compared against the result of FileUtilities.checkFileExtension. The switch in
     * setFilterForFileChooser(FileFilter) and the "append an extension when missing" checks in the
     * chooser helpers branch on these three values.
     */
    public static final int SAME_EXTENSION = 1;
    public static final int DIFFERENT_EXTENSION = 2;
    public static final int NO_EXTENSION = 3;

    public static String version = "$Revision$";


    /**
     * Shared accumulator that traverseTheDirectoryToFindJPG appends to and returns. Nothing in
     * this class clears it, so a second traversal adds to the results of the first, and a caller
     * who wants a fresh list must clear it first.
     */
    public static Vector<File> allDirectoryFiles = new Vector<File>();

    /**
     * Accepts only directories and has an empty description; setFilterForFileChooser(FileFilter)
     * offers it next to the caller's filter so the user can pick a directories-only view.
     */
    private static FileFilter directoryFilter = new FileFilter() {
        public boolean accept(File f) {
            return f.isDirectory();
        }

        public String getDescription() {
            return "";
        }
    };

    // status codes returned by the save and load methods
    public static final int SUCCESSFUL = 0;
    public static final int CANCELLED = 1;
    public static final int UNKNOWN_ERROR = 2;
    public static final int FILE_NOT_FOUND = 3;
    public static final int IO_ERROR = 4;
    public static final int PREMATRUE_END = 5;
    public static final int PARSER_CONFIGURATION_EXCEPTION = 6;
    public static final int SAX_EXCEPTION = 7;
    public static final int INVALID_FILE_NAME = 8;
    public static final int UNKNOWN_FILE_FORMAT = 9;
    /**
     * AUTOCAD_FILE_FORMAT (10) is the highest code, and statusMessage has eleven entries, one for
     * each code 0 to 10 in the same order, so statusMessage[INVALID_FILE_NAME] is the
     * invalid-characters text. A new code needs its message appended at the matching index.
     */
    public static final int AUTOCAD_FILE_FORMAT = 10;

    // messages indexed by status code
    public static final String[] statusMessage = {"Save Successful", "Save Cancelled", "Unknown Error",
            "File not found. You may not have read/write permission for this file location", "IO Error.",
            "Save has ended prematurely. File may be corrupted", "ParserConfigurationException", "SaxException",
            "Invalid File Name. Cannot include any of the following characters: \\/:*?\"<>|",
            "ICE was unable to load the selected file. The file is in an unknown format.",
            "ICE was unable to load the selected file. The file is in the AutoCAD/DWG format."};

    /***************************************************************************
     * This method will get an entire filename with absolute path and get the
     * filename only:
     * i.e. C:\Program Files\icebox\configuration.dxh would return configuration.dxh
     * @param fileName
     * @return
     **************************************************************************/

    public static String parseFileNameFromPath(String fileName) {
        // A forward slash takes precedence, and backslashes are only used when the string has no
        // '/'. For example, "C:/dir\a.txt" cuts after index 2 and gives "dir\a.txt". A string with
        // neither separator is returned unchanged, and a null argument throws NullPointerException
        // at indexOf.
        if (fileName.indexOf("/") > -1) { //UNIX
            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
        } else if (fileName.indexOf("\\") > -1) { //WINDOWS
            fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length());
        }
        return fileName;
    }

    /***************************************************************************
     * Takes the full path name of a file and parses out the path without the filename
     * @param fileName
     * @return
     **************************************************************************/

    public static String parsePathNoFileNameFromPath(String fileName) {
        // The trailing separator is kept, so "/home/u/a.txt" gives "/home/u/". With no separator
        // at all the whole input is returned, not an empty string, so callers cannot tell a bare
        // name from a directory path. As in parseFileNameFromPath, '/' wins over '\'.
        if (fileName.indexOf("/") > -1) { //UNIX
            fileName = fileName.substring(0, fileName.lastIndexOf("/") + 1);
        } else if (fileName.indexOf("\\") > -1) { //WINDOWS
            fileName = fileName.substring(0, fileName.lastIndexOf("\\") + 1);
        }
        return fileName;
    }

    /***************************************************************************
     * Removes all back slashes from a string and replaces them with forward
     * slashes. 
     * @param path
     * @return
     **************************************************************************/

    public static String normalizePath(String path) {
        // String.replace already replaces every occurrence in one call, so the loop body runs at
        // most once. For example, "a\b\c" becomes "a/b/c".
        while (path.indexOf("\\") > -1) {
            path = path.replace("\\", "/");
        }
        return path;
    }

    /***************************************************************************
     * If the path is from a URL, special characters are encoded in the URL. This
     * causes the file creation for a File object to fail. This method strips the
     * URL prefix and decodes the path for the File object.
     * @return
     **************************************************************************/

    public static String getPathFromURL(String path) {
        String result = path;

        if (path.startsWith("file:///")) {
            result = DatabaseInteractor.decode(path.substring(8));
        } else if (path.startsWith("file:/")) {
            result = DatabaseInteractor.decode(path.substring(6));
        } else if (path.startsWith("http://")) {
            result = DatabaseInteractor.decode(path.substring(7));
        } else {
            result = DatabaseInteractor.decode(path);
        }
        return result;
    }

    /**
     * Returns the (normal) path of the current local location
     * @return String
     */

    public static String getCurrentPath() {
        // new File("").toURI() resolves against the working directory, and its URI path starts
        // with '/'. substring(1) drops that slash, so "/C:/work/" becomes "C:/work/". The result
        // is used as a starting directory in the openFile overloads.
        File f = new File("");
        URI uri = f.toURI();
        String currentPath = uri.getPath();
        currentPath = currentPath.substring(1, currentPath.length());
        return currentPath;
    }


    /**
     * This method sets a filter for a filechooser to the passed in extension.
     * @param extension the extension to set for the filefilter, i.e. dxf.
     * @param fileFilterName the name to set the file filter
     * @return the jfilechooser configured with the appropriate filter.
     */

    public static IceFileChooser setFilterForFileChooser(String extension, String fileFilterName) {
        IceFileChooser fc = new IceFileChooser();
        GenericFileFilter genericFilter = new GenericFileFilter(extension, fileFilterName);
        fc.setFileFilter(genericFilter);
        return fc;
    }


    /**
     * Creates an icefile chooser with file filters for ice and bak files.
     * The chooser is created on the event dispatch thread.
     *
     * @return the JFileChooser with the file filter set
     */

    public static IceFileChooser setFilterForFileChooser() {
        // Swing components should be built on the event dispatch thread. When the caller is
        // already on it, run() is called directly, because invokeAndWait throws when called from
        // the dispatch thread. If the wait is interrupted or run() fails, only a stack trace is
        // printed, and getChooser may then return null.
        JChooserCreater creator = new JChooserCreater();
        try {
            if (EventQueue.isDispatchThread()) {
                creator.run();
            } else {
                SwingUtilities.invokeAndWait(creator);
            }
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        }
        return creator.getChooser();
    }

    /***************************************************************************
     * Creates a file chooser that accepts backup files.
     * @return
     **************************************************************************/

    public static IceFileChooser setBakFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();

        BakFileFilter backupFilter = new BakFileFilter();
        fc.setFileFilter(backupFilter);
        return fc;
    }

    /**
     * Sets a file to only accept JPG files.
     * @return
     */

    public static IceFileChooser setJPGFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new JPGFileFilter());
        return fc;
    }

    /**
     * Sets a file to only accept CSV files.
     * @return
     */

    public static IceFileChooser setCSVFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new CSVFileFilter());
        return fc;
    }

    public static IceFileChooser setMacroFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new MacroFileFilter());
        return fc;
    }

    public static IceFileChooser setXMLFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new XMLFileFilter());
        return fc;
    }

    public static IceFileChooser setDXFFilterForFileChooser() {
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new DXFFileFilter());
        return fc;
    }

    /**
     * This method takes in a file filter and creates a file chooser from it.
     *
     * @param fileFilter
     * @return
     */

    public static IceFileChooser setFilterForFileChooser(FileFilter fileFilter) {
        // Whatever filter the caller passes, approval always checks the selected name against
        // ".sif". A name ending in ".sif", or one with no extension, is accepted. Any other
        // extension shows an error, and the chooser stays open because super.approveSelection is
        // not called.
        IceFileChooser fc = new IceFileChooser() {
            public void approveSelection() {
                String filename = getSelectedFile().getName();

                FileUtilities.checkFileExtension(filename, ".sif");

                switch (FileUtilities.checkFileExtension(filename, ".sif")) {
                    case SAME_EXTENSION:
                    case NO_EXTENSION:
                        super.approveSelection();
                        break;
                    case DIFFERENT_EXTENSION:
                        IceOptionPane.showMessageDialog(this,
                                "You are attempting to save a file with the wrong extension.",
                                "File Naming Error", JOptionPane.ERROR_MESSAGE);
                        break;
                    default:
                        // An unexpected code from checkFileExtension also returns without
                        // approving, so the dialog remains open just as in the wrong-extension
                        // case.
                        return;
                }

            }
        };

        // Both filters are offered in the chooser's filter list. The caller's filter is added
        // last.
        fc.addChoosableFileFilter(directoryFilter);

        fc.addChoosableFileFilter(fileFilter);
        return fc;
    }

    /**
     * gets the file from the chooser.
     *
     * @param fc           jfilechooser
     * @param chooserResult  int returns from the filechooser
     * @return
     */

    public static File getFileChosen(IceFileChooser fc, int chooserResult) {
        // Only APPROVE_OPTION yields a file; CANCEL_OPTION and ERROR_OPTION return null and leave
        // the properties untouched. On approval, the parent directory is stored as "FilePath",
        // which setToSessionPath uses to start the next dialog there.
        File theFile = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            theFile = fc.getSelectedFile();
            IceBoxProperties.setProperty("FilePath", theFile.getParent());
        }
        return theFile;
    }

    /**
     * extension is given without a dot. FilenameUtils.getExtension returns "" for a name with no
     * dot, so both a missing and a different extension lead to appending. "report" becomes
     * "report.csv" and "report.txt" becomes "report.txt.csv", while "report.CSV" is kept because
     * the comparison ignores case. "FilePath" is stored after the adjustment, though the parent
     * directory is the same either way.
     */
    public static File getFileChosen(IceFileChooser fc, int chooserResult, String extension) {
        File theFile = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            theFile = fc.getSelectedFile();
            String currentExt = FilenameUtils.getExtension(theFile.getName());
            if (currentExt == null || !currentExt.equalsIgnoreCase(extension)) {
                //This will catch the case when there is NO extension or if the extension is WRONG
                theFile = new File(theFile.getAbsoluteFile() + "." + extension);
            }
            IceBoxProperties.setProperty("FilePath", theFile.getParent());
        }
        return theFile;
    }

    /**
     * Removes the file file extension from the filename.
     * //TODO: A filename can have multiple periods in it.  Create a smarter algorithm to find the correct formatted file extension (i.e. 8.3 or 3.3)
     *
     * @param filename
     * @return
     */
    public static String removeFileExtension(String filename) {
        // The cut is at the last dot anywhere in the string, so "archive.tar.gz" becomes
        // "archive.tar", and a dot in a directory name counts too: "dir.v2/file" becomes "dir". A
        // null argument is returned as null.
        if (filename != null) {
            if (filename.indexOf('.') > -1) {
                filename = filename.substring(0, filename.lastIndexOf('.'));
            }
        }
        return filename;
    }

    /**
     * Shows a save dialog for ICE files.
     */
    public static File saveFile() {
        // Uses the chooser built by setFilterForFileChooser() (.ice, .bak and combined filters),
        // opens it in the session directory with no parent component, and appends no extension.
        IceFileChooser fc = setFilterForFileChooser();
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int chooserResult = fc.showSaveDialog(null);
        return getFileChosen(fc, chooserResult);
    }

    public static File saveXMLFile(Component parent) {
        // No parent path or name is passed, so saveXMLFile never has a known file and always shows
        // the dialog.
        return saveXMLFile(parent, null, null, true, ".ice");
    }

    public static File saveXMLFile(Component parent, String parentPath, String fname, boolean showDialog, String extension) {
        return saveXMLFile(parent, parentPath, fname, showDialog, extension, false, null);
    }

    public static File saveXMLFile(Component parent, String parentPath, String fname, boolean showDialog, String extension,
                                   boolean overwrite, String docName) {

        // The local source is always first. When registration bit 67 is on, the Google Drive
        // source follows, then every source created by each plugin adapter, in the adapters'
        // iteration order. openFile(Component, String) builds the same list.
        List sources = new ArrayList();
        sources.add(new LocalFileSystemSource());
        if (IceBoxConfiguration.isRegistrationBitOn(67)) {
            sources.add(new GoogleDriveFileSystemSource());
            Collection<IceFileSystemSourceAdapter> fileSystemAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceFileSystemSourceAdapters();
            for (Iterator sysItr = fileSystemAdapters.iterator(); sysItr.hasNext(); ) {
                IceFileSystemSourceAdapter adapter = (IceFileSystemSourceAdapter) sysItr.next();
                sources.addAll(adapter.createFileSystemSources());
            }
        }

        // The chooser is built in save mode before it is known whether the dialog is needed; it is
        // only shown further down when no usable file is known or the dialog is forced.
        MultiFileSystemFileChooser fileChooser = new MultiFileSystemFileChooser(JFileChooser.SAVE_DIALOG, (FileSystemSource[]) sources.toArray(new FileSystemSource[sources.size()]));


        File f = null;

        //if true, the save dialog is shown even when a file is known
        boolean forceDialog = overwrite;

        // A name rejected by isValidFileName (no dot, empty base name, or a reserved character) is
        // dropped. This leaves f null and forces the dialog.
        if (fname != null) {
            if (!isValidFileName(fname)) {
                fname = null;
            }
        }

        // A file is used directly only when both parts are known, showDialog is false and the name
        // already ends with the extension; for example "plan.ice" with ".ice" gives new
        // File(parentPath, "plan.ice"). Every other combination leaves f null.
        if (parentPath != null && fname != null) {

            if (!showDialog && fname.endsWith(extension)) {
                f = new File(parentPath, fname);

            } else {
                int index = fname.lastIndexOf(extension);

                String noExtensionName = null;

                if (index != -1) {
                    noExtensionName = fname.substring(0, index);
                }

            }
        }

        if (f != null) {
            //Check if cloud file service is available, and if not override editability setting and create a prompt, if a cloud file
            if (IceBoxConfiguration.isRegistrationBitOn(67) && CloudFileSystemUtilities.isCloudFile(f)) {
                if (CloudFileSystemUtilities.isInternetConnected()) {
                    if (CloudFileLockingUtilities.isCloudLockingServiceAvailable()) {
                        // Only when online and the locking service answers is the lock checked. A
                        // lock held by another user or PC triggers the lock-lost prompt and forces
                        // the dialog; no lock, or the user's own lock, keeps the known file. If
                        // the locking service is unavailable, nothing changes here.
                        LockEntry lock = CloudFileLockingUtilities.getLockInfoForFile(f);

                        if (lock != null && (!CloudFileLockingUtilities.lockBelongsToCurrentUserAndPC(lock))) {
                            CloudFileLockingUtilities.promptForLockLost(lock);
                            forceDialog = true;
                        }
                    }
                } else {
                    CloudFileSystemUtilities.promptForCloudServicesUnavailableOnSave();
                    forceDialog = true;
                }
            }

            // File.canWrite is false for a file that does not exist yet, so a known but
            // never-saved name also forces the dialog, as do a lock by another user and a
            // read-only session.
            if (!f.canWrite() || IceFileLockManager.getInstance().isLockedByAnotherUser(f)) {
                forceDialog = true;
            } else if (IceBoxApp.getCurrentSolution().isReadOnlySession()) {
                forceDialog = true;
            }
        }

        if (f == null || (forceDialog)) {
            //No usable file is known, so ask where the file should be saved.
            f = null;
            int ok = fileChooser.showSaveDialog();
            // Only APPROVE_OPTION from showSaveDialog yields a file.
            if (ok == JFileChooser.APPROVE_OPTION) {

                // The chooser returns a FileFuture; its get() supplies the File that is returned.
                f = fileChooser.getSelectedFile().get();
            }

        }

        return f;
    }


    public static final File chooseXMlFileAndValidateName(Component parent) {
        File f = null;

        // Goes through saveFile(FileFilter, Component), so an approved choice also updates the
        // session "FilePath".
        File iceFile = saveFile(new XMLFileFilter(), parent);
        if (iceFile != null) {
            // Both "no extension" and "different extension" append ".xml", so "data" becomes
            // "data.xml" and "data.txt" becomes "data.txt.xml".
            if (FileUtilities.checkFileExtension(iceFile.getName(), ".xml") == NO_EXTENSION ||
                    FileUtilities.checkFileExtension(iceFile.getName(), ".xml") == DIFFERENT_EXTENSION) {
                iceFile = new File(iceFile.getAbsolutePath() + ".xml");
            }

            f = iceFile;
        }

        return f;
    }

    /**
     * Filechooser that gets a JPG file as input.
     *
     * @return
     */
    public static File getFileJPGFileNameFromChooser(Component parentComponent) {
        IceFileChooser fc = setJPGFilterForFileChooser();
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int chooserResult = fc.showSaveDialog(parentComponent);
        File jpgFile = getFileChosen(fc, chooserResult);
        if (jpgFile != null) {
            // ".jpg" is appended only when the name has no extension at all; a name with another
            // extension, such as "shot.png", is returned as typed.
            if (FileUtilities.checkFileExtension(jpgFile.getName(), ".jpg") == NO_EXTENSION &&
                    chooserResult == JFileChooser.APPROVE_OPTION) {
                jpgFile = new File(jpgFile.getAbsolutePath() + ".jpg");
            }
        }
        return jpgFile;
    }

    /**
     * Filechooser that gets an ICL file as input as input.
     *
     * @return
     */
    public static File getFileICLFileNameFromChooser(Component parentComponent, boolean saveComponent) {
        final String EXTENSION = "icl";
        // The same chooser serves saving and opening; saveComponent picks which dialog is shown.
        // In both cases ".icl" is appended only when the chosen name has no extension.
        IceFileChooser fc = FileUtilities.getChooserWithFilter(new GenericFileFilter(EXTENSION, "ICE Custom Libraries (*." + EXTENSION + ")"));
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int chooserResult = JFileChooser.CANCEL_OPTION;
        if (saveComponent) {
            chooserResult = fc.showSaveDialog(parentComponent);
        } else {
            chooserResult = fc.showOpenDialog(parentComponent);
        }
        File iclFile = getFileChosen(fc, chooserResult);
        if (iclFile != null) {
            if (FileUtilities.checkFileExtension(iclFile.getName(), "." + EXTENSION) == NO_EXTENSION &&
                    chooserResult == JFileChooser.APPROVE_OPTION) {
                iclFile = new File(iclFile.getAbsolutePath() + "." + EXTENSION);
            }
        }
        return iclFile;
    }

    /**
     * Filechooser that gets a CSV file as input.
     *
     * @return
     */
    public static File getFileCSVFileNameFromChooser(Component parentComponent) {
        IceFileChooser fc = setCSVFilterForFileChooser();
        // Starts in the data editor directory instead of the session path. It reads the selection
        // directly instead of through getFileChosen, so "FilePath" is not updated.
        File currPath = new File(QueryLogger.getDataEditorDir());
        if (currPath != null) {
            fc.setCurrentDirectory(currPath);
        }
        fc.setMultiSelectionEnabled(false);
        int chooserResult = fc.showOpenDialog(parentComponent);
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            return fc.getSelectedFile();
        } else {
            return null;
        }
    }


    /**
     * Looks through the directory structure and extracts any files that have file extension ".jpg" in it.
     * It will traverse through into all subdirectories. Found files are added to allDirectoryFiles.
     *
     * @param file
     * @return
     */
    public static Vector<File> traverseTheDirectoryToFindJPG(File file) {
        // Recurses depth-first through every subdirectory. The match is a case-sensitive ".jpg"
        // suffix on the absolute path, so ".JPG" or ".jpeg" files are skipped. Each call returns
        // the shared allDirectoryFiles vector, not a list of its own.
        if (file.isDirectory()) {
            String files[] = file.list();
            for (int i = 0; i < files.length; i++) {
                //Check all files and directories within this directory, as it is
                //a directory itself.
                traverseTheDirectoryToFindJPG(new File(file, files[i]));
            }
        } else if (file.isFile()) {
            if (!file.isDirectory()) {
                if (file.getAbsolutePath().endsWith(".jpg")) {
                    allDirectoryFiles.add(file);
                }
            }
        }
        return allDirectoryFiles;
    }

    public static File saveMacroFile(Component parent) {
        // The chooser uses the macro filter, but ".txt" is the extension appended when the chosen
        // name has none.
        IceFileChooser fc = setMacroFilterForFileChooser();
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int chooserResult = fc.showSaveDialog(parent);
        File theFile = getFileChosen(fc, chooserResult);
        if (theFile != null) {
            if (FileUtilities.checkFileExtension(theFile.getName(), ".txt") == NO_EXTENSION &&
                    chooserResult == JFileChooser.APPROVE_OPTION) {
                theFile = new File(theFile.getAbsolutePath() + ".txt");
            }
        }
        return theFile;
    }

    public static File saveSIFFile(FileFilter fileFilter) {
        // Uses setFilterForFileChooser(FileFilter), whose approveSelection only accepts names
        // ending in ".sif" or having no extension; no extension is appended afterwards.
        IceFileChooser fc = setFilterForFileChooser(fileFilter);
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);

        int chooserResult = fc.showSaveDialog(null);
        return getFileChosen(fc, chooserResult);
    }

    public static File pickFileUsingChooser(FileFilter fileFilter, Component parent) {
        // Plain alias that returns saveFile(fileFilter, parent) unchanged.
        return saveFile(fileFilter, parent);
    }

    @Deprecated
    public static File saveFile(FileFilter fileFilter, Component parent, boolean overwriteWarning, String extension) {
        IceFileChooser fc = new net.dalmedex.common.ui.IceFileChooser();
        fc.setFileFilter(fileFilter);
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int result = fc.showSaveDialog(parent);
        File iceFile = getFileChosen(fc, result);
        int result1 = 0;

        if (iceFile != null) {
            // replace removes every occurrence of extension anywhere in the absolute path before
            // one copy is appended. For example, "C:/a.ice/b.ice" with ".ice" becomes
            // "C:/a/b.ice", and "b" becomes "b.ice".
            iceFile = new File(iceFile.getAbsolutePath().replace(extension, "") + extension);
        }
        if (overwriteWarning && iceFile != null && iceFile.exists()) {
            result1 = GuiUtilities.showConfirmYesNoDialog(
                    fc,
                    "File already exists, Are you sure you want to overwrite file?",
                    "OverWrite Warning");
            // Answering No recurses and reopens the whole dialog. Yes, and any other result such
            // as closing the confirmation, returns the chosen file.
            if (result1 == JOptionPane.NO_OPTION) {
                return saveFile(fileFilter, parent, overwriteWarning, extension);
            } else if (result1 == JOptionPane.YES_OPTION) {
                return iceFile;
            } else {
                return iceFile;
            }

        }
        return iceFile;
    }

    public static File saveFile(FileFilter fileFilter, Component parent, String extension) {
        IceFileChooser fc = new net.dalmedex.common.ui.IceFileChooser();
        fc.setFileFilter(fileFilter);
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int result = fc.showSaveDialog(parent);
        // The three-argument getFileChosen appends the extension, given without a dot, when it is
        // missing or different.
        return getFileChosen(fc, result, extension);
    }

    public static File saveFile(FileFilter fileFilter, Component parent) {
        IceFileChooser fc = new net.dalmedex.common.ui.IceFileChooser();
        fc.setFileFilter(fileFilter);
        fc.setMultiSelectionEnabled(false);
        setToSessionPath(fc, null);
        int result = fc.showSaveDialog(parent);
        return getFileChosen(fc, result);
    }

    public static File saveFileSWT(String extension[], Shell shell) {
        // SWT's FileDialog.open returns the chosen path, or null when cancelled. Unlike the Swing
        // helpers, it appends no extension and does not update "FilePath".
        FileDialog fd = new FileDialog(shell, SWT.SAVE);
        fd.setText("Save");
        fd.setFilterExtensions(extension);
        String selected = fd.open();
        if (selected != "" && selected != null) {
            return new File(selected);
        } else {
            return null;
        }
    }

    public static File openFile() {
        // Unlike most overloads, this one does not call setToSessionPath, so the chooser opens in
        // its own default directory.
        IceFileChooser fc = setFilterForFileChooser();
        int chooserResult = fc.showOpenDialog(null);
        return getFileChosen(fc, chooserResult);
    }

    /**
     * @param typeFilter        FileFilter type.
     * @param component         Parent Component
     * @param letter            Title of the DialogTitle
     * @param isFilterIncluded  whether the accept-all file filter is offered.
     * @param accessory         Preview icon of the image pane.
     * @return
     */
    public static File openFile(FileFilter typeFilter, Component component, String letter, boolean isFilterIncluded, IceFileChooserImagePreview accessory) {
        IceFileChooser fileChooser = new IceFileChooser();
        fileChooser.setFileFilter(typeFilter);
          /* File chooser title */
        fileChooser.setDialogTitle(letter);
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        // The working directory is set first, but setToSessionPath below overrides it when the
        // properties are valid and hold "FilePath". When the properties are not valid, it is
        // overridden with the user default directory. The working directory therefore stays only
        // when the properties are valid but "FilePath" is unset.
        fileChooser.setCurrentDirectory(new File(getCurrentPath()));
        fileChooser.setAcceptAllFileFilterUsed(isFilterIncluded);
        if (accessory != null) {
            fileChooser.setAccessory(accessory);
            // Registering the preview as a property change listener lets it follow selection
            // changes and redraw its image.
            fileChooser.addPropertyChangeListener(accessory);
        }

        setToSessionPath(fileChooser, null);
        File theFile = getFileChosen(fileChooser, fileChooser.showOpenDialog(component));

        return theFile;
    }

    public static File openFile(
            FileFilter typeFilter,
            Component component, String letter) {
        return openFile(typeFilter, component, letter, true, null);
    }

    public static File openFile(Component parent) {
        IceFileChooser fc = setFilterForFileChooser();
        // Same order as the five-argument overload: the working directory is set, then the session
        // path may replace it.
        fc.setCurrentDirectory(new File(getCurrentPath()));

        setToSessionPath(fc, null);
        int chooserResult = fc.showOpenDialog(parent);
        return getFileChosen(fc, chooserResult);

    }

    /**
     * Returns the FileFuture from the multi-source chooser, or null when the dialog is not
     * approved. Cloud files can therefore be resolved later by the caller, and "FilePath" is not
     * updated.
     */
    public static FileFuture openFile(Component parent, String tile) {
        List sources = new ArrayList();
        sources.add(new LocalFileSystemSource());
        if (IceBoxConfiguration.isRegistrationBitOn(67)) {
            sources.add(new GoogleDriveFileSystemSource());
            Collection<IceFileSystemSourceAdapter> fileSystemAdapters = PluginManager.getIceBoxMainPanelCustomizer().getIceFileSystemSourceAdapters();
            for (Iterator sysItr = fileSystemAdapters.iterator(); sysItr.hasNext(); ) {
                IceFileSystemSourceAdapter adapter = (IceFileSystemSourceAdapter) sysItr.next();
                sources.addAll(adapter.createFileSystemSources());
            }
        }

        MultiFileSystemFileChooser fileChooser = new MultiFileSystemFileChooser(JFileChooser.OPEN_DIALOG, (FileSystemSource[]) sources.toArray(new FileSystemSource[sources.size()]));

        int fileChooserValue = fileChooser.showOpenDialog();
        FileFuture fFuture = null;
        // Only APPROVE_OPTION yields a FileFuture; any other result returns null.
        if (fileChooserValue == JFileChooser.APPROVE_OPTION) {
            fFuture = fileChooser.getSelectedFile();
        }

        return fFuture;

    }


    public static File openBakFile(Component parent, String dir) {
        IceFileChooser fc = setBakFilterForFileChooser();
        fc.setDialogTitle("Open Backup File");
        // An explicit directory wins; only a null dir falls back to the session path.
        if (dir != null) {
            fc.setCurrentDirectory(new File(dir));
        } else {
            setToSessionPath(fc, null);
        }
        int chooserResult = fc.showOpenDialog(parent);
        return getFileChosen(fc, chooserResult);
    }

    /**
     * If the session properties hold a file path, sets the chooser to that directory,
     * otherwise to the user's default directory. If a filename is given, it is
     * selected in that directory.
     *
     * @param chooser  IceFileChooser used for locating the file.
     * @param filename the filename to bring up, or null if this doesn't have to be brought up by default.
     */

    public static void setToSessionPath(IceFileChooser chooser, String filename) {
        // When the properties are valid but "FilePath" is unset, the chooser keeps whatever
        // directory it already had. A failure while setting the directory is printed and otherwise
        // ignored.
        if (IceBoxProperties.isValid()) {
            if (IceBoxProperties.checkValueNotNull("FilePath")) {
                try {
                    chooser.setCurrentDirectory(new File(IceBoxProperties.getPropertyValue("FilePath")));
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(FileUtilities.java,898)[" + e.getClass()
                            + "]: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // default is User default directory.
            chooser.setCurrentDirectory(FileUtilities.getUserDefaultDir());
        }
        if (filename != null) {
            // The name is joined to the current directory with '/', so the chooser opens with that
            // file preselected in that directory.
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory() + "/" + filename));
        }
    }

    public static File openFile(Component parent, Solution solution) {
        IceFileChooser fc = setFilterForFileChooser();
        // The solution's own saved location is preferred; the session path is used only when the
        // solution has none.
        if (solution.getIceFilePath() != null) {
            File currDir = new File(solution.getIceFilePath());
            fc.setCurrentDirectory(currDir);
        } else {
            setToSessionPath(fc, null);
        }
        int chooserResult = fc.showOpenDialog(parent);
        return getFileChosen(fc, chooserResult);
    }

    /**
     * Adds an extension to a filename
     */
    public static String addExtensionToFileName(String path, String extension) {
        // Plain concatenation with no separator, so the caller must include the dot: ("plan",
        // ".ice") gives "plan.ice", but ("plan", "ice") gives "planice".
        return path + extension;
    }


    /**
     * Gets all the jar files from that directory and writes the XML tags for maven
     * to the output file, using writeXMLTagsForMaven.
     *
     * @param directory Directory
     */
    public static void getJars(String directory) {
        File dir = new File(directory);
        File libraries[] = dir.listFiles();
        // Output always goes to one fixed file, which each call overwrites.
        File outputFile = new File("C://MavenEraseFile.txt");
        writeXMLTagsForMaven(libraries, outputFile, false);

    }

    /**
     * Writes XML tags for the jar files into the text file.
     *
     * @param library    - all files in one directory
     * @param outputFile - path and filename which xml tags will be written.
     * @param id         - if true, writes only id.
     *                   if false, writes groupid, artifactid version etc.
     */
    public static void writeXMLTagsForMaven(File library[], File outputFile, boolean id) throws StringIndexOutOfBoundsException {
        try {
            PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(outputFile)));
            for (int jj = 0; jj < library.length; jj++) {
                String filename = library[jj].getName();
                // Only names whose last extension is exactly ".jar" (case-sensitive) produce a
                // dependency, and the id is everything before the last dot. For example,
                // "lib-1.2.jar" gives the id "lib-1.2". FileWriter truncates the output file
                // first, so earlier contents are lost.
                int dot = filename.lastIndexOf(".");
                if (dot >= 0) {
                    String ext = filename.substring(dot);
                    if (ext.equals(".jar")) {
                        String id2 = filename.substring(0, dot);
                        p.println("\t<dependency>");
                        // With id true only an id element is written. Otherwise the fixed groupId
                        // "libs", the artifactId, an empty version and the jar file name are
                        // written.
                        if (id) {
                            p.println("\t\t" + "<id>" + id2 + "</id>");
                        } else {
                            p.println("\t\t" + "<groupId>libs</groupId>");
                            p.println("\t\t" + "<artifactId>" + id2 + "</artifactId>");
                            p.println("\t\t" + "<version></version>");
                            p.println("\t\t" + "<jar>" + library[jj].getName() + "</jar>");
                        }
                        p.println("\t" + "</dependency>");
                    }
                }
            }
            p.close();
        } catch (IOException e) {
            logger.error("IOException: " + e.getMessage() + " in writeXMLTagsForMaven[FileUtilities]");

        }

    }

    /**
     * @param file jar file
     *             Creates the jars directory beneath the local maven repository (Windows Environment)
     *             and copies the jar there with a "-1" version suffix.
     */
    public static void setMavenFileStructure(File file) throws StringIndexOutOfBoundsException {
        String mavenDir = "C:\\Documents and Settings\\builduser\\.maven\\repository\\libs";
        String jarDir = "jars";
        String fname = file.getName();
        String filename = fname;
        // A dot is required. "foo.jar" becomes "foo-1.jar", but a name with no dot makes
        // lastIndexOf return -1, and substring(0, -1) throws the StringIndexOutOfBoundsException
        // declared in the signature.
        int dot = filename.lastIndexOf(".");
        String name = filename.substring(0, dot);
        String newfname = fname.substring(0, dot) + "-" + 1 + fname.substring(dot);
        File directory = new File(mavenDir);
        // mkdirs is called for the repository directory and then for its jars subdirectory, so
        // both levels exist before the copy opens its output.
        boolean success = directory.mkdirs();
        directory = new File(directory, jarDir);
        success = directory.mkdirs();
        String out = mavenDir + File.separator + jarDir + File.separator + newfname;
        try {
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(out);
            int b = 0;
            // Copies one byte per read until read returns -1 at end of stream. A missing source or
            // unwritable target is only printed.
            while (true) {
                b = fis.read();
                if (b < 0) {
                    break;
                }
                fos.write(b);
            }
            fis.close();
            fos.close();
        } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();

        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }



    public static void saveToPropertyFile(String FileName, Vector lineStrings) {
        String filePath = new File(FileName).getAbsolutePath();
        try {

            // FileWriter truncates the file, and each element is written with its toString on its
            // own line, in vector order. Entries are typically built with createProperty.
            PrintWriter p = new PrintWriter(new BufferedWriter(new FileWriter(FileName)));
            for (int i = 0; i < lineStrings.size(); i++)
                p.println("" + lineStrings.get(i));
            p.close();

        } catch (IOException e) {
            //todo internationalize this
            logger.error("Property file was not saved properly");
            e.printStackTrace();
        }
    }

    public static String createProperty(boolean isCommented, String keyName, String valName) {
        // Produces "key=value", or "# key=value" when commented out, so the line is ignored by
        // property file readers.
        String property = keyName + "=" + valName;
        if (isCommented) {
            property = "# " + property;
        }
        return property;
    }

    public static final void writeXMLFile(Writer writer, PersistentFileManager.FileWriter fileWriter,
                                          XMLSaveable saveable, boolean isReportFile, boolean includeChildren)
            throws Exception {

        // The root element is named after the saveable's runtime class, and the same name closes
        // it. writeXMLFile does not close the caller's writer.
        XMLWriter xmlWriter = new XMLWriter(writer);
        xmlWriter.writeHeader();
        xmlWriter.writeElement(saveable.getClass().getName());

        if (isReportFile) {
            // Report mode only works for a Solution. Any other saveable gets an error dialog, and
            // an empty root element is still written, so the saved file is valid but has no
            // content.
            if (saveable instanceof Solution) {
                ((Solution) saveable).saveReportTreeToXML(xmlWriter, ReportUtility.getReportFlag());
            } else {
                IceOptionPane.showMessageDialog(null,
                        "Error, you can only save reports from solution.",
                        "Error",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            saveable.writeSelfToXMLFile(xmlWriter, includeChildren, fileWriter);
        }

        xmlWriter.closeElement(saveable.getClass().getName());
        xmlWriter.closeDocument(false);
    }

    /**
     * opens a zip file at this solution's file location, or returns null if it is not a zip file
     */
    public static ZipFile openZipFile(File solutionFile) throws FileNotFoundException {
        // Returns null for an existing file that is not a zip, which is how the callers tell zip
        // containers from other files. A missing file or null throws FileNotFoundException. The
        // caller must close a returned ZipFile.
        if (solutionFile != null && solutionFile.exists()) {
            ZipFile ziplet = null;
            try {
                ziplet = new ZipFile(solutionFile);
            } catch (IOException e) {
                logger.trace("File " + solutionFile.getAbsolutePath() + " is not a zip file.");
            }
            return ziplet;
        } else {
            throw new FileNotFoundException("File " +
                    ((solutionFile != null) ? solutionFile.getAbsolutePath() : "null") +
                    " not found.");
        }
    }

    /**
     * returns a stream to access the Solution data in this file
     */
    public static InputStream openStreamToFile(File solutionFile) throws FileNotFoundException, IOException {
        if (solutionFile != null && solutionFile.exists()) {
            InputStream iceo = null;

            //zip file
            ZipFile ziplet = openZipFile(solutionFile);

            if (ziplet != null) {
                // The zip must hold an XML_SAVE_NAME entry or, for older files, a
                // LEGACY_XML_SAVE_NAME entry. If neither opens, the second IOException propagates
                // to the caller.
                try {
                    //try to open XML_SAVE_NAME container
                    iceo = new ZipContainerInputStream(ziplet,
                            FileUtilities.XML_SAVE_NAME);
                } catch (IOException e) {
                    //we have legacy file
                    iceo = new ZipContainerInputStream(ziplet,
                            FileUtilities.LEGACY_XML_SAVE_NAME);
                }
            }

            //gzip file
            if (iceo == null) {
                try {
                    // The GZIPInputStream constructor reads the gzip header at once and throws an
                    // IOException when the file is not gzip. That is why the failure lands here
                    // and the raw-XML fallback runs.
                    iceo = new GZIPInputStream(new FileInputStream(solutionFile));
                } catch (IOException e) {
                    logger.trace("File " + solutionFile.getAbsolutePath() + " is not a gzip file.");
                }
            }

            //xml file
            if (iceo == null) {
                iceo = new FileInputStream(solutionFile);
            }

            return iceo;
        } else {
            throw new FileNotFoundException("File " +
                    ((solutionFile != null) ? solutionFile.getAbsolutePath() : "null") +
                    " not found.");
        }
    }

    /**
     * Loads the contents of a file into a String
     * @param file
     * @return 
     */

    public static String getFileContent(String file) {
        return getFileContent(new File(file));
    }

    public static String getFileContent(File file) {
        try {
            //Decode as Windows-1252.
            Charset charset = Charset.forName("Windows-1252");
            CharsetDecoder decoder = charset.newDecoder();
            FileInputStream fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            // The whole file is memory-mapped and decoded in one pass. The size is cast to int, so
            // the method only handles files that fit in an int byte count.
            int sz = (int) fc.size();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
            CharBuffer cb = decoder.decode(bb);
            fis.close();
            fc.close();

            String answer = cb.toString();
            cb = null;
            bb = null;
            return answer;
        } catch (IOException e) {
            logger.error("Error Reading file: " + file);
            logger.error(e.getMessage());
            // Every IOException is logged and rethrown as AssetFileException. The method declares
            // no checked exception, so callers see no IOException.
            throw new AssetFileException("ERROR[" + "IceFileUtilities" + "." + "getFileContent" + "]: Erroring when opening or parsing file.");
        }
    }

    public static Iterator<String> getFileLineIterator(File file, int bufferSize) throws IOException {

        // bufferSize is passed straight to LineIterator; the returned iterator reads the file
        // lazily through it.
        LineIterator iter = new LineIterator(file, bufferSize);

        return iter;
    }

    public static Iterator<String> getFileLineIterator(File file) throws IOException {

        LineIterator iter = new LineIterator(file);

        return iter;
    }

    /**
     * Gets the script commands for a 3D Elevation and returns them as a vector of
     * elevation commands.  Deliminates the script with the ";" character.
     * @param fileWithScript
     * @return vector of string commands.
     */

    public static Vector<String> getElevationScriptCommands(String fileWithScript) {
        String fileContent = IceFileUtilities.getFileContent(fileWithScript);
        // String.split drops trailing empty strings, so a final ";" adds no empty command. Empty
        // pieces in the middle stay: "a;;b" gives "a", "", "b" after trimming.
        String[] scriptCommands = fileContent.split(";");
        Vector<String> commands = new Vector<String>();
        for (int i = 0; i < scriptCommands.length; i++) {
            commands.add(scriptCommands[i].trim());
        }
        return commands;
    }

    /**
     * Loads a file.  Zip, gzip and plain xml files are supported.
     * If loading fails an error is returned.
     *
     * @param file      File
     * @param xmlSaveableObject XMLSaveable
     */
    public static int loadFile(File file, XMLLoadable xmlSaveableObject) {
        int status = UNKNOWN_ERROR;
        InputStream is = null;
        try {
            // A null or unreadable file skips the try body entirely and returns UNKNOWN_ERROR
            // without logging.
            if (file != null && file.canRead()) {
                is = openStreamToFile(file);
                Document doc = FileUtilities.loadSolutionFromXMLStream(is);
                // The parsed root element goes to the loadable, together with the shared
                // PersistentFileManager reader. Any exception while opening, parsing or loading
                // maps to UNKNOWN_ERROR.
                xmlSaveableObject.setFieldInfoFromXML(doc.getDocumentElement(),
                        PersistentFileManager.getInstance().getReader());
                is.close();
                is = null;
                status = SUCCESSFUL;
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(Solution.java,5473)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
            status = UNKNOWN_ERROR;
            logger.error(e.getMessage(), e);
        }

        return status;

    }

    /**
     * saves to the file.  Returns a status code; if there are errors, logs them.
     */
    public static int saveFile(File saveFile, XMLSaveable xmlSaveableObject, boolean isReportFile, boolean compress, boolean includeChildren) {
        // Short form that passes no subfolder entry, no CAD data and no resource manager.
        return saveFile(saveFile, xmlSaveableObject, isReportFile, compress, includeChildren, false, false, null);
    }

    public static int saveFile(File saveFile, XMLSaveable xmlSaveableObject, boolean isReportFile, boolean compress,
                               boolean includeChildren, boolean forceSubfolder, boolean saveIceCadData,
                               InternalIceFileResourceManager manager) {
        int status = UNKNOWN_ERROR;
        if (saveFile != null) {
            OutputStream baseOutputStream = null;
            try {

                // Creates or truncates the target at once. A path that cannot be opened throws
                // FileNotFoundException, which is reported as FILE_NOT_FOUND.
                baseOutputStream = new FileOutputStream(saveFile);
                OutputStream outputStream = null;
                ZipOutputStream zipStream = null;
                PersistentFileManager.FileWriter writer = PersistentFileManager.getInstance().getWriter();

                // The entry name depends on forceSubfolder. With it set, the main XML goes under
                // XML_SAVE_NAME and a legacy message is added later under LEGACY_XML_SAVE_NAME;
                // without it, the main XML goes straight under LEGACY_XML_SAVE_NAME, which
                // openStreamToFile also accepts.
                if (compress) {
                    zipStream = new ZipOutputStream(baseOutputStream);
                    if (forceSubfolder) {
                        zipStream.putNextEntry(new ZipEntry(FileUtilities.XML_SAVE_NAME));
                    } else {
                        zipStream.putNextEntry(new ZipEntry(FileUtilities.LEGACY_XML_SAVE_NAME));
                    }
                    outputStream = zipStream;
                    //from here on the zip stream is the one closed on cleanup
                    baseOutputStream = zipStream;
                } else {
                    outputStream = baseOutputStream;
                }
                //write xml file
                writeXMLFile(new OutputStreamWriter(outputStream, "UTF-16"), writer, xmlSaveableObject, isReportFile, includeChildren);

                //write other files
                if (compress) {
                    // The XML entry is closed before the legacy entry starts, so the two XML
                    // entries remain separate archive members.
                    if (forceSubfolder) {
                        zipStream.closeEntry();
                        zipStream.putNextEntry(new ZipEntry(FileUtilities.LEGACY_XML_SAVE_NAME));
                        outputStream = zipStream;
                        //add in legacy message xml file
                        persistLegacyMessage(outputStream, Path.LEGACY_ICE_MESSAGE_XML_LOCATION);
                    }
                    zipStream.closeEntry();
                    // The file writer's extra files are added only after the XML entries are
                    // closed. An uncompressed save never writes them.
                    writer.writeFiles(zipStream);

                    if (saveIceCadData) {
                        //save the ICEcad data to its file and add that file to the archive
                        File iceCadFile = IceCadFileUtilities.getIceCadFile();
                        
                        try {
                            
                            // The CAD data is saved fresh only when a CAD session is connected to
                            // a document. Otherwise the CAD file already on disk is archived as it
                            // is. A false return from save becomes an IOException and ends as
                            // IO_ERROR.
                            if (IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isConnectedToDocument()){
                                SaveCadDataCommand saveCommand = IceApp.getIceCadIceApp().getCommandContainer().getCommand(SaveCadDataCommand.class);
                                if (!saveCommand.save(iceCadFile.getAbsolutePath())){
                                    throw new IOException("Error saving ICEcad data (unknown)");
                                }
                            }
                            
                            // The entry takes the CAD file's simple name, so it sits at the root
                            // of the archive.
                            ZipEntry iceCadEntry = new ZipEntry(iceCadFile.getName());
                            zipStream.putNextEntry(iceCadEntry);
                            
                            FileInputStream fis = new FileInputStream(iceCadFile);
                            // The lock state is recorded before unlocking, and the lock is taken
                            // again only if it was held before, so an unlocked file stays unlocked
                            // after the copy.
                            boolean wasCadLocked= IceCadFileLock.getInstance().isLocked();
                            IceCadFileLock.getInstance().unlock();
                            
                            byte[] extraData = new byte[1024];
                            int count;
                            // Copies in 1024-byte chunks until read returns -1 at end of file.
                            while ((count = fis.read(extraData)) > 0)
                            {
                                zipStream.write(extraData, 0, count);
                            }
                            
                            if (wasCadLocked){
                                IceCadFileLock.getInstance().lock();
                            }
                            
                            fis.close();
                            zipStream.closeEntry();
                        } catch(CommandInvokeException ex){
                            // A failure to invoke the CAD save command is wrapped in an
                            // IOException, so it is also reported as IO_ERROR.
                            throw new IOException("Error saving ICEcad data", ex);
                        }
                        
                    }

                    if (manager != null) {
                        // The resource manager writes its entries last, after the XML, the extra
                        // files and the CAD data.
                        manager.write(zipStream);
                    }

                    // Closing the zip stream writes the central directory; the archive is only
                    // readable after this.
                    zipStream.close();
                } else {
                    baseOutputStream.close();
                }

                status = SUCCESSFUL;
            }
            catch (FileNotFoundException e) {
                status = FILE_NOT_FOUND;
                logger.error("File Not Found Error when attempting to save:" + saveFile, e);
            }
            catch (IOException e) {
                status = IO_ERROR;
                logger.error("IO Error when attempting to save:" + saveFile, e);
            } catch (Exception e) {
                // Exceptions other than I/O ones are not logged here. They are collected in
                // SaveCommand.saveErrors for the save command to report.
                status = UNKNOWN_ERROR;
                SaveCommand.saveErrors.add(e);
            } finally {
                //cleanup
                if (baseOutputStream != null) {
                    try {
                        baseOutputStream.close();
                    }
                    catch (IOException e) {
                        logger.error("Problems closing an output stream, may be closed already.");
                    }
                }
            }
        }

        return status;
    }

    protected static void persistLegacyMessage(OutputStream outputStream, String messageXMLLocation) throws IOException, FileNotFoundException {
        InputStream in = new FileInputStream(new File(messageXMLLocation));
        // The template is read as UTF-16, and every "XXXXXX" is replaced with the application
        // version minus any "-dev" suffix; for example "5.2.1-dev" is written as "5.2.1". The text
        // goes into the zip entry that is currently open.
        String text = IOUtils.toString(in, "UTF-16");
        IOUtils.write(text.replaceAll("XXXXXX", IceApp.getIceVersion().toString().replace("-dev", "")), outputStream, "UTF-16" );
    }

    public static int saveCompressedFile(File saveFile, EntityObject entity, boolean reportsOnly, boolean includeChildren) {
        // The wrappers map reportsOnly to isReportFile and fix compress to true or false.
        // includeChildren defaults to true where it is not given.
        return IceFileUtilities.saveFile(saveFile, entity, reportsOnly, true, includeChildren);
    }


    public static int saveCompressedFile(File saveFile, EntityObject entity, boolean reportsOnly) {
        return IceFileUtilities.saveFile(saveFile, entity, reportsOnly, true, true);
    }

    public static int saveNonCompressedFile(File saveFile, EntityObject entity, boolean reportsOnly) {
        return IceFileUtilities.saveFile(saveFile, entity, reportsOnly, false, true);
    }

    public static int saveNonCompressedFile(File saveFile, EntityObject entity, boolean reportsOnly, boolean includeChildren) {
        return IceFileUtilities.saveFile(saveFile, entity, reportsOnly, false, includeChildren);
    }

    public static int saveCompressedFile(File saveFile, EntityObject entity, boolean reportsOnly, boolean includeChildren, InternalIceFileResourceManager manager) {
        return IceFileUtilities.saveFile(saveFile, entity, reportsOnly, true, includeChildren, false, false, manager);
    }


    public static File getIceFileForSave(Component component, Solution solution, boolean force) {
        return getIceFileForSave(component, solution, force, false, null);
    }


    public static File getIceFileForSave(Component component, Solution solution, boolean force, boolean force2, String desc) {
        // force becomes showDialog and force2 becomes overwrite (forcing the dialog even for a
        // known file). The solution's saved path and name are the candidate file, with ".ice" as
        // the required extension.
        return saveXMLFile(component, solution.getIceFilePath(), solution.getIceFileName(), force, ".ice", force2, desc);
    }


    /**
     * Returns true if the specified name is a valid file name
     */
    public static boolean isValidFileName(String name) {
        boolean valid = false;
        // Needs at least one dot and a non-empty part before the last dot. Only that base part is
        // checked for reserved characters. "plan.ice" is valid, while "plan" (no dot), ".ice"
        // (empty base) and "a:b.ice" are not.
        if (name.length() > 0 && name.lastIndexOf(".") >= 0) {
            name = name.substring(0, name.lastIndexOf("."));
            if (name.length() > 0) {
                if (!containsAnyChars(name, invalidChars)) {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private static boolean containsAnyChars(String name, String chars) {
        char ch1 = 0;
        char ch2 = 0;
        // Nested scan that returns true on the first character of name found in chars, and false
        // for an empty name.
        for (int ii = 0; ii < name.length(); ii++) {
            ch1 = name.charAt(ii);
            for (int jj = 0; jj < chars.length(); jj++) {
                ch2 = chars.charAt(jj);
                if (ch1 == ch2)
                    return true;
            }
        }
        return false;
    }

    /**
     * The reserved characters, the same set quoted in the INVALID_FILE_NAME message.
     */
    public static final String invalidChars = "\\/:*?\"<>|";


    /**
     * Saves the specified solution to an xml file
     *
     * @param solution  solution to write to xml file
     * @param file      path of file to write to (*.ice)
     * @param backup    if true, old file will be backed up
     * @param compress  if true, file will be compressed
     * @param reports   include-children flag; on a backup save, also updates the solution's file name and path
     * @param saveIceCadData
     * @param iceFileResourceManager
     */
    public static int saveIceFile(Solution solution,
                                  File file,
                                  boolean backup,
                                  boolean compress,
                                  boolean reports,
                                  boolean saveIceCadData,
                                  InternalIceFileResourceManager iceFileResourceManager) {
        return saveIceFile(solution, file, backup, compress, reports, saveIceCadData, iceFileResourceManager, false);
    }
    
    public static int saveIceFile(Solution solution,
            File file,
            boolean backup,
            boolean compress,
            boolean reports,
            boolean saveIceCadData,
            InternalIceFileResourceManager iceFileResourceManager,
            boolean allowInternalFileManager) {
        
        // Default save result 
        int result= CANCELLED;
        
        logger.info("Saving Ice File: " + solution.getAbsoluteIceFileName());
        
        
        if (file != null) {
            
            // The name is checked before anything is written. isValidFileName guarantees a dot,
            // which the backup branch relies on when it cuts the base name.
            if (!isValidFileName(file.getName())){
                return INVALID_FILE_NAME;
            }
            
            if (backup) {
                
                //set the default result to be unknown error.
                //in case we are unable to save the temp file
                result = UNKNOWN_ERROR;
                
                String pathWithName = file.getAbsolutePath();
                // Cutting the name from the absolute path keeps the trailing separator.
                // "C:/p/plan.ice" gives path "C:/p/" and name "plan", so the temporary file is
                // "C:/p/plan.tmp".
                String path = pathWithName.substring(0, pathWithName.lastIndexOf(file.getName()));
                String name = file.getName().substring(0, file.getName().lastIndexOf("."));
                
                File newFile = new File(path + name + ".tmp");
                // Version history is turned on for backup saves and off for direct saves.
                solution.setVersionHistoryEnable(true);
                
                //save to the .tmp file first
                result = saveToXMLFileNewFormat(solution,newFile,compress,reports, saveIceCadData, iceFileResourceManager);
                
                //if the save was successful, take the old file, and the new one that's been created,
                //and rename them properly.  The old one gets a .bak, and the new one gets renamed to the old one.
                if (result == SUCCESSFUL) {
                    
                    // With timestamped backups, the previous "plan.bak" is kept under a
                    // "plan-<yyyy-MM-dd-HHmmss>.bak" name. Otherwise it is deleted.
                    if (IceBoxApp.TIME_STAMP_BACKUPS) {
                        String fmt = "yyyy-MM-dd-HHmmss";
                        String dateString = new SimpleDateFormat(fmt).format(Calendar.getInstance().getTime());
                        String newName = path + name + "-" + dateString + ".bak";
                        File bakFile = new File(path + name + ".bak");
                        
                        logger.trace("Renaming Backup File " + bakFile + " to " + newName);
                        
                        bakFile.renameTo(new File(newName));
                        
                    } else {
                        File bakFile = new File(path + name + ".bak");
                        logger.trace("Removing Backup File: " + bakFile);
                        bakFile.delete();
                    }
                    
                    // The ".bak" name is freed first because renameTo onto an existing file can
                    // fail on some platforms. The current target then becomes the new .bak, and
                    // the .tmp takes the target's name.
                    File newBak = new File(path + name + ".bak");
                    file.renameTo(newBak);
                    newFile.renameTo(file);
                    if (reports) {
                        // Despite its name, reports is passed on as the include-children flag, and
                        // on a backup save it also records the file's name and path (with trailing
                        // separator) on the solution.
                        solution.setIceFileName(file.getName());
                        solution.setIceFilePath(path);
                    }
                    
                }
                
            } else {
                solution.setVersionHistoryEnable(false);
                // A direct save delegates to Solution.saveToXMLFile, and the resource manager is
                // passed along only when allowInternalFileManager is true.
                result = solution.saveToXMLFile(file, compress, reports, allowInternalFileManager ? iceFileResourceManager : null);
            }
        }else{
            logger.info("User Cancelled Save");
        }
        return result;
    }

    private static int saveToXMLFileNewFormat(Solution solution, File file, boolean compress, boolean include, boolean saveIceCadData, InternalIceFileResourceManager iceFileResourceManager) {
        int fileSavedStatus = UNKNOWN_ERROR;
        try {
            // forceSubfolder is true here, so compressed backup saves carry both the main XML
            // entry and the legacy message entry. Anything thrown is collected in
            // SaveCommand.saveErrors and reported as UNKNOWN_ERROR.
            fileSavedStatus = IceFileUtilities.saveFile(file, solution, false, compress, include, true, saveIceCadData, iceFileResourceManager);
        } catch (Exception ex) {
            fileSavedStatus = UNKNOWN_ERROR;
            SaveCommand.saveErrors.add(ex);
        }
        return fileSavedStatus;
    }

    /**
     * Saves the specified string to a text file
     *
     * @param text text to save
     */
    public static void saveTextFile(String text) {

        // open file chooser
        IceFileChooser fc = new IceFileChooser();
        // No parent component and no session directory are used, and "FilePath" is not updated
        // because getFileChosen is bypassed.
        fc.setFileFilter(new TXTFileFilter());
        int chooserResult = fc.showSaveDialog(null);

        // get file chosen
        File file = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }

        // write to file
        if (file != null) {

            String filePath = file.getAbsolutePath();
            if (filePath != null) {
                // The suffix check is case-sensitive, so "notes.TXT" is written as
                // "notes.TXT.txt".
                if (!filePath.endsWith(".txt"))
                    filePath = filePath + ".txt";
                writeTextFile(filePath, text);
            }
        }
    }

    /**
     * Saves the specified string to a text file
     *
     * @param text text to save
     */
    public static File saveTextFile(String text, File currentFile) {

        // open file chooser
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new TXTFileFilter());
        fc.setCurrentDirectory(currentFile);
        int chooserResult = fc.showSaveDialog(null);

        // get file chosen
        File file = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }

        // write to file
        if (file != null) {

            String filePath = file.getAbsolutePath();
            if (filePath != null) {
                if (!filePath.endsWith(".txt"))
                    filePath = filePath + ".txt";
                writeTextFile(filePath, text);
                // Unlike the void overload, the returned File carries the appended ".txt". A
                // cancelled dialog returns null and writes nothing.
                file = new File(filePath);
            }
        }
        return file;
    }


    /**
     * Saves the specified string to a csv file
     *
     * @param text text to save
     */
    public static void saveCSVFile(String text) {

        // open file chooser
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new CSVFileFilter());
        int chooserResult = fc.showSaveDialog(null);

        // get file chosen
        File file = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }

        // write to file
        if (file != null) {

            String filePath = file.getAbsolutePath();
            if (filePath != null) {
                // Same flow as saveTextFile, with a case-sensitive ".csv" check and append.
                if (!filePath.endsWith(".csv"))
                    filePath = filePath + ".csv";
                writeTextFile(filePath, text);
            }
        }
    }


    /**
     * Pops up a save file chooser with the desired description and extension.
     *
     * @param parentComponent
     * @param extension       the extenstion desired, i.e. xdh
     * @param extensionDesc   i.e. ICE XML Header File
     * @return the file location that was chosen, with the extension appended if it was missing,
     *         or null if no file was chosen.
     */
    public static File getFileFromSaveChooser(Component parentComponent, final String extension, String extensionDesc, File currentDirectory) {
        // open file chooser
        IceFileChooser fc = new IceFileChooser(currentDirectory);
        // currentDirectory is used twice: as the chooser's starting location and as the
        // preselected file. extension is given without a dot and is prefixed with one when
        // compared and appended.
        fc.setFileFilter(new GenericFileFilter(extension, extensionDesc));
        if (currentDirectory != null) {
            fc.setSelectedFile(currentDirectory);
        }
        int chooserResult = fc.showSaveDialog(parentComponent);

        // get file chosen
        File file = null;
        if (chooserResult == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
        }

        if (file != null) {

            String filePath = file.getAbsolutePath();
            if (filePath != null) {
                // For example, "layout" with extension "xdh" becomes "layout.xdh". A cancelled
                // dialog returns null.
                if (!filePath.endsWith("." + extension))
                    filePath = filePath + "." + extension;
                file = new File(filePath);
                return file;
            }
        }
        return null;
    }

    public static File[] getFilesFromOpenChooser(Component parentComponent, final String extension, String extensionDesc, String title) {
        // open file chooser
        IceFileChooser fc = new IceFileChooser();
        fc.setFileFilter(new GenericFileFilter(extension, extensionDesc));
        // Several files can be picked. Their extensions are not checked against the filter
        // afterwards, and a cancelled dialog returns null.
        fc.setMultiSelectionEnabled(true);
        fc.setDialogTitle(title);
        int chooserResult = fc.showOpenDialog(parentComponent);

        // get files chosen
        if (chooserResult == JFileChooser.APPROVE_OPTION) {

            File[] selectedFiles = fc.getSelectedFiles();

            if (selectedFiles != null) {
                return selectedFiles;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }


    /**
     * Writes out the text of the String to a text file
     *
     * @param file    text file to write
     * @param content text to write to file
     */
    public static boolean writeTextFile(File file, String content) {
        boolean result = false;
        try {
            // FileWriter uses the platform default charset and truncates the file. An IOException
            // is logged and reported as false instead of being thrown.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
            writer.close();
            result = true;
        } catch (IOException e) {
            logger.error("IOException: " + e.getMessage() + " while writing to file: " + file + " in writeTextFile[FileUtilities]");
        }
        return result;
    }


    public static void writeTextFile(String FileName, String content) {
        // Same write as the File overload, but the success flag is discarded.
        writeTextFile(new File(FileName), content);
    }

    /**
     * copies a file from one place on disk to another
     */
    public static boolean copyFile(File source, File destination) {
        boolean successful = false;
        try {
            // Create input and output streams
            InputStream inStream = new FileInputStream(source);
            // The destination is created or truncated. Any failure, including a missing source, is
            // printed and returns false.
            OutputStream outStream = new FileOutputStream(destination);

            // Copy data, one buffer at a time
            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            // Copies in 1024-byte chunks; the loop stops when read returns -1 at end of stream.
            while ((bytesRead = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            inStream.close();
            outStream.close();
            successful = true;

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(FileUtilities.java,1756)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }

        return successful;

    }


    public static boolean rewriteFile(File source, File destination) {
        boolean successful = false;
        try {
            // Create input and output streams
            InputStream inStream = new FileInputStream(source);
            OutputStream outStream = new FileOutputStream(destination);

            // Copy data, one buffer at a time
            byte[] buffer = new byte[24];
            int bytesRead = 0;
            byte lastByte = 0;
            while ((bytesRead = inStream.read(buffer)) > 0) {
                //Inspect the buffer for line feeds and carriage returns.
                //A line feed that is not preceded by a carriage return gets
                //a carriage return inserted before it.
                int addLineFeed = 0;
                for (int i = 0; i < bytesRead; i++) {
                    // Examines the byte before each LF; for the first byte of a chunk that is
                    // lastByte. It starts at 0, so an LF at the very start of the file gets a CR.
                    // This first pass only counts, so madeBuffer can be sized exactly.
                    if (buffer[i] == 10 && (i > 0 ? buffer[i - 1] : lastByte) != 13) {
                        addLineFeed++;
                    }
                }
                byte[] madeBuffer = new byte[bytesRead + addLineFeed];
                int currentPosition = 0;
                for (int i = 0; i < bytesRead; i++) {
                    if (buffer[i] == 10 && (i > 0 ? buffer[i - 1] : lastByte) != 13) {
                        madeBuffer[currentPosition] = 13;
                        currentPosition++;
                    }
                    madeBuffer[currentPosition] = buffer[i];
                    currentPosition++;
                }
                // For example, the input "a\nb\r\n" is written as "a\r\nb\r\n", and a "\r" ending
                // one chunk followed by "\n" in the next is not doubled.
                lastByte = buffer[bytesRead - 1];

                outStream.write(madeBuffer, 0, currentPosition);
            }
            inStream.close();
            outStream.close();
            successful = true;

        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(FileUtilities.java,1831)[" + e.getClass() + "]: "
                    + e.getMessage());
            e.printStackTrace();
        }

        return successful;

    }

    /**
     * Returns an array of all files of the specified type
     * contained with the specified directory
     */
    public static File[] getAllFilesOfType(String extension, String path) {
        return getAllFilesOfType(extension, new File(path));
    }

    /**
     * Returns an array of all files of the specified type
     * contained with the specified directory
     */
    public static File[] getAllFilesOfType(final String extension, File directory) {
        // Only the directory's own entries are listed, not its subdirectories. The suffix match
        // ignores case and needs no dot, so "xml" also matches "fooxml". A path that is not a
        // directory makes listFiles return null, which is returned as is.
        File[] filteredFiles = directory.listFiles(new java.io.FileFilter() {
            public boolean accept(File fullPath) {
                return fullPath.isFile() && fullPath.getName().toLowerCase().endsWith(extension.toLowerCase());
            }
        });
        return filteredFiles;
    }

    public static void getAllFilesOfType(Collection<File> fileCol, String ext, File curFile) {
        // Recursive and case-insensitive. Directories are always descended, even when their own
        // names end with the extension.
        if (curFile.isFile() && curFile.getName().toLowerCase().endsWith(ext.toLowerCase()))
            fileCol.add(curFile);
        else if (curFile.isDirectory()) {
            File[] children = curFile.listFiles();
            for (int i = 0; i < children.length; i++) {
                getAllFilesOfType(fileCol, ext, children[i]);
            }
        }
    }

    public static void getAllFilesOfType(Collection<File> fileCol, String[] extensions, File curFile) {
        if (curFile.isFile()) {
            String fname = curFile.getName().toLowerCase();
            // A file is added once at most, even when several extensions match, because the first
            // match returns.
            for (String extension : extensions) {
                if (fname.endsWith(extension.toLowerCase())) {
                    fileCol.add(curFile);
                    return;
                }
            }
        } else if (curFile.isDirectory()) {
            File[] children = curFile.listFiles();
            for (int i = 0; i < children.length; i++) {
                getAllFilesOfType(fileCol, extensions, children[i]);
            }
        }
    }

    public static void getAllFilesOfType(Collection<File> fileCol, String[] extensions, File curFile, String[] directories) {
        if (curFile.isFile()) {
            boolean inPath = false;
            // Only a file whose immediate parent directory is named in directories (ignoring case)
            // is considered; other files return at once. The extension test here compares the file
            // name as given with the lower-cased extension.
            String curPathName = curFile.getParentFile().getName();
            for (String dirName : directories) {
                if (curPathName.equalsIgnoreCase(dirName)) {
                    inPath = true;
                    break;
                }
            }
            if (!inPath) {
                return;
            }
            String fname = curFile.getName();
            for (String extension : extensions) {
                if (fname.endsWith(extension.toLowerCase())) {
                    fileCol.add(curFile);
                    return;
                }
            }
        } else if (curFile.isDirectory()) {
            String dirName = curFile.getName();
            boolean matched = false;
            for (String dirName2 : directories) {
                if (dirName.equalsIgnoreCase(dirName2)) {
                    matched = true;
                    break;
                }
            }
            // Once a directory name matches, its whole subtree goes to the unrestricted overload,
            // so nested files are collected whatever their parent names. For example, with
            // {"images"}, root/a/images/x/y.png is found, while root/a/y.png is not.
            if (matched) {
                getAllFilesOfType(fileCol, extensions, curFile);
            } else {
                File[] children = curFile.listFiles();
                for (int i = 0; i < children.length; i++) {
                    getAllFilesOfType(fileCol, extensions, children[i], directories);
                }
            }
        }
    }

    /**
     * Runs the specified command as an external
     * application using the operating system.
     */
    public static void runApplication(String fullPath) {
        // get runtime object
        Runtime runtime = Runtime.getRuntime();

        // open application
        try {
            // Runtime.exec(String) splits the command on whitespace, so a path containing spaces
            // is read as a program plus arguments. The call does not wait for the process to
            // finish.
            runtime.exec(fullPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // deletes the files in an old data folder and its subfolders
    public static void deleteOldData(File dataFolder) {
        if (dataFolder != null) {
            if (dataFolder.exists()) {
                // An existing plain file is left alone; only a directory has its contents cleared.
                // A missing folder is just logged.
                if (dataFolder.isDirectory()) {
                    deleteOldDataFolders(dataFolder);
                    logger.trace("Deleted Files from: " + dataFolder);
                }
            } else {
                logger.trace("File folder: " + dataFolder + " was already deleted.");
            }
        }
    }

    private static void deleteOldDataFolders(File dataFolder) {
        File listFiles[] = null;
        listFiles = dataFolder.listFiles();
        if (listFiles != null) {
            for (int ii = 0; ii < listFiles.length; ii++) {
                File sFile = listFiles[ii];
                if (sFile.isDirectory()) {
                    // Only files are deleted; the directories themselves remain. Folders named
                    // "CVS" or ".svn" are not entered, so their contents survive.
                    if ((!sFile.getName().equals("CVS")) && (!sFile.getName().equals(".svn"))) {
                        deleteOldDataFolders(sFile);
                    }
                } else {
                    sFile.delete();
                }
            }
        }
    }


    public static File createDirectory(String path) {
        File path1 = new File(path);
        if (!path1.exists()) {
            // mkdir creates only the last path level, so it fails when a parent is missing. The
            // File is returned either way, and callers who need the directory must check exists().
            path1.mkdir();
        }
        return path1;
    }

    /**
     * Loads an image and blocks until loaded.
     *
     * @param imagePath path to image
     * @param component component where the image will be drawn
     * @return the Image
     */
    public static Image loadImageSynchronously(String imagePath,
                                               Component component) {
        Image img = null;

        // Toolkit.createImage returns right away while the image loads in the background. The
        // MediaTracker wait below blocks until loading finishes or fails, so the image can be
        // drawn at full size at once.
        img = Toolkit.getDefaultToolkit().createImage(imagePath);
        if (img == null) {
            return null;
        }

        MediaTracker tracker = new MediaTracker(component);
        tracker.addImage(img, 0);
        try {
            // A load error also ends the wait, and the image is still returned. Only an interrupt
            // returns null.
            tracker.waitForID(0);
        } catch (InterruptedException ie) {
            return null;
        }

        return img;
    }

    /**
     * @return the filename with the extension appended if no extension is present, otherwise passed filename
     */
    public static String appendExtension(String fileName, String extension) {
        // Only the name part is checked for a dot, so dots in directory names do not count:
        // "C:/v1.2/plan" with ".ice" becomes "C:/v1.2/plan.ice", while "plan.txt" is returned
        // unchanged.
        String onlyFileName = parseFileNameFromPath(fileName);
        int dot = onlyFileName.lastIndexOf('.');
        if (dot == -1) {
            //does not have an extension to the file
            return fileName + extension;
        } else {
            return fileName;
        }
    }

    /**
     *
     * @param dir path of the directory able to retriever file in
     * @param fileFilter filename filter
     * @return array of files found, or null if dir is not a directory
     */
    public static File[] getFiles(String dir, FilenameFilter fileFilter) {
        File dirFile = new File(dir);
        // A null filter lists every entry. The result is null when dir is not a readable
        // directory.
        return dirFile.listFiles(fileFilter);
    }

    public static File[] getFiles(String dir) {
        return getFiles(dir, null);
    }

    public static File[] getRegistrationPropertyCandidates(String start) {
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                name = name.toLowerCase();
                // The match is case-insensitive and looks for both substrings anywhere in the
                // name, within the start directory only.
                return name.contains("registration") && name.contains(".properties");
            }
        };

        return getFiles(start, filter);
    }

    public static File getRegistrationFile(String start) {
        // A new frame serves as the dialog's parent so the dialog carries the application icon.
        JFrame frame = new JFrame();
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage (Path.PATH_ICEBOX_ICON_PNG));
        IceFileChooser fileChooser = new IceFileChooser();

        fileChooser.setDialogTitle("Select Registration File");

        fileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f != null) {
                    // Unlike getRegistrationPropertyCandidates, this test is case-sensitive on
                    // "Registration". Directories are always accepted so the user can navigate.
                    return (f.getName().contains("Registration") && f.getName().contains(".properties")) || f.isDirectory();
                } else {
                    return false;
                }
            }

            public String getDescription() {
                return "Registration Properties File Filter";
            }
        });

        if (start != null) {
            fileChooser.setCurrentDirectory(new File(start));
        }

        int returnVal = fileChooser.showOpenDialog(frame);
        File regFile = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            regFile = fileChooser.getSelectedFile();
        }

        // Cancelling ends the whole process with exit code 1. An error result from the dialog
        // returns null instead.
        if (returnVal == JFileChooser.CANCEL_OPTION) {
            logger.fatal("User Cancelled Selection of Registration file, exiting.");
            System.exit(1);
        }

        return regFile;
    }

  /**
   * Recursively deletes the file
   * @param file
   */
  public static void recursiveDeleteFile(File file) {
    // Children are deleted first because File.delete cannot remove a non-empty directory; a plain
    // file skips straight to the final delete.
    if(file.isDirectory()) {
      File[] children = file.listFiles();
      for(File child: children) {
        if(child.isDirectory()) {
          recursiveDeleteFile(child);
        } else {
          child.delete();
        }
      }
    }
    file.delete();
  }

  public static int loadICEFile(EntityObject object, File file, boolean signalUserCanceled, InternalIceFileResourceManager resourceManager) {
      int status = UNKNOWN_ERROR;
      // beginLoad and endLoad must stay paired; the finally block ensures that even when parsing
      // throws. The return inside the try still runs the finally before leaving.
      IceClassInstantiator.beginLoad();
      try {
          // Each parse failure maps to its own status code. Failures after parsing are handled by
          // the private loadICEFile.
          Document document = FileUtilities.loadDocumentFromXMLFile(file);
          return loadICEFile(object, file, document, signalUserCanceled, resourceManager);
      }catch (ParserConfigurationException pce){
          status = PARSER_CONFIGURATION_EXCEPTION;
          pce.printStackTrace();
      }catch (SAXException se){
          status = SAX_EXCEPTION;
          se.printStackTrace();
      }catch (IOException ioe){
          status = IO_ERROR;
          ioe.printStackTrace();
      }finally{
          IceClassInstantiator.endLoad();
      }

      return status;
  }


    public static int loadICEFile(EntityObject object, File file, boolean signalUserCanceled, InternalIceFileResourceManager resourceManager, Document document) {
        // For callers that already have the parsed document; the same beginLoad/endLoad pairing
        // applies.
        IceClassInstantiator.beginLoad();
        try {
            return loadICEFile(object, file, document, signalUserCanceled, resourceManager);
        }finally{
            IceClassInstantiator.endLoad();
        }
    }


  /**
   * Load the xml format
   * @param object EntityObject to load into
   * @param document Document
   * @param reader reader for the files stored with the document
   */
  private static final int parseXMLFile(EntityObject object, Document document, PersistentFileManager.FileReader reader)
  {
      int status = UNKNOWN_ERROR;

      // Objects other than a Solution are emptied first (children destroyed, provisory attributes
      // cleared), so the loaded content replaces what was there instead of merging with it.
      if(!(object instanceof Solution)){
          object.destroyChildren();
          object.getAspect(IceAttributesProvisoryAspect.class).clearAttributes();
      }

      try {
          Element domElement = document.getDocumentElement();
          // The object's own fields are read before its children, so the children load into an
          // object whose state is already set.
          object.loadSelfFromXML(domElement, null, reader);
          object.readChildrenFromXML(domElement, reader);
          status = SUCCESSFUL;
      }
      catch (UserCanceledException e) {
          // A user cancelling during the load is reported as CANCELLED and only logged at info
          // level; any other exception is UNKNOWN_ERROR.
          status = CANCELLED;
          logger.info(e.getMessage());
      }
      catch (Exception e) {
          System.out.println(
                  "Automatically Generated Exception Log (EntityObject.parseXMLFile) [" + e.getClass() + "]: " +
                  e.getMessage());
          status = UNKNOWN_ERROR;
          e.printStackTrace();

      }

      reader = null;

      return status;
  }



  /**
   * @return status code, SUCCESSFUL on success
   * @param file File
   * @param signalUserCanceled boolean
   */
  private static int loadICEFile(EntityObject object, File file, Document document, boolean signalUserCanceled, InternalIceFileResourceManager resourceManager)
  {
        int status = UNKNOWN_ERROR;

        try {
            if (file != null) {
                if (file.canRead()) {

                    FileUtilities.FileType filetype = FileUtilities.checkFileType(file);

                    // The file type is checked before any zip handling, and only the xml type is
                    // loaded. The acad type and anything else get their own status codes.
                    if (filetype == FileUtilities.FileType.xml) {

                        //get a zip file for this solution -- returns null if not a zip
                        ZipFile zipFile = openZipFile(file);

                        PersistentFileManager.FileReader reader = PersistentFileManager.getInstance().getReader();

                        if (zipFile != null) {
                            // The reader must take the zip's extra files before parseXMLFile runs,
                            // so references to those files can be resolved while the XML loads. A
                            // non-zip file leaves the reader without extra files.
                            reader.loadFiles(zipFile, signalUserCanceled, resourceManager);
                        }

                        status = parseXMLFile(object, document, reader);

                        if (zipFile != null) {
                            zipFile.close();
                            zipFile = null;
                        }

                    } else if (filetype == FileUtilities.FileType.acad) {
                        status = AUTOCAD_FILE_FORMAT;
                        logger.error("Failed to load " + file.getAbsolutePath() + " invalid format " + filetype.getName());
                    } else {
                        status = UNKNOWN_FILE_FORMAT;
                        logger.error("Failed to load " + file.getAbsolutePath() + " invalid format " + filetype.getName());
                    }
                } else {
                    logger.error("Cannout read from file: " + file);
                    status = FILE_NOT_FOUND;
                }
            }
            // Runs after every outcome that does not throw, including a null file, which keeps
            // UNKNOWN_ERROR, and the unreadable and wrong-format branches.
            object.fixAttributeHostProblem();
        } catch (IOException ioe) {
            status = IO_ERROR;
            ioe.printStackTrace();

        } catch (Exception e) {
            System.out.println(
                    "Automatically Generated Exception Log (EntityObject.loadFromXMLFile) [" + e.getClass() + "]: " +
                    e.getMessage());
            status = UNKNOWN_ERROR;
            e.printStackTrace();

        }

        // The subwall segment upgrade only runs after a successful load with DEBUG_NEW_SOLVE on,
        // and applies to every AbstractSubWall the object returns from getChildrenByClass.
        if (status == SUCCESSFUL && AbstractSubWall.DEBUG_NEW_SOLVE) {
            Collection<AbstractSubWall> subWalls =
                    object.getChildrenByClass(AbstractSubWall.class, true, true);
            Iterator<AbstractSubWall> itr = subWalls.iterator();
            while (itr.hasNext()) {
                AbstractSubWall subwall = itr.next();
                subwall.upgradeSegments();
            }
        }

        return status;
    }

    /**
     * The chooser is built inside run() so setFilterForFileChooser() can run it on the event
     * dispatch thread. fc is written there and read afterwards by the calling thread through
     * getChooser.
     */
    private static class JChooserCreater implements Runnable {
        IceFileChooser fc;

        public void run() {

            fc = new IceFileChooser();
            ArrayList exts = new ArrayList();
            exts.add(".ice");
            exts.add(".bak");
            GenericMultiFileFilter iceBakFilter =
                    new GenericMultiFileFilter(exts, "ICE Files (*.ice) & ICE Backup Files (*.bak)", true);
            // Each setFileFilter call replaces the current filter, so IceFileFilter, set last, is
            // the one selected when the chooser opens.
            fc.setFileFilter(iceBakFilter);

            BakFileFilter backupFilter = new BakFileFilter();
            fc.setFileFilter(backupFilter);

            IceFileFilter iceFileFilter = new IceFileFilter();
            fc.setFileFilter(iceFileFilter);

        }

        public IceFileChooser getChooser() {
            return fc;
        }
    }

}
