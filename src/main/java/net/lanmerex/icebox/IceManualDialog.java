/*
 * Shows a manual page in a dialog. The full constructor builds an IceBrowser in a scroll pane,
 * shows the dialog centered, starts a BrowserThread, and then points the browser at the manual
 * file for its id.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;

/**
 * This class brings up the manual.
 */
public class IceManualDialog extends IceDialog
{
  private String manualID;
  
  /**
   * Does not call init, so this dialog has no browser and no manual id.
   */
  public IceManualDialog(final Dialog owner, final String title, final boolean modal)
  {
    super(owner, title, modal);
  }
  
  public IceManualDialog (JFrame frame, final String title, final boolean modal, final String manualID)
  {
    super(frame, title, modal);
    this.manualID = manualID;
    init();
  }
  
  private void init()
  {
    final IceBrowser browser = new IceBrowser();
    setLayout(new BorderLayout());
    
    final JScrollPane scrollPane = new JScrollPane (browser);
    add(scrollPane, BorderLayout.CENTER);
    
    GuiUtilities.setLocationToCenter (this);
    this.setVisible(true);
    
    final Thread helpThread =
        new Thread (new BrowserThread (browser));
    helpThread.start ();
    
    this.toFront ();
    this.repaint ();
    
    browser.setURL("file:///" + getManualDocument ());   
  }
  
  /**
   * Returns the manual document path.
   * @return The manual document path.
   */
  private String getManualDocument()
  {
    final String id = manualID;
    String documentName = "t" + id + ".html";
    if (id == null)
    {
      return null;
    }
    
    File toc = new File("manual/" + manualID + "/" + documentName);
    
    return toc.getAbsolutePath();
  }
}
