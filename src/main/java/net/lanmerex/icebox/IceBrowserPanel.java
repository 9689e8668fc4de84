/*
 * Wraps an IceBrowser in an AWT panel and offers static helpers that open it in a new window. A
 * string location becomes a URL either relative to the working directory or exactly as given. Each
 * helper starts a BrowserThread on the panel's browser after the frame is shown.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import javax.swing.JFrame;

import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;

public class IceBrowserPanel extends Panel
{
  public IceBrowser browser = null;
  
  public IceBrowserPanel()
  {
    super();
    setLayout (new BorderLayout ());
    browser = new IceBrowser ();
    this.add (browser, BorderLayout.CENTER);
  }
  
  public void setURL(URL url)
  {
    browser.setURL(url);
  }
  
  public void setURL(String url)
  {
    URL newUrl = null;
    try
    {
      // On a malformed location the trace is printed and newUrl stays null, and that null is what
      // reaches the browser.
      newUrl = parseURL(url);
    }
    catch (MalformedURLException e1)
    {
      e1.printStackTrace();
    }
    setURL(newUrl);
  }
  
  public void setURLNoFileAppended(String url)
  {
    URL newUrl = null;
    try
    {
      newUrl = parseURLNoFileAppended(url);
    }
    catch (MalformedURLException e1)
    {
      e1.printStackTrace();
    }
    setURL(newUrl);
  }
  
  /**
   * new File("").toURI() gives the working directory as a file URI ending in a slash, and path is
   * appended as plain text. With working directory /home/u and path help/index.html, the result is
   * file:/home/u/help/index.html.
   */
  public static URL parseURL (String path) throws MalformedURLException
  {
    URL url = null;
    
    // resolve the path against the current working directory
    File file = new File ("");   
    URI uri = file.toURI();
    
    url = new URL(uri + path);
    return url;
  }
  
  public static URL parseURLNoFileAppended(String urlString) throws MalformedURLException
  {
    URL url = null;

    url = new URL(urlString);
        
    return url;
  }
  
  /**
   * Displays the help window.
   */
  public static void showHTML(String url, String title)
  {
    final JFrame frame = new JFrame ();
    final IceBrowserPanel panel = new IceBrowserPanel ();
    panel.setURL (url);
    
    frame.getContentPane ().setLayout (new BorderLayout ());
    frame.add (panel, BorderLayout.CENTER);
    
    frame.setVisible (true);
    frame.setSize (700, 700);
    
    frame.setTitle (IceBoxApp.getTitle () + " - " + title);
    frame.setIconImage (IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
    
    // Set after the 700 by 700 size, so the window ends up maximized. showHTMLNoFileAppended skips
    // this step and stays at 700 by 700.
    frame.setExtendedState (Frame.MAXIMIZED_BOTH);
    
    final Thread helpThread =
        new Thread (new BrowserThread (panel.browser));
    helpThread.start ();
  }
  
  /**
   * Displays the help window.
   */
  public static void showHTMLNoFileAppended(String plain_url, String title)
  {
    final JFrame frame = new JFrame ();
    final IceBrowserPanel panel = new IceBrowserPanel ();
    panel.setURLNoFileAppended (plain_url);
    
    frame.getContentPane ().setLayout (new BorderLayout ());
    frame.add (panel, BorderLayout.CENTER);
    
    frame.setVisible (true);
    frame.setSize (700, 700);
    
    frame.setTitle (IceBoxApp.getTitle () + " - " + title);
    frame.setIconImage (IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
    
    final Thread helpThread =
        new Thread (new BrowserThread (panel.browser));
    helpThread.start ();
  }
}
