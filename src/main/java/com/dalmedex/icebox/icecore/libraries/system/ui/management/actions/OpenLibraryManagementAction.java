/*
 * Menu or keyboard action that looks up a library by its stored id. On the event dispatch thread,
 * it closes any editor this action opened earlier and then opens the library's item editor, so
 * repeated use replaces the editor it showed before.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.management.actions;

import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.ui.IceLibraryItemEditor;
import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;

public class OpenLibraryManagementAction extends IceAction
{
  private final String libraryId;
  private IceLibraryItemEditor libraryManager;

  public OpenLibraryManagementAction(String title, KeyStroke key, String libraryId)
  {
    super(title, key);
    this.libraryId = libraryId;
  }

  @Override
  public void actionPerformed(AppView appView)
  {
    // The lookup runs on the calling thread; only the close, create and show steps are handed to
    // the EDT.
    IceLibrary library = IceLibraries.getInstance().findLibrary(libraryId);
    
    UIUtils.executeInEDT(() ->
    { 
      if(libraryManager != null) libraryManager.close();
      libraryManager = library.getLibraryItemEditor();
      libraryManager.show();
    });
  }
}
