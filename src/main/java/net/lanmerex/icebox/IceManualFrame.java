/*
 * Builds and shows a window that displays the manual starting at "manual/index.html" in an
 * IceBrowserPanel, with an image banner at the top and a strip labelled "Search:" at the bottom.
 * One frame is kept in a static field and created on first use by getInstance. Both showManual and
 * setURL go through that field, so whichever is called first constructs the frame and shows it.
 * After the frame is visible, the constructor starts a BrowserThread on a new thread, working on
 * the panel's browser.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebrowser.BrowserThread;

public class IceManualFrame extends JFrame implements IceBoxConstants
{
	private IceBrowserPanel browserPanel = new IceBrowserPanel();

	public IceManualFrame()
	{
		// The title carries the running application's version number from IceApp.
		setTitle("ICE Manual V." + IceApp.getIceVersion().getIceVersionNumber());
		
		//Set the frame's image
		Image titleImage = IceBoxConstants.ICEBOX_LABEL_IMAGE;
		Image fimage = IceBoxConstants.ICEBOX_IMAGE;
		// The label image goes into the banner's JLabel, while fimage becomes the window icon.
		ImageIcon labelImage = new ImageIcon(titleImage);
		this.setIconImage(fimage);
		
		System.out.println("Loading...");
		
		browserPanel.setURL("manual/index.html");

	    //add and show components

		getContentPane().setLayout(new BorderLayout());
		JPanel northPanel = new JPanel();
		northPanel.setLayout(new BorderLayout());
		northPanel.setBackground(WEB_CELERY);
		northPanel.add(new JLabel(labelImage), BorderLayout.EAST);
		
		add(northPanel, BorderLayout.NORTH);
		add(browserPanel, BorderLayout.CENTER);
		add(getSearchPanel(), BorderLayout.SOUTH);
		this.setSize(900, 700);

		GuiUtilities.centerOnScreen(this);

	    setVisible(true);
	    
	    // The browser thread starts only after setVisible, so the frame is already on screen when
	    // it begins working on the panel's browser.
	    new Thread(new BrowserThread(browserPanel.browser)).start();
	}
	
	private static Component getSearchPanel()
	{
		String searchEngineURL = "";
		JPanel panel;
		try
		{			
			searchEngineURL = "URLStart=" + new File("").toURI() + "manual/toc.html";
			String[] searchParameters = { searchEngineURL, 
						"bgcolour=C3D57E" };
		}
		catch(Exception e)
		{
			System.out.println("Automatically Generated Exception Log(IceManualFrame.java,76)[" + e.getClass() + "]: "
					+ e.getMessage());
			e.printStackTrace();
			panel = new JPanel();
		}
		
		// The returned panel has the celery background and a "  Search:" label at its top.
		panel = new JPanel();
		panel.setBackground(WEB_CELERY);
		panel.setLayout(new BorderLayout());
		panel.add(new JLabel("  Search:"), BorderLayout.NORTH);

		return panel;
	}
	
	/**
	 * navigate to specified URL
	 */
	public static void setURL(URL url)
	{
		// Goes through getInstance, so a call made before the manual was ever opened constructs
		// and shows the frame first.
		getInstance().getBrowserPanel().setURL(url);
	}
	
	/**
	 * @return the BrowserPanel
	 */
	private IceBrowserPanel getBrowserPanel()
	{
		return browserPanel;
	}
	
	/**
	 * Stays null until the first getInstance call, and then holds the only frame this class hands
	 * out.
	 */
	static IceManualFrame singletonInstance;
	
	/**
	 * Creates the frame on the first call, and later calls return that same frame.
	 */
	private static IceManualFrame getInstance()
	{
		if(singletonInstance == null)
		{
			singletonInstance = new IceManualFrame();
		}
		return singletonInstance;
	}
	
    public static void main(String[] args)
    {	
    	// Sets the look and feel before any frame is built, so every component is created with it.
    	GUILoaderUtilities.setLookAndFeel();
    	showManual();
	}
     
    public static void showManual()
    {
    	// Size and position are applied again on each call, so a frame that was moved or resized
    	// reopens at 900 by 700 in the centre of the screen.
    	getInstance().setSize(900, 700);
    	GuiUtilities.centerOnScreen(getInstance());
    	getInstance().setVisible(true);
    }
}
