/*
 * Builds a priced quote report from a Solution's entities on top of Report: compile reruns the
 * inherited bucketing pass until no rerun is requested, then postBucketing groups packs, sorts
 * headings and notifies GeneralQuoteListeners. The resulting GeneralQuoteRoot tree feeds the XML,
 * CSV, worksheet and subtotal output. Static helpers work out each entity's quote level from its
 * quote parents and open the shared IEViewer on a solution's report, sometimes after a
 * reconfiguration prompt. Per-instance worksheet sort criteria and column visibility are saved to
 * and restored from the report's XML fields.
 */
package net.lanmerex.icelib.report.generalquote;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.LogConsole;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportNode;
import net.lanmerex.icelib.report.ReportType;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.lanmerex.icelib.report.viewers.ReportTreeViewer;
import net.lanmerex.icelib.report.worksheet.main.ColumnHeading;
import net.lanmerex.icelib.report.worksheet.main.IceWorksheet;
import net.lanmerex.icelib.report.worksheet.main.furniture.GeneralQuoteWorksheet;
import net.lanmerex.icelib.report.worksheet.ui.IceWorksheetMode.WS_MODES;
import net.lanmerex.icelib.report.worksheet.ui.sorting.CriteriaObject;
import net.lanmerex.icelib.report.worksheet.utils.IceBasicWorksheetRow;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.SessionTimers;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.SIFOutputValidation;
import net.dalmedex.icecore.inventory.ReconfigurationQuoteDialog;

import org.apache.log4j.Logger;

public abstract class GeneralQuote extends Report implements GeneralQuoteInterface
{
    /**
     * Used only by compile, to log a ConcurrentModificationException before the compile is
     * retried.
     */
    private static Logger logger = Logger.getLogger(GeneralQuote.class);
    /**
     * Formats the totals written by getExtraXMLInformation with exactly two decimals and no forced
     * leading zero, so 1234.5 becomes "1234.50" and 0.5 becomes ".50".
     */
    protected DecimalFormat format = new DecimalFormat("#.00");
    /**
     * Shared by every quote. The menu action below sets it, ticking "Do not show this message
     * again" in showCompletedDialog clears it, and compileForSIFExport forces it on for the length
     * of its compile.
     */
    public static boolean showValidationErrorMessage = true;
    
    /**
     * Vector of CriteriaObjects which define the Sort order
     */
    private Vector<CriteriaObject> iceSheetSortCriteriaVector = new Vector<CriteriaObject>();

    /**
     * Maps a worksheet column heading to "true" or "false". A heading with no entry counts as
     * visible in getColumnToggleState, so the map only needs entries for columns the user has
     * changed.
     */
    private HashMap<String, String> iceSheetColumnToggle = new HashMap<String, String>();
    
    /**
     * Column heading to display index, written only through setColumnIndex. It is not part of the
     * XML that writeXMLFields saves.
     */
    private HashMap<String, Integer> iceSheetColumnOrder = new HashMap<String, Integer>();

    
    /**
     * These pricing display switches are static, so the instance setters at the end of the class
     * change them for every quote at once.
     */
    public static boolean showRoundedPricing = false;
    public static boolean showListPricing = false;
    public static boolean showPurchasePricing = false;
    
    /**
     * compiling stops a compile from starting inside a running one; reset tells the running
     * compile loop to make one more pass.
     */
    private boolean compiling = false;
    private boolean reset = false;
    
    public static long lastLaunchTime = -1;
    
    /**
     * Viewer bounds stored by the seven-argument showQuote. setUpQuoteViewer applies them only
     * when quoteWidth is nonzero, so the zero default leaves the viewer's own bounds alone.
     */
    public static int locx;
    public static int locy; 
    public static int quoteHeight;
    public static int quoteWidth;
    
    /**
     * Read and written only through the static synchronized accessors, so both sides lock on the
     * class.
     */
    private static boolean warningWindowOpen = false;
    
    /**
     * Listeners told after each compile and on destroy. While the set is not empty, trySuspend
     * will not suspend this quote.
     */
    private HashSet<GeneralQuoteListener> listeners = new HashSet<GeneralQuoteListener>();
    
    /**
     * Menu action that copies the menu item's checked state into showValidationErrorMessage. Its
     * event source has to be a JCheckBoxMenuItem, or the cast throws ClassCastException.
     */
    public static AbstractAction showValidationError = new AbstractAction("Show Valildation Error Dialog")
    {
        public void actionPerformed(ActionEvent e)
        {
        	showValidationErrorMessage = ((JCheckBoxMenuItem)e.getSource()).isSelected();
        }
    };
    
    /**
     * This constructor builds the root at once through initReport. The no-argument constructor
     * below skips that, so root stays whatever Report leaves it until initReport is called.
     */
    public GeneralQuote(String title, Solution solution)
    {
        super(title, solution);
        initReport();
    }
    
    public GeneralQuote()
    {
        super();
    }
    
    /**
     * Replaces root with a fresh GeneralQuoteRoot that points back to this quote. The required
     * interface has to be set before setRequiredAttributesAndValues runs, because subclasses may
     * override getRequiredInterfaceForQuote. Every cast of root to GeneralQuoteRoot in this class
     * relies on this step.
     */
    protected void initReport()
    {
        root = new GeneralQuoteRoot();
        root.setReportReference(this);
        
        requiredInterface = getRequiredInterfaceForQuote();
        setRequiredAttributesAndValues();
    }
    
    public Class getRequiredInterfaceForQuote()
    {
        return QuoteReportable.class;
    }
    
    /**
     * The level getter is keyed by the manufacturer the concrete subclass reports, so each
     * subclass buckets against its own manufacturer.
     */
    protected ReportLevelGetter createLevelGetter()
    {
        return new GeneralQuoteReportLevelGetter(getQuoteManufacturer());
    }
    
    public int getCompilationPriority()
    {
        return 1;
    }
    
    public String getName()
    {
        return "General Quote";
    }
    
    /**
     * Returning null means this base quote has no configuration file.
     */
    public String getConfigurationFile()
    {
        return null;
    }
    
    public List<String> getCSVReportHeaders()
    {
        return new Vector<String>();
    }
    
    public int getQuoteXMLType()
    {
        return 0;
    }
    
    public void getExtraCSVHeaders(StringBuffer buff)
    {
    }
    
    public void getExtraCSVInformation(int level, StringBuffer buff)
    {
    }

    /**
     * When a display is present and some first-level bucket has a counted zero price, only
     * <contains_zeros>true</contains_zeros> is written and both totals are left out. Otherwise it
     * writes false followed by total_price and total_sell_price. In a headless environment the
     * zero check is skipped, so the totals always appear. Example: with a display and one counted
     * zero-priced bucket, the output is just the true flag.
     */
    public void getExtraXMLInformation(StringBuffer buff)
    {
        boolean containsZeros = false;
        if (!GraphicsEnvironment.isHeadless() && doesQuoteHaveZeroPrices())
        {
            containsZeros = true;
            buff.append("<contains_zeros>");
            buff.append(containsZeros);
            buff.append("</contains_zeros>");
        }
        else
        {
        	containsZeros = false;
            buff.append("<contains_zeros>");
            buff.append(containsZeros);
            buff.append("</contains_zeros>");
            buff.append("<total_price>" + format.format(getTotalPrice()) + "</total_price>");
            buff.append("<total_sell_price>" + format.format(getTotalSellPrice()) + "</total_sell_price>");
        }
    }
    
    /**
     * Each total getter delegates to the root; root must be the GeneralQuoteRoot built by
     * initReport, or the cast throws ClassCastException.
     */
    public float getTotalPrice()
    {
        return ((GeneralQuoteRoot) root).getTotalPrice();
    }
    
    public float getTotalListPrice()
    {
        return ((GeneralQuoteRoot) root).getTotalListPrice();
    }
    
    public float getTotalSellPrice()
    {
    	return ((GeneralQuoteRoot) root).getTotalSellPrice();
    }
    
    public float getTotalLocationPrice()
    {
    	return ((GeneralQuoteRoot) root).getTotalLocationPrice();
    }
    
    public float getTotalPurchasePrice()
    {
    	return ((GeneralQuoteRoot) root).getTotalPurchasePrice();
    }
    
    public String getReportXMLFileName()
    {
        return "GeneralQuoteReport.xml";
    }

    /**
     * Builds the full report document in a fixed order: prolog and stylesheet instruction, order
     * header, client info, report fields, the bucket tree from root.getXML, extras, screenshots,
     * then the warning flags. The prolog declares Windows-1252, so whatever writes this string
     * must use that encoding. last_edited reuses the upload date rather than a separate edit date.
     */
    public String getReportXML(File xsltFileName)
    {
        StringBuffer buff = new StringBuffer();
        buff.append("<?xml version='1.0' encoding='Windows-1252' ?>");
        addXslFile(buff, xsltFileName);
        buff.append("<report>");
        addXMLTag(buff, "IceBoxVersion", IceBoxApp.getIceVersion().toString());
        buff.append("<order>");
        buff.append("<source>");
        buff.append(getFormattedCompanyInfo());
        buff.append("</source>");
        addXMLTag(buff, "title", getTitle());
        appendXMLTagWithCharacterEscape(buff, "number", getOrderNumber());
        appendXMLTagWithCharacterEscape(buff, "created_by", getCreatedBy());
        buff.append("<started_on>" + getDateStartedOn() + "</started_on>");
        buff.append("<uploaded_on>" + getDateUploadedOn() + "</uploaded_on>");
        buff.append("<ship_on>" + getDateShipOn() + "</ship_on>");
        buff.append("<last_edited>" + getDateUploadedOn() + "</last_edited>"); 
        buff.append("<logo>" + getLogoName() + "</logo>"); 
        buff.append("</order>");
        buff.append(getFormattedClientInfo());
        getReportFieldsXML(buff);
       
        root.getXML(buff);
        buff.append("<extra>");
        getExtraXMLInformation(buff);
        buff.append("</extra>");
        buff.append(QuoteBucketCompiler.get3DscreenShots());

        // Warnings count as on when every warning is enabled, or when the viewer's current report
        // type has a quote button title containing "RCS". Each step of the null checks guards the
        // next call.
        addXMLTag(buff, "warnings_on", Boolean.toString(WarningMetaDataManager.instance().allWarningsEnabled() || (
                getReportType() != null && getReportType().getQuoteButtonTitle() != null && getReportType().getQuoteButtonTitle().contains("RCS"))));
        addXMLTag(buff, "warning_banner_text", getWarningBannerText());

 
        buff.append("</report>");
        return buff.toString();
    }
    
    /**
     * Reads the report type from the IEViewer singleton, so the answer follows whatever the viewer
     * is showing, not this quote.
     */
    public static ReportType getReportType()
    {
        return ReportType.getReport(IEViewer.getInstance().getReportType());
    }
    
    protected void addXslFile(StringBuffer buff, File xsltFileName)
    {
        // The absolute path goes into the href exactly as it is, with no escaping, and is followed
        // by a newline.
        buff.append("<?xml-stylesheet type='text/xsl' href='" + xsltFileName.getAbsolutePath() + "'?>\n");
    }
    
    /**
     * Takes the title from the application's current solution, not from the solution this report
     * was built for. A null or empty file name becomes "untitled".
     */
    protected String getTitle()
    {
        String s = IceBoxApp.getCurrentSolution().getIceFileName();
        if (s == null || s.length() == 0)
            s = "untitled";
          
        return s;
    }
    
    /**
     * A call made while a compile is already running, or while the quote is suspended, only sets
     * reset and returns. A running loop will then make another pass. The thread priority is
     * lowered for the calling thread and never restored.
     */
    public void compile()
    {
        if (compiling || isSuspended()) {
            reset = true;
            return;
        }
        
        SessionTimers.GENERAL_QUOTE.start();
		compiling = true;
        // this is a low priority compile
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try
        {
        do
        {
        	// reset is cleared before each pass, so only a request or a failure during this pass
        	// causes another one.
        	reset = false;
        	// Checked on every pass so a quote suspended between retries stops compiling rather
        	// than looping.
        	if (isSuspended()) break;
	        try
	        {
	            super.compile();
	        }
	        catch (ConcurrentModificationException e)
	        {
	            logger.error("ConcurrentModificationException in GeneralQuote.compile()");
	            // A ConcurrentModificationException, usually from the entity tree changing during
	            // bucketing, causes a full retry rather than leaving a half-built tree.
	            reset = true;
	        }
        } while (reset);
        }
        finally
        {
            // The finally block clears compiling even when super.compile throws something other
            // than a ConcurrentModificationException, so later compiles are not blocked forever.
            compiling = false;
            SessionTimers.GENERAL_QUOTE.stop();
        }
    }

    public abstract String getQuoteManufacturer();

    /**
     * Walks up the quote parent chain. A parent at report level 1 counts if it is a TypeableEntity
     * quoteable for the manufacturer. A parent at any other level counts the same way, but only
     * when the starting entity uses two-level bucketing. Example: entity, then a level-2 parent,
     * then a quoteable level-1 grandparent gives true; without the grandparent, the level-2 parent
     * counts only under two-level bucketing.
     */
    public static boolean hasAFirstLevelParentInQuote(EntityObject entity, String quoteManufacturer)
    {
        EntityObject parent = entity.getParentEntityForQuote();
        
        while (parent != null)
        {
            if (parent.getQuoteReportLevel() == 1)
            {
                if (parent instanceof TypeableEntity && ((TypeableEntity) parent).isQuoteable(quoteManufacturer))
                    return true;
            }
            else
            {

                if (entity.useTwoLevelBucketing())
                {
                    if (parent instanceof TypeableEntity && ((TypeableEntity) parent).isQuoteable(quoteManufacturer))
                        return true;
                }
            }
            
            parent = parent.getParentEntityForQuote();
        }
        
        return false;
    }
    
    /**
     * Example: an entity with level 0 becomes 2 if it has such a parent and 1 if not. Level 3 with
     * no such parent drops to 1, level 3 with one stays 3, and level 1 always stays 1.
     */
    public static int getQuoteReportLevel(EntityObject entity, String quoteManufacturer)
    {
        int level = entity.getQuoteReportLevel();
        
        if (level < 1) // escape for the default behavior
        {
            if (hasAFirstLevelParentInQuote(entity, quoteManufacturer))
                level = 2;
            else
                level = 1;
        }
        else if (level > 1)
        {
            if (!hasAFirstLevelParentInQuote(entity, quoteManufacturer))
                level = 1;
        }
        
        return level;
    }
    
    public static void showQuote(Solution solution, int type)
    {
    	showQuote(solution, type, null);
    }
    
    public static void showQuote(Solution solution, ReportType type)
    {
    	showQuote(solution, type, null);
    }
    
    /**
     * Stores the bounds in the static fields before delegating, so setUpQuoteViewer can apply them
     * to the viewer.
     */
    public static void showQuote(Solution solution, int type, WindowListener quoteViewerWindowListener, int lx, int ly, int qw, int qh)
    {
    	GeneralQuote.locx = lx;
    	GeneralQuote.locy = ly;
    	GeneralQuote.quoteHeight = qh;
    	GeneralQuote.quoteWidth = qw;
    	showQuote(solution, type, quoteViewerWindowListener);
    }
    
    public static void showQuote(Solution solution, ReportType type, WindowListener quoteViewerWindowListener)
    {
      	// The checks run in order and stop early: only a reconfiguration file, with the message
      	// enabled and an inventory report for the quote's manufacturer, gets the dialog. Returning
      	// false from the dialog cancels the viewer. shouldShowReconfigDialog may build an
      	// uncompiled report as a side effect.
      	if (solution.isReconfigurationFile() && 
      			ReconfigurationQuoteDialog.isShowMessage() &&
      			shouldShowReconfigDialog(solution, type.getId())
      		&&  !ReconfigurationQuoteDialog.showDialog(IceApp.getAAppFrame()))
        {
        	return;
    	}
    	showIEViewer(solution, type, quoteViewerWindowListener);
    }
    
    private static void showIEViewer(Solution solution, ReportType type, WindowListener quoteViewerWindowListener)
    {
        // Every call reuses the IEViewer instance obtained for this report type id.
        setUpQuoteViewer(solution, type, quoteViewerWindowListener, IEViewer.getInstance("", type.getId()));

    }

    public static void showQuote(Solution solution, int type, WindowListener quoteViewerWindowListener)
    {
    	showQuote(solution, ReportType.getReport(type), quoteViewerWindowListener);
    }
    
    /**
     * Children must identify the manufacturer of new thing they are
     * replacing if they want to use the reconfiguration manager
     * @return the String with manufacture
     */
    public String getReconfigManufacturer()
	{
		return null;
	}
    
	/**
	 * Prefers the solution's existing report and builds an uncompiled one if there is none. The
	 * cast assumes the report for this type is a GeneralQuote. Returns true only when the solution
	 * has an inventory report for the quote's reconfiguration manufacturer, which is null unless a
	 * subclass overrides it.
	 */
	private static boolean shouldShowReconfigDialog(Solution solution, int type) 
    {
		GeneralQuote s = (GeneralQuote) solution.getReport(type);
		if (s == null) { // not previously compiled, build it now
			s = (GeneralQuote) solution.buildUnCompiledReport(type);
		}
		if (s != null) {
			return solution.getInventoryReport(s.getReconfigManufacturer()) != null;
		}
		return false;
	}

    /**
     * Applies the stored bounds and the solution and type, shows the wait state on the event
     * thread, finds or builds the report, and hands it to the viewer. If the report is missing or
     * is not a GeneralQuote, the viewer stays in its wait state.
     */
    public static void setUpQuoteViewer(final Solution solution, final ReportType type, WindowListener quoteViewerWindowListener, final IEViewer ieViewer) 
    {
        // restore the stored viewer bounds, if any
        if ( quoteWidth != 0 ){
			ieViewer.setLocation(locx, locy);
			ieViewer.setSize(quoteWidth, quoteHeight);
        }
        ieViewer.setSolution(solution);
        ieViewer.setReportType(type.getId());
        // bringToFront and showWait touch Swing components, so they run on the event dispatch
        // thread.
        GuiUtilities.runInEventDispatchThread(new Runnable()
        {
			public void run() 
			{
				ieViewer.bringToFront();
		    	ieViewer.showWait();
			}});
        
        // get the most recent version of the original report
        Report report = null;
        GeneralQuote orig = null;

        // Prefers the solution's cached report and builds an uncompiled one if there is none. The
        // refresh below fills in its contents.
        report = solution.getReport(type.getId());
        if (report == null)
            report = solution.buildUnCompiledReport(type);
        if (report != null && report instanceof GeneralQuote)
        	orig = (GeneralQuote) report;

        // get ready to display the report
        if (orig != null)
        {
            // suspend the report currently shown in the viewer
            final GeneralQuote quote;
            // Suspends the report the viewer was showing, so it stops recompiling once it is off
            // screen.
            if (ieViewer.getCurrentReport() != null){
	            ieViewer.getCurrentReport().setSuspended(true, false);
            }
            // get the new report
	        quote = orig;
            
            // resume the report if it is suspendable
            if (quote.isSuspendable())
                quote.setSuspended(false, false);
            
            // add the ie viewer as a listener for reference changed
            ieViewer.removeListeners();
            if (quoteViewerWindowListener != null)
            	ieViewer.addWindowListener(quoteViewerWindowListener);
            quote.addReportChangedEvent(ieViewer);
            ieViewer.addListeners();
            ieViewer.setCurrentReport(quote);
            // set the title and icon
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    final String reportName = quote.getReportName();
                    final String additionalTitleInfo = IceBoxApp.getAdditionalTitleInfoFromPlugins();
                    if (additionalTitleInfo != null && !additionalTitleInfo.isEmpty() ){
                    	ieViewer.setTitle(reportName + " - " + additionalTitleInfo);
                    }
                    else{
                    	ieViewer.setTitle(reportName);
                    }
                    ieViewer.setIconImage(quote.getIconImage());
                    ieViewer.setWarningBannerText(getWarningBannerText());
                }
            });
           
            // The refresh runs after the viewer is attached, so its change events reach the
            // viewer. The 3D bookmarks are saved only when the solution has a renderer.
            quote.threadSafeRefresh();
            if (Render3D.getRender3d(solution) != null)
            	Render3D.getRender3d(solution).getRenderer().saveBookmarksForProposal(false);
        }   	
    }
    
    public static String getWarningBannerText()
    {
        return "Notifications in this ICE file require your attention. Click the Notifications icon for details.";
    }
    
    protected Image getIconImage()
    {
        return IceBoxConstants.IE_VIEWER_IMAGE;
    }
    
    /**
     * Lists the root first, then each child's own list in child order, so the result holds the
     * whole tree with each parent before its descendants. The root and every child must be
     * GeneralQuoteReportNode.
     */
    public Vector<GeneralQuoteReportNode> getAllNodesForDiscounting()
    {
        Vector<GeneralQuoteReportNode> out = new Vector<GeneralQuoteReportNode>();
        out.add((GeneralQuoteReportNode) root);
        for (int i = 0; i < root.getChildCount(); i++)
        {
            out.addAll(((GeneralQuoteReportNode) root.getChildAt(i)).getAllNodesForDiscounting());
        }
        
        return out;
    }
    
    public int getStage()
    {
        return 3;
    }
    
    public static synchronized boolean isWarningWindowOpen()
    {
        return warningWindowOpen;
    }
    
    /**
     * Records whether the warning window is open
     * 
     * @param warningWindowOpen
     */
    public static synchronized void setWarningWindowOpen(boolean warningWindowOpen)
    {
        GeneralQuote.warningWindowOpen = warningWindowOpen;
    }
    
    /**
     * Does the Solution contain any warning messages.
     * Delegates to ReportTreeViewer.
     * 
     * @param sol
     * @return true if warning messages
     */
    public static boolean displayWarningsMessage(Solution sol)
    {
        return ReportTreeViewer.displayWarningsMessage(sol);
    }


    private static String compileListOfWarnings(Solution sol)
    {
       return ReportTreeViewer.compileListOfWarnings(sol);
    }

    /**
     * Builds a fixed 600x350 scrolling text area in 11pt Arial to hold a warning summary inside an
     * option pane.
     */
    private static JScrollPane composePanelForJOption(String summarizedWarnings)
    {
        JTextArea textarea = new JTextArea();
        textarea.setText(summarizedWarnings);
        textarea.setFont(new Font("Arial", Font.PLAIN, 11));
        
        JScrollPane scrollpanel = new JScrollPane();
        scrollpanel.setViewportView(textarea);
        scrollpanel.scrollRectToVisible(new Rectangle(1,1,1,1));
        scrollpanel.setMinimumSize(new Dimension(600, 350));
        scrollpanel.setMaximumSize(new Dimension(600, 350));
        scrollpanel.setPreferredSize(new Dimension(600, 350));
        return scrollpanel;
    }

    /**
     * Only first-level buckets are checked. A bucket counts when its unit price is 0 and its first
     * entity has a ZeroPriceIgnore value other than "true", compared without case. Example: a
     * value of "false" counts, "TRUE" does not, and a missing value does not count either. Stops
     * at the first bucket that counts.
     */
    protected boolean doesQuoteHaveZeroPrices()
    {
        boolean hasZeros = false;
        Vector<GeneralQuoteReportNode> allNodes = getAllNodesForDiscounting();
        for (GeneralQuoteReportNode node : allNodes)
        {
            if (node instanceof GeneralQuoteFirstLevelBucket)
            {
                GeneralQuoteFirstLevelBucket bucket = (GeneralQuoteFirstLevelBucket) node;
                if (bucket.getUnitPrice() == 0 && bucket.getEntityAt(0) != null && bucket.getEntityAt(0).getAttributeValueAsString("ZeroPriceIgnore") != null && !bucket.getEntityAt(0).getAttributeValueAsString("ZeroPriceIgnore").equalsIgnoreCase("true") )
                {
                    hasZeros = true;
                    break;
                }
            }
        }
        return hasZeros;
    }
    
    protected void preBucketing()
    {
        super.preBucketing();
    }
    
    /**
     * Packs are built before the headings are sorted, and listeners are told last, so they see the
     * final sorted tree.
     */
    protected void postBucketing()
    {
        super.postBucketing();
        QuotePack.compilePacks((GeneralQuoteRoot) getRoot());
        sortBucketHeading();
        firePostCompileEvents();
    }
    
    /**
     * Allows individual quote types to sort the bucket headings and child buckets.
     */
    protected void sortBucketHeading()
    {
		((GeneralQuoteRoot) getRoot()).sortBucketHeading();
		((GeneralQuoteRoot) getRoot()).sortChildBuckets();
	}
    
    /**
     * Writes a pipe-separated heading line and then the rows from the root. Example: fields [Part,
     * Qty] start with "Part|Qty\n".
     */
    public String getCSVContents(Vector<String> fields)
    {
        StringBuffer buff = new StringBuffer();
        writeHeadings(fields, buff);
        ((GeneralQuoteRoot) getRoot()).writeCSVContents(fields, buff);
        return buff.toString(); 
    }
    
    /**
     * The first flag puts separators only between fields. An empty vector yields just "\n".
     */
    private void writeHeadings(Vector<String> fields, StringBuffer buff)
    {
        boolean first = true;
        for (String field: fields)
        {
            if (! first)
                buff.append("|");
            buff.append(field);
            first = false;
        }
        buff.append("\n");
    }

    public void collectDataForWorksheet(Solution sol,
            Vector<ColumnHeading> columns, Vector<IceBasicWorksheetRow> data)
    {
        ((GeneralQuoteRoot) getRoot()).collectDataForWorksheet(sol, columns, data);
    }
    
    public IceWorksheet createQuoteWorksheet(Solution sol)
    {
        return new GeneralQuoteWorksheet(sol, this);
    }
    
    /**
     * Destroy events fire after super.destroy, so listeners are told only once the report is torn
     * down.
     */
    public void destroy()
    {
        super.destroy();
        fireQuoteDestroyEvents();
    }
    
    public void addGeneralQuoteListener(GeneralQuoteListener listener)
    {
        listeners.add(listener);
    }
    
    public void removeGeneralQuoteListener(GeneralQuoteListener listener)
    {
        listeners.remove(listener);
    }
    
    /**
     * Both fire methods loop over a clone of the set, so a listener can add or remove listeners
     * during its callback without a ConcurrentModificationException.
     */
    protected void firePostCompileEvents()
    {
        for (GeneralQuoteListener gql : (HashSet<GeneralQuoteListener>) listeners.clone())
        {
            gql.postCompile(this);
        }
    }
    
    protected void fireQuoteDestroyEvents()
    {
        for (GeneralQuoteListener gql : (HashSet<GeneralQuoteListener>) listeners.clone())
        {
            gql.quoteDestroyed(this);
        }
    }
    
    public void collectListSubTotals(TreeMap<String, Float> subtotals)
    {
        ((GeneralQuoteRoot) getRoot()).collectListSubTotals(subtotals);
    }
    
    public void collectSellSubTotals(TreeMap<String, Float> subtotals)
    {
       ((GeneralQuoteRoot) getRoot()).collectSellSubTotals(subtotals);
    }
    
    public void collectLocationSubTotals(TreeMap<String, Float> subtotals)
    {
       ((GeneralQuoteRoot) getRoot()).collectLocationSubTotals(subtotals);
    }
    
    public void collectPurchaseSubTotals(TreeMap<String, Float> subtotals)
    {
        ((GeneralQuoteRoot) getRoot()).collectPurchaseSubTotals(subtotals);
    }
    
    /**
     * A quote with listeners is never suspended here, so it keeps compiling for them.
     */
    public void trySuspend()
    {
        if (listeners.size() == 0)
            super.trySuspend();
    }

    public Vector<GeneralQuoteReportNode> getFullySelectedNodes()
    {
        Vector<GeneralQuoteReportNode> out = new Vector<GeneralQuoteReportNode>();

        ((GeneralQuoteRoot) getRoot()).gatherFullySelectedBuckets(out);
        
        return out;
    }
    
    public Vector<GeneralQuoteReportNode> getPariallySelectedNodes()
    {
        Vector<GeneralQuoteReportNode> out = new Vector<GeneralQuoteReportNode>();
        
        ((GeneralQuoteRoot) getRoot()).gatherPartiallySelectedBuckets(out);
        
        return out;
    }

    /**
     * Compiles while unsuspended and with the validation message forced on, then restores both.
     * Without clearing the suspension, compile would only set reset and return.
     */
    public void compileForSIFExport()
    {
    	boolean show = showValidationErrorMessage;
    	showValidationErrorMessage = true;
        boolean suspended = isSuspended();
        setSuspended(false);
        compile();
        setSuspended(suspended);
        showValidationErrorMessage = show;
    }
    
    public void exportToSIF(File filename)
    {
    	saveToSIF(filename, false);
    }
    
    public GeneralQuoteReportNode getBucketThatContainsEntity(EntityObject item)
    {
        return ((GeneralQuoteRoot) getRoot()).getBucketThatContainsEntity(item);
    }
    
    /**
     * Calls run() directly, so the event is delivered on the caller's thread before this returns.
     * A null listener is ignored.
     */
    public void fireEvent(ReportEventListener listener, ReportEvent event)
    {
        if (listener != null)
            (new ReportEventThread(listener, event)).run();
    }
    
    /**
     * Saves the SIF to the temp check path with the second flag set to true, then validates it.
     * deleteOnExit means the file stays until the JVM exits, and the next validation overwrites
     * it.
     */
    public List<String> performSIFValidation() 
    {
    	File temp = new File(Path.getTempCheckSIFFile());
    	saveToSIF(temp, true);
		SIFOutputValidation sifvalidation = new SIFOutputValidation(temp);
		temp.deleteOnExit();
		List<String> result = sifvalidation.isValid();
		return result;
	}
	
    /**
     * Shows a modal error notice with OK and Details buttons plus a "do not show again" checkbox.
     * Details opens a log console with the given buffer. The attribute explorer loses
     * always-on-top while the dialog is up so it cannot cover it, and gets it back afterwards.
     */
    public void showCompletedDialog(StringBuffer stringbuffer) 
    {
    	String buttons[] = { "OK", "Details" };
    	String options = new String("ICE has detected an Internal error Regarding the Quote. \n\n" + "please contact Ice Support at: \n1-800-555-0100 Or\nsupport@helpdesk.example\n");
    	int type = 0;

    	/* Take the AttributeExplorerMainFrame off always-on-top while the dialog is shown */
    	AttributeExplorerMainFrame ape = AttributeExplorerMainFrame.getInstance();
    	
    	if (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP && ape != null)
    	{
    		ape.setAlwaysOnTop(false);
    	}
    	
    	IceOptionPane pane = new IceOptionPane();
    	JCheckBox checkBox = getCheckBox(pane);


		pane.setMessage(new Object[] { options, checkBox });
		pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		pane.setOptionType(JOptionPane.YES_NO_CANCEL_OPTION);
		pane.setOptions(buttons);
		pane.setInitialValue(buttons);
		
		IceDialog dialog = pane.createDialog(IceApp.getAMainWindow(), "Validation Error");
		
		/* make the dialog always on top, such that it is always visible */
		dialog.setAlwaysOnTop(true);
		dialog.show();		
		Object oldObject = pane.getValue();
		boolean checkToShowAgain = false;
		// The input value is set only by the checkbox listener, so it is null when the box was
		// never clicked. Ticking it turns showValidationErrorMessage off for every quote.
		if ( pane.getInputValue() != null && pane.getInputValue() instanceof Boolean ){
			checkToShowAgain = (Boolean)pane.getInputValue();
		}   	
		
		if ( checkToShowAgain ){
			showValidationErrorMessage = false;
		}
		
		// getValue holds the chosen button's label. Closing the dialog any other way gives
		// something that is not a String, which counts as OK.
		if(oldObject instanceof String) {
			String selected = (String)oldObject;
			if(selected.equals("Details")) {
				type = 1;
			}
		}

		if (type == 1) {
			showLog("Errors", stringbuffer.toString());
		}
		
    	if (IceBoxApp.PROPERTY_EDITOR_ALWAYS_ON_TOP && ape != null)
    	{
    		ape.setAlwaysOnTop(true);
    	}
	}
	
	/**
	 * Opens a separate log console window holding the error text and brings it to the front.
	 */
	private static void showLog(String title, String text) 
	{
		LogConsole logconsole = new LogConsole();
		logconsole.setTitle(title);
		logconsole.setText(text);
		logconsole.toFront();
	}

	/**
	 * Every click stores the checkbox's current selected state on the pane as a Boolean input
	 * value, which showCompletedDialog reads after the dialog closes.
	 */
	public static JCheckBox getCheckBox(final IceOptionPane pane)
	{
		JCheckBox cb = new JCheckBox("Do not show this message again" );
		cb.addActionListener(new AbstractAction("Verification CheckBox") {

			public void actionPerformed(ActionEvent e) {
				JCheckBox check = (JCheckBox) e.getSource();
				if (check.isSelected())
					pane.setInputValue(Boolean.valueOf(check.isSelected()));
				else
					pane.setInputValue(Boolean.valueOf(check.isSelected()));
			}
		});
		return cb;

	}
	
	public String getLogoName()
	{
	    return "LANMEREX.jpg";
	}
	
    public boolean isSuspendable()
    {
        return true;
    }
    
    /**
     * The public form leaves the children out of the saved element.
     */
    public void writeToXMLFile(XMLWriter w) throws IOException
    {
        writeToXMLFile(w, false);
    }
    
    /**
     * The outer element is named after the runtime class, so each subclass saves under its own
     * name. Children are written only when the flag is true.
     */
    protected void writeToXMLFile(XMLWriter w, boolean childrenPartOfFields) throws IOException
    {
        w.writeElement(getClass().getName());
        w.writeElement("fields");
        writeXMLFields(w);
        w.closeElement("fields");
        if (childrenPartOfFields)
        {
            w.writeElement("children");
            writeXMLChildren(w);
            w.closeElement("children");
        }
        w.closeElement(getClass().getName());
    }
    
    /**
     * Inherited fields are written first, then sortinfo and columninfo, which setFieldInfoFromXML
     * reads back by name.
     */
    protected void writeXMLFields(XMLWriter w) throws IOException
    {
        super.writeXMLFields(w);
        writeSortInfo(w);
        writeColumnToggleInfo(w);
    }

    /**
     * Restores the name and suspension, then passes every child of sortinfo and columninfo to the
     * parsers, which use only ICE_SHEET nodes. Sort criteria are appended to the existing vector
     * rather than replacing it.
     */
    public void setFieldInfoFromXML(Node field)
    {
        setReportName(XmlFileUtilities.getStringValueFromXML("reportName", field, ""));
        setSuspended(XmlFileUtilities.getBooleanValueFromXML("isSuspended", field, false));
        
        Node generalSortNode = XmlFileUtilities.findChildNodeByName("sortinfo", field);
        NodeList generalSortNodeChildren = generalSortNode.getChildNodes();
        for (int i = 0; i < generalSortNodeChildren.getLength(); i ++)
        {
        	parseSortInfo(generalSortNodeChildren.item(i));
        }
        
        Node columnInfoNode = XmlFileUtilities.findChildNodeByName("columninfo", field);
        NodeList columnInfoChildren = columnInfoNode.getChildNodes();
        for (int i = 0; i < columnInfoChildren.getLength(); i ++)
        {
        	parseColumnToggleInfo(columnInfoChildren.item(i));
        }
    }
    
 // Sort & Toggle Code

    /**
     * Gets the sort criteria Vector
     * 
     * @return iceSheetSortCriteriaVector
     */
    public Vector<CriteriaObject> getSortCriteriaVector(WS_MODES ie_mode)
    {
        // The mode is ignored and the live vector is returned, so changes made by the caller
        // change this quote's sort order directly.
        return iceSheetSortCriteriaVector;
    }

    /**
     * Sets the sort criteria Vector
     * 
     * @param mySortCriteriaVector
     * @param ie_mode
     */
    public void setSortCriteriaVector(Vector<CriteriaObject> mySortCriteriaVector, WS_MODES ie_mode)
    {
        // Keeps the caller's vector itself, not a copy, for every mode.
        iceSheetSortCriteriaVector = mySortCriteriaVector;
    }

    /**
     * Gets the sort criteria Vector
     * 
     * @param ie_mode
     * @return iceSheetSortCriteriaVector
     */
    public Vector<CriteriaObject> getSortCriteriaByMode(WS_MODES ie_mode)
    {
        return iceSheetSortCriteriaVector;
    }

    /**
     * Writes out the current sort order information 
     * @param w
     * @throws IOException
     */
    public void writeSortInfo(XMLWriter w) throws IOException
    {
        // Wraps the ICE_SHEET criteria in a sortinfo element, which parseSortInfo later looks for
        // by name.
        w.writeElement("sortinfo");
        writeSortInfoVector(w);
        w.closeElement("sortinfo");
    }

    /**
     * Writes out the current column display status
     * @param w
     * @throws IOException
     */
    private void writeColumnToggleInfo(XMLWriter w) throws IOException
    {
        w.writeElement("columninfo");
        writeColumnInfoHashMap(w);
        w.closeElement("columninfo");
    }

    /**
     * Populates the XML with the relevant sort info
     * @param w
     * @throws IOException
     */
    public void writeSortInfoVector(XMLWriter w) throws IOException
    {
        // Only the ICE_SHEET sort vector is saved; no other mode has state here.
        writeIndividualSortVectors(w, "ICE_SHEET", iceSheetSortCriteriaVector);
    }
    
    /**
     * Pouplates the XML with the relevant column display information
     * @param w
     * @throws IOException
     */
    public void writeColumnInfoHashMap(XMLWriter w) throws IOException
    {
    	writeIndividualSortHashMap(w, "ICE_SHEET", iceSheetColumnToggle);
    }

    /**
     * Writes out the Vector with the contents of the Sort Criteria Objects individual
     * @param w
     * @param ie_mode - The mode of the sort criteria to populate
     * @param myCriteriaVector - The Vector of criteria to populate
     * @throws IOException
     */
    public void writeIndividualSortVectors(XMLWriter w, String ie_mode, Vector<CriteriaObject> myCriteriaVector) throws IOException
    {
        // Each criterion becomes line0, line1 and so on, in vector order. The index written here
        // is not read back by loadSortCriteria.
        w.writeElement(ie_mode);
        CriteriaObject criteriaObject;
        int count = 0;
        for (Iterator<CriteriaObject> iter = myCriteriaVector.iterator(); iter.hasNext();)
        {
            criteriaObject = iter.next();
            w.writeElement("line" + count);
            w.writeTextElement("columnname", criteriaObject.getColumnHeading());
            w.writeTextElement("ascendingflag", criteriaObject.getAscendingFlag() + "");
            w.writeTextElement("index", criteriaObject.getIndex() + "");
            w.closeElement("line" + count);
            count++;
        }
        w.closeElement(ie_mode);
    }
    
    /**
     * Writes out a HashMap with Column Headings (Keys) and their display state (String values of Booleans stored)
     * @param w
     * @param ie_mode
     * @param myToggleHashMap
     * @throws IOException
     */
    public void writeIndividualSortHashMap(XMLWriter w, String ie_mode, HashMap<String, String> myToggleHashMap) throws IOException
    {
    	// HashMap key order is unspecified, so line numbers can differ between saves. Loading keys
    	// on the column name, so that order does not matter.
    	w.writeElement(ie_mode);
    	String columnName;
    	String checkState;
    	int count = 0;
    	for (Iterator<String> iter = myToggleHashMap.keySet().iterator(); iter.hasNext();)
        {
    	    columnName = iter.next();
    	    checkState = myToggleHashMap.get(columnName);
    		w.writeElement("line" + count);
    		w.writeTextElement("columnname", columnName);
    		w.writeTextElement("checked", checkState);
    		w.closeElement("line" + count);
    		count++;
        }
    	w.closeElement(ie_mode);
    }
    
    /**
     * Handles parsing out Column Display Information
     * @param children
     */
    public void parseColumnToggleInfo(Node children)
    {
        // Only a node named exactly ICE_SHEET is loaded; other nodes are skipped.
        if (children.getNodeName().equals(WS_MODES.ICE_SHEET.name()))
        {
            loadColumnToggleInfo(children, iceSheetColumnToggle);
        }
    }
        
    /**
     * Handles parsing out the Sorting information
     */
    public void parseSortInfo(Node children)
    {
        if (children.getNodeName().equals(WS_MODES.ICE_SHEET.name()))
        {
            loadSortCriteria(children, iceSheetSortCriteriaVector);
        }
    }
    
    /**
     * Handles interfaced with the XMLFileUtilities to load the information into Criteria Objects for each Node of the Children of the Sort Info
     * @param children
     * @param mySortCriteriaVector
     */
    public void loadSortCriteria(Node children, Vector<CriteriaObject> mySortCriteriaVector)
    {
        // Every child node becomes one criterion, in document order. A missing column name
        // defaults to "" and a missing flag to descending (false).
        String columnHeading;
        boolean ascendingFlag;

        NodeList criteria = children.getChildNodes();
        Node currentRow;

        for (int i = 0; i < criteria.getLength(); i++)
        {
            currentRow = criteria.item(i);
            columnHeading = XmlFileUtilities.getStringValueFromXML("columnname", currentRow, "");
            ascendingFlag = XmlFileUtilities.getBooleanValueFromXML("ascendingflag", currentRow, false);
            mySortCriteriaVector.add(new CriteriaObject(columnHeading, ascendingFlag));
        }
    }
    
    /**
     * Populates the column toggle hashmap from the individual nodes
     * @param children
     * @param myToggleHashMap
     */
    public void loadColumnToggleInfo(Node children, HashMap<String, String> myToggleHashMap)
    {
    	// Puts each saved column into the map, so a saved state overwrites any existing state for
    	// the same heading.
    	String columnHeading;
        String toggleState;
        
        NodeList columns = children.getChildNodes();
        Node currentRow;
        
        for (int i = 0; i < columns.getLength(); i++)
        {
            currentRow = columns.item(i);
            columnHeading = XmlFileUtilities.getStringValueFromXML("columnname", currentRow, "");
            toggleState = XmlFileUtilities.getStringValueFromXML("checked", currentRow, "");
            myToggleHashMap.put(columnHeading, toggleState);
        }
    }
    
    /*
     * Column toggle and column order related methods
     */

    /**
     * Accessor for the IceWorksheet to get the toggle state for a column
     * 
     * @param ie_mode
     * @param columnHeading
     * @return state (true or false)
     */
    public boolean getToggleStateForColumn(WS_MODES ie_mode, String columnHeading)
    {
        // Modes other than ICE_SHEET have no stored state, so every column reports visible.
        if (ie_mode.equals(WS_MODES.ICE_SHEET))
        {
            return getColumnToggleState(iceSheetColumnToggle, columnHeading);
        }
        return true;
    }

    /**
     * Checks the column toggle state of the column given the HashMap <columnHeading, ColumnToggleState(boolean as String)>
     * is sent to it.
     * 
     * @param myToggleHashMap
     * @param columnHeading
     * @return true (false)
     */
    public boolean getColumnToggleState(HashMap<String, String> myToggleHashMap, String columnHeading)
    {
        // Only the exact string "false" hides a column. A missing key, "true", or "FALSE" all
        // count as visible because equals is case-sensitive.
        if (myToggleHashMap.containsKey(columnHeading) && myToggleHashMap.get(columnHeading).equals("false"))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Accessor for the IceWorksheet to set the toggle state for a column
     * 
     * @param ie_mode
     * @param columnHeading
     * @param check
     */
    public void setColumnToggleState(WS_MODES ie_mode, String columnHeading, Boolean check)
    {
        if (ie_mode.equals(WS_MODES.ICE_SHEET))
        {
            toggleColumnStates(iceSheetColumnToggle, columnHeading, check);
        }
    }

    /**
     * Handles the adding of the column heading and toggle state to the HashMap
     * 
     * @param myToggleHashMap
     * @param columnHeading
     * @param state
     */
    public void toggleColumnStates(HashMap<String, String> myToggleHashMap, String columnHeading, Boolean state)
    {
        // Stores the Boolean as "true" or "false", the form getColumnToggleState compares against.
        // A null state throws NullPointerException on toString.
        if (myToggleHashMap.get(columnHeading) == null)
        {
            myToggleHashMap.put(columnHeading, state.toString());
        }
        else
        {
            myToggleHashMap.remove(columnHeading);
            myToggleHashMap.put(columnHeading, state.toString());
        }
    }
    
    /**
     * Records the column order index for a column heading
     * @param columnHeading
     * @param index
     */
    public void setColumnIndex(String columnHeading, int index){
    	// A later call for the same heading replaces its earlier index.
    	iceSheetColumnOrder.put(columnHeading, index);
    	return;
    }

    
    /**
     * These factories are the hook for building bucket nodes, so a subclass can swap in its own
     * bucket types.
     */
    public ReportNode getFirstLevelBucket(GeneralQuoteReportNode parent, EntityObject firstEntity)
    {
        return new GeneralQuoteFirstLevelBucket(parent, firstEntity);
    }
    
    public ReportNode getSubCategoryBucket(GeneralQuoteReportNode parent, EntityObject entity)
    {
        return new GeneralQuoteSubCategoryBucket(parent, entity);
    }
    
    public ReportNode getSectionBucket(GeneralQuoteReportNode parent, EntityObject entity)
    {
    	return new GeneralQuoteSectionBucket(parent, entity);
    }
    
    public ReportNode getCategoryBucket(GeneralQuoteReportNode parent, EntityObject entity)
    {
    	return new GeneralQuoteCategoryBucket(parent, entity);
    }
    
    /**
     * Returns null when the root is not a GeneralQuoteReportNode.
     */
    public String getCSVReport()
    {
        if (root instanceof GeneralQuoteReportNode)
            return ((GeneralQuoteReportNode) root).getCSVReport();
        return null;
    }
    
    /**
     * These instance setters write the static display flags, so the change applies to every quote.
     */
    public void setShowRoundedPricing(boolean show)
    {
    	showRoundedPricing = show;
    }
    
    public void setShowListPricing(boolean show)
    {
    	showListPricing = show;
    }
    
    public void setShowPurchasePricing(boolean show)
    {
    	showPurchasePricing = show;
    }
    
    /**
     * The base quote takes no action and reports true.
     */
    public boolean handleExportToSIFAction(Component parent)
    {
    	return true;
    }
}
