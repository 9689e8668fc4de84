/*
 * Lets a Swing file chooser show folders and files whose names end in .bak, case ignored, under a
 * backup-file description.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class BakFileFilter extends FileFilter {

    public boolean accept(File _file) {
        return (_file.getName().toLowerCase().endsWith(".bak") || _file.isDirectory());
    }

    public String getDescription() {
        return "Ice Backup Files (*.bak)";
    }
}
