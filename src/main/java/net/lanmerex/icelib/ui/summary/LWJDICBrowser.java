/*
 * Shows quote and wait pages in one shared, maximized frame that embeds an IceBrowser web view.
 * getInstance builds the frame lazily, adds the browser component, starts a BrowserThread for it
 * and registers the frame with WindowProperties, which calls back through the WindowConfigurable
 * methods for the "browser" key, property file and default size. showWait and showQuote set the
 * caption and then call navigateTo, which turns a relative path into a file URL under the working
 * directory. Closing disposes the frame and clears the static reference, so the next getInstance
 * call builds a new frame.
 */
package net.lanmerex.icelib.ui.summary;

import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JFrame;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;

public class LWJDICBrowser extends JFrame implements ComponentListener, WindowListener, WindowConfigurable {
    /**
     * Last URL built by navigateTo or the constructor; setPage does not update it.
     */
    private java.net.URL                    url;                                        // The URL of the browser
    /**
     * Shared frame; null before the first getInstance call and again after windowClosing.
     */
    private static LWJDICBrowser            theBrowser;                                 // The Browser frame
    private static IceBrowser               webBrowser;                                 // The embedded web browser
    /**
     * Caption without the "ICE - " prefix that setTitle adds for the frame itself.
     */
    private String                          title = new String();
    private int                             listenerId;
    /**
     * Starts at 0 and is only stored and returned by the accessors below.
     */
    private int                             browserType = 0;
    Thread                                  saveThread = null;
    long                                    waitTime = 0;
    long                                    millisecondWaitForSave = 2000;

/**
 * Synchronized so two callers cannot each see a null frame and build two frames. The maximize and
 * validate steps run on every call, including when the frame already exists.
 */
public static synchronized LWJDICBrowser getInstance(String theTitle)
    {
        boolean shouldShow = false;

        // Create the frame if it doesn't exist yet or has been closed
        if (theBrowser == null )
        {
            shouldShow = true;
            // Create the browser
            theBrowser = new LWJDICBrowser(Path.PATH_CUTLIST_BLANK_HTM, theTitle);                   // Instantiate the frame
            webBrowser = new IceBrowser();
            theBrowser.getContentPane().add(webBrowser);

            theBrowser.setVisible(true);
            // The browser component gets its own thread after the frame is shown.
            new Thread(new BrowserThread(webBrowser)).start();
        }

        if (shouldShow)
        {
            // Registration happens only for a newly built frame, so the window configuration is
            // applied once per frame.
            WindowProperties.register(theBrowser);
            theBrowser.setVisible(true);
            theBrowser.toFront();
        }
        //set the size of the window to full screen
        theBrowser.setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
        theBrowser.validate();

        return theBrowser;
    }

    public void print()
    {
        webBrowser.print();
    }

    public String toString()
    {
        return "LWJDICBrowser[" + hashCode() + "]";
    }

/**
 * Protected so that frames are normally obtained through getInstance. Any failure while building
 * the URL or setting the title or icon is printed, and the frame is still created.
 */
protected LWJDICBrowser(String thePath, String theTitle) {
        // Add the component listener
        addComponentListener(this);

        try
        {
            url = newURL(thePath);

            setTitle(theTitle);

            // Set the icon
            setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);

            // Go to the URL requested
            if (thePath != null && webBrowser != null)
                webBrowser.setURL(url);

            // Closing is handled by the window listener
            setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            addWindowListener(this);                                                    // Add the window listeners
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(JDICBrowserPanel.java,376)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }


    }

/**
 * The frame shows the prefixed text while getTitle returns the bare text, e.g. setTitle("Quote")
 * shows "ICE - Quote" and getTitle returns "Quote".
 */
public void setTitle(String theTitle)
{
    super.setTitle("ICE - " + theTitle);
    title = theTitle;
}

public String getTitle()
{
    return title;
}

public void refresh()
{
    try
    {
        webBrowser.refresh();
    }
    catch (Exception e)
    {
        System.out.println("Automatically Generated Exception Log(JDICBrowserPanel.java,648)[" + e.getClass() + "]: " + e.getMessage());
        e.printStackTrace();
    }

}

/**
 * Returns null when the browser throws, including when it has no URL; the failure is printed.
 */
public String getPage()
{
    try
    {
        return webBrowser.getURL().toString();
    }
    catch (Exception e)
    {
        System.out.println("Automatically Generated Exception Log(JDICBrowserPanel.java,663)[" + e.getClass() + "]: " + e.getMessage());
    }
    return null;
}

/**
 * Passes the string to the browser unchanged, unlike navigateTo, which resolves it against the
 * working directory and updates url.
 */
public void setPage(String thePath)
{
    try
    {
        webBrowser.setURL(thePath);
    }
    catch (Exception e)
    {
        System.out.println("Automatically Generated Exception Log(JDICBrowserPanel.java,680)[" + e.getClass() + "]: " + e.getMessage());
        e.printStackTrace();
    }
}

public void showWait()
{
    String dest = Path.PATH_QUOTE_WAIT_HTM;

    // Set the title of the frame
    setTitle("Please wait...");

    // Navigate to the URL
    navigateTo(dest);
}

public void showQuote(String title, String dest)
{
    // Set the title of the frame
    setTitle(title);

    // Navigate to the URL
    navigateTo(dest);
}

protected void navigateTo(String thePath)
{
    try
    {
        // Updating url first keeps the field matching the page that was last requested.
        url = newURL(thePath);                                                       // Store the URL
        webBrowser.setURL(url);
    }
    catch(Exception e)
    {
        System.out.println("Automatically Generated Exception Log(JDICBrowserPanel.java,708)[" + e.getClass() + "]: " + e.getMessage());
        e.printStackTrace();
    }
}

public void bringToFront()
{
     // Only a hidden frame that is not minimized is shown; a visible frame is left as it is and
     // not raised.
     if (!isVisible() && getState() != java.awt.Frame.ICONIFIED)
        setVisible(true);
}

public void setVisible(boolean theVisible)
{
    super.setVisible(theVisible);
}

public void toFront()
{
    super.toFront();
}

// Builds a URL for the path relative to the working directory
private URL newURL(String thePath) throws MalformedURLException
 {
    URL newURL;

    newURL = new URL(new File("").toURI() + thePath);
    return newURL;
}

/*******************************************************************************************************************************
 * Retrieves the path of the file from the given URL
 *
 * location The URL form of the file path
 * return The URL as file path in String form
*******************************************************************************************************************************/
 public static String getPathFromURL(String location)
{
    if (location.startsWith("file:///"))
        return DatabaseInteractor.decode(location.substring(8));
    if (location.startsWith("file:/"))
        return DatabaseInteractor.decode(location.substring(6));
    else if (location.startsWith("http://"))
        return DatabaseInteractor.decode(location.substring(7));
    else
        return DatabaseInteractor.decode(location);
}

public void componentShown(ComponentEvent theEvent)
{
}

public void componentHidden(ComponentEvent theEvent)
{
}

public void componentMoved(ComponentEvent theEvent)
{
}

public void componentResized(ComponentEvent theEvent)
{
}

public void setListenerId(int theListenerId)
{
    listenerId = theListenerId;
}

public int getListenerId()
{
    return listenerId;
}

public void windowActivated(WindowEvent theEvent)
{
}

public void windowClosed(WindowEvent theEvent)
{

}

/**
 * Also reached from closeQuoteWindow with a null event, which this method never reads.
 */
public void windowClosing(WindowEvent theEvent)
{
    hideWindow();
    dispose();
    // Clearing the reference makes the next getInstance call build a fresh frame.
    theBrowser = null;
}

/**
 * This method closes the quote window if it is open.
 */
public static void closeQuoteWindow()
{
    if(theBrowser != null)
    {
        theBrowser.windowClosing(null);
    }
}

public void hideWindow()
{
    setVisible(false);
}

public void windowDeactivated(WindowEvent theEvent)
{

}

public void windowDeiconified(WindowEvent theEvent)
{
}

public void windowIconified(WindowEvent theEvent)
{
}

public void windowOpened(WindowEvent theEvent)
{
}

   /*******************************************************************************************************************************
 * Get the browser type
 *
 * return The browser type
*******************************************************************************************************************************/
public int getBrowserType()
{
    return browserType;
}

/*******************************************************************************************************************************
 * Set the browser Type
 *
 * type The browser type
*******************************************************************************************************************************/
public void setBrowserType(int type)
{
    browserType = type;
}

    public String getConfigurableKey()
    {
        return "browser";
    }

    public HashMap<String, String> getCustomProperties()
    {
        return null;
    }

    public Window getWindow()
    {
        return this;
    }

    public void applyCustomProperties(Properties activeProperties)
    {
    }

    /**
     * Sizes and places the shared frame at 935 by 625 in the top-left corner of the screen.
     */
    public void applyDefaultProperties(Window w)
    {
        theBrowser.setSize(935, 625);
        theBrowser.setLocation(0, 0);
    }

    public String getPropertyFileLocation()
    {
        return "Property_Files/WindowConfiguration.properties";
    }
}
