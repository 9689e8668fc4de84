/*
 * Accepts folders and files whose lowercased names end in csv, so a Swing file chooser shows them
 * under its own CSV description.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DIRTTCSVFileFilter extends FileFilter {


    public boolean accept(File _file) {
        return (_file.getName().toLowerCase().endsWith("csv") || _file.isDirectory());
    }

    public String getDescription() {
        return "LANMEREX CSV Files (*.csv)";
    }
}
