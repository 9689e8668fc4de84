/*
 * Accepts folders and files whose lowercased names end in icl, giving a Swing file chooser a
 * filter for custom library files.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ICLFileFilter extends FileFilter {

    public boolean accept(File _file) {
        return (_file.getName().toLowerCase().endsWith("icl") || _file.isDirectory());
    }

    public String getDescription() {
        return "ICE Custom Libraries (*.icl)";
    }


}
