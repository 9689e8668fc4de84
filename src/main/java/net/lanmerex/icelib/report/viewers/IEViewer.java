/*
 * Shows the current report as an HTML page in an embedded browser inside one shared frame, and
 * offers menus to save, export, print and adjust that report. getInstance builds the frame once,
 * starts the browser thread and shows the frame; each call also rebuilds the Settings menu for the
 * given discount mode, and callers pass in the report, solution and report type through setters.
 * When the report fires a tree-changed event, refreshFile rebuilds the report-specific menu items
 * and the warning banner, writes the report's XML (through a custom stylesheet if one was picked),
 * then points the browser at the written file. Many menu entries come from plugin adapters, and
 * the save actions hand the work to the report, to the shared ReportIEViewer or to
 * IceFileUtilities. Closing the window only hides it, detaches the report listener and may suspend
 * the report; opening or activating the window lifts that suspension.
 */
package net.lanmerex.icelib.report.viewers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.filehandling.DatabaseInteractor;
import net.lanmerex.icelib.filehandling.FileFilters.CSVFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.SIFFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.SOFileFilter;
import net.lanmerex.icelib.filehandling.FileFilters.XMLFileFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.events.ReportClosedEvent;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.events.ReportTreeChangedEvent;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.menus.actions.IceEventAction;
import net.lanmerex.utilities.CustomFileFilter;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.common.ui.IceFileChooser;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebrowser.BrowserThread;
import net.dalmedex.icebrowser.IceBrowser;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteWindowMenuAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;

import org.apache.log4j.Logger;

/**
 * The frame registers itself as its own component and window listener, and it receives report
 * events through ReportEventListener once a report adds it.
 */
public class IEViewer extends JFrame implements ReportEventListener, ComponentListener, WindowListener, WindowConfigurable
{
	private static Logger logger = Logger.getLogger(IEViewer.class);

	/**
	 * Format pattern whose %s is filled with the report's export catalog name in
	 * rebuildIEViewerMenus; a catalog name of Desks gives the label "Export Desks...".
	 */
	public static final String EXPORT_MENU_LABEL = "Export %s...";
   /**
    * Created only in one-ice mode or when a plugin asks for it, and null otherwise, which is why
    * windowActivated checks it before use.
    */
   JCheckBoxMenuItem validationItem;
   /**
    * Created lazily by udpateWarningBanner the first time the banner is needed, so it stays null
    * while every warning is enabled.
    */
   private JLabel banner;
   /**
    * Holds the text already wrapped in HTML bold tags, and is kept even before the label exists.
    */
   private String warningBannerText = "";


   /**
    * Static and assigned in the constructor; getInstance hands this same component to the
    * BrowserThread it starts right after construction.
    */
   private static IceBrowser iceBrowser;
	/**
	 * Updated by the constructor and by navigateTo(String); navigateTo(URL) changes the browser's
	 * page without touching this field.
	 */
	private URL           url;
	long startTime = 0;

	private JMenuBar menu;
	private JMenu mFile = new JMenu("File");
	private JMenu mView = new JMenu("View");
        /**
         * Added to the menu bar only while plugins supply settings items; see
         * handleDiscountDisplay.
         */
        private JMenu mSettings = new JMenu("Settings");
        /**
         * Submenu that replaces the plain Save to SIF item whenever plugins supply SIF actions for
         * the current report.
         */
        private JMenu miSIF = new JMenu("Save to SIF");
	private JMenuItem miOpenXML = new JMenuItem("Open...");
    private JMenuItem miSaveToCSV = new JMenuItem("Save to CSV");
	private JMenuItem miSaveToXML = new JMenuItem("Save to XML");
	/**
	 * Its text is rewritten from EXPORT_MENU_LABEL on each rebuild, and it sits in the File menu
	 * only while the report allows export.
	 */
	private JMenuItem miExport = new JMenuItem(EXPORT_MENU_LABEL);
	private JMenuItem miSaveToSO = new JMenuItem("Save to SO");
	private JMenuItem miSaveToOFDAXML = new JMenuItem("Save to OFDA XML");
	private JMenuItem miSaveToSIF = new JMenuItem("Save to SIF");
	private JMenuItem miPrint = new JMenuItem("Print");
	private JMenuItem miClose = new JMenuItem("Close");

	private JMenu mHelp = new JMenu("Help");
	private JMenuItem miAbout = new JMenuItem("About");
	private JMenuItem miTrouble = new JMenuItem("Generate Quote Log File");
   private JMenuItem miDiscounts = new JMenuItem("Discounts");

	/**
	 * Its checked state is pushed to every shipping report when clicked; the View menu listener
	 * enables it only while shipping reports exist.
	 */
	private JCheckBoxMenuItem miShowTags = new JCheckBoxMenuItem("Show Project Tags");

	/**
	 * The three pricing check boxes are put in the View menu only when displayOneQuote is true at
	 * construction, and each click writes its state to the current GeneralQuote.
	 */
	private JCheckBoxMenuItem miShowRoundedPricing = new JCheckBoxMenuItem("Show Rounded Pricing");
	private JCheckBoxMenuItem miShowListPricing = new JCheckBoxMenuItem("Show List Pricing");
	private JCheckBoxMenuItem miShowPurchasePricing = new JCheckBoxMenuItem("Show Purchase Pricing");

	/**
	 * The title without the "ICE - " prefix; getTitle returns this field rather than the text in
	 * the title bar.
	 */
	private String title = new String();
	/**
	 * The single frame instance, created by getInstance(String, int) and never cleared in this
	 * class.
	 */
	private static IEViewer viewer = null;
	/**
	 * Set through setCurrentReport; refreshFile and the export and CSV actions read it without a
	 * null check, so a report must be set before those run.
	 */
	private Report currentReport = null;
        /**
         * Appended to the user.dir system property to seed the custom stylesheet chooser's
         * starting folder.
         */
        private String CUSTOM_XSL_DIR = "\\resources\\quote\\customXSL";

       /**
        * Null until setSolution runs or the View menu first opens, at which point the menu
        * listener fills it from IceApp.
        */
       private Solution solution = null; // Used by saveToXML and saveToSO
	/**
	 * Stays -1 until setReportType; udpateWarningBanner and the XML and SO exports pass this value
	 * on.
	 */
	private int reportType = -1; // Used by saveToXML and saveToSO
	private int listenerId;
	/**
	 * While true, Save to XML and Save to SO show an error dialog instead of saving; only
	 * setErrorFlag changes it.
	 */
	private boolean errorFlag = false;

	/**
	 * Remembers the plugin View items added for the current report so the next rebuild can take
	 * exactly those out before adding fresh ones.
	 */
	private List<JMenuItem> viewReportSpecificMenuItems = new ArrayList<JMenuItem>();

	Thread saveThread = null;
	long waitTime = 0;
	long millisecondWaitForSave = 2000L;
	/**
	 * When non-null, refreshFile renders the report through this stylesheet; changeXSL sets it and
	 * resetCustomXML clears it.
	 */
	private File customXSLFile = null;


	/**
	 * Creates the frame with an empty title on first use; later calls return the existing frame
	 * without rebuilding the Settings menu.
	 */
	public static IEViewer getInstance()
	{
		if (viewer == null)
		{
			getInstance("");
		}
		return viewer;
	}

	/**
	 * Uses -1 as the discount mode passed to handleDiscountDisplay.
	 */
	public static IEViewer getInstance(String title)
	{
		return getInstance(title, -1);
	}

	/**
	 * Only the first call constructs, registers and shows the frame, so on later calls the title
	 * argument is ignored; the discount mode is applied on every call.
	 */
	public static IEViewer getInstance(String title, int discountMode)
	{
		boolean freshFlag = false;

		if (viewer == null)
		{
			freshFlag = true;
			// The constructor already sets a window icon; the setIconImage call that follows
			// replaces it.
			viewer = new IEViewer(Path.PATH_CUTLIST_BLANK_HTM, title);
			viewer.setIconImage(IceBoxConstants.IE_VIEWER_IMAGE);
			viewer.repaint();

			(new Thread(new BrowserThread(iceBrowser))).start();
		}

		if (freshFlag)
		{
			WindowProperties.register(viewer);
			viewer.setVisible(true);
			viewer.toFront();
 		}
        // Runs on every call so that the Settings menu always matches the latest discount mode,
        // followed by validate to lay out the changed bar.
        viewer.handleDiscountDisplay(discountMode);
        viewer.validate();
		return viewer;
	}

	/**
	 * Opens a chooser in the custom XSL folder; when a file comes back, it stores that file,
	 * enables Remove Custom View and regenerates the page. If no file comes back, nothing changes.
	 */
	public AbstractAction changeXSL = new AbstractAction("Custom View")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			IceFileChooser chooser = new IceFileChooser();
			FileFilter filter = new FileFilter()
			{
				@Override
				public String getDescription()
				{
					return "XSL";
				}

				@Override
				public boolean accept(File f)
				{
					// Lower-casing lets ".XSL" match as well, and accepting directories lets the
					// user browse into folders.
					String name = f.getAbsolutePath().toLowerCase();
					return name.endsWith(".xsl")
					|| f.isDirectory();
				}
			};

			String userDir = System.getProperty("user.dir");
			String XSL_DIR = userDir + CUSTOM_XSL_DIR;
			chooser.setCurrentDirectory(new File(XSL_DIR));
			chooser.setFileFilter(filter);

			// The dialog's return value is not checked; only whether getSelectedFile returns a
			// file decides the outcome.
			chooser.showOpenDialog(getMe());
			File f = chooser.getSelectedFile();
			if (f != null)
			{
				customXSLFile = f;
				resetCustomXML.setEnabled(true);
				refreshFile();
			}
		}
	};

	/**
	 * Clears the stylesheet and disables itself, so refreshFile goes back to the report's default
	 * saveXML().
	 */
	public AbstractAction resetCustomXML = new AbstractAction("Remove Custom View")
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			customXSLFile = null;
			resetCustomXML.setEnabled(false);
			refreshFile();
		}
	};

  /**
   * Bound to validationItem, so the event source is always that check box.
   */
  public AbstractAction showValidationError = new AbstractAction("Show Valildation Error Dialog")
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
           // The flag written is static on GeneralQuote, so it applies to every quote whatever
           // report is shown, and windowActivated copies it back into the check box.
           JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem)  e.getSource();
            GeneralQuote.showValidationErrorMessage = checkBox.isSelected();

		}
	};




    /**
     * Private, so only getInstance builds the frame. It lays out an optional banner in row 0 above
     * the browser in row 1, fills the menus from fixed items, mode flags and plugin adapters,
     * wires the actions, then loads the initial page.
     */
    private IEViewer(String urlString, String title)
	{
		startTime = System.currentTimeMillis();
		addComponentListener(this);
		try
		{
			// The page path is resolved against the working directory by newURL; if it is
			// malformed the error is printed and url stays null.
			url = newURL(urlString);
		}
		catch (MalformedURLException e)
		{
			System.out.println("Automatically Generated Exception Log(IEViewer.java,428)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		setTitle(title);
		setIconImage(Toolkit.getDefaultToolkit().createImage(IconConstants.RENDER_3D_WINDOW_ICON));

		GridBagConstraints CONSTRAINTS = new GridBagConstraints();

		getContentPane().setLayout(new GridBagLayout());
                // Runs while reportType is still -1, so the lookup inside finds no report type and
                // the banner depends only on the warning settings.
                udpateWarningBanner();

		CONSTRAINTS.fill = GridBagConstraints.BOTH;
		// Row 1 sits under the banner row, and the weights of 1.0 make the browser take all extra
		// space when the frame is resized.
		CONSTRAINTS.gridy = 1;
		CONSTRAINTS.weightx = 1.0;
		CONSTRAINTS.weighty = 1.0;
		CONSTRAINTS.gridheight = GridBagConstraints.REMAINDER;
		CONSTRAINTS.insets = new Insets(0, 0, 0, 0);
		iceBrowser = new IceBrowser();
		getContentPane().add(iceBrowser, CONSTRAINTS);
		pack();

		// Menu bar
		menu = new JMenuBar();
		menu.add(mFile);
		menu.add(mView);
		menu.add(mHelp);

		mFile.add(miSaveToXML);

		// The Save to SO item exists only in these modes; the positions used later in
		// rebuildIEViewerMenus therefore shift by one when it is absent.
		if ( IceBoxApp.isSMIVisible() || IceBoxApp.isSATVisible() || IceApp.TURN_ON_ONE_ICE )
		{
			mFile.add(miSaveToSO);
		}

		mFile.add(miSaveToOFDAXML);

                mFile.addSeparator();
		// Add plugins
		loadFileMenuFromPlugins(mFile);

                // At this point currentReport is still null, so plugin adapters are asked for SIF
                // and View items with a null report.
                populateFileSifMenuItem();
                mFile.add(miPrint);
                mFile.addSeparator();
                mFile.add(miClose);

		// Adding Project Tag view menu item
		mView.add(miShowTags);
                mView.add(changeXSL);
                mView.add(resetCustomXML);
               if (IceApp.TURN_ON_ONE_ICE || ifPluginsRequireValidationErrorOption()) 
               {
                    validationItem = new JCheckBoxMenuItem(showValidationError);
                    //add Validation Error  display option
                    GeneralQuote quote = (GeneralQuote)getCurrentReport();
                    // Starts from the static GeneralQuote flag, which windowActivated keeps
                    // copying back into the check box.
                    validationItem.setSelected(GeneralQuote.showValidationErrorMessage);
                    mView.add(validationItem);
               }

				if ( IceApp.TURN_ON_ONE_ICE || ifPluginsRequireDiscountsMenu() )
				{
                   //add discount options
                   mView.add(miDiscounts);
                }

		// The pricing items are added only here, so their presence is fixed by the mode at
		// construction, while the View menu listener re-checks the mode for enabling.
		if ( IceBoxApp.displayOneQuote() ) {
			mView.add(miShowRoundedPricing);
			mView.add(miShowListPricing);
			mView.add(miShowPurchasePricing);
		}

		loadViewMenuFromPlugins(mView);

                // No custom stylesheet is active yet, so removing one is not offered.
                resetCustomXML.setEnabled(false);

		mHelp.add(miAbout);
		mHelp.addSeparator();
		mHelp.add(miTrouble);

		loadHelpMenuFromPlugins(mHelp);

		miAbout.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				IceOptionPane.showMessageDialog(getMe(), "JDIC Browser Window\n\n\n" + "Copyright (c) 2004 - 2007 Example Interiors Inc.\n\n\n\n");
			}
		});

		miTrouble.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				runDebugSequence();
			}
		});

		miOpenXML.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				IceOptionPane.showMessageDialog(getMe(), "Feature Not Implemented.");
			}
		});

		miSaveToXML.addActionListener(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// A quote flagged with warnings blocks XML export until setErrorFlag(false) is
				// called.
				if( !errorFlag )
				{
					saveToXML();
				}
				else
				{
					IceOptionPane.showMessageDialog(IEViewer.this , "The quote contains warnings. Cannot export to xml until these issues are corrected", "XML Export Problem", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Update the view menu items when the menu opens
		mView.addMenuListener( new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				if (solution == null)
				{
					solution = IceApp.getCurrentSolution();
				}

				// Disable Show Project Tags if no shippers in solution
				Collection shippingReports = PluginUtilities.getShippingReports(solution);
				// Project tags only make sense when the solution has shipping reports, so an empty
				// collection disables the item.
				miShowTags.setEnabled(!shippingReports.isEmpty());

				// Enable Rounded Pricing menu items if IceBox mode is one quote
				if ( IceBoxApp.displayOneQuote() ) {
					miShowRoundedPricing.setEnabled(true);
					miShowListPricing.setEnabled(true);
				} else {
					miShowRoundedPricing.setEnabled(false);
					miShowListPricing.setEnabled(false);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});

		miSaveToSO.addActionListener(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				if( !errorFlag )
				{
					ExportSalesOrder();
				}
				else
				{
					IceOptionPane.showMessageDialog(IEViewer.this , "The quote contains warnings. Cannot export to SO until these issues are corrected", "Sales Order Export Problem", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Each check box listener is wrapped in a named IceEventAction and calls one of the show
		// methods below.
		addShowTagListener();
		addShowRoundedPricingListener();
		addShowListPricingListener();
		addShowPurchasePricingListener();

		miSaveToOFDAXML.addActionListener(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				saveToOFDAXML();
			}
		});

		miSaveToSIF.addActionListener(new IceEventAction("Save SIF")
			{
				@Override
				public void iceEventActionPerformed(ActionEvent e)
				{
					saveToSIF();
				}
			});

		miExport.addActionListener(new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// The report does its own export; this item is in the menu only while
				// shouldAllowExport is true.
				currentReport.handleExport();
			}
		});

        // A report that allows CSV saving handles it itself; otherwise only a GeneralQuote gets
        // the built-in path, and any other report type does nothing.
        miSaveToCSV.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
                //allowing class overrides of save to CSV
                if(currentReport.shouldAllowSaveToCSV()){
                    currentReport.handleSaveToCSV();
                }
                else if (currentReport instanceof GeneralQuote){
                    generalQuoteSaveToCSV();
                }

			}

            private void generalQuoteSaveToCSV() {
                String csv = ((GeneralQuote)currentReport).getCSVReport();
                // A null, empty or whitespace-only report produces a message instead of an empty
                // file.
                if (csv != null && csv.trim().length() > 0 ) {
                    IceFileUtilities.saveCSVFile( csv );
                } else {
                    IceOptionPane.showMessageDialog( getMe(), "CSV Report is blank." );
                }
            }
		});

		miPrint.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				print();
			}
		});

		miClose.addActionListener( new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				// Close takes the same path as the window's close button; windowClosing does not
				// read the event, so null is passed.
				windowClosing(null);
			}
		});

        miDiscounts.addActionListener( new AbstractAction()
		{
            @Override
            public void actionPerformed( ActionEvent ae )
            {
               // Passes the solution field, which stays null until setSolution runs or the View
               // menu has been opened.
               AttributeExplorerMainFrame.showInstance( solution, IEViewer.this, AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR, AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR);
            }
		});

		setJMenuBar(menu);
		iceBrowser.setURL(url);

		// The close button does not dispose the frame; windowClosing hides it instead, so the
		// singleton and its menus are reused.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(this);
	}

  /**
   * Wraps the text so the label renders it bold, for example "Check" becomes
   * "<html><b>Check</b></html>"; the label is updated only if it already exists.
   */
  public void setWarningBannerText(String pWarningBannerText){

     warningBannerText = "<html><b>" + pWarningBannerText + "</b></html>";
     if (banner != null){

        banner.setText(warningBannerText);

     }

  }

  /**
   * Shows the yellow banner when not every warning is enabled and the report type's quote button
   * title does not contain "RCS", and removes it otherwise; it runs in the constructor and on
   * every refreshFile.
   */
  private void udpateWarningBanner() {

      // getReport can return null, for example for the initial type -1, and a null report counts
      // as not "RCS".
      ReportType report = ReportType.getReport(getReportType());
      boolean isRCS = false;
      if (report != null && report.getQuoteButtonTitle().contains("RCS") ){
         isRCS = true;
      }

      if (!WarningMetaDataManager.instance().allWarningsEnabled() && !isRCS) {
         GridBagConstraints ZERO_CONSTRAINTS = new GridBagConstraints();

         ZERO_CONSTRAINTS.anchor = GridBagConstraints.CENTER;
         ZERO_CONSTRAINTS.gridx = 0;
         ZERO_CONSTRAINTS.gridy = 0;
         ZERO_CONSTRAINTS.weightx = 1.0;
         ZERO_CONSTRAINTS.fill = GridBagConstraints.HORIZONTAL;
         ZERO_CONSTRAINTS.insets = new Insets(0, 0, 0, 0);

         if ( banner == null ){

          
            banner = new JLabel(GeneralQuote.getWarningBannerText());
            banner.setHorizontalAlignment(SwingConstants.CENTER);
            banner.setBackground(Color.YELLOW);
            banner.setOpaque(true);
            // A new label has width 0, so this fixes only the height at 30 pixels; the HORIZONTAL
            // fill and weightx stretch it across the frame.
            banner.setPreferredSize(new Dimension(banner.getWidth(), 30));

         }
         setWarningBannerText(GeneralQuote.getWarningBannerText());

         // Adding a component already in the content pane first removes it, so repeated refreshes
         // move the banner to row 0 instead of stacking copies.
         getContentPane().add(banner, ZERO_CONSTRAINTS);
     }
     else
     {
       if (banner != null){
          // The null check covers the case where the banner was never needed and so never created.
          getContentPane().remove(banner);
       }

     }
   

  }

        /**
         * Adds the SIF submenu and the report-specific View items only when SIF items are wanted
         * and at least one adapter supplies them; otherwise viewReportSpecificMenuItems stays
         * empty until the first rebuild.
         */
        private void populateFileSifMenuItem() {
            List allPluginSifSubMenuItems = getAllPluginSifSubMenuItems();

            if ( (ifPluginsRequireSaveToSIFItems() || IceApp.TURN_ON_ONE_ICE ) &&  allPluginSifSubMenuItems.size() > 0) {
                    //if plugins supply SIF actions, create a SIF submenu and add all supported SIF actions there.
                    mFile.add(miSIF);
                    populateItemsFromPlugins(miSIF, allPluginSifSubMenuItems);
		    //add any that should go on the View menu
		    viewReportSpecificMenuItems = getAllPluginViewReportSpecificMenuItems();
		    populateItemsFromPlugins(mView, viewReportSpecificMenuItems);
		    
            }
	}


        /**
         * Collects the SIF items from every menu adapter for the current report, in adapter order,
         * and skips adapters that return null; the result is empty when none supply items.
         */
        private List<JMenuItem> getAllPluginSifSubMenuItems()
        {
            List pluginList = new ArrayList();
            Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
            for(IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter: iceQuoteWindowMenuAdapters) {
                List menuItems = iceQuoteWindowMenuAdapter.buildFileSifMenu(getCurrentReport());
                if ( menuItems != null ){
                        pluginList.addAll(menuItems);
                 }
            }
            return pluginList;
        }

	/**
	 * Same collection as for SIF, but for View items tied to the current report; these are the
	 * items tracked for removal on the next rebuild.
	 */
	private List<JMenuItem> getAllPluginViewReportSpecificMenuItems() {
		List<JMenuItem> pluginList = new ArrayList<JMenuItem>();
		Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
		for (IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter : iceQuoteWindowMenuAdapters) {
			List<JMenuItem> menuItems = iceQuoteWindowMenuAdapter.buildViewReportSpecificMenuItems(getCurrentReport());
			if (menuItems != null) {
				pluginList.addAll(menuItems);
			}
		}
		return pluginList;
	}

	/**
	 * Appends each adapter's File items in adapter order; a null list adds nothing.
	 */
	private void loadFileMenuFromPlugins( JMenu fileMenu ) {
    Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
		for( IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter : iceQuoteWindowMenuAdapters ) {
		  List menuItems = iceQuoteWindowMenuAdapter.buildFileMenu();
		  populateItemsFromPlugins(fileMenu, menuItems );
		}
	}

	private void loadViewMenuFromPlugins( JMenu viewMenu ) {
    Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
		for( IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter : iceQuoteWindowMenuAdapters ) {
			List menuItems = iceQuoteWindowMenuAdapter.buildViewMenu();
			populateItemsFromPlugins(viewMenu, menuItems );
		}
	}

	private void loadHelpMenuFromPlugins( JMenu helpMenu ) {
    Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
		for( IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter : iceQuoteWindowMenuAdapters ) {
		  List menuItems = iceQuoteWindowMenuAdapter.buildHelpMenu();
		  populateItemsFromPlugins(helpMenu, menuItems);
		}
	}

        /**
         * A null list adds nothing; adding an item that already sits in another menu moves it,
         * since a Swing component has only one parent.
         */
        private void populateItemsFromPlugins(JMenu menu, List<JMenuItem> menuItems) {
            if(menuItems != null) {
                for( JMenuItem menuitem : menuItems ) {
                    menu.add(menuitem);
                }
            }
	}


	/**
	 * This and the next three methods each hook one check box to the matching show method through
	 * a named IceEventAction.
	 */
	private void addShowTagListener()
	{
		// Add listener for project tag view menu item
		miShowTags.addActionListener(new IceEventAction("showTags")
		{
			@Override
			public void iceEventActionPerformed(ActionEvent ae)
			{
				showShippableTags();
			}
		});
	}

	private void addShowRoundedPricingListener()
	{
		miShowRoundedPricing.addActionListener(new IceEventAction("showRoundedPricing")
		{
			@Override
			public void iceEventActionPerformed(ActionEvent ae)
			{
				showRoundedPricing();
			}
		});
	}

	private void addShowListPricingListener()
	{
		miShowListPricing.addActionListener(new IceEventAction("showListPricing")
		{
			@Override
			public void iceEventActionPerformed(ActionEvent ae)
			{
				showListPricing();
			}
		});
	}

	private void addShowPurchasePricingListener()
	{
		miShowPurchasePricing.addActionListener(new IceEventAction("showPurchasePricing")
		{
			@Override
			public void iceEventActionPerformed(ActionEvent ae)
			{
				showPurchasePricing();
			}
		});
	}

	/**
	 * The constructor already adds both listeners, so addListeners only keeps the registration
	 * balanced when it follows a call to removeListeners.
	 */
	public void removeListeners()
	{
		removeWindowListener(this);
		removeComponentListener(this);
	}

	public void addListeners()
	{
		addComponentListener(this);
		addWindowListener(this);
	}

	public void print()
	{
		iceBrowser.print();
	}

	@Override
	public String toString()
	{
		return "JDICBrowserPanel[" + hashCode() + "]";
	}

	/**
	 * The file comes from IceFileUtilities' XML chooser and the writing is done by the shared
	 * ReportIEViewer, configured with this frame's solution and report type.
	 */
	protected void saveToXML()
	{
		File xmlFile = setupXMLfile();
		ReportIEViewer reportViewer = setupReportViewerToExportXML();
		reportViewer.saveToXML(xmlFile);
	}

        /**
         * When checkFileExtension returns 2 or 3 for the chosen name, ".SALESORDER" is appended;
         * any other result keeps the chosen file as it is.
         */
        protected void ExportSalesOrder()
        {
              File soFile = null;
              File file = IceFileUtilities.saveFile(new SOFileFilter()  , this);
              if (file != null) {
                    int fileExtensionFlag = FileUtilities.checkFileExtension( file.getName(), ".SALESORDER");
                    if ( (fileExtensionFlag == 3) || (fileExtensionFlag == 2) )
                    {
                        soFile = new File(file.getAbsolutePath() + ".SALESORDER");
                    } else
                    {
                        soFile = file;
                    }
                  }

              ReportIEViewer reportViewer = ReportIEViewer.getInstance();
                      reportViewer.setSolution(solution);
                      reportViewer.setReportType(reportType);
              reportViewer.saveToSO(soFile);
        }

       /**
        * ReportIEViewer is shared, so each export overwrites its solution and report type with
        * this frame's current values before use.
        */
       public ReportIEViewer setupReportViewerToExportXML()
	{
		ReportIEViewer reportViewer = ReportIEViewer.getInstance();
		reportViewer.setSolution(solution);
		reportViewer.setReportType(reportType);

		return reportViewer;
	}

	protected File setupXMLfile()
	{
		return IceFileUtilities.chooseXMlFileAndValidateName(this);
	}

	/**
	 * Nothing is written if the dialog returns no file.
	 */
	protected void saveToOFDAXML()
	{
		File file = IceFileUtilities.saveFile(new XMLFileFilter()  , this  );
		if (file != null)
		{
			currentReport.saveToOFDAXML(file);
		}
	}



	/**
	 * Writes the date, the time in milliseconds, every system property as ";;key=value" and the
	 * browser content to log/Quote-EXT-<millis>.log under the working directory, then shows the
	 * file name to the user.
	 */
	public void runDebugSequence()
	{
        logger.trace("Running Quote Debug Sequence");
        StringBuffer content = new StringBuffer();
        long millis = GregorianCalendar.getInstance().getTimeInMillis();
        // Calendar months start at 0, hence the +1: March reads as 2 and is written as 3. Each
        // getInstance call reads the clock anew, so these fields and millis are separate readings.
        content.append("Date= "
               + GregorianCalendar.getInstance().get(Calendar.YEAR)
               + "/"
               + (GregorianCalendar.getInstance().get(Calendar.MONTH) + 1)
               + "/"
               + GregorianCalendar.getInstance().get(Calendar.DATE)
               + " "
               + GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY)
               + ":"
               + GregorianCalendar.getInstance().get(Calendar.MINUTE)
               + ":"
               + GregorianCalendar.getInstance().get(Calendar.SECOND));
        content.append(";;DateInMS= " + GregorianCalendar.getInstance().getTimeInMillis());

        String[] std_properties = {"java.vm.version", "sun.os.patch.level", "java.runtime.name", "os.arch", "os.name", "java.library.path", "os.version", "user.home", "java.home", "awt.toolkit", "file.separator", "sun.io.unicode.encoding"};

        for(Iterator keys = System.getProperties().keySet().iterator(); keys.hasNext(); ) {
			String key = (String)keys.next();
			content.append(";;" +key+"="+System.getProperties().getProperty(key));
        }

        content.append(iceBrowser.getContent());

        Writer writer = null;
        try {
	    	try {
	    		// FileWriter throws an IOException subclass when the log folder is missing, which
	    		// the outer catch reports; the finally block closes the writer whenever it was
	    		// opened.
	    		writer = new BufferedWriter(new FileWriter("log/Quote-EXT-"+millis+".log"));
	    		writer.write(content.toString());
	    		IceOptionPane.showMessageDialog(this, "The log file is: log/Quote-EXT-"+millis+".log");
	    	} finally {
	    		if( writer != null ) {
	    			writer.close();
	    		}
	    	}
	    } catch (IOException e) {
			IceApp.showLogError("Could not write debug info file.");
			logger.error("[JDICBrowserPanel:miTroubleAction] Could not write debug info file to Quote-EXT-"+millis+".log");
	    }
	}

	/**
	 * Works only for a GeneralQuote: every core feature adapter may show the user a message first,
	 * then the quote is compiled for SIF before the save dialog opens, so it is compiled even if
	 * the user cancels.
	 */
	protected void saveToSIF()
	{
		GeneralQuote quote = null;
		if( currentReport instanceof GeneralQuote )
		{
			quote = (GeneralQuote)currentReport;
		}

		if( quote != null )
		{
            Collection iceCoreFeatureAdapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
			for( Object pluginIceCoreFeatureAdapter : iceCoreFeatureAdapters )
			{
				IceCoreFeatureAdapter adapter = (IceCoreFeatureAdapter)pluginIceCoreFeatureAdapter;
				adapter.showQuoteMessageToUser(quote);
			}
			
			quote.compileForSIFExport();
			File file = null;
			file = IceFileUtilities.saveFile(new SIFFileFilter()  , this  );
			if (file != null) {
				// The suffix check is case-sensitive, so "plan" becomes "plan.sif" and "plan.SIF"
				// becomes "plan.SIF.sif".
				if( !file.getAbsolutePath().endsWith(".sif"))
				{
					file = new File( file.getAbsolutePath() + ".sif" );
				}
				quote.exportToSIF(file);
			}
		}
	}

	/**
	 * Applies the check box state to every shipping report of the solution field, then regenerates
	 * the page only when IceApp has a current solution and at least one shipping report exists.
	 */
	private void showShippableTags()
	{
		Collection shippingReports = PluginUtilities.getShippingReports(solution);
		for ( Iterator i = shippingReports.iterator() ; i.hasNext() ; )
		{
			Report report = (Report) i.next();
			report.setShowShippableTagsOnQuote(miShowTags.isSelected());
		}

		// Regenerate the report html
		Solution currentSolution = IceApp.getCurrentSolution();
		if (currentSolution != null)
		{
			if ( !shippingReports.isEmpty() )
			{
				// Regeneration is queued on the console command module through scheduleExecute
				// instead of running on this thread.
				FireModelEventsCommand fireCmd = new FireModelEventsCommand(currentSolution, true);
				fireCmd.scheduleExecute(CommandModule.getIceConsole());
			}
		}
	}

	/**
	 * Applies only to a GeneralQuote: stores the check box state on the quote, then queues a
	 * model-event command so the page is rebuilt; with no current solution only the flag changes.
	 */
	private void showRoundedPricing()
	{
		if( currentReport != null && currentReport instanceof GeneralQuote )
		{
			GeneralQuote generalQuote = (GeneralQuote)currentReport;
			generalQuote.setShowRoundedPricing( miShowRoundedPricing.isSelected() );

			// Regenerate the report html
			Solution currentSolution = IceApp.getCurrentSolution();
			if (currentSolution != null)
			{
				FireModelEventsCommand fireCmd = new FireModelEventsCommand(currentSolution, true);
				fireCmd.scheduleExecute(CommandModule.getIceConsole());
			}
		}
	}

	/**
	 * Same pattern as showRoundedPricing, for the list pricing flag.
	 */
	private void showListPricing()
	{
		if( currentReport != null && currentReport instanceof GeneralQuote )
		{
			GeneralQuote generalQuote = (GeneralQuote)currentReport;
			generalQuote.setShowListPricing( miShowListPricing.isSelected() );

			// Regenerate the report html
			Solution currentSolution = IceApp.getCurrentSolution();
			if (currentSolution != null)
			{
				FireModelEventsCommand fireCmd = new FireModelEventsCommand(currentSolution, true);
				fireCmd.scheduleExecute(CommandModule.getIceConsole());
			}
		}
	}

	/**
	 * Same pattern as showRoundedPricing, for the purchase pricing flag.
	 */
	private void showPurchasePricing()
	{
		if( currentReport != null && currentReport instanceof GeneralQuote )
		{
			GeneralQuote generalQuote = (GeneralQuote)currentReport;
			generalQuote.setShowPurchasePricing( miShowPurchasePricing.isSelected() );

			// Regenerate the report html
			Solution currentSolution = IceApp.getCurrentSolution();
			if (currentSolution != null)
			{
				FireModelEventsCommand fireCmd = new FireModelEventsCommand(currentSolution, true);
				fireCmd.scheduleExecute(CommandModule.getIceConsole());
			}
		}
	}


	/**
	 * The title bar shows the prefixed form while the field keeps the raw text: "Quote" shows as
	 * "ICE - Quote" and getTitle returns "Quote".
	 */
	@Override
	public void setTitle( String title )
	{
		super.setTitle("ICE - " + title);
		this.title = title;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	protected void saveToCSV(int reportType)
	{
		saveToCSV("", "", reportType);

		IceFileChooser fc = new IceFileChooser();
		fc.setDialogType(JFileChooser.SAVE_DIALOG);
		CustomFileFilter filter = new CustomFileFilter();
		filter.addExtension("csv", "Comma-Separated-Values File (*.csv)");
		fc.addChoosableFileFilter(filter);
		if (fc.showSaveDialog(getParent()) == JFileChooser.APPROVE_OPTION)
		{
			fc.getSelectedFile().getName();
		}
	}

	/**
	 * The file comes only from the CSV save dialog, and nothing is written if the dialog returns
	 * no file.
	 */
	public void saveToCSV(String path, String description, int reportType)
	{
		File file =	IceFileUtilities.saveFile( new CSVFileFilter() , this );

		if ( file != null ){
			currentReport.writeCSVToFile(file.getAbsoluteFile(), -1, '|');
		}
	}


	/**
	 * Any failure from the browser is printed to standard output and not passed to the caller.
	 */
	public void refresh()
	{
		try
		{
			iceBrowser.refresh();
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(IEViewer.java,703)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Any exception, including the one raised if the browser returns no URL, is printed and null
	 * is returned.
	 */
	public String getPage()
	{
		try
		{
			return iceBrowser.getURL().toString();
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(IEViewer.java,714)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Goes through the String overload, so the url field also points at the wait page afterwards.
	 */
	public void showWait()
	{
		navigateTo(Path.PATH_QUOTE_WAIT_HTM);
	}
	public void showURL(String title, String url)
	{
		setTitle(title);
		navigateTo(url);
	}

	/**
	 * Unlike the String overload, this leaves the url field unchanged.
	 */
	public void navigateTo(URL newURL)
	{
		try
		{
			iceBrowser.setURL(newURL);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(IEViewer.java,757)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the path against the working directory through newURL and stores it in url before
	 * loading it.
	 */
	public void navigateTo(String newURL)
	{
		try
		{
			url = newURL(newURL);
			iceBrowser.setURL(url);
		}
		catch (Exception e)
		{
			System.out.println("Automatically Generated Exception Log(IEViewer.java,757)[" + e.getClass() + "]: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shows the frame if hidden and restores it if minimized before raising it, so a hidden or
	 * iconified window ends up visible in front.
	 */
	public void bringToFront()
	{
		if ( !isVisible() )
		     setVisible(true);

		if ( getState() == Frame.ICONIFIED)
			setExtendedState( Frame.NORMAL );
		super.toFront();
	}

	/**
	 * Forwards only real changes; Window.setVisible(true) on a shown window would also raise it,
	 * which this guard skips, leaving raising to bringToFront.
	 */
	@Override
	public void setVisible(boolean visible) {
		boolean isVisible = super.isVisible();
		if (isVisible != visible) {
			super.setVisible(visible);
		}
	}

	@Override
	public void toFront() {
		super.toFront();
	}


	/**
	 * new File("").toURI() is the working directory as a URI ending in "/", so with /work as that
	 * directory and "quote/q.xml" as the path the result is file:/work/quote/q.xml.
	 */
	private URL newURL(String path) throws MalformedURLException
	{
		return new URL (new File("").toURI() + path);
	}


	public static String getPathFromURL(String url)
	{
		if (url.startsWith("file:///"))
		{
			return DatabaseInteractor.decode(url.substring(8));
		}
		if (url.startsWith("file:/"))
		{
			return DatabaseInteractor.decode(url.substring(6));
		}
		if (url.startsWith("http://"))
		{
			return DatabaseInteractor.decode(url.substring(7));
		}

		return DatabaseInteractor.decode(url);
	}


	/**
	 * Gives the anonymous listeners above a plain reference to this frame for use as a dialog
	 * parent.
	 */
	public IEViewer getMe()
	{
		return this;
	}

	public void componentHidden(ComponentEvent evt){}

	public void componentShown(ComponentEvent evt){}

	public void componentMoved(ComponentEvent evt){}

	public void componentResized(ComponentEvent evt){}

	/**
	 * Runs each time the frame gains focus, so the check box picks up any change to the static
	 * flag made elsewhere, and a suspended report is resumed.
	 */
	public void windowActivated(WindowEvent evt)
	{

        if (validationItem != null){

            validationItem.setSelected(GeneralQuote.showValidationErrorMessage);
        }

        // unsuspend the report if it is suspendable
		if( currentReport != null && currentReport.isSuspendable() )
		{
			currentReport.setSuspended( false , false);
		}
	}

	public void windowClosed(WindowEvent evt)
	{
	}

	/**
	 * Blocks the calling thread, polling every 50 ms until the current report stops compiling;
	 * interrupts are swallowed and polling continues.
	 */
	public void waitForReport()
	{
		while(currentReport != null && currentReport.isCompiling() )
		{
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{
			}
		}

		if( currentReport != null )
		{
			while(currentReport.isCompiling())
			{
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * Hides the frame, stops it receiving events from the current report, suspends the report when
	 * it allows that, and unselects the main panel's quote button; the report itself stays set for
	 * the next showing.
	 */
	public void windowClosing(WindowEvent evt)
	{
		hideWindow();
		if( currentReport != null )
		{
			currentReport.removeReportEventListener( this );
            // when closing the quote, check to see if it should be suspended
            if (currentReport.isSuspendable()){
                    currentReport.trySuspend();
            }
		}

		// Deselect the quote button after the window is closed
		if( IceBoxApp.getMainPanel() != null )
		{
			IceBoxApp.getMainPanel().getQuoteButton().setSelected(false);
		}


	}

       private void hideWindow() {
           setVisible(false);
    }

	public void windowDeactivated(WindowEvent evt){
    }

	public void windowDeiconified(WindowEvent evt){}

	public void windowIconified(WindowEvent evt){}

	/**
	 * AWT sends windowOpened only the first time the window is shown, so later reshowing relies on
	 * windowActivated to resume the report.
	 */
	public void windowOpened(WindowEvent evt)
	{
        // unsuspend the report if it is suspendable

		if( currentReport != null && currentReport.isSuspendable() )
		{
			currentReport.setSuspended( false , false);
		}
	}

	/**
	 * ReportEventListener methods
	 **/
	public void reportTreeEventFired( ReportEvent event )
	{
		// A tree change regenerates the page, and a close event only hides the frame without the
		// listener removal or suspension done in windowClosing; other event types are ignored.
		if( event instanceof ReportTreeChangedEvent )
		{
			refreshFile();
		}
		else if( event instanceof ReportClosedEvent )
		{
			setVisible(false);
		}

	}

	/**
	 * Runs in three steps: the menus and banner are updated through the event dispatch thread
	 * helper, the report writes its XML on the calling thread, then navigation to that file is
	 * queued the same way, so the browser loads the file only after it has been written.
	 */
	public void refreshFile()
	{
		// Rebuild this menu so that the export option shows up for the correct report
		GuiUtilities.runInEventDispatchThread(
		new Runnable()
		{
			@Override
			public void run()
			{
				rebuildIEViewerMenus();
                                udpateWarningBanner();
			}
		});

		// With no custom stylesheet the report's own saveXML() is used; otherwise the chosen file
		// is passed in.
		if ( customXSLFile == null )
		{
			currentReport.saveXML();
		}
		else
		{
			currentReport.saveXML(customXSLFile);
		}

		// Need to pass to the event thread to eliminate threading problems caused by
		// updating the GUI from different threads
		GuiUtilities.runInEventDispatchThread(
		new Runnable()
		{
			@Override
			public void run()
			{
				// The page location is Path.QUOTE followed by the report's XML file name, read
				// when the task runs.
				navigateTo(Path.QUOTE+currentReport.getReportXMLFileName());
			}
		});
	}

	public Report getCurrentReport()
	{
		return currentReport;
	}

	/**
	 * Only stores the report; it neither refreshes the page nor rebuilds the menus, so refreshFile
	 * has to follow for the view to change.
	 */
	public void setCurrentReport(Report currentReport)
	{
		this.currentReport = currentReport;
	}

	public void refreshBrowser()
	{
		iceBrowser.repaint();
	}

	public void setSolution( Solution solution )
	{
		this.solution = solution;
	}

	public Solution getSolution()
	{
		return solution;
	}

	public void setReportType(int reportType)
	{
		this.reportType = reportType;
	}

	/**
	 * Reinserts the report-dependent File items at fixed positions; re-adding an item already in
	 * the menu moves it instead of duplicating it. With Save to SO shown and no plugin items,
	 * [XML, SO, OFDA, separator, ...] becomes [XML, SO, OFDA, CSV, SIF, Export, separator, ...].
	 */
	private void rebuildIEViewerMenus()
	{

                //This allows a report to turn off the ability to save to csv.
                if(currentReport != null && currentReport.shouldAllowSaveToCSV()){
                    mFile.add(miSaveToCSV, 3);
                }
                else {
                    mFile.remove(miSaveToCSV);
                }
		// Remove all plugin menu items
		if( viewReportSpecificMenuItems.size() > 0 )
		{
			for( JMenuItem menuItem : viewReportSpecificMenuItems )
			{
				mView.remove(menuItem);
			}
		}

                List allPluginSifSubMenuItems = getAllPluginSifSubMenuItems();

		// Add any plugin menu items based on current report
                viewReportSpecificMenuItems = getAllPluginViewReportSpecificMenuItems();
		if( viewReportSpecificMenuItems != null && viewReportSpecificMenuItems.size() > 0 )
		{
			populateItemsFromPlugins(mView, viewReportSpecificMenuItems);
		}

                // When plugins supply SIF actions, the submenu goes to position 4 and is emptied
                // before refilling, so stale actions from an earlier report are dropped.
                if (allPluginSifSubMenuItems.size() > 0) {
                    mFile.add(miSIF,4);
                    miSIF.removeAll();
                    populateItemsFromPlugins(miSIF, allPluginSifSubMenuItems);

		}else{
                    // Without plugin SIF actions, the plain item goes to position 4 and the
                    // submenu is taken out; a report that sets isRemoveSIFExports then removes the
                    // plain item too, while a null report keeps it.
                    mFile.add( miSaveToSIF, 4 );
                    mFile.remove(miSIF);
                    miSIF.removeAll();
                    if (getCurrentReport() != null && getCurrentReport().isRemoveSIFExports()){
                        mFile.remove(miSaveToSIF);
                        }
                }

		// Add the export item with the correct name if the report allows it
		if( currentReport != null && currentReport.shouldAllowExport() )
		{
			String itemName = String.format( EXPORT_MENU_LABEL, currentReport.getExportMenuCatalogName() );
			miExport.setText(itemName);
			mFile.add( miExport, 5 );
		}
		else
		{
			mFile.remove( miExport );
		}

		// The bar is revalidated so that inserted or removed items are laid out again.
		menu.revalidate();
	}

	public int getReportType()
	{
		return reportType;
	}

	public static boolean isInitialized()
	{
		return viewer != null;
	}

	public boolean isErrorFlag() {
		return errorFlag;
	}

	public void setErrorFlag(boolean errorFlag) {
		this.errorFlag = errorFlag;
	}

	public JMenu getViewMenu() {
		return mView;
	}

    /**
     * Window configuration uses the key "browser" and no custom properties: applyCustomProperties
     * ignores its argument and getCustomProperties returns null.
     */
    public void applyCustomProperties(Properties pCustomProperties) {

     }

    public String getConfigurableKey() {
       return "browser";
     }

    public HashMap<String, String> getCustomProperties() {

       return null;
                 
    }

    /**
     * Returns the static singleton, which is this frame since getInstance is the only way to build
     * one.
     */
    public Window getWindow() {

        return viewer;
    }

	public String getPropertyFileLocation()
	{
		return "Property_Files/WindowConfiguration.properties";
	}

	/**
	 * Ignores the window argument and gives the singleton a size of 935 by 625 at the screen
	 * origin.
	 */
	public void applyDefaultProperties(Window window)
	{
		viewer.setSize(935,  625);
		viewer.setLocation(0,  0);
	}

    /**
     * Rebuilds Settings from scratch for the given mode; a non-empty menu is placed at index 2,
     * turning [File, View, Help] into [File, View, Settings, Help], and an empty one is taken off
     * the bar.
     */
    public void handleDiscountDisplay(int discountMode) {
        
        mSettings.removeAll();
        Collection<IceQuoteWindowMenuAdapter> iceQuoteWindowMenuAdapters = PluginManager.getMenusCustomizer().getIceQuoteWindowMenuAdapters();
		for( IceQuoteWindowMenuAdapter iceQuoteWindowMenuAdapter : iceQuoteWindowMenuAdapters ) {
			List menuItems = iceQuoteWindowMenuAdapter.buildSettingsMenu(discountMode);
			if( menuItems != null && menuItems.size() > 0 )  {
                           populateItemsFromPlugins(mSettings,  menuItems);
			}
	    }

		if ( mSettings.getItemCount() > 0 )
		{
			menu.add( mSettings , 2);
		}
		else
		{
			menu.remove(mSettings);
		}

    }

	/**
	 * ORs the answer of every core feature adapter; |= does not short-circuit, so each adapter is
	 * asked, and with no adapters the result is false.
	 */
	private boolean ifPluginsRequireDiscountsMenu(){
		boolean allowAllDiscounts = false;
		Collection<IceCoreFeatureAdapter> iceCoreFeatureAdapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
		for (Object iceCoreFeatureAdapter : iceCoreFeatureAdapters) {
			IceCoreFeatureAdapter adapter = (IceCoreFeatureAdapter) iceCoreFeatureAdapter;
			allowAllDiscounts |= adapter.showDiscountsMenuInQuoteMenu();
		}
		return allowAllDiscounts;
	}

        /**
         * Same OR over all core feature adapters, here for the validation error check box.
         */
        private boolean ifPluginsRequireValidationErrorOption() {
                boolean pluginsRequireValidationErrorOption = false;
                Collection<IceCoreFeatureAdapter> iceCoreFeatureAdapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
                for (Object iceCoreFeatureAdapter : iceCoreFeatureAdapters) {
                         IceCoreFeatureAdapter adapter = (IceCoreFeatureAdapter) iceCoreFeatureAdapter;
                         pluginsRequireValidationErrorOption |= adapter.showValidationErrorOptionInQuoteMenu();
                 }
                return pluginsRequireValidationErrorOption;
	}
        /**
         * Same OR over all core feature adapters, here for the SIF items; populateFileSifMenuItem
         * also needs at least one supplied item.
         */
        private boolean ifPluginsRequireSaveToSIFItems() {
                boolean pluginsRequireSaveToSIFItems = false;
                Collection<IceCoreFeatureAdapter> iceCoreFeatureAdapters = PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters();
                for (Object iceCoreFeatureAdapter : iceCoreFeatureAdapters) {
                         IceCoreFeatureAdapter adapter = (IceCoreFeatureAdapter) iceCoreFeatureAdapter;
                         pluginsRequireSaveToSIFItems |= adapter.showSaveToSIFItemsInQuoteMenu();
                 }
                return pluginsRequireSaveToSIFItems;
	}
}
