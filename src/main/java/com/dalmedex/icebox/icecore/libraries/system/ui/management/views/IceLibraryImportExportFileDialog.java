/*
 * Swing implementation of the import/export file view. Each call builds a new chooser limited to
 * .ilb files, starting in a directory taken from the IceBox properties or from the user's default
 * directory. Import uses a chooser with an "Import" button and turns a file that does not exist
 * into an error message and a null result. Export opens a save dialog with unnamed.ilb
 * preselected. Both return null unless the user approves, and callers test for that.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.management.views;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileUtilities;

public class IceLibraryImportExportFileDialog implements IceLibraryImportExportFileView
{
  private final Component owner;

  public IceLibraryImportExportFileDialog(Component owner)
  {
    this.owner = owner;
  }
  
  @Override
  public File getImportFile(String description)
  {
    File selectedFile = null;
    IceFileChooser fileChooser = new IceFileChooser();
    fileChooser.setCurrentDirectory(getStartupDirectory());
    fileChooser.setDialogTitle("Choose an " + description + " to Import");
    // FileNameExtensionFilter takes extensions without the dot, so ".ilb" is reduced to "ilb"
    // here.
    fileChooser.setFileFilter(new FileNameExtensionFilter("ICE library file (.ilb)", ".ilb".replaceAll("\\.", "")));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setRequiredFileExtension(".ilb");
    int result = fileChooser.showDialog(owner, "Import");
    if(result == JFileChooser.APPROVE_OPTION)
    {
      selectedFile = fileChooser.getSelectedFile();
      
      // A typed name may not exist on disk; showing the error and returning null means this method
      // hands back only files that existed when checked.
      if(!selectedFile.exists())
      {
        JOptionPane.showMessageDialog(owner, "The selected file " + selectedFile + " does not exist.", "Library Import Error", JOptionPane.ERROR_MESSAGE);
        selectedFile = null;
      }
    }
    return selectedFile;
  }

  @Override
  public File getExportFile(String description)
  {
    File selectedFile = null;
    IceFileChooser fileChooser = new IceFileChooser(getStartupDirectory());
    File startupDir = getStartupDirectory();
    fileChooser.setCurrentDirectory(startupDir);
    // No configured startup directory: suggest the bare file name
    File newExportFile = startupDir != null ? new File(startupDir.getAbsolutePath(), "unnamed.ilb") : new File("unnamed.ilb");
    fileChooser.setSelectedFile(newExportFile);
    fileChooser.setDialogTitle("Choose Location for " + description + " Export");
    fileChooser.setFileFilter(new FileNameExtensionFilter("ICE library file (.ilb)", ".ilb".replaceAll("\\.", "")));
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setRequiredFileExtension(".ilb");

    // Unlike import, the chosen file is returned without an existence check, since an export
    // target is normally new.
    int result = fileChooser.showSaveDialog(owner);
    if(result == JFileChooser.APPROVE_OPTION)
    {
      selectedFile = fileChooser.getSelectedFile();
    }
    return selectedFile;
  }
  
  /**
   * With valid properties, the "FilePath" value is used only when set, and otherwise null is
   * returned. With invalid properties, the user default directory is used.
   */
  public File getStartupDirectory()
  {
    File defaultDir = null;
    if(IceBoxProperties.isValid())
    {
      if(IceBoxProperties.checkValueNotNull("FilePath"))
      {
        defaultDir = new File(IceBoxProperties.getPropertyValue("FilePath"));
      }
    }
    else
    {
      defaultDir = FileUtilities.getUserDefaultDir();
    }
    
    return defaultDir;
  }

}
