package net.lanmerex.icelib.quote;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.FileFilters.SIFFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.XMLFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.viewers.ReportIEViewer;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.GsaDiscountUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;

/**
 * Displays an HTML page in a browser window. This class creates a Browser Panel to display
 * the Quote HTML.
 *
 * All accesses to this class should be through getInstance()
 */
public class JDICBrowserPanel extends JFrame implements ComponentListener, WindowListener, WindowConfigurable {

	private static Logger logger = Logger.getLogger(JDICBrowserPanel.class);

	// Types of Views
	/**
	 * Static int representing the Quote View
	 */
	public static final int QUOTE = 1;
	/**
	 * Static int representing the Report View
	 */
	public static final int REPORT = 2;

	private URL url;
	private QuoteBucketCompiler buckets;			// The contents of the html page

	private Solution solution = null;

	private static JDICBrowserPanel theBrowser;

	private static IceBrowser webBrowser;
	private QuoteDiscountList discountList;
	private JMenuBar menu;

	// Viewer specific items
	private JMenu mFile = new JMenu("File");

	private JMenu mSettings = new JMenu("Settings");

	private JMenu mView = new JMenu("View");
	private JMenu mHelp = new JMenu("Help");
	private JMenu sifMenu = new JMenu("Save to SIF");

	private JMenuItem miOpenXML = new JMenuItem("Open...");
	private JMenuItem miSaveToCSV = new JMenuItem("Save to CSV");
	private JMenuItem miSaveToXML = new JMenuItem("Save to XML");
	private JMenuItem miSaveToOFDAXML = new JMenuItem("Save to OFDA XML");
	private JMenuItem miOpenPlainView = new JMenuItem("Print-Friendly View");
	private JMenuItem miOpenRegularView = new JMenuItem("Regular View");
	private JCheckBoxMenuItem showTags = new JCheckBoxMenuItem("Show Project Tags");
	private JMenuItem miSaveToSIFStandard = new JMenuItem("Save to SIF");
	private JMenuItem miPrint = new JMenuItem("Print");
	private JMenuItem miClose = new JMenuItem("Close");
	private JMenuItem miAbout = new JMenuItem("About");
	private JMenuItem miTrouble = new JMenuItem("Save trouble file");
	private JMenuItem miDiscounts = new JMenuItem("Discounts");
	private JMenuItem miGSADiscounts = new JMenuItem("GSA Discount Summary");

	private static IceBoxMainPanel mainPanel;

	private String title = new String();

	protected String debugHack = new String();

	// Initially quote view by default
	private int viewType = QUOTE;

	private int listenerId;
	private int browserType = 0;

	Thread saveThread = null;
	long waitTime = 0L;
	long millisecondWaitForSave = 2000L;

	/* -----------------------------------------------------------------------------*/

	/**
	 * Creates the window on first run only.
	 * All other times the existing window is validated and returned.
	 *
	 * @param sTitle  the title of the window
	 */
	public static synchronized JDICBrowserPanel getInstance(String sTitle) {
		// Synchronized on the class so two callers cannot both see theBrowser as null and build
		// two windows. sTitle is used only when the window is first created. Later calls return
		// the existing window with its current title.
		int key = 0;
		int positionNum = 0;
		boolean firstRun = false;

		if (theBrowser == null) {
			firstRun = true;

			// The constructor runs before webBrowser is assigned on the next line. See the page
			// load at the end of the constructor.
			theBrowser = new JDICBrowserPanel(Path.PATH_CUTLIST_BLANK_HTM, sTitle);
			webBrowser = new IceBrowser();

			theBrowser.getContentPane().add(webBrowser);
			theBrowser.setVisible(true);

			// The IceBrowser is handed to a BrowserThread started on its own thread. The frame is
			// already visible at this point.
			final BrowserThread browserThread = new BrowserThread(webBrowser);
			final Thread t = new Thread(browserThread);
			t.start();
		}

		// WindowProperties receives the single instance once. The WindowConfigurable methods at
		// the end of the class supply its key, property file and defaults.
		if (firstRun) {
			WindowProperties.register(theBrowser);
			theBrowser.setVisible(true);
			theBrowser.toFront();
		}

		theBrowser.validate();

		// Re-read on every call so the window handlers use the current main panel. It may still be
		// null, which those handlers check.
		mainPanel = IceBoxApp.getMainPanel();

		return theBrowser;
	}

	public void print(){
		webBrowser.print();
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * @return String a string representation of the window.
	 */
	public String toString() {
	    return "JDICBrowserPanel[" + hashCode() + "]";
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Creates the window and all its menu items, then loads the passed in URL and Title
	 * into the HTML browser.
	 *
	 * @param urlPath
	 * @param sTitle
	 */
	protected JDICBrowserPanel(String urlPath, String sTitle) {
	    super();

	    this.addComponentListener(this);

		try {
			// Create our URL and load in the passed in html page contents
			url = newURL(urlPath);

			setTitle(sTitle);

			this.setIconImage(Toolkit.getDefaultToolkit().createImage(IconConstants.QUOTE_WINDOW_ICON));

			menu = new JMenuBar();
			menu.add(mFile);

			// Field initialisers have already set viewType to QUOTE when this runs, so the
			// quote-only menus are always built here. setViewType later removes or re-adds them.
			if (getViewType() == QUOTE) {
				menu.add(mSettings);
				menu.add(mView);
			}

			menu.add(mHelp);

			// Filemenu
			mFile.add(miOpenXML);
			mFile.addSeparator();
			mFile.add(miSaveToXML);

			if (getViewType() == QUOTE) {
				mFile.add(miSaveToOFDAXML);
				mFile.add(sifMenu);
			}

			mFile.add(miSaveToCSV);
			mFile.addSeparator();
			mFile.add(miPrint);
			mFile.addSeparator();
			mFile.add(miClose);

			// Viewmenu
			mView.add(miOpenRegularView);
			mView.add(showTags);

			if (getViewType() == QUOTE) {

				mView.add(miOpenPlainView);
				mSettings.add(miDiscounts);
			}

			mHelp.add(miAbout);
			mHelp.addSeparator();
			mHelp.add(miTrouble);

			// Actions and events
			miAbout.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					IceOptionPane.showMessageDialog(JDICBrowserPanel.this,
	                    "JDIC Browser Window\n\n\n" +
	                    "Copyright (c) 2004 - 2007 Example Interiors Ltd\n\n\n\n");
					}
			});

			miTrouble.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					runDebugSequence();
			    }
			});

			miOpenXML.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					IceOptionPane.showMessageDialog(JDICBrowserPanel.this,"Feature Not Implemented.");
			    }
			});

			miOpenRegularView.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					File fconfigFile = new File(Quote.getInstance().getConfigFilename());
					// The regular view is shown only when the quote config file exists on disk.
					if(fconfigFile != null && fconfigFile.exists()){

						String title = getTitle();

						int ind = title.indexOf(':');

						if(ind != -1){
							// Keeps the text before the first colon and drops the one character
							// before it, which is the space the view suffix adds. "Quote ::Regular
							// View::" becomes "Quote", so switching views replaces the suffix
							// instead of stacking it.
							title = title.substring(0, ind-1);
						}
						setTitle(title + " ::Regular View::");

						setPage(IceFileUtilities.getPathFromURL((new File("")).toURI()+Path.getQuoteXMLFile()));

					}
			    }
			});

			miOpenPlainView.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {

					File fconfigFile = new File(Quote.getInstance().getConfigFilename());

					if(fconfigFile != null ){
						Quote quote = Quote.getInstance();

						String title = getTitle();

						int ind = title.indexOf(':');

						if(ind != -1){
							// Same trimming as the regular view, so the printer-friendly suffix
							// replaces any earlier one.
							title = title.substring(0, ind-1);
						}
						setTitle(title + " ::Printer Friendly View::");

						String folderPath = IceFileUtilities.getPathFromURL((new File("")).toURI() + Path.getQuoteXMLFile());

						if(folderPath != null){
							// Cuts at the last backslash to leave the folder of the quote XML.
							// Paths of two characters or fewer are left as they are.
							if(folderPath.length() >2 )
								folderPath = folderPath.substring(0, folderPath.lastIndexOf('\\'));
						}

						// The plain view is shown from a copy of the quote XML in the "plain" sub folder
						String xmlFile = Path.getQuoteXMLFile();
						File qxmlFile = new File(Path.getQuoteXMLFile());
						// The copy goes into a "plain" sub folder beside the quote XML and keeps
						// the same file name. For example, folder C:\q and file quote.xml give
						// C:\q\plain\quote.xml. The backslash separators assume Windows paths.
						File fNewLocationFile = new File(folderPath+"\\" + "plain\\" + xmlFile.substring(xmlFile.lastIndexOf("\\")+1, xmlFile.length()));

						if (qxmlFile.exists())
							IceFileUtilities.copyFile(qxmlFile, fNewLocationFile);

						try {
							// The browser is pointed at the copy's location even when there was no
							// quote XML to copy.
							webBrowser.setURL(new URL("file:///" + fNewLocationFile.getAbsolutePath()));
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

					}
			    }
			});

			miSaveToXML.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					saveToXML();
			    }
			});

			miSaveToOFDAXML.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					saveToOFDAXML();
			    }
			});

			miSaveToSIFStandard.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					Quote.getInstance().saveBucketsToSIFStandard(getSIFFileFromFileChooser());
				}
			});

			sifMenu.add(miSaveToSIFStandard);

			mView.addMenuListener(new MenuListener() {
				public void menuSelected(MenuEvent e) {
					// solution is refreshed each time the View menu opens. showShippableTags reads
					// this field, and Show Project Tags can only be chosen from this menu. The
					// report branch of saveToXML refreshes it as well.
					solution = IceApp.getCurrentSolution();
					Collection reports = PluginUtilities.getShippingReports(solution);
					// Show Project Tags is enabled only when the solution has at least one
					// shipping report.
					if (reports.isEmpty()) {
						showTags.setEnabled(false);
					} else {
						showTags.setEnabled(true);
					}
				}
				public void menuDeselected(MenuEvent e) {}
				public void menuCanceled(MenuEvent e) {}
			});

			showTags.addActionListener(new IceEventAction("showTags") {
				public void iceEventActionPerformed(ActionEvent e) { showShippableTags(); }
			});

			miSaveToCSV.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					saveToCSV(JDICBrowserPanel.QUOTE);
			    }
			});

			miPrint.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					print();
			    }
			});

			miClose.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					windowClosing(null);
			    }
			});

			miDiscounts.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					editDiscounts();
			    }
			});

			miGSADiscounts.addActionListener(new AbstractAction() {
				public void actionPerformed(ActionEvent ae) {
					displayGSADiscounts();
				}
			});

			setJMenuBar(menu);

			// Load the initial page if the browser already exists
			if (urlPath != null) {
				// webBrowser is static and is assigned in getInstance only after this constructor
				// returns, so on first construction this load is skipped and no URL is set here.
				if(webBrowser != null)
					webBrowser.setURL(url);
			}

			// This line a required so the close window override works
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			this.addWindowListener(this);

		} catch (Exception e){
				System.out.println(
						"Automatically Generated Exception Log(JDICBrowserPanel.java,376)["
						+ e.getClass() + "]: " + e.getMessage());
				e.printStackTrace();
		}

	} // end constructor

	/* -----------------------------------------------------------------------------*/

	/**
	 * Changes the Menu to reflect it's View Type
	 */
	protected void rebuildJDICBrowserPanel() {

			// Settings stays on the bar in report view. Only View and the quote-only File items
			// are taken off.
			if (getViewType() == REPORT) {
				mFile.remove(miSaveToOFDAXML);
				mFile.remove(sifMenu);
				menu.remove(mView);
			}

			if (getViewType() == QUOTE) {
				// These positions assume the report layout: Open, separator, Save to XML, Save to
				// CSV, and so on. Inserting at 3 puts Save to OFDA XML after Save to XML. Index 5
				// then puts the SIF menu after Save to CSV, one slot later than the constructor
				// places it.
				mFile.add(miSaveToOFDAXML,3);
				mFile.add(sifMenu,5);

				// After the report branch the bar is File, Settings, Help, so index 1 puts View
				// between File and Settings.
				menu.add(mView,1);
			}

		menu.revalidate();

	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Displays A JfileChooser Dialog.
	 * Allows the user to choose the destination for the XML file being saved
	 */
	protected void saveToXML() {
		File saveFile = IceFileUtilities.chooseXMlFileAndValidateName(this);

		if(saveFile == null)
			return;

		if (getViewType() == QUOTE) {
			Quote.getInstance().saveBucketsToXML(saveFile);
		} else if (getViewType() == REPORT) {
			ReportIEViewer reportIE = ReportIEViewer.getInstance();
			solution = IceApp.getCurrentSolution();
			reportIE.setSolution(solution);
			reportIE.saveToXML(saveFile);
		}
	}

	/**
	 * Save the Quote to an OFDA XML file.
	 * Presents the user with a dialog to choose a path to save this data at
	 */
	protected void saveToOFDAXML() {

		File saveFile = IceFileUtilities.saveFile(new XMLFileFilter(), this);

		Quote.getInstance().saveToOFDAXML(saveFile);

	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Here we pool - all the information that would be useful to debug the quote and save it to a file in the
	 * log directory. This information is useful for tech support.
	 */
	public void runDebugSequence() {
	    StringBuffer sb = new StringBuffer();
	    Quote quote = Quote.getInstance();
	    // One timestamp names both log/Quote-XML-<ms>.xml and log/Quote-EXT-<ms>.log so the two
	    // can be matched. For example, 1200000000000 gives Quote-XML-1200000000000.xml and
	    // Quote-EXT-1200000000000.log.
	    final long curTime = GregorianCalendar.getInstance().getTimeInMillis();

	    sb.append("Date= " + GregorianCalendar.getInstance().get(GregorianCalendar.YEAR) + "/" +
	       GregorianCalendar.getInstance().get(GregorianCalendar.MONTH) + "/" +
	       GregorianCalendar.getInstance().get(GregorianCalendar.DATE) + " " +
	       GregorianCalendar.getInstance().get(GregorianCalendar.HOUR_OF_DAY) + ":" +
	       GregorianCalendar.getInstance().get(GregorianCalendar.MINUTE) + ":" +
	       GregorianCalendar.getInstance().get(GregorianCalendar.SECOND));


	    sb.append(";;DateInMS= " + GregorianCalendar.getInstance().getTimeInMillis());

		sb.append(";;QuoteID= " + quote.hashCode());
		sb.append(";;QuoteType= " + quote.getQuoteType());

		String[] props = { "java.vm.version", "sun.os.patch.level", "java.runtime.name", "os.arch", "os.name",
				"java.library.path", "os.version", "user.home", "java.home", "awt.toolkit",
				"file.separator", "sun.io.unicode.encoding" };

	    // Record every system property
	    Iterator iter = System.getProperties().keySet().iterator();
	    // Every system property is appended as ;;key=value, in whatever order the property set
	    // iterates.
	    while (iter.hasNext()) {
	      String key = (String)iter.next();
	      sb.append(";;" + key + "=" + System.getProperties().getProperty(key));
	    }

	    File outFile = new File(quote.getSavedXMLFileName());
	    if (outFile != null){
	      sb.append(";;FileInfo=[name:" + quote.getSavedXMLFileName()
	                + " R:" + outFile.canRead()
	                + " W:" + outFile.canWrite()
	                + " Ex:" + outFile.exists()
	                + " LMDate:" + outFile.lastModified()
	                + " Len:" + outFile.length()  + "]");
	    } else {
	      sb.append(";;FileInfo=< file is null>");
	    }

	    sb.append(";;URL: " + webBrowser.getURL());

	    sb.append(";;-------------------------------\n\r");
	    sb.append(";;HTMLContent=\n\n");
	    try {
	      // The saved quote XML is read line by line and joined without separators, so the file's
	      // line breaks do not appear in the log.
	      BufferedReader br = new BufferedReader(new FileReader(outFile));
	      String line = br.readLine();
	      while (line != null){
	        sb.append(line);
	        line = br.readLine();
	      }
	      br.close();
	    }
	    catch (FileNotFoundException fnfe){
	      sb.append("Could not find the XML file");
	    }
	    catch (IOException ioe){
	      sb.append("Could not read line from the file redaer");
	    }

	    // The saved quote XML is copied into log/ and stays at its saved path.
	    if (outFile != null && outFile.exists())
	      IceFileUtilities.copyFile(outFile, new File("log/Quote-XML-" + curTime + ".xml"));
	    else{
	      IceApp.showLogError("Could not save quote file");
	    }

	    //Save it to a file;
	    try {
	      // The writer is closed in finally, so the file handle is released even when write
	      // throws. An IOException from opening, writing or closing reaches the catch below, and
	      // that includes a missing log directory.
	      Writer br = null;
	      try {
	        br = new BufferedWriter(new FileWriter("log/Quote-EXT-" + curTime + ".log"));
	        br.write(sb.toString());
	      }
	      finally {
	        if (br != null) {
	          br.close();
	        }
	      }
	    }
	    catch (IOException ex) {
	      IceApp.showLogError("Could not write debug info file.");
	      logger.error("[JDICBrowserPanel:miTroubleAction] Could not write debug info file to Quote-EXT-" + curTime + ".log");
	    }

	}

	/* -----------------------------------------------------------------------------*/

	private File getSIFFileFromFileChooser() {
		File sifFile = IceFileUtilities.saveFile(new SIFFileFilter(), this);

		// The extension is appended only when the path lacks a lowercase .sif ending: "plan"
		// becomes "plan.sif". A null result is returned unchanged.
		if (sifFile != null && sifFile.getAbsolutePath().endsWith(".sif") == false) {
			sifFile = new File(sifFile.getAbsolutePath() + ".sif");
		}

		return sifFile;
	}

	/**
	 * Sets whether to show shippable tags on the quote form.
	 */
	private void showShippableTags() {
		if (getViewType() == QUOTE) {
			Collection reports = PluginUtilities.getShippingReports(solution);
			Iterator iter = reports.iterator();
			while (iter.hasNext()) {
				Report report = (Report) iter.next();
				report.setShowShippableTagsOnQuote(showTags.isSelected());
			}
			// Model events fire only when at least one report was updated. They fire on the
			// current solution, which can differ from the cached one.
			if (!reports.isEmpty()) {
				Solution sol = IceApp.getCurrentSolution();
				if (sol != null)
					sol.fireModelEvents();
			}
		}
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Sets Title with "ICE - " prepended to it
	 */
	public void setTitle(String sTitle) {
		// The title is stored without the "ICE - " prefix, and getTitle returns it that way:
		// setTitle("Quote") shows "ICE - Quote" while getTitle() gives "Quote". The view-switch
		// handlers trim this unprefixed value.
		super.setTitle("ICE - " + sTitle);
		title = sTitle;
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 *
	 * @return Title String without the Ice prepended
	 */
	public String getTitle(){
		return title;
	}

	/**
	 *
	 * @param csvViewerType int passed on to the report viewer when saving a report
	 */
	protected void saveToCSV(int csvViewerType) {
		saveToCSV("", "", csvViewerType);
	}

	/**
	 * Saves the current view to CSV, depending on the view type.
	 * @param fileName file name used when saving the quote
	 * @param description not used
	 * @param csvViewerType int passed on to the report viewer when saving a report
	 */
	public void saveToCSV(String fileName, String description, int csvViewerType) {

		if(getViewType() == JDICBrowserPanel.QUOTE){
			Quote.getInstance().saveBucketsToCSV(fileName, true);
		}

		if(getViewType() == JDICBrowserPanel.REPORT){
			// In report view the fileName argument is not used, and the report viewer is given
			// "test.csv". The description argument is unused in both views.
			ReportIEViewer.getInstance().saveToCSV("test.csv", csvViewerType);
		}

	}


	/* -----------------------------------------------------------------------------*/


	/**
	 * If the quote is being displayed, this will return the column list.
	 * The column list displays a list of colors and the order of the
	 * columns in the quote.
	 * If no buckets are set, it will return null.
	 * @return the column list window.
	 */
	public ColumnListWindow getColumnListWindow(){
		if(buckets == null){
			return null;
		}

		return buckets.getColumnListWindow();
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Calls the refresh method on the IceBrowser. This refreshes the page.
	 */
	public void refresh() {
		try {
			// Exceptions are printed and swallowed, so callers never see a failed refresh.
			webBrowser.refresh();
		} catch (Exception e) {
			System.out.println(
					"Automatically Generated Exception Log(JDICBrowserPanel.java,648)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * get the current url
	 * @return String URL
	 */
	public String getPage() {
		try {
			// Any failure, including a browser that has not been created yet, is printed to
			// standard out and gives null.
			return webBrowser.getURL().toString();
		} catch (Exception e) {
			System.out.println(
					"Automatically Generated Exception Log(JDICBrowserPanel.java,663)["
					+ e.getClass() + "]: " + e.getMessage());
		}
		return null;
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Set the JDIC window to a certain page
	 * @param path
	 */
	public void setPage(String path) {
		try {
			webBrowser.setURL(path);
		} catch (Exception e) {
			System.out.println(
					"Automatically Generated Exception Log(JDICBrowserPanel.java,680)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the wait page while the quote is being compiled.
	 */
	public void showWait() {

		String path = Path.PATH_QUOTE_WAIT_HTM;

		setTitle("Please wait...");
		navigateTo(path);
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Sets the Title to sTitle and then navigates to cutListPath
	 * @param sTitle
	 * @param cutListPath
	 */
	public void showQuote(String sTitle, String cutListPath) {
		setTitle(sTitle);
		navigateTo(cutListPath);
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Creates a new URL to our page then passes it to the HTML browser object
	 * @param path String
	 */
	protected void navigateTo(String path) {

		try {
			url = newURL(path);
			webBrowser.setURL(url);
		} catch (Exception e) {
			System.out.println(
					"Automatically Generated Exception Log(JDICBrowserPanel.java,708)["
					+ e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Called from ICE to bring JDIC to front.
	 * Shows the window if it is hidden and not iconified.
	 */
	public void bringToFront() {
		// Only a hidden, non-iconified window is shown. A visible window is not raised, and an
		// iconified one stays minimised.
		if (!isVisible() && getState() != JFrame.ICONIFIED ) {
			this.setVisible(true);
		}
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void toFront() {
		super.toFront();
	}

	/* -----------------------------------------------------------------------------*/

	private URL newURL(String urlPath) throws MalformedURLException {
		URL myNewURL;
		File iceboxBase = new File("");

		// Paths are resolved against the working directory. File("").toURI() is that directory's
		// file URI with a trailing slash, so "html/x.htm" becomes, for example,
		// file:/C:/ice/html/x.htm.
		String pathToIcebox =  iceboxBase.toURI().toString() + urlPath;

		myNewURL = new URL(pathToIcebox);

		return myNewURL;
	}

	// returns the "path" from url, used to display on titlebar
	public static String getPathFromURL(String url) {
		if (url.startsWith("file:///")) {
			return DatabaseInteractor.decode(url.substring("file:///".length()));

		} else if (url.startsWith("file:/")) {
			return DatabaseInteractor.decode(url.substring("file:/".length()));

		} else if (url.startsWith("http://")) {
			return DatabaseInteractor.decode(url.substring("http://".length()));

		} else {
			return DatabaseInteractor.decode(url);
		}
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Shows the discount list. A discount list that is no longer visible is disposed of
	 * and replaced by a new one.
	 */
	private void editDiscounts(){

			// An open discount list is left as it is. A hidden one is disposed and rebuilt from
			// the quote's current solution.
			if (discountList == null) {
				discountList = new QuoteDiscountList(Quote.getInstance().getSolution(), this);

			} else if (discountList.isVisible() == false) {

				discountList.dispose();
				discountList = null;
				discountList = new QuoteDiscountList(Quote.getInstance().getSolution(), this);
			}

	}

	/* -----------------------------------------------------------------------------*/

	// Display GSA discounts info.
	private void displayGSADiscounts() {
		final double rcsSpiderTotal = this.buckets.calculateNonDiscountedTotal(0, 2);
		// Rounded to cents after the subtraction, e.g. 1234.5678 becomes 1234.57. The spider total
		// is shown unrounded.
		final double rcsNormalTotal = Math.round((this.buckets.calculateNonDiscountedTotal(0) - rcsSpiderTotal) * 100d) / 100d;

		String message = "";
		message += "\n     Spider RCS Total : $" + rcsSpiderTotal;
		message += "\n     Spider GSA Discount : " + GsaDiscountUtilities.calcLanmerexPowerGSADiscount(rcsSpiderTotal) + "%";
		message += "\n\n     Non-Spider RCS Total: $" + rcsNormalTotal;
		// Normally it is 1.26%. At 50K it changes.
		final float rcsOfficeDiscount = rcsNormalTotal >= 50000f ? 14.36f : 1.26f;
		// The 50000 threshold is inclusive, so a non-spider total of exactly 50000.00 shows
		// 14.36%.
		message += "\n     Non-Spider GSA Discount : " + rcsOfficeDiscount + "%\n\n";
		IceOptionPane.showMessageDialog(JDICBrowserPanel.this, message, "GSA Discount Summary", IceOptionPane.INFORMATION_MESSAGE, null);
	}

	/* -----------------------------------------------------------------------------*/

    public void componentShown(ComponentEvent arg0) {}

    /* -----------------------------------------------------------------------------*/

    public void componentHidden(ComponentEvent arg0) {}

    /* -----------------------------------------------------------------------------*/

    public void componentMoved(ComponentEvent ce) {
    	schedulePropertySave();
    }

    private void schedulePropertySave() {
    }

    /* -----------------------------------------------------------------------------*/

    public void componentResized(ComponentEvent ce) {}

    /* -----------------------------------------------------------------------------*/

    /**
	 * @param listenerId
	 */
	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * @return int
	 */
	public int getListenerId() {
		return listenerId;
	}

	/* -----------------------------------------------------------------------------*/

	// added to keep sync for closing with quote button
	public void windowActivated(WindowEvent we) {
		if (getViewType() == QUOTE &&
				mainPanel != null) {
			mainPanel.quoteButton.setSelected(true);
		}
	}

	/* -----------------------------------------------------------------------------*/

	public void windowClosed(WindowEvent we) {}

	/* -----------------------------------------------------------------------------*/

	// closes like it's supposed to - removes quote change listener
	public void windowClosing(WindowEvent we) {

		// This is also reached from the Close menu item and from closeQuoteWindow with a null
		// event, which is never read. The frame is only hidden, never disposed, because
		// getInstance keeps returning this one instance.
		if (getViewType() == QUOTE &&
				mainPanel != null) {
			mainPanel.quoteButton.setSelected(false);
		}

		hideWindow();
	}

	/* -----------------------------------------------------------------------------*/

	public static void closeQuoteWindow() {
		if (theBrowser != null) {
			theBrowser.windowClosing(null);
		}
	}

    /* -----------------------------------------------------------------------------*/

	/**
	 * Hides the window. In quote view the quote is destroyed and its listener removed.
	 */
	public void hideWindow() {
		// The window is hidden first. Then, in quote view only, the quote is destroyed and its
		// listener removed.
		this.setVisible(false);

		if (getViewType() == QUOTE) {
			// remove the quote listeners
			Quote quote = Quote.getInstance();

			quote.destroy();
			quote.removeListener();
		}

	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Invoked when a window is de-activated.
	 * @param    e  The window event that occurred.
	 */
    public void windowDeactivated(WindowEvent e) {}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Invoked when a window is changed from a minimized
	 * to a normal state.
	 * @param  e  The window event that occurred.
	 */
    public void windowDeiconified(WindowEvent e) {
    	// This reverses windowIconified. The listener is re-added before the compile is scheduled,
    	// and the wait screen is set after it.
    	if (getViewType() == QUOTE) {
	    	Quote quote = Quote.getInstance();
	    	quote.addListener();
	    	quote.scheduleQuoteCompile();
	    	quote.setQuoteWaitScreen();
    	}
    }

	/* -----------------------------------------------------------------------------*/

	/**
	 * Invoked when a window has been iconified by the user
	 * @param e  The window event that occurred.
	 */
    public void windowIconified(WindowEvent e){
    	// While minimised, the quote stops listening. windowDeiconified re-adds the listener and
    	// schedules a new compile.
    	if (getViewType() == QUOTE){
    		Quote.getInstance().removeListener();
    	}

    }

	/* -----------------------------------------------------------------------------*/

	/**
	 * Invoked when a window has been opened by the user
	 * @param e  The window event that occurred.
	 */
    public void windowOpened(WindowEvent e){
    	if (getViewType() == QUOTE &&
				mainPanel != null) {
			mainPanel.quoteButton.setSelected(true);
		}
    }

	/* -----------------------------------------------------------------------------*/

	/**
	 * @return int the id of the static RCS quote report
	 */
	public int getReportType(){
		return ReportType.StaticReport.QUOTE_RCS.getId();
	}


	public void setQuoteBuckets(QuoteBucketCompiler buckets) {
		this.buckets = buckets;
	}

	/* -----------------------------------------------------------------------------*/

	public int getBrowserType() {
		return browserType;
	}

	public void setBrowserType(int browserType) {
		this.browserType = browserType;
	}

	/* -----------------------------------------------------------------------------*/

    /**
	 * Sets the view type and rebuilds the menu to match.
	 * @param viewType Int the view type Quote/Report
	 */
	public void setViewType(int viewType){
		this.viewType = viewType;

		rebuildJDICBrowserPanel();

	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * @return int
	 */
	public int getViewType(){
		return viewType;
	}

	/* -----------------------------------------------------------------------------*/

	/**
	 * Enables the discount menu item and shows the GSA discount summary depending on the display type.
	 */
	public void handleDiscountDisplay(int dispType, boolean showGSA) {
		// Discount menu item is disabled for display type 0
		miDiscounts.setEnabled(dispType != 0);

		// GSA discount summary is shown only for display type 4 when showGSA is set
		if(dispType == 4 && showGSA) {
			mSettings.add(miGSADiscounts);
		} else {
			mSettings.remove(miGSADiscounts);
		}
	}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#getConfigurableKey()
	 */
	public String getConfigurableKey() {
		return "browser";
	}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#getCustomProperties()
	 */
	public HashMap<String, String> getCustomProperties() {
		return null;
	}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#getWindow()
	 */
	public Window getWindow() {
		return this;
	}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#applyCustomProperties(java.util.Properties)
	 */
	public void applyCustomProperties(Properties properties) {}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#applyDefaultProperties(java.awt.Window)
	 */
	public void applyDefaultProperties(Window window) {
		// Sets size and location on the static singleton. The window argument is not read.
		theBrowser.setSize(935, 625);
		theBrowser.setLocation(0, 0);
	}

	/**
	 * @see net.dalmedex.common.config.windows.WindowConfigurable#getPropertyFileLocation()
	 */
	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}
}
