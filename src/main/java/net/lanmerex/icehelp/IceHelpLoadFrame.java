/*
 * Shows help pages in one lazily created window that holds an embedded browser panel. showManual
 * and showWarning check that a help file exists on disk, then get the shared frame through
 * getInstance, point its browser at the file, and size, center and show it. A missing file instead
 * brings up a warning dialog over the application frame. loadHelpICE first tries to open the page
 * under the online base URL in an external browser. If that does not succeed, it falls back to the
 * local copy under manual/HTML/. The static mainFile and basePath are shared by these entry
 * points, and basePath only takes effect if it is set before the frame is first built.
 */
package net.lanmerex.icehelp;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBrowserPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.WindowUtilities;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.PropertyWrapper;
import net.dalmedex.icebrowser.BrowserThread;

import org.apache.log4j.Logger;

/**
 * Wrapper class for displaying help files in an independent window with its own browser.
 */
public class IceHelpLoadFrame extends JFrame implements IceBoxConstants {
	/**
	 * Serial ID for serialization
	 */
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unused")
	private static Logger logger = Logger.getLogger(IceHelpLoadFrame.class);

	/**
	 * Created on the first getInstance call and never cleared, so every later call reuses and
	 * re-shows the same window.
	 */
	private static IceHelpLoadFrame singletonInstance;

	/**
	 * Property wrapper to pull properties from the help.properties file.
	 */
	private static final PropertyWrapper uiProperties = PropertyWrapper
			.createPropertyHelper("Property_Files/help.properties");

	/**
	 * String constant of the base HTML url used to display the online help.
	 */
	public static final String HTML_URL = uiProperties.getStringProperty("url");

	/** This is the main html file that will be loaded when the panel loads. */
	public static final String MAIN_HTML = "manual/HTML/index.html";

	/** The height of the help frame. */
	private static int HEIGHT = uiProperties.getIntProperty("frame_height");

	/** The width of the help frame. */
	private static int WIDTH = uiProperties.getIntProperty("frame_width");

	public static final Font LARGE_FONT = new Font("Tahoma", Font.BOLD, 18);

	/** The html browser component. */
	private IceBrowserPanel browserPanel = new IceBrowserPanel();

	/**
	 * Prepended to mainFile only in the constructor; the file checks and later loads in showManual
	 * and showWarning use mainFile on its own.
	 */
	private static String basePath = "";

	/**
	 * The last help path that was requested; it is still null if the constructor runs before any
	 * showManual call.
	 */
	private static String mainFile;

	/**
	 * Runs a BrowserThread over the panel's browser; it is started once, when the constructor
	 * calls showBrowser.
	 */
	private Thread browserThread;

	/**
	 * Constructor to load in IceHelp elements.
	 */
	private IceHelpLoadFrame() {
		// Falls back to the index page so the first load always has a path.
		if (mainFile == null) {
			mainFile = MAIN_HTML;
		}
		setTitle("ICE Help - " + IceApp.getIceLocation());
		setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		browserPanel.setURL(basePath + mainFile);

		Container contents = this.getContentPane();

		GridBagLayout gbl = new GridBagLayout();
		// Row 1 and column 1 take all the extra space, so the browser placed at (1,1) fills the
		// window while the empty rows and column collapse.
		double[] colWeights = { 0, 1 }; // columns' weight: 0%, 100%
		double[] rowWeights = { 0, 1, 0 }; // rows' weight: 0%, 100%, 0%
		gbl.columnWeights = colWeights;
		gbl.rowWeights = rowWeights;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;

		contents.setLayout(gbl);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		contents.add(browserPanel, gbc);
		// Called from the constructor, so building the frame also makes it visible and starts the
		// browser thread.
		showBrowser();

	}

	/**
	 * The size comes from frame_width and frame_height in help.properties; the window is centered
	 * and shown before the browser thread starts.
	 */
	private void showBrowser() {
		setSize(WIDTH, HEIGHT);
		GuiUtilities.centerOnScreen(this);
		setVisible(true);
		browserThread = new Thread(new BrowserThread(browserPanel.browser));
		browserThread.start();
	}

	/**
	 * Affects only a frame that has not yet been built.
	 */
	public static void setBasePath(String path) {
		basePath = path;
	}

	public void setURL(URL url) {
		getBrowserPanel().setURL(url);
	}

	private IceBrowserPanel getBrowserPanel() {
		return browserPanel;
	}

	/**
	 * Singleton wrapper for instantiating and using this frame.
	 */
	private static IceHelpLoadFrame getInstance() {
		// The first call builds the frame, and building it also displays it.
		if (singletonInstance == null) {
			singletonInstance = new IceHelpLoadFrame();
		}
		return singletonInstance;
	}

	/**
	 * Main execution point for Icebox Help.
	 */
	public static void main(String[] args) {
		// Standalone entry point: it sets up logging and the look and feel, opens the default
		// manual, then makes closing the window exit the program.
		IceBoxApp.initLogger();
		GUILoaderUtilities.setLookAndFeel();
		showManual(null);
		// If the index file was missing, showManual only showed the dialog, and getInstance here
		// still builds and shows the frame on MAIN_HTML.
		IceHelpLoadFrame instance = getInstance();
		instance.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		instance.setTitle("ICE Help");
	}

	public static void showManual() {
		showManual(null);
	}

	public static void showManual(String file) {

		if (file == null) {
			mainFile = MAIN_HTML;
		} else {
			mainFile = file;
		}

		File file1 = new File(mainFile);
		IceHelpLoadFrame instance;
		if (file1.exists()) {
			instance = getInstance();
			instance.getBrowserPanel().setURL(mainFile);
			instance.setSize(WIDTH, HEIGHT);
			GuiUtilities.centerOnScreen(instance);
			instance.setVisible(true);
			// Restores the window if it was minimized, so a repeat request brings it back into
			// view.
			instance.setExtendedState(JFrame.NORMAL);
		} else {
			logger.debug("Problem Opening Offline Help: Requested file not exist.");
			StringBuffer message = new StringBuffer("Requested file not exist.\n\n");
			message.append("Please contact ICE support for assistance.\n\n");
			message.append("By email: support@helpdesk.example\n");
			message.append("By phone: 1-800-555-0100\n\n");
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), message,
					"Problem Opening Help", JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Works like showManual but needs a non-null path, and it changes mainFile only when the file
	 * exists.
	 */
	public static void showWarning(String file) {

		File file1 = new File(file);
		IceHelpLoadFrame instance;
		if (file1.exists()) {
			mainFile = file;
			instance = getInstance();
			instance.getBrowserPanel().setURL(mainFile);
			instance.setSize(WIDTH, HEIGHT);
			GuiUtilities.centerOnScreen(instance);
			instance.setVisible(true);
			instance.setExtendedState(JFrame.NORMAL);
		} else {
			logger.debug("Problem Opening Offline Help: Requested file not exist.");
			StringBuffer message = new StringBuffer("Requested file not exist.\n\n");
			message.append("Please contact ICE support for assistance.\n\n");
			message.append("By email: support@helpdesk.example\n");
			message.append("By phone: 1-800-555-0100\n\n");
			IceOptionPane.showMessageDialog(IceBoxApp.getAAppFrame(), message,
					"Problem Opening Help", JOptionPane.WARNING_MESSAGE);
		}
	}

	public static void loadHelpICE(String pageName) {
		// Kept as the logged reason when the HTTPS check fails without throwing.
		String failureMessage = "Desktop Actions Not Supported Online:" + pageName;
		boolean isHttpActive = false;
		try {
			// The base from the url property is joined directly to pageName, so the base must end
			// with its own separator.
			String url = HTML_URL + pageName;
			URI uri;
			uri = new URI(url);
			if (WindowUtilities.existsHTTPS(url)) {
				isHttpActive = WindowUtilities.openLink(uri);
			} else {
				isHttpActive = false;
			}
			// Recorded whenever no exception is thrown, even when the page was not opened.
			ProfileBroker.getProfileBroker().add("onlineHelpTime", new Date());
		} catch (IOException e) {
			isHttpActive = false;
			failureMessage = e.getMessage();
		} catch (URISyntaxException e) {
			isHttpActive = false;
			failureMessage = e.getMessage();
		}

		if (!isHttpActive) {
			logger.debug("Problem Opening Online Help: " + failureMessage);
			// For example, pageName "topic.html" falls back to manual/HTML/topic.html.
			showManual("manual/HTML/"+pageName);
		}

	}
}
