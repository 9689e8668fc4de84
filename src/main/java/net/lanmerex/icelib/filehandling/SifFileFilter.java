/*
 * File chooser filter that shows folders, so the user can browse into them, and files whose names
 * end in sif in any case, such as PLAN.SIF.
 */
package net.lanmerex.icelib.filehandling;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SifFileFilter  extends FileFilter
{

  public boolean accept(File f)
  {
    return (f.getName().toLowerCase().endsWith("sif") || f.isDirectory());
  }

  public String getDescription()
  {
    return "SIF files (*.sif)";
  }
}
