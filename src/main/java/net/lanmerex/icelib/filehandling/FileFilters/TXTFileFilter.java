/*
 * Lets a Swing file chooser list text files and directories, under a fixed description.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Plain text: case-insensitive ".txt" suffix check. Directories pass.
 */
public class TXTFileFilter extends FileFilter {

    public boolean accept(File _file) {
        // Lower-casing the name first makes "NOTES.TXT" match too; directories are accepted
        // whatever their name, so they stay listed.
        return ( _file.getName().toLowerCase().endsWith(".txt") || _file.isDirectory());
    }

    public String getDescription() {
        return "Text files (*.txt)";
    }

}
