/*
 * Accepts folders and files whose names end in .SALESORDER; unlike the other filters here, case is
 * kept, so .salesorder fails.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SOFileFilter extends FileFilter {

    public boolean accept(File _file) {
       return (_file.getName().endsWith(".SALESORDER") || _file.isDirectory());
   }


   public String getDescription() {
       return "Sales Order Files (*.SALESORDER)";

   }
}
