/*
 * Exports chosen attributes of options in a named database to a one-sheet .xlsx file and then
 * opens that file. exportData runs on the Swing event dispatch thread, asks for a database name
 * and a comma-separated attribute list, and maps each column header to a column index. It then
 * asks for a target file through the FileChooser subclass, which forces the xlsx extension and
 * confirms overwrites. writeData runs on a separate thread: it queries options joined to their
 * attributes, writes a header row and one row per option id, saves the workbook and hands the file
 * to the desktop's default application.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.database.commons.ConnectionManager;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.AttributeNameConstants;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.database.DatabaseUtilites;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SimpleSpreadsheetExporter
{
    /**
     * Extension without its dot, shared by the filter description, the filter test and the
     * extension check in approveSelection.
     */
    private static final String XLSX = "xlsx";

    // -------------------------------------------------------------------------
    // Public static constants
    // -------------------------------------------------------------------------

    public static final String OPTION_ID = "option_id";

    // -------------------------------------------------------------------------
    // Public static methods
    // -------------------------------------------------------------------------
    
    public static void exportData()
    {
        // Dialogs and the chooser must be shown on the event dispatch thread. A call from any
        // other thread re-posts itself with invokeLater and returns at once.
        if(SwingUtilities.isEventDispatchThread())
        {
            HashMap<String,Integer> columnAttributeMap = new HashMap<String,Integer>();
            final String databaseName = JOptionPane.showInputDialog("Which database do you want to export?");
            String attributesInput = JOptionPane.showInputDialog("Which attributes do you want to export (comma separated list)?");
            
            // Either input dialog returns null when cancelled, which ends the export before any
            // file dialog appears.
            if (databaseName != null && attributesInput != null)
            {
                //split (use regular expression) on comma and allow whitespace to surround comma
                final ArrayList<String> attributeItems = new ArrayList<String>();                
                // For example "width , height,depth" yields width, height and depth. An empty
                // answer yields one empty-string item.
                Collections.addAll(attributeItems, attributesInput.split("\\s*,\\s*")); 
                int i = 0;
                
                // Column 0 is always the option id, and attributes follow in typed order: "width,
                // height" maps width to 1 and height to 2. A repeated name is re-put with its
                // later index, so its earlier column stays blank.
                columnAttributeMap.put(OPTION_ID, i++);
                for(String attributeItem: attributeItems)
                {
                    columnAttributeMap.put(attributeItem, i++);
                }
                
                JFileChooser chooser = new FileChooser();
                int retVal = chooser.showSaveDialog(IceBoxApp.getMainPanel());
                
                if (retVal == JFileChooser.APPROVE_OPTION)
                {
                    final File fileToSave = chooser.getSelectedFile(); 
                    
                    // The query and the file writing run off the event dispatch thread, so the
                    // interface stays responsive during a long export.
                    new Thread("Export Data Thread")
                    {
                        public void run()
                        {
                            SimpleSpreadsheetExporter.writeData(databaseName, attributeItems, fileToSave, columnAttributeMap);
                        }
                    }.start();
                }      
            }
        }
        else 
        {
            SwingUtilities.invokeLater(new Runnable (){
                @Override
                public void run()
                {
                    SimpleSpreadsheetExporter.exportData();
                }
            });
        }
    }
    
    /**
     * A null file does nothing. Each step runs inside the try, so an IO or SQL failure ends in an
     * error dialog, and the status window is hidden in every case.
     */
    private static void writeData(String databaseName, ArrayList<String> attributeIds, File file, HashMap<String,Integer> columnIndexes)
    {
        if (file != null)
        {
            try
            {
                XSSFWorkbook workbook = new XSSFWorkbook();
                XSSFSheet sheet = workbook.createSheet(databaseName);
                
                ConnectionManager databaseConnectionManager = Solution.getDatabaseConnectionManager();
                databaseConnectionManager.connect(databaseName);
                
             // Lease a sql statement
                Statement statement = databaseConnectionManager.leaseStatement(databaseName);
    
                // First, find options that have the attributes we are looking for
                StringBuilder queryBuffer = new StringBuilder();
                // Results are ordered by option_id so that all attribute rows of one option arrive
                // together, which the row grouping below relies on. At most 500000 joined rows are
                // read.
                queryBuffer.append("select o.option_id, o.description, a.attribute_id, a.value from options as o, attributes as a");
                queryBuffer.append(" WHERE a.option_id = o.option_id AND (");
    
                // For [width, height] this appends "a.attribute_id = 'width' OR  a.attribute_id =
                // 'height' ", with OR only between items. Quotes are doubled, so O'Neil becomes
                // 'O''Neil'.
                for (int i = 0; i < attributeIds.size(); i++)
                {
                    // Escape single quotes so the attribute id stays a literal
                    queryBuffer.append("a.attribute_id = '" + attributeIds.get(i).replace("'", "''") + "' ");
                    
                    if (attributeIds.size() - 1 > i)
                    {
                        queryBuffer.append("OR  ");
                    }
                }
                
                queryBuffer.append(") ORDER by option_id LIMIT 500000");
                ResultSet resultSet = DatabaseUtilites.executeQuery(statement, queryBuffer.toString(), false);
                int rowCount = 0;
                
                // Set up a header row with all of the data attributes
                String lastOptionId = "";
                // Row 0 is the header. The map iterates in hash order, but each key goes to its
                // own mapped index, so the column placement does not depend on that order.
                XSSFRow row = sheet.createRow(rowCount++);
                
                for (String key : columnIndexes.keySet())
                {
                    row.createCell(columnIndexes.get(key)).setCellValue(key);
                }
                
                while (resultSet.next())
                {
                    String optionId = DatabaseUtilites.decode(resultSet, 1);
                    String optiondescription = DatabaseUtilites.decode(resultSet, 2);
                    String attributeId = DatabaseUtilites.decode(resultSet, 3);
                    String value = DatabaseUtilites.decode(resultSet, 4);
                    
                    
                    // Create a new row for each option
                    if (!optionId.equals(lastOptionId))
                    {
                        row = sheet.createRow(rowCount++);
                        row.createCell(columnIndexes.get(OPTION_ID)).setCellValue(optionId);
                        
                        // If the user asked for the part description attribute, its column is
                        // filled from options.description. A matching attribute row for it later
                        // replaces that cell.
                        if (columnIndexes.containsKey(AttributeNameConstants.PART_DESC))
                        {
                            row.createCell(columnIndexes.get(AttributeNameConstants.PART_DESC)).setCellValue(optiondescription);
                        }
                    }
                    
                    // Make sure the attribute exists before adding its corresponding value to the row
                    if (attributeIds.contains(attributeId))
                    {
                        row.createCell(columnIndexes.get(attributeId)).setCellValue(value);
                        
                        lastOptionId = optionId;
                    }
                }
                
                // The file is written only after every row is built, so a failed query leaves any
                // existing file untouched.
                FileOutputStream out = new FileOutputStream(file);
                IceProgressManager.displayStatusMessage("Writing file...", IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
                workbook.write(out);
                out.close();
                IceProgressManager.displayStatusMessage("Opening Excel...", IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
                Desktop.getDesktop().open(file);
            }
            catch (IOException ioe)
            {
                // Any IOException lands here, including one from opening the file after it was
                // written.
                IceOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), "Error writing file. It may be in use.", "Cannot Write File", JOptionPane.ERROR_MESSAGE);
            }
            catch(SQLException sqle)
            {
                sqle.printStackTrace();
                IceOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), "Error reading data from database " + databaseName + ".", "Cannot Export Data", JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                // Runs on success and on failure, so the status window never stays open.
                IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
            }
        }
    }
    
    // -------------------------------------------------------------------------
    // Private static inner classes
    // -------------------------------------------------------------------------
    
    private static class FileChooser extends JFileChooser
    {
        public FileChooser()
        {
            // Directories stay visible for navigation, and names ending in .xlsx are listed. Only
            // approveSelection actually enforces the extension.
            FileFilter filter = new FileFilter()
            {
                public String getDescription()
                {
                    return "Excel Files (*." + XLSX + ")";
                }

                public boolean accept(File f)
                {
                    return (f.isDirectory() || f.getName().endsWith("." + XLSX));
                }
            };

            setFileFilter(filter);
        }

        @Override
        public void approveSelection()
        {
            File selectedFile = getSelectedFile();
            String filename = selectedFile.getName();
            // The extension is everything after the first period, compared case-sensitively.
            // "report.v2.xlsx" gives "v2.xlsx" and "data.XLSX" gives "XLSX", so both are rejected.
            // "data" has no period and becomes "data.xlsx".
            int indexOfPeriod = filename.indexOf(".");

            if (indexOfPeriod != -1)
            {
                String extension = filename.substring(indexOfPeriod + 1);

                if (!XLSX.equals(extension))
                {
                    IceOptionPane.showMessageDialog(this, "File must be of the extension ." + XLSX, "Invalid Filename", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            else
            {
                selectedFile = new File(selectedFile.getAbsolutePath() + "." + XLSX);
            }

            // The corrected file is stored back so that getSelectedFile in exportData returns the
            // name with the extension.
            setSelectedFile(selectedFile);

            if (selectedFile.exists())
            {
                if (getDialogType() == JFileChooser.SAVE_DIALOG)
                {
                    // Yes overwrites. No, or closing the prompt, keeps the chooser open for
                    // another name. Cancel closes the chooser unapproved, so exportData writes
                    // nothing.
                    int n = IceOptionPane.showConfirmDialog(this, "File already exists, Are you sure you want to overwrite the file?", "Overwrite Warning", JOptionPane.YES_NO_CANCEL_OPTION);

                    switch (n)
                    {
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        
                        case JOptionPane.NO_OPTION:
                            return;
                        
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                        
                        case JOptionPane.CLOSED_OPTION:
                            return;
                        
                        // Any other answer falls through to the approval below.
                        default:
                            break;
                    }
                }
            }
            // Reached for new files and for dialogs that are not save dialogs.
            super.approveSelection();
        }
    }
}
