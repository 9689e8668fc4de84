/*
 * Lets a Swing file chooser show folders and any file whose lowercased name ends in csv; the
 * suffix test has no dot, so a name like datacsv also passes.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CSVFolderFileFilter extends FileFilter {

    public boolean accept(File _file) {
        return (_file.getName().toLowerCase().endsWith("csv") || _file.isDirectory());
    }

    public String getDescription() {
        return "CSV Base Files (*.csv)";
    }
}
