/*
 * Shows local HTML files in one shared dialog that holds a browser panel. getInstance builds the
 * dialog on its first call and returns that same viewer afterward. showHTMLFile points the browser
 * at a path, shows the dialog, and starts a background browser thread on its first call. setSize
 * and setLocation act on the browser panel, and disallowResize caps the panel at the last width
 * and height recorded and locks the dialog's size.
 */
package net.lanmerex.icelib.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.io.File;

import javax.swing.JPanel;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBrowserPanel;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebrowser.BrowserThread;

public class HTMLViewerPane {

	private static HTMLViewerPane htmlViewer = null;
	private IceBrowserPanel browserPanel = null;
	private String frameTitle = "";
	private IceDialog dialog;
	private int width = 0;
	private int height = 0;
	private Thread iceBrowserThread = null;
	private HTMLViewerPane() {
		dialog = new IceDialog() {
			@Override
			public String getConfigurableKey() {
				return "htmlViewerPane";
			}

			@Override
			public void applyDefaultProperties(Window window) {
				setSize(400, 300);
			}
		};
		// new up the panel
		browserPanel = new IceBrowserPanel();
		// initialize the window
		dialog.setTitle(frameTitle);
		// set the background color
		dialog.setBackground(Color.gray);
		// set the internal frame to utilize border layout
		dialog.getContentPane().setLayout(new BorderLayout());
		//new up a panel
		JPanel contentPanel = new JPanel();
		// set content panel to be border layout
		contentPanel.setLayout(new BorderLayout());
		// occupy the center
		dialog.getContentPane().add(contentPanel,BorderLayout.CENTER);
		browserPanel.setForeground(IceBoxConstants.FOREVER_BLUE);
		// The panel has not been laid out yet at this point, so these sizes can be zero until
		// setSize records real ones.
		this.width = browserPanel.getWidth();
		this.height = browserPanel.getHeight();
		contentPanel.add(browserPanel,BorderLayout.CENTER);
		dialog.repaint();
		
		WindowProperties.register(dialog);
	}
	
	public void setFrameTitle(String title) {
		dialog.setTitle(title);
	}
	
	public void showHTMLFile(String path) {
		try {
			// The path is appended to the URI of the working directory, so it is resolved relative
			// to where the program runs.
			String urlSt = new File("").toURI() + path;
			browserPanel.browser.setURL(urlSt);
			dialog.setVisible(true);
			// Only one browser thread is started for the viewer's whole life; later calls only
			// change the URL and show the dialog.
			if (iceBrowserThread == null) {
				iceBrowserThread = new Thread(new BrowserThread(browserPanel.browser));
				iceBrowserThread.start();
			}
		} catch (Exception ex) {
			System.out.println("Automatically Generated Exception Log(HTMLViewerPane.java,93)[" + ex.getClass() + "]: "
					+ ex.getMessage());
			ex.printStackTrace();
		} 
	}
	
	public static HTMLViewerPane getInstance() {
		if (htmlViewer == null) {
			htmlViewer = new HTMLViewerPane();
		}
		return htmlViewer;
	}
	
	public static boolean instanceExists() {
		return htmlViewer != null;
	}
	
	public void setSize(int width, int height) {
		browserPanel.setSize(width,height);
		this.width = width;
		this.height = height;
	}
	
	public void setLocation(int x, int y) {
		browserPanel.setLocation(x, y);
	}
	
	public void disallowResize() {
		browserPanel.setMaximumSize(new Dimension(width,height));
		dialog.setResizable(false);
	}
}
