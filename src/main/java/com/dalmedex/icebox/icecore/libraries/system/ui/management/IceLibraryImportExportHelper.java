/*
 * Lets the user pick a library file through the file view, then builds an import or export command
 * for the current solution and this library. The command is created right away, but it is only
 * scheduled on the console from a task placed on the ICE event queue, so the console work starts
 * later, outside the calling code. When the view returns null for the file, no command is built
 * and nothing is queued.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.management;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.commands.ExportIceLibraryCommand;
import com.dalmedex.icebox.icecore.libraries.system.commands.ImportIceLibraryCommand;
import com.dalmedex.icebox.icecore.libraries.system.ui.management.views.IceLibraryImportExportFileView;

import java.io.File;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public class IceLibraryImportExportHelper
{

  private IceLibraryImportExportFileView importExportView;
  private IceLibrary library;
  
  public IceLibraryImportExportHelper(IceLibraryImportExportFileView importExportView, IceLibrary library)
  {
    this.importExportView = importExportView;
    this.library = library;
  }
  
  public void importLibrary()
  {
    File file = importExportView.getImportFile(library.getDescription());
    if(file != null)
    {
      // The fourth constructor argument is passed as null here; the export command below takes
      // only solution, library and file.
      ImportIceLibraryCommand command = new ImportIceLibraryCommand(IceBoxApp.getCurrentSolution(), library, file, null);
      // The anonymous task captures the command, which is effectively final, so the queued work
      // acts on the command built above.
      ICEEventQueue.scheduleEvent(new IceQueueExecutable()
      {
        @Override
        public void executeTask()
        {
          command.scheduleExecute(CommandModule.getIceConsole());
        }
      });
    }
  }
  
  public void exportLibrary()
  {
    File file = importExportView.getExportFile(library.getDescription());
    if(file != null)
    {
      ExportIceLibraryCommand command = new ExportIceLibraryCommand(IceBoxApp.getCurrentSolution(), library, file);
      ICEEventQueue.scheduleEvent(new IceQueueExecutable()
      {
        @Override
        public void executeTask()
        {
          command.scheduleExecute(CommandModule.getIceConsole());
        }
      });
    }
  }
}
