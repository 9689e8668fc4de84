/*
 * Writes one or more CSVExportable reports into a single CSV file. The constructors only store the
 * target file and the list of exportables, and a single exportable is wrapped in a one-element
 * list. doExport checks the target, creates it if it is missing, builds a CSVFile from each
 * exportable's headers and rows, merges them with CSVMerger and writes the merged text.
 */
package net.lanmerex.icelib.ui.summary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.lanmerex.appviews.AppView;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.csv.CSVFile;
import net.dalmedex.icebox.utilities.csv.CSVMerger;

public class SummaryReportableCSVExporter
{
    private File exportLocation; 
    private List<CSVExportable> exportables;
    
    /**
     * Merges all exportables into one CSV file and writes it to the export location.
     * 
     * @return true if a non-empty file was written
     * @throws IllegalArgumentException if the location is null or a directory
     * @throws IOException if the location cannot be written
     */
    public boolean doExport()
        throws IllegalArgumentException, IOException
    {
        if(exportLocation == null)
        {
            throw new IllegalArgumentException("Unable to export CSV File. Given file was null");
        }
        if(exportLocation.isDirectory())
        {
            throw new IllegalArgumentException("Unable to export CSV File. Given file is a directory");
        }
        // The file is created before the write check, because canWrite reports false for a file
        // that does not exist.
        if(!exportLocation.exists())
        {
            exportLocation.createNewFile();
        }
        if(!exportLocation.canWrite())
        {
            throw new java.io.IOException("Unable to write to file [" + exportLocation + "]");
        }
        /*
         * Create new CSVFiles for every CSVExportable.
         */
        List<CSVFile> files = new LinkedList<CSVFile>();
        for(CSVExportable exportable : exportables)
        {
            files.add(new CSVFile(exportable.getHeaders(), exportable.getCSVOutput()));
        }
        String csvString = new CSVMerger(files).getMergedFile().toString();
        // When the merged text is empty, nothing is written and false is returned.
        if(csvString != null && csvString.length() > 0)
        {
            String path = exportLocation.getAbsolutePath();
            // The extension is added only when ".csv" appears nowhere in the path, e.g.
            // "/tmp/report" becomes "/tmp/report.csv", while "/tmp/a.csv.bak" is left as it is.
            if(path.indexOf(".csv") == -1)
            {
                path = path + ".csv";
            }
            FileUtilities.writeTextFile(path, csvString);
            return true;
        }

        return false;
    }
    
    public SummaryReportableCSVExporter(AppView view, CSVExportable exportable, File whereToPutFile)
    {
        // The AppView is passed on, but the list constructor does not store it.
        this(view, getListFromSingle(exportable), whereToPutFile);
    }
    
    public SummaryReportableCSVExporter(AppView view, List<CSVExportable> exportables, File whereToPutFile)
    {
        this.exportLocation = whereToPutFile;
        this.exportables = exportables;
    }
    
    private static List<CSVExportable> getListFromSingle(CSVExportable exportable)
    {
        List<CSVExportable> list = new ArrayList<CSVExportable>();
        list.add(exportable);
        return list;
    }
}
