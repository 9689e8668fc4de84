/*
 * Lets a Swing file chooser list XML files and directories, under a fixed description.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * XML: case-insensitive ".xml" suffix check. Directories pass.
 */
public class XMLFileFilter extends FileFilter {

    public boolean accept(File _file) {
        // Lower-casing first makes "Plan.XML" match; directories pass whatever their name.
        return ( _file.getName().toLowerCase().endsWith(".xml") || _file.isDirectory());
    }

    public String getDescription() {
        return "XML files (*.xml)";
    }

}
