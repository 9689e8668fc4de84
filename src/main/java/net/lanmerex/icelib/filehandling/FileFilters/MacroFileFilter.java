package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Console macros, which are saved as text: case-insensitive ".txt" suffix check. Directories pass.
 */
public class MacroFileFilter extends FileFilter {

    public boolean accept(File _file) {
        return ( _file.getName().toLowerCase().endsWith(".txt") || _file.isDirectory());
    }

    public String getDescription() {
        return "Macro files (*.txt)";
    }

}
