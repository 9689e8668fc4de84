package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts the files with one given extension (given without the dot, compared ignoring case) and
 * directories, under the given description.
 */
public class GenericFileFilter extends FileFilter {

    private final String extension;
    private final String description;

    public GenericFileFilter(String extension, String description) {
        this.extension = (extension.startsWith(".") ? extension.substring(1) : extension).toLowerCase();
        this.description = description;
    }

    public boolean accept(File _file) {
        return ( _file.getName().toLowerCase().endsWith("." + extension) || _file.isDirectory());
    }

    public String getDescription() {
        return description;
    }

}
