/*
 * Accepts folders and files whose lowercased names end in jpg, for a Swing file chooser; names
 * ending in jpeg do not match.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JPGFileFilter extends FileFilter {

    public boolean accept(File _file) {
         return (_file.getName().toLowerCase().endsWith("jpg") || _file.isDirectory());
     }

     public String getDescription() {
         return "Image File (*.jpg)";
     }

}
