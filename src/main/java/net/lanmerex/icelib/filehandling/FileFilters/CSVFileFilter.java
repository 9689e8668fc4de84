package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Comma separated values: case-insensitive ".csv" suffix check. Directories pass.
 */
public class CSVFileFilter extends FileFilter {

    public boolean accept(File _file) {
        return ( _file.getName().toLowerCase().endsWith(".csv") || _file.isDirectory());
    }

    public String getDescription() {
        return "CSV files (*.csv)";
    }

}
