/*
 * Accepts folders and files whose lowercased names end in dxf or dwg, so one Swing file chooser
 * entry covers both drawing formats.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class DXFDWGFileFilter extends FileFilter {

    public boolean accept(File _file) {
        String lowerName = _file.getName().toLowerCase();
        return ( lowerName.endsWith("dxf") || lowerName.endsWith("dwg") || _file.isDirectory());
    }

    public String getDescription() {
        return "DXF/DWG files (*.dxf, *.dwg)";
    }
}
