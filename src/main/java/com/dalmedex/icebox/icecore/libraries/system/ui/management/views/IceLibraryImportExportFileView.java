/*
 * Returns a file chosen for import or export of a library named by the given description; callers
 * treat null as no file chosen.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.management.views;

import java.io.File;

public interface IceLibraryImportExportFileView
{
  public File getImportFile(String description);
  
  public File getExportFile(String description);
}
