/*
 * Accepts folders and files whose lowercased names end in rpt, for use as a Swing file chooser
 * filter.
 */
package net.lanmerex.icelib.filehandling.FileFilters;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ReportFileFilter extends FileFilter {

    public boolean accept(File _file) {
       return (_file.getName().toLowerCase().endsWith("rpt") || _file.isDirectory());
   }

   public String getDescription() {
       return "Report Files (*.rpt)";
   }
}
