package net.lanmerex.icelib.report;

import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceReportableProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.MethodOverrideDetectorObtainer;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReleasableReportTableSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.interactions.ReportTableInteraction;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeEventArguments;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeListener;
import com.dalmedex.icebox.icecore.ui.listeners.DataChangeNotifier;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.ReportDataModelListener;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.quote.OFDAReportWriter;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.quote.SIFReportWriter;
import net.lanmerex.icelib.quote.SIFWriter;
import net.lanmerex.icelib.report.events.ReportClosedEvent;
import net.lanmerex.icelib.report.events.ReportEvent;
import net.lanmerex.icelib.report.events.ReportEventListener;
import net.lanmerex.icelib.report.events.ReportTreeChangedEvent;
import net.lanmerex.icelib.report.filter.CSVFilter;
import net.lanmerex.icelib.report.generalquote.CSVReportNodeBuilder;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteFirstLevelBucket;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.Pair;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.editabletags.EditableTagContainer;
import net.dalmedex.icecore.editabletags.TagValidationResult;
import net.dalmedex.icecore.inventory.ExistingInventoryCompiler;
import net.dalmedex.icecore.inventory.Inventory;
import net.dalmedex.icecore.inventory.InventoryReport;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.decorator.PatternHighlighter;
import org.w3c.dom.Element;

/**
 * Abstract class that constructs a report from a solution.  All object models to render a certain report must extend this class.
 */

public abstract class Report implements ReportDataModelListener, ReleasableReportTableSource, DataChangeNotifier, ReportSettings
{
	private static Logger logger = Logger.getLogger(Report.class);
	
    // These levels are for tiered reports
    public static final int NONE = -1;

    public static final int MRL = 1;

    public static final int SRL = 2;
    public static final int DRL = 3;

    protected static final int S = 0;

    public static final boolean REPORT_DEBUG_LEVEL = false;

    public static final int PRINT_ALL = -1;

    public static final int LEVEL_1 = 1;

    public static final int LEVEL_2 = 2;

    public static final int LEVEL_3 = 3;

    public static final String NA = "N/A";

    // This map is used by top level reports to keep track of hardware and
    // subfloor quantities
    private HashMap compareMap = new HashMap();

    /* ReportTree that stores nodes representing reportable components of the drawing and their containers */
    protected ReportRootInterface root = null;

    /* Drawing from which report is constructed */
    protected Solution solution = null;

    /* Name of this report */
    protected String reportName = null;

    /* Interface that defines the nodes that get included in the report */
    protected Class requiredInterface = Reportable.class;

    /* Array of the names of attributes required by the report filter */
    String[] reqAttributes;

    /* Two dimensional array of required values of the attributes required by the
     report filter */
    String[][] reqAttributeValues;

    /* Array of the names of methods required by the report filter */
    String[] reqMethods;

    /* Two dimensional array of required values of the methods required by the
     report filter */
    String[][] reqMethodValues;

    /* Array of the names of compare methods required by the report filter */
    String[] compareMethods;

    /* Two dimensional array of required values of the compare methods required by the
     report filter */
    String[][] compareMethodValues;

    /**
     * With load factor 10, the table (16 buckets for the requested 10) is not resized until it
     * holds more than 160 entries.
     */
    private HashMap<ReportEventListener, Boolean> reportListeners = new HashMap<>(10, 10f);

    public String xmlPath = net.dalmedex.icebox.utilities.Path.QUOTE_REPORT_XML;

    /**
     * The debug level of this report.
     */
    protected int debugLevel = 0;

    /**
     * All objects that implement <code>DataModelListener</code> are given an ID by the solution object
     * to which they are added. The id is used to properly send changed events to only the objects
     * that are affected.
     */
    protected int listenerId;

    private boolean suspended = false;

    /**
     * Flag indicating if the report is compiling
     */
    private volatile boolean compiling = false;

    /**
     * Set when compile is called while a compile is running, so that the running one compiles again
     */
    private boolean recompile = false;

    private final List<DataChangeListener> dataChangeListeners = new ArrayList<>();   
	private final List<DataChangeListener> dataSourceClosedListeners = new ArrayList<>();

    /** Whether the summary should be turned on */
    private boolean summaryOn = true;

    private boolean showshippableTagsOnQuote = false;

    /**
     * Stays -1 until a timed compile has finished.
     */
    private long lastCompileTimeMs = -1;
    
    public static final String COMMENT_PO_NUMBER = "#PO_Number";
    public static final String COMMENT_SHIP_DATE = "#Ship_Date";
    public static final String COMMENT_ICEBOX_VERSION = "#IceBox_Version";
    public static final String COMMENT_DATE_STARTED = "#Date_Started";
    public static final String COMMENT_ICE_FILENAME = "#ICE_Filename";
    public static final String COMMENT_ICE_CREATOR = "#ICE_Creator";
    public static final String COMMENT_DATE_EXPORTED = "#Date_Exported";
    public static final String COMMENT_ICE_EXPORTUSERNAME = "#ICE_ExportUsername";
    public static final String COMMENT_REPORT = "#Report";
    public static final String COMMENT_FILTER = "#Filter";
    public static final String COMMENT_SFN_CURRENCY = "#SFN_Currency";
    public static final String COMMENT_MAS_REFERENCE_NO = "#MAS_Reference_No";
    public static final String COMMENT_HQ = "#HQ";
    
    private ReportLevelGetter levelGetter;
    
    /** classes' type cache - used to check if a method is overridden */
    private static final Class<?>[] checkReportConditionsForEntityParameters = {ReportNode.class, 	EntityObject.class};
    
    /** volatile cache:
     *  <UID, XML-element> map of related entities for node-tree processing
     */
    public HashMap<Long, Element> cachedEntityXMLMap = null;
    
    /**
     * Basic constructor requires a solution and a report name
     */
    public Report(String reportName, Solution solution)
    {
        this.solution = solution;
        this.reportName = reportName;
    }

    /**
     * Constructor that must be called by extending classes to initialize the ReportTree
     */
    public Report()
    {
        // Only this constructor builds a root. With the two-argument constructor, root stays null
        // until setRoot, while methods such as destroy and getCSVReportFormat dereference it.
        initReport();
    }

    protected void initReport()
    {
        root = new GenericRoot();
    }
    
    @Override
    public void destroy() {
    	// Closed events go out before the root is destroyed. Data-source-closed listeners run
    	// synchronously first, while report listeners run on their own threads and may still be
    	// running after destroy.
    	fireReportClosedEvent(root);
    	
    	((ReportNode) root).destroy();
    }

    public long getLastCompileTimeMs()
    {
        return lastCompileTimeMs;
    }

    protected void setLastCompileTimeMs(long lastCompileTimeMs)
    {
        this.lastCompileTimeMs = lastCompileTimeMs;
    }
    
    public void setSuspended(boolean suspended) {
    	setSuspended(suspended, true);
    }

    /**
     * Suspending with fireEvents first sends the closed event so GUI tables clear. Suspending
     * never cascades, but resuming also resumes every running dependency report, recursively.
     */
    public void setSuspended(boolean suspended, boolean fireEvents) {
    	if(suspended && fireEvents) { // force to clear tables in gui
    		fireReportClosedEvent(root);
    	}
    	
    	this.suspended = suspended;
    	
    	if(!this.suspended) {
    		getRunningDependencyReports().forEach(report -> report.setSuspended(false, fireEvents));
    	}
    }
    
    /**
     * suspended is set before recursing so that each dependency, when it checks that all its
     * running dependents are suspended, already sees this report as suspended. Each dependency
     * still checks its own conditions.
     */
    public void trySuspend() {
    	if(checkSuspensionContidions()) {
    		suspended = true;
    		getRunningDependencyReports().forEach(report -> report.trySuspend());
    	}
    }

    public boolean isSuspended() {
        return suspended;
    }

    @Override
    public abstract int getCompilationPriority();

    public String getReportName()
    {
        return reportName;
    }

    public boolean isCompiling()
    {
        return compiling;
    }

    /**
     * Returns at once. The compile runs on a new thread named "ICE.QuoteCompile", which also
     * records the elapsed time.
     */
    public void threadSafeRefresh()
    {
        Thread t = new Thread("ICE.QuoteCompile")
        {
            @Override
            public void run()
            {
                long startTime = System.currentTimeMillis();
                compile();
                long endTime = System.currentTimeMillis();
                lastCompileTimeMs = endTime - startTime;
            }
        };
        t.start();
    }

    /**
     * A suspended report skips all work and takes no lock. The solution's read lock is held
     * through bucketing and event firing and is released in finally. UnRecoverableIceException
     * propagates; any other exception is logged and swallowed. compiling is cleared in finally on
     * every path. A call made while a compile runs returns at once, and the running compile then
     * compiles again.
     */
    public void compile()
    {
        synchronized (this)
        {
            if (compiling)
            {
                recompile = true;
                return;
            }

            compiling = true;
        }

        boolean again;
        try
        {

            if (!isSuspended())
            {

                solution.getReadLock();
                try
                {
                    IceProgressManager.displayStatusMessage("Compiling " + getName(), IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);

                    // Buckets and compareMap are cleared before preBucketing, so subclass hooks
                    // and the tree walk start from an empty state on each compile.
                    emptyAllBuckets();

                    compareMap.clear();

                    preBucketing();

                    if (root instanceof ReportNode)
                    {
                        /* call addItem() in each class that implements Reportable in all necessary areas of drawing */
                        root.addItemGeneral(solution);

                        /*
                         * generate a node for each class that implements Reportable, except classes excluded from report +recursively call
                         * addChildrenToReport() in each node
                         */
                        root.addChildrenToReport(solution);
                    }

                    // postBucketing runs before listeners are notified, so they see the finished
                    // tree.
                    postBucketing();

                    fireReportChangedEvent();

                    handlePossibleChange();
                    
                    IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
                }
                finally
                {
                    solution.releaseReadLock();
                }

            }

        }
        catch (UnRecoverableIceException rie)
        {

            throw rie;

        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(Report.java,288)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            logger.error("Report compilation falied: " + e.getMessage());

        }
        finally
        {

            synchronized (this)
            {
                compiling = false;
                again = recompile;
                recompile = false;
            }

        }

        if (again)
        {
            compile();
        }
    }
    
    protected void preBucketing() {
    	
    }
    
    protected void postBucketing() {
    	
    }

    /**
     * Empty all buckets
     */
    public void emptyAllBuckets()
    {
        ReportRootInterface rootTemp = getRoot();

        if (rootTemp != null)
        {
            rootTemp.emptyAllBuckets();
        }
    }

    public abstract String getName();

    public abstract String getConfigurationFile();

    public abstract List<String> getCSVReportHeaders();

    public abstract int getQuoteXMLType();

    /**
     * Returns a CSV representation of all the quote data for the solution.
     * 
     * @param reportLevel
     *            The level of the report as an <code>int</code> which removes components below this level. The different
     *            options are:
     *            <ul>
     *            <li>1(LEVEL_1) -- removes all above FurniturePiece</li>
     *            <li>2(LEVEL_2) -- removes all above HardwareHeader</li>
     *            <li>3(LEVEL_3) -- removes ShellComponents</li>
     *            <li>-1(PRINT_ALL) -- remove all. Same as -1</li>
     *            </ul>
     * @param filter
     *            An optional filter for picking off only certain things in the report
     * @param separator
     *            The CSV separator character
     */
    public String getCSVReportFormat(int reportLevel, CSVFilter filter, char separator)
    {

        // Progress is reported in four steps. The status window is hidden at the end even when
        // headers are null, in which case an empty string is returned.
        IceProgressManager.startProgressStatus("Initializing " + getReportName() + "...", 4, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);

        IceProgressManager.updateProgressStatus(1, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);

        StringBuffer buff = new StringBuffer();

        List headersTemp = getCSVReportHeaders();

        if (filter != null)
        {
            filter.setHeaders(getCSVReportHeaders());
            filter.filterHeaders(headersTemp);
        }

        if (headersTemp != null)
        {
            IceProgressManager.updateProgressStatus(2, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
           
            // Output order is comment lines, the optional summary, the header row, then data rows.
            // Every line ends with CRLF.
            printCSVComments(filter, buff, separator);

            if (summaryOn)
            {
                QuoteSummary qs = new QuoteSummary();
                solution.addToQuoteSummary(qs);
                qs.writeSummaryCSV(buff, separator, solution.getTotalPrice());
                addExtraQuoteInfo(buff);
            }

            IceProgressManager.updateProgressStatus(3, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);

            // headersTemp must hold at least one entry. The first header is read unconditionally
            // and written with no separator before it.
            buff.append((String) headersTemp.get(0));

            for (int i = 1; i < headersTemp.size(); i++)
            {
                buff.append(separator);
                buff.append(escapeStringToCSV((String) headersTemp.get(i), separator));
            }

            buff.append("\r\n");

            // Rows come from the report tree first, then any output-node rows from printCSVOutput.
            root.getCSVFormat(buff, reportLevel, filter, separator, headersTemp);

            printCSVOutput(headersTemp, buff, separator);

            IceProgressManager.updateProgressStatus(4, IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);
        }

        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.REPORT_COMPILE);

        return buff.toString();
    }

    private void printCSVOutput(List<String> headersTemp, StringBuffer buff, char separator)
    {
        CSVReportNodeBuilder builder = getCSVReportNodeBuilder();
        if (builder != null)
        {
            OutputNode rootTemp = root.collectCSVOutputRootNode(builder);
            if (rootTemp != null)
            {
                assignCSVLineNumbers(rootTemp, 1);
                processCSVOutputNodes(rootTemp, headersTemp, buff, separator);
            }
        }
    }

    /**
     * The output root itself gets no number. Its direct children are the top-level rows, numbered
     * from lineNum with parent -1.
     */
    private void assignCSVLineNumbers(OutputNode nodeTemp, int lineNum)
    {
        for (Enumeration j = nodeTemp.children(); j.hasMoreElements();)
        {
            OutputNode on = (OutputNode) j.nextElement();
            lineNum = assignCSVLineNumbers(on, lineNum, -1);
        }
    }

    /**
     * Numbers nodes in pre-order: each node takes the next line number and records its parent's
     * number, then its children continue the count. For top-level nodes A (with child A1) and B
     * this gives A=1/-1, A1=2/1 and B=3/-1. Returns the next unused number.
     */
    private int assignCSVLineNumbers(OutputNode nodeTemp, int lineNum, int parentLineNum)
    {
        int currentLineNumber = lineNum;
        nodeTemp.getCsvMap().put("LineNo", (lineNum++) + "");
        nodeTemp.getCsvMap().put("ParentLineNo", parentLineNum + "");

        for (Enumeration j = nodeTemp.children(); j.hasMoreElements();)
        {
            OutputNode on = (OutputNode) j.nextElement();
            lineNum = assignCSVLineNumbers(on, lineNum, currentLineNumber);
        }

        return lineNum;
    }

    /**
     * Prints depth-first in the same pre-order used for numbering, so LineNo values appear in
     * ascending order and each ParentLineNo refers to a row printed above it.
     */
    private void processCSVOutputNodes(OutputNode parent, List<String> headersTemp, StringBuffer buff, char separator)
    {
        parent.printCSVMap(parent.getCSVMap(), headersTemp, buff, separator);
        for (Enumeration j = parent.children(); j.hasMoreElements();)
        {
            OutputNode r = (OutputNode) j.nextElement();
            processCSVOutputNodes(r, headersTemp, buff, separator);
        }
    }

    protected void printCSVComments(CSVFilter filter, StringBuffer buff, char separator)
    {
        // Without a filter every comment line is written; with one, each line is written only if
        // the filter allows its key. #Filter prints the filter's string form, which is "null" when
        // there is no filter.
        boolean hasFilter = (filter!=null);
    	if(!hasFilter|| filter.printComment(COMMENT_PO_NUMBER))
            buff.append("#PO_Number=null\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_SHIP_DATE))
            buff.append("#Ship_Date=null\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_ICEBOX_VERSION))
            buff.append("#IceBox_Version=" + IceApp.getIceVersion().getIceVersionNumber() + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_DATE_STARTED))
            buff.append("#Date_Started=" + escapeStringToCSV(solution.getIceFileCreateDate(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_ICE_FILENAME))
            buff.append("#ICE_Filename=" + escapeStringToCSV(solution.getIceFileName(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_ICE_CREATOR))
            buff.append("#ICE_Creator=" + escapeStringToCSV(solution.getSolutionCreator(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_DATE_EXPORTED))
            buff.append("#Date_Exported=" + escapeStringToCSV(IceApp.getTimeStamp(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_ICE_EXPORTUSERNAME))
            buff.append("#ICE_ExportUsername=" + escapeStringToCSV(IceBoxConfiguration.getName(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_REPORT))
            buff.append("#Report=" + escapeStringToCSV(getName(), separator) + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_FILTER))
            buff.append("#Filter=" + filter + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_SFN_CURRENCY))
            buff.append("#SFN_Currency=" + IceBoxConfiguration.getHomeCurrency() + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_MAS_REFERENCE_NO))
        	 buff.append("#MAS_Reference_No=" + getFormattedAttributeValue(solution, "MAS_Reference_No") + "\r\n");
        if(!hasFilter|| filter.printComment(COMMENT_HQ))
          	 buff.append("#HQ=" + getHQValue() + "\r\n");
    	
    }

    protected void addExtraQuoteInfo(StringBuffer buff)
    {

    }

    /**
     * Unlike getCSVReportFormat, this ignores the filter's comment choices and writes
     * #ICE_Username instead of #ICE_Creator. It also omits #Filter, #SFN_Currency, the extra quote
     * info and the output-node rows.
     */
    public String getCSVComments(int reportLevel, CSVFilter filter, char separator)
    {

        StringBuffer buff = new StringBuffer();

        List headersTemp = getCSVReportHeaders();

        if (filter != null)
        {
            filter.setHeaders(getCSVReportHeaders());
            filter.filterHeaders(headersTemp);
        }

        if (headersTemp != null)
        {
            buff.append("#PO_Number=null\r\n");
            buff.append("#Ship_Date=null\r\n");
            buff.append("#IceBox_Version=" + IceApp.getIceVersion().getIceVersionNumber() + "\r\n");
            buff.append("#ICE_Username=" + escapeStringToCSV(solution.getSolutionCreator(), separator) + "\r\n");
            buff.append("#ICE_Filename=" + escapeStringToCSV(solution.getIceFileName(), separator) + "\r\n");
            buff.append("#Date_Exported=" + escapeStringToCSV(IceApp.getTimeStamp(), separator) + "\r\n");

            buff.append("#Date_Started=" + escapeStringToCSV(solution.getIceFileCreateDate(), separator) + "\r\n");
            buff.append("#Report=" + escapeStringToCSV(getName(), separator) + "\r\n");
            buff.append("#MAS_Reference_No=" + getFormattedAttributeValue(solution, "MAS_Reference_No") + "\r\n");
            buff.append("#HQ=" + getHQValue() + "\r\n");

            if (summaryOn)
            {
                QuoteSummary qs = new QuoteSummary();
                solution.addToQuoteSummary(qs);
                qs.writeSummaryCSV(buff, separator, solution.getTotalPrice());
            }

            /* Add the headers to the top of the file */
            buff.append((String) headersTemp.get(0));

            for (int i = 1; i < headersTemp.size(); i++)
            {
                buff.append(separator);
                buff.append(escapeStringToCSV((String) headersTemp.get(i), separator));
            }

            buff.append("\r\n");

            root.getCSVFormat(buff, reportLevel, filter, separator, headersTemp);
        }

        return buff.toString();
    }

    protected String getHQValue()
    {
        return "";
    }

    /**
     * Escape a string for CSV use. When the separator is ',' quotes are doubled, and the string is wrapped in quotes if it
     * contains a comma, a quote or a line break. Nothing is changed for a null string or for any other separator (i.e. TAB).
     * 
     * @param s the string to escape
     * @param separator the CSV separator character
     * @return The escaped string in a suitable form for CSV use
     */
    public static String escapeStringToCSV(String s, char separator)
    {
        // Returns null for null input. For example, a,"b" becomes "a,""b""", while He said "hi"
        // becomes "He said ""hi""".
        if (s == null || separator != ',')
        {
            return s;
        }
        else
        {
            String escaper = ""; // quote for escaping strings
            if (s.contains(",") || s.contains("\"") || s.contains("\n") || s.contains("\r"))
            {
                escaper = "\"";
            }
            return escaper + s.replace("\"", "\"\"") + escaper;
        }
    }

    public static String escapeStringToPSV(String s)
    {
        String result = null;
        // Null stays null. Every '|' becomes '/', so the value cannot split a pipe-separated
        // field.
        if (s != null)
        {
            result = s.replace('|', '/');
        }
        return result;
    }

    public abstract void getExtraCSVHeaders(StringBuffer buff);

    public abstract void getExtraCSVInformation(int reportLevel, StringBuffer buff);

    /**
     * Creates a CSV report file for the solution.
     * 
     * @param inputFile File a csv file should be saved to
     * @param reportLevel
     *            The level of the report as an <code>int</code> which removes components below this level. The different
     *            options are:
     *            <ul>
     *            <li>1(LEVEL_1) -- removes all above FurniturePiece</li>
     *            <li>2(LEVEL_2) -- removes all above HardwareHeader</li>
     *            <li>3(LEVEL_3) -- removes ShellComponents</li>
     *            <li>-1(PRINT_ALL) -- remove all. Same as -1</li>
     *            </ul>
     * @param filter
     */
    public void writeCSVToFile(File inputFile, int reportLevel, CSVFilter filter, char separator)
    {
        try
        {
            // FileWriter creates or truncates the file before the report text is built.
            // handlePreSave and handlePostSave bracket the generation.
            BufferedWriter temp = new BufferedWriter(new FileWriter(inputFile));
            handlePreSave();
            temp.write(getCSVReportFormat(reportLevel, filter, separator));
            handlePostSave();
            temp.close();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
            if (!GraphicsEnvironment.isHeadless())
            {
                IceOptionPane
                        .showMessageDialog(
                                IceApp.getAAppFrame(),
                                        "IO error occured\n\nCould not save the file. Likely cause is the file being locked by another application.",
                                "IO Error", JOptionPane.WARNING_MESSAGE);
            }
        }

    }

    protected void handlePreSave()
    {

    }

    protected void handlePostSave()
    {

    }

    /**
     * Creates a CSV report file for the solution.
     * 
     * @param inputFile File a csv file should be saved to
     * @param reportLevel
     *            The level of the report as an <code>int</code> which removes components below this level. The different
     *            options are:
     *            <ul>
     *            <li>1(LEVEL_1) -- removes all above FurniturePiece</li>
     *            <li>2(LEVEL_2) -- removes all above HardwareHeader</li>
     *            <li>3(LEVEL_3) -- removes ShellComponents</li>
     *            <li>-1(PRINT_ALL) -- remove all. Same as -1</li>
     *            </ul>
     */
    public void writeCSVToFile(File inputFile, int reportLevel, char separator)
    {
        writeCSVToFile(inputFile, reportLevel, null, separator);
    }

    /**
     * Creates a CSV report file for the solution.
     * 
     * @param inputFile File a csv file should be saved to
     * @param reportLevel
     *            The level of the report as an <code>int</code> which removes components below this level. The different
     *            options are:
     *            <ul>
     *            <li>1(LEVEL_1) -- removes all above FurniturePiece</li>
     *            <li>2(LEVEL_2) -- removes all above HardwareHeader</li>
     *            <li>3(LEVEL_3) -- removes ShellComponents</li>
     *            <li>-1(PRINT_ALL) -- remove all. Same as -1</li>
     *            </ul>
     */
    public void writeCSVToFile(File inputFile, Vector<String> headers, int reportLevel, CSVFilter filter, char separator)
    {
        try
        {
            BufferedWriter temp = new BufferedWriter(new FileWriter(inputFile));
            temp.write(getCSVReportFormat(reportLevel, filter, separator));
            temp.close();
        }
        catch (IOException e)
        {
        	e.printStackTrace();
            if (!GraphicsEnvironment.isHeadless())
            {
                IceOptionPane
                        .showMessageDialog(
                                IceApp.getAAppFrame(),
                                        "IO error occured\n\nCould not save the file. Likely cause is the file being locked by another application.",
                                "IO Error", JOptionPane.WARNING_MESSAGE);
            }
        }

    }

    public void fireReportChangedEvent() {
    	fireReportChangedEvent(root);
    	
    	DataChangeEventArguments args = new DataChangeEventArguments();
    	
    	// Copying to a Set lets listeners add or remove themselves during notification without
    	// disturbing the iteration. A listener registered twice is notified once, and the Set's
    	// order is unspecified.
    	dataChangeListeners.stream().collect(Collectors.toSet()).forEach(dataChangeListener -> dataChangeListener.handleDataChanged(args));
    }
    	
    /** 
     * Notifies all listeners that the report has changed
     */
    public void fireReportChangedEvent(ReportRootInterface root)
    {
        TreeNode temp = null;

        Object[] notificationArray = reportListeners.keySet().toArray();
        if (notificationArray.length == 0)
        {
        }

        for (int i = 0; i < notificationArray.length; i++)
        {
            if (Boolean.TRUE.equals(reportListeners.get(notificationArray[i])))
            {
                fireEvent((ReportEventListener) notificationArray[i], new ReportTreeChangedEvent(root));
            }

        }
    }

    public void fireReportClosedEvent(ReportRootInterface root) {
        TreeNode temp = null;

        Object[] notificationArray = reportListeners.keySet().toArray();
        
        for (int i = 0; i < notificationArray.length; i++)
        {
            fireEvent((ReportEventListener) notificationArray[i], new ReportClosedEvent(this));

        }
        
    	DataChangeEventArguments args = new DataChangeEventArguments();
    	// Same copy-to-Set delivery as fireReportChangedEvent. These listeners run synchronously
    	// on the calling thread.
    	dataSourceClosedListeners.stream().collect(Collectors.toSet()).forEach(dataSourceClosedListener -> dataSourceClosedListener.handleDataChanged(args));
    }
    
    /** Delivers the event to the listener on a thread of its own.
     */
    public void fireEvent(ReportEventListener src, ReportEvent evt){
    	if(src!=null) {
            // Each delivery gets its own thread, so a slow listener cannot hold up the caller.
            // Listeners may therefore receive events in any order or concurrently.
            new Thread(new ReportEventThread(src, evt)).start();
    	}
    }
    
    /**
     * Add an <code>ReportEventListener</code> to the list of listeners to be notified when the report is recalculated.
     * 
     * @param eventListener
     *            The listener to add to the list.
     */
    public synchronized void addReportChangedEvent(ReportEventListener eventListener)
    {
        if (eventListener != null)
        {
            if (!reportListeners.containsKey(eventListener))
            {
                addListener(eventListener);
            }
            else
            {
                enableListener(eventListener);
            }
        }
    }

    /**
     * Remove a given <code>ReportEventListener</code> from the list of listeners to be notified when the report is recalculated.
     * 
     * @param eventListener
     *            The listener to remove from the list.
     */
    public synchronized void removeReportEventListener(ReportEventListener eventListener)
    {
        // Removal only disables the entry. It stays in the map, and a later add re-enables it.
        if (eventListener != null && reportListeners.containsKey(eventListener))
        {
            disableListener(eventListener);
        }
    }

    private void enableListener(ReportEventListener eventListener)
    {
        reportListeners.put(eventListener, new Boolean(true));
    }

    private void disableListener(ReportEventListener eventListener)
    {
        reportListeners.put(eventListener, new Boolean(false));
    }

    private void addListener(ReportEventListener eventListener)
    {
        reportListeners.put(eventListener, new Boolean(true));
    }

    /**
     * Returns true if this report has one or more active listeners
     */
    protected boolean hasActiveReportListeners()
    {
        // Only entries whose flag is true count; disabled entries are ignored.
        for (Iterator ite = reportListeners.values().iterator(); ite.hasNext();)
        {
            Boolean active = (Boolean) ite.next();
            if (active.booleanValue() == true)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Recompiles the report when the solution's data model changes and records how long the compile took.
     * 
     * @param e
     *            The data model change event.
     */
    @Override
    public void dataModelChanged(DataModelChangedEvent e)
    {
        // Unlike threadSafeRefresh, this compiles synchronously on the notifying thread.
        long startTime = System.currentTimeMillis();
        compile();
        long endTime = System.currentTimeMillis();
        lastCompileTimeMs = endTime - startTime;
    }

    /**
     * Set's the ID of this listener to the ICE solution object. This assigned value should be static. This method is called by the
     * solution object once the data listener has been placed on it.
     */
    @Override
    public void setListenerId(int id)
    {
        listenerId = id;
    }

    /**
     * @returns the ID used with this data model listener in notification.
     */
    @Override
    public int getListenerId()
    {
        return listenerId;
    }

    public void saveXML()
    {
        /* Generate the quote quote and Save it to disk */
        File path = new File(net.dalmedex.icebox.utilities.Path.QUOTE + getReportXMLFileName());

        writeReportXMLToFile(path);
    }

    public void saveXML(File f)
    {
        /* Generate the quote quote and Save it to disk */
        File path = new File(net.dalmedex.icebox.utilities.Path.QUOTE + getReportXMLFileName());
        // The argument is used as the stylesheet of the XML. The output always goes to the quote
        // folder under getReportXMLFileName.
        writeReportXMLToFile(path, f);
    }

    protected String getFileHeaderXML(String stylesheetName, String quoteTitle, String logoFileName)
    {
        StringBuffer xmlContent = new StringBuffer();

        /* Header */
        xmlContent.append("<?xml version='1.0' encoding='Windows-1252' ?>\n");

        if (stylesheetName != null)
        {
            xmlContent.append("<?xml-stylesheet type='text/xsl' href='" + stylesheetName + "'?>\n");
        }
        xmlContent.append("<order>");

        addXMLTag(xmlContent, "title", quoteTitle);

        /* Partner */
        xmlContent.append("<partner_info>");
        addXMLTag(xmlContent, "name", getFormattedAttributeValue(solution, "DealerName"));
        addXMLTag(xmlContent, "address1", getFormattedAttributeValue(solution, "DealerAddress"));
        addXMLTag(xmlContent, "address2", getFormattedAttributeValue(solution, "DealerCity"));
        addXMLTag(xmlContent, "state", getFormattedAttributeValue(solution, "DealerProvince"));
        addXMLTag(xmlContent, "postal_code", getFormattedAttributeValue(solution, "DealerPostalCode"));
        addXMLTag(xmlContent, "country", getFormattedAttributeValue(solution, "DealerCountry"));
        addXMLTag(xmlContent, "phone", getFormattedAttributeValue(solution, "DealerPhone"));
        addXMLTag(xmlContent, "fax", getFormattedAttributeValue(solution, "DealerFax"));
        addXMLTag(xmlContent, "email", getFormattedAttributeValue(solution, "DealerEmail"));
        xmlContent.append("</partner_info>");

        addXMLTag(xmlContent, "created_by", solution.getSolutionCreator());
        // All four date tags get the current date, not values from the solution.
        addXMLTag(xmlContent, "started_on", getFormattedDate());
        addXMLTag(xmlContent, "uploaded_on", getFormattedDate());
        addXMLTag(xmlContent, "ship_on", getFormattedDate());
        addXMLTag(xmlContent, "last_edited", getFormattedDate());
        addXMLTag(xmlContent, "logo", logoFileName);

        /* Currency */
        xmlContent.append("<currency_info>");
            if (IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled() )
            {
                addXMLTag(xmlContent, "selected_currency_sign", IceBoxConfiguration.getSelectedCurrency().getSymbol());
                addXMLTag(xmlContent, "selected_currency_position", IceBoxConfiguration.getSelectedCurrency().getPosition() + "");
                addXMLTag(xmlContent, "selected_currency_rate", IceBoxConfiguration.getSelectedCurrency().getRate() + "");
            }
            addXMLTag(xmlContent, "currency_sign", IceBoxConfiguration.getHomeCurrency());
            addXMLTag(xmlContent, "currency_position", IceBoxConfiguration.getHomeCurrencyPosition() + "");
            addXMLTag(xmlContent, "currency_rate", IceBoxConfiguration.getSellCurrencyRate() + "");
        xmlContent.append("</currency_info>");

        xmlContent.append("</order>");
        return xmlContent.toString();
    }

    protected String getQuoteXML()
    {
        StringBuffer accum = new StringBuffer();

        accum.append("<quote>");
        accum.append(getFileHeaderXML("quote.xsl", "Test", "lanmerex.jpg"));
        accum.append("</quote>");

        return accum.toString();
    }

    public abstract String getReportXSLFileName();

    /**
     * Use this method to create just the xml. The proper headers and file extensions will be added for you.
     */
    public String getReportXML(File xslFile)
    {

        StringBuffer document = new StringBuffer();

        /* Header */
        document.append("<?xml version='1.0' encoding='Windows-1252' ?>");
        // The stylesheet href is the absolute path of the given file.
        document.append("<?xml-stylesheet type='text/xsl' href='" + xslFile.getAbsolutePath() + "'?>\n");

        /* Start the report, header and fields */
        document.append("<report>");

        document.append("<header>");
        addXMLTag(document, "OrderName", getSolution().getIceFileNameWithoutExtension());
        addXMLTag(document, "DateStarted", getSolution().getIceFileCreateDate());
        document.append("</header>");

        getReportFieldsXML(document);

        document.append("<nodes>");
        // Every direct child of root must be a ReportNode.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            ((ReportNode) root.getChildAt(i)).getXML(document);
        }
        document.append("</nodes>");

        document.append("<extra>");
        getExtraXMLInformation(document);
        document.append("</extra>");

        /* End the report */
        document.append("</report>");

        return document.toString();

    }

    public String getReportXML()
    {
        return getReportXML(new File(net.dalmedex.icebox.utilities.Path.QUOTE + getReportXSLFileName()));
    }

    public String getCompanySpecificReportXML(File xslFile)
    {
        // Reports override to do stuff
        return "";
    }

    public String getCompanySpecificReportXML()
    {
        return getCompanySpecificReportXML(new File(net.dalmedex.icebox.utilities.Path.QUOTE + getReportXSLFileName()));
    }

    public abstract void getExtraXMLInformation(StringBuffer s);

    /**
     * Appends all of the fields for this report to the xmlContent buffer.
     */
    protected void getReportFieldsXML(StringBuffer xmlContent)
    {
        List headersTemp = getCSVReportHeaders();

        xmlContent.append("<fields>");
        for (int i = 0; i < headersTemp.size(); i++)
        {
            xmlContent.append("<field>" + ((String) (headersTemp.get(i))).trim() + "</field>");
        }
        xmlContent.append("</fields>");

    }

    /**
     * Writes the report XML to the quote folder under the report's XML file name.
     */
    public void writeReportXMLToFile()
    {
        String deliverableFileString = getReportXML();

        String fileName = getReportXMLFileName();

        // new File("").toURI() is the working directory, so the file lands in the quote folder
        // relative to it.
        writeFile(IceFileUtilities.getPathFromURL(new File("").toURI() + net.dalmedex.icebox.utilities.Path.QUOTE + fileName),
                deliverableFileString);
    }

    public void writeReportXMLToFile(String filename)
    {

        String deliverableFileString = getReportXML();
        writeFile(filename, deliverableFileString);
    }

    /**
     * @param f
     *            The file to save the report/quote to.
     */
    public boolean writeReportXMLToFile(File f)
    {
        String deliverableFileString = getReportXML();
        return writeFile(f, deliverableFileString);
    }

    public boolean writeCompanySpecificReportXMLToFile(File f)
    {
        String deliverableFileString = getCompanySpecificReportXML();
        return writeFile(f, deliverableFileString);
    }

    public boolean writeReportXMLToSOFile(File f)
    {
        boolean written = false;
        return written;
    }

    public static String addField(String fieldKey, String fieldValue)
    {
        String fieldString = "";

        if (fieldString != null)
        {
            fieldString += "\n";
            fieldString += "	<FIELD>\n";
            fieldString += "		<Name>" + fieldKey + "</Name>\n";
            fieldString += "		<CurrValue>" + fieldValue + "</CurrValue>\n";
            fieldString += "	</FIELD>";
        }
        return fieldString;
    }

    /**
     * @param f
     *            The file to save the report/quote to.
     */
    public boolean writeReportXMLToFile(File f, File xslFile)
    {
        String deliverableFileString = getReportXML(xslFile);
        return writeFile(f, deliverableFileString);
    }

    /**
     * A helper method that handles writing a generic file.
     * 
     * @param f
     *            The file to be saved
     * @param fileString
     *            The <code>String</code> that will log the data.
     */
    public static boolean writeFile(File f, String fileString)
    {
        // Returns false instead of throwing when the file cannot be written; the failure is only
        // logged.
        boolean written = false;
        try
        { // Catch errors in I/O if necessary.

            FileWriter writer = new FileWriter(f);
            writer.write(fileString);
            writer.close();
            written = true;
        }
        catch (IOException e)
        { // If there is an error saving the file, log it and continue
            // without saving.
            logger.error("Report.writeFile() Could not write the data into file ("+f.getAbsolutePath()+"). Possible cause: "+e.getMessage());
        }
        return written;

    }

    /**
     * A helper method that handles writing a generic file.
     * 
     * @param fileName
     *            The path for the file to be save
     * @param fileString
     *            The <code>String</code> that will log the data.
     */
    public static boolean writeFile(String fileName, String fileString)
    {
        /* creates a file in a specified location */
        File file = new File(fileName);

        return writeFile(file, fileString);

    }

    /**
     * Never returns null: a missing attribute aspect and a null value both give an empty string.
     */
    protected final String getFormattedAttributeValue(IceEntity entity, String attributeName)
    {
        IceAttributesProvisoryAspect attrProvider = entity
                .findAspect(IceAttributesProvisoryAspect.class);

        if (attrProvider != null)
        {
            String val = attrProvider.stringValue(attributeName);
            if (val != null)
            {
                return val;
            }
        }

        return "";
    }

    /**
     * True when there is no attribute aspect or the value is null or empty. The shipping block
     * uses this to choose fallbacks for blank fields.
     */
    protected boolean isFormattedAttributeNull(IceEntity entity, String attributeName)
    {
        /* This is in use for values who coould be the empty string */
        IceAttributesProvisoryAspect attrProvider = entity
                .findAspect(IceAttributesProvisoryAspect.class);

        if (attrProvider != null)
        {
            String val = attrProvider.stringValue(attributeName);
            if (val == null || val.equals(""))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        return true;
    }

    protected String getFormattedCompanyInfo()
    {
        StringBuffer xmlContent = new StringBuffer();
        appendXMLTagWithCharacterEscape(xmlContent, "name", getFormattedAttributeValue(solution, "DealerName"));
        appendXMLTagWithCharacterEscape(xmlContent, "address1", getFormattedAttributeValue(solution, "DealerAddress"));
        // Parts are joined with fixed separators, so a blank city or province still leaves the ",
        // " and spaces in place.
        appendXMLTagWithCharacterEscape(xmlContent, "address2", getFormattedAttributeValue(solution, "DealerCity") + ", "
                + getFormattedAttributeValue(solution, "DealerProvince") + " " + getFormattedAttributeValue(solution, "DealerPostalCode")
                + " " + getFormattedAttributeValue(solution, "DealerCountry"));
        appendXMLTagWithCharacterEscape(xmlContent, "phone", getFormattedAttributeValue(solution, "DealerPhone"));
        appendXMLTagWithCharacterEscape(xmlContent, "fax", getFormattedAttributeValue(solution, "DealerFax"));
        appendXMLTagWithCharacterEscape(xmlContent, "email", getFormattedAttributeValue(solution, "DealerEmail"));

        return xmlContent.toString();
    }

    protected String getOrderNumber()
    {
        return System.currentTimeMillis() + "";
    }

    protected String getCreatedBy()
    {
        return solution.getSolutionCreator();

    }

    protected String getFormattedClientInfo()
    {
        StringBuffer xmlContent = new StringBuffer();
        xmlContent.append("<client>");

        appendXMLTagWithCharacterEscape(xmlContent, "contact_name", getFormattedAttributeValue(solution, "ClientContactName"));
        appendXMLTagWithCharacterEscape(xmlContent, "phone", getFormattedAttributeValue(solution, "ClientPhone"));
        appendXMLTagWithCharacterEscape(xmlContent, "fax", getFormattedAttributeValue(solution, "ClientFax"));
        appendXMLTagWithCharacterEscape(xmlContent, "email", getFormattedAttributeValue(solution, "ClientEmail"));

        xmlContent.append("<shipping_address>");
        // The client name is used only when the shipping company name is blank and the client name
        // is not. Otherwise the shipping name is written, even if it is blank.
        if (isFormattedAttributeNull(solution, "ShippingCompanyName") && !isFormattedAttributeNull(solution, "ClientName"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "name", getFormattedAttributeValue(solution, "ClientName"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "name", getFormattedAttributeValue(solution, "ShippingCompanyName"));
        }
        // Each shipping field falls back to the client value when blank; phone and fax fall back
        // to the billing values instead.
        if (isFormattedAttributeNull(solution, "ShippingAddress"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "street", getFormattedAttributeValue(solution, "ClientAddress"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "street", getFormattedAttributeValue(solution, "ShippingAddress"));
        }
        if (isFormattedAttributeNull(solution, "ShippingCity"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "city", getFormattedAttributeValue(solution, "ClientCity"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "city", getFormattedAttributeValue(solution, "ShippingCity"));
        }
        if (isFormattedAttributeNull(solution, "ShippingProvince"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "state", getFormattedAttributeValue(solution, "ClientProvince"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "state", getFormattedAttributeValue(solution, "ShippingProvince"));
        }
        if (isFormattedAttributeNull(solution, "ShippingPostalCode"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "zip", getFormattedAttributeValue(solution, "ClientPostalCode"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "zip", getFormattedAttributeValue(solution, "ShippingPostalCode"));
        }
        if (isFormattedAttributeNull(solution, "ShippingCountry"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "country", getFormattedAttributeValue(solution, "ClientCountry"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "country", getFormattedAttributeValue(solution, "ShippingCountry"));
        }
        if (isFormattedAttributeNull(solution, "ShippingPhone"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "phone", getFormattedAttributeValue(solution, "BillingPhone"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "phone", getFormattedAttributeValue(solution, "ShippingPhone"));
        }
        if (isFormattedAttributeNull(solution, "ShippingFax"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "fax", getFormattedAttributeValue(solution, "BillingFax"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "fax", getFormattedAttributeValue(solution, "ShippingFax"));
        }
        if (isFormattedAttributeNull(solution, "ShippingEmail"))
        {
            appendXMLTagWithCharacterEscape(xmlContent, "email", getFormattedAttributeValue(solution, "ClientEmail"));
        }
        else
        {
            appendXMLTagWithCharacterEscape(xmlContent, "email", getFormattedAttributeValue(solution, "ShippingEmail"));
        }
        xmlContent.append("</shipping_address>");

        // The billing address always uses the client and billing values, with no fallback.
        xmlContent.append("<billing_address>");
        appendXMLTagWithCharacterEscape(xmlContent, "name", getFormattedAttributeValue(solution, "ClientName"));
        appendXMLTagWithCharacterEscape(xmlContent, "street", getFormattedAttributeValue(solution, "ClientAddress"));
        appendXMLTagWithCharacterEscape(xmlContent, "city", getFormattedAttributeValue(solution, "ClientCity"));
        appendXMLTagWithCharacterEscape(xmlContent, "state", getFormattedAttributeValue(solution, "ClientProvince"));
        appendXMLTagWithCharacterEscape(xmlContent, "zip", getFormattedAttributeValue(solution, "ClientPostalCode"));
        appendXMLTagWithCharacterEscape(xmlContent, "country", getFormattedAttributeValue(solution, "ClientCountry"));
        appendXMLTagWithCharacterEscape(xmlContent, "phone", getFormattedAttributeValue(solution, "BillingPhone"));
        appendXMLTagWithCharacterEscape(xmlContent, "fax", getFormattedAttributeValue(solution, "BillingFax"));
        appendXMLTagWithCharacterEscape(xmlContent, "email", getFormattedAttributeValue(solution, "ClientEmail"));
        xmlContent.append("</billing_address>");

        xmlContent.append("</client>");

        return xmlContent.toString();
    }

    protected String getDateUploadedOn()
    {
        // The current local date as yyyy-MM-dd.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    protected String getDateStartedOn()
    {
        return solution.getIceFileCreateDate();
    }

    protected String getDateShipOn()
    {
        String dateString = getFormattedAttributeValue(solution, "OrderShipOnDate");
        return dateString;
    }

    protected void addXMLTag(StringBuffer s, String tag, String data)
    {

        s.append("<");
        s.append(tag);
        s.append(">");
        // Encoding goes through Quote.XMLEncode, whereas appendXMLTagWithCharacterEscape uses
        // XMLWriter.replaceReserved.
        s.append(Quote.XMLEncode(data));
        s.append("</");
        s.append(tag);
        s.append(">");
    }

    protected String getFormattedDate()
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0. The +1 is integer addition because it precedes the first
        // string, so the third month prints as 3. There is no zero padding: month 3, day 5 gives
        // 3/5/ followed by the year.
        String resultDate = cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR);

        return resultDate;
    }

    @Override
    public int getStage()
    {
        return 3;
    }

    public Class<Reportable> getRequiredInterface()
    {
        return requiredInterface;
    }

    /**
     * Writes this report to the given XMLWriter as an element named after the report class, holding a "fields" element and a
     * "children" element.
     **/
    public void writeToXMLFile(XMLWriter writer) throws IOException
    {
        // Element names are the fully qualified class name, so renaming or moving a subclass
        // changes the saved format.
        writer.writeElement(getClass().getName());

        writer.writeElement("fields");
        writeXMLFields(writer);
        writer.closeElement("fields");

        writer.writeElement("children");
        writeXMLChildren(writer);
        writer.closeElement("children");

        writer.closeElement(getClass().getName());
    }

    /**
     * Writes the fields of this report to XML.
     * 
     * @param writer
     * @throws IOException
     */
    protected void writeXMLFields(XMLWriter writer) throws IOException
    {
        writer.writeTextElement("reportName", getReportName());
        writer.writeTextElement("isSuspended", isSuspended() + "");
    }

    /**
     * Sets the fields from XML of this report
     * 
     * @param reportInfo
     */
    public void setFieldInfoFromXML(Node reportInfo)
    {
        setReportName(XmlFileUtilities.getStringValueFromXML("reportName", reportInfo, ""));
        // Restoring true calls setSuspended with events, so reading a suspended report also sends
        // the closed event.
        setSuspended(XmlFileUtilities.getBooleanValueFromXML("isSuspended", reportInfo, Boolean.valueOf(false)).booleanValue());
    }

    /**
     * Writes the children of this report to XML.
     * 
     * @param writer
     * @throws IOException
     */
    public void writeXMLChildren(XMLWriter writer) throws IOException
    {
        ((ReportNode) getRoot()).writeToXMLFile(writer);
    }

    /**
     * Reads the children of a report from an xml node and constructs the appropriate tree in the parent report
     * 
     * @param reportRegion
     */
    public void readChildrenFromXML(Node reportRegion)
    {
        Node child = XmlFileUtilities.findChildNodeByName("children", reportRegion);
        if (child != null)
        {
            // The first child of "children" both selects the root type and supplies that root's
            // children.
            ReportRootInterface rootTemp = ReportNode.addReportRootToTree(child.getFirstChild(), this);
            if (rootTemp != null)
            {
                rootTemp.readChildrenFromXML(child.getFirstChild());
            }
        }
    }

    public ReportRootInterface getRoot()
    {
        return root;
    }

    public void setRoot(ReportRootInterface root)
    {
        this.root = root;
        // Also points the root back at this report. A null root throws NullPointerException here.
        root.setReportReference(this);
    }

    public Solution getSolution()
    {
        return solution;
    }

    public void setSolution(Solution solution)
    {
        this.solution = solution;
    }

    public void setReportName(String name)
    {
        reportName = name;

    }

    /**
     * @return Array of array of required attribute values associated with the required attribute names Each value is its own array,
     *         so for example, if Wall requires the String attribute Finish to equal "AA" and Door must have the boolean option
     *         HasBoosterFan set to true, then the array will look like this: reqAttributes = {"Wall","Door"} reqAttributeValues = {
     *         {"Finish"}, {"HasBoosterFan","true"} } Pairs of values following required attribute names have no structure that can be
     *         inferred at compile time. The methods isEqual and greaterThanOrEqualTo make sure that the given object adheres to the
     *         stated conditions
     */
    public String[][] extractRequiredAttributeValues()
    {
        return extractValues("requiredAttributeValues");
    }

    /**
     * @return Array of array of required method values associated with the required method names Each value is its own array, so
     *         for example, if Wall requires the String attribute Finish to equal "AA" and Door must have the boolean option
     *         HasBoosterFan set to true, then the array will look like this: reqMethods = {"getFinish","hasBoostorFan"}
     *         reqMethodValues = { {"AA"}, {"true"} } Pairs of values following required attribute names have no structure that can be
     *         inferred at compile time. The methods isEqual and greaterThanOrEqualTo make sure that the given object adheres to the
     *         stated conditions
     */
    public String[][] extractRequiredMethodValues()
    {
        return extractValues("requiredMethodValues");
    }

    // Values of the compare methods, read from the required interface.
    public String[][] extractRequiredCompareMethodValues()
    {
        return extractValues("compareMethodsValues");
    }

    /**
     * Reads the public static String[] field of that name from the required interface and splits
     * each entry on ';' into a row. The result is a rectangle as wide as the longest row, with
     * short rows padded with null. For {"Finish;AA", null, "HasBoosterFan;true"} the result is
     * {{"Finish","AA"},{null,null},{"HasBoosterFan","true"}}.
     */
    public String[][] extractValues(String values)
    {
        String string[] = new String[0];

        try
        {
            // The field is static, so the object passed to get is ignored. If the field is missing
            // or is not a String[], the exception is logged and the empty array stands, giving a
            // result with zero rows.
            string = (String[]) getRequiredInterface().getField(values).get(string);

        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(Report.java,1413)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }

        Vector<String[]> list = new Vector<String[]>();
        // The width starts at 1, so every row has at least one slot even when all entries are null
        // or yield no tokens.
        int maxLength = 1;

        for (int i = 0; i < string.length; i++)
        {
            String[] temp;
            if (string[i] != null)
            {
                // StringTokenizer drops empty tokens, so "a;;b" becomes two values, not three.
                StringTokenizer st = new StringTokenizer(string[i], ";");
                String[] x = new String[st.countTokens()];
                int counter = 0;

                while (st.hasMoreTokens())
                {
                    x[counter] = st.nextToken();
                    counter++;
                }

                if (counter > maxLength)
                {
                    maxLength = counter;
                }
                temp = x;
            }
            else
            {
                // A null entry becomes a one-slot row holding null, which the padding below widens
                // to the full width.
                String[] x = new String[1];
                x[0] = null;
                temp = x;
            }

            list.addElement(temp);
        }

        String[][] theValues = new String[list.size()][maxLength];

        for (int i = 0; i < list.size(); i++)
        {
            int stopped = 0;
            for (int k = 0; k < list.elementAt(i).length; k++)
            {
                theValues[i][k] = list.elementAt(i)[k];
                stopped++;
            }

            for (int k = stopped; k < maxLength; k++)
            {
                theValues[i][k] = null;
            }
        }

        return theValues;
    }

    /**
     * @return Array of Required Fields For a Report.
     */
    public String[] extractRequiredAttributes()
    {
        String[] strings = new String[0];

        try
        {
            // A reflection failure is logged and leaves the empty array as the result.
            strings = (String[]) ClassStaticFieldsCache.getInstance().getDeclaredFieldValue(getRequiredInterface(), "requiredAttributes");
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(Report.java,1468)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }

        return strings;
    }

    /**
     * @return Array of the method names associated with the required methods
     */
    public String[] extractRequiredMethods()
    {
        return extractRequiredMethods("requiredMethods");
    }

    private String[] extractRequiredMethods(String key)
    {

        String[] string = new String[0];
        try
        {
            // The field is static, so the object passed to get is ignored. A missing field is
            // logged and yields an empty array rather than an exception.
            string = (String[]) getRequiredInterface().getField(key).get(new Object());
        }
        catch (Exception e)
        {
            System.out.println("Automatically Generated Exception Log(Report.java,1488)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        return string;
    }

    public String[] extractRequiredCompareMethods()
    {
        return extractRequiredMethods("compareMethods");
    }

    public void setRequiredAttributesAndValues()
    {
        reqAttributes = extractRequiredAttributes();
        reqAttributeValues = extractRequiredAttributeValues();
        reqMethods = extractRequiredMethods();
        reqMethodValues = extractRequiredMethodValues();
        compareMethods = extractRequiredCompareMethods();

        compareMethodValues = extractRequiredCompareMethodValues();
    }

    public String[] getRequiredAttributes()
    {
        return reqAttributes;
    }

    public String[][] getRequiredAttributeValues()
    {
        return reqAttributeValues;
    }

    public String[] getRequiredMethods()
    {
        return reqMethods;
    }

    public String[][] getRequiredMethodValues()
    {
        return reqMethodValues;
    }

    public void printArray(String[] strings)
    {
        for (int i = 0; i < strings.length - 1; i++)
        {
        }
    }

    public void printDoubleArray(String[][] doubleStrings)
    {
        for (int i = 0; i < doubleStrings.length; i++)
        {
            for (int j = 0; j < doubleStrings[i].length; j++)
            {
            }
        }
    }

    public void handlePossibleChange()
    {
        // Clears the changed flag after each compile.
        if (root.hasChanged())
        {
            root.setChanged(false);
        }

    }

    public abstract String getReportXMLFileName();

    /**
     * Escapes ampersands for XML
     * 
     * @param input
     *            A string in some form ready for appending to an XML document root
     * @return The string with every '&' replaced by "&amp;"
     */
    public static String XMLEncode(String input)
    {
        StringBuffer buff = new StringBuffer();

        final char DOUBLE_QUOTE = 113;

        // Null input yields an empty string, not null, and '&' is the only character escaped.
        if (input != null)
        {
            for (int i = 0; i < input.length(); i++)
            {
                char c = input.charAt(i);
                if (c == '&')
                { // change & to &amp;
                    buff.append("&amp;");
                }
                else
                {
                    buff.append(c);
                }
            }
        }
        return buff.toString();
    }

    public void saveCSV(String fileName, String csv)
    {
        try
        {
            BufferedWriter temp = new BufferedWriter(new FileWriter(fileName));
            temp.write(csv);
            temp.close();
        }
        catch (IOException e)
        {
            logger.error( "ERROR [ReportShippables:saveCSV] Failed to save queries" ); 
        }
    }

    public HashMap getCompareMap()
    {
        return compareMap;
    }

    public String registerTag(EntityObject ho)
    {
        return registerTagGeneral(ho);
    }

    public String registerTagGeneral(IceEntity entity)
    {
        if (solution != null && entity instanceof TypeableEntity)
        {
            // A null initial tag is replaced so the tag register is never handed null. The method
            // returns null without a solution, for an entity that is not a TypeableEntity, or when
            // there is no tag register.
            String initialTag = getInitialTag((TypeableEntity)entity);
            if (initialTag == null)
            {
            	logger.trace("No initial Tag for " + ((TypeableEntity)entity).getOptionId()+" : "+initialTag);
                initialTag = "";
            }

            TagRegister treg = solution.getTagRegister();
            if (treg != null)
            {
                return treg.registerTag(initialTag);
            }
        }

        return null;
    }

    /**
     * Gets tag for entity. This tag may need to be modified by child classes but the modified tag should not affect the tag for
     * flat glass
     * 
     * @param entity
     * @return
     */
    protected String getInitialTag(TypeableEntity entity)
    {
        return entity.getInitialShippingTag();
    }
    

    public void registerTag(Pair<String, Integer> tagRegisterInfo)
    {
        if (solution != null)
        {
            TagRegister treg = solution.getTagRegister();
            if (treg != null)
            {
                treg.registerTag(tagRegisterInfo);
            }
        }
    }

    public void registerUID(long uid)
    {
        getRoot().registerUID(uid);
    }    

    public TagValidationResult validateTagFormat(String tag, String tagFormat)
    {
        if (solution != null)
        {
            TagRegister treg = solution.getTagRegister();
            if (treg != null)
            {
                return treg.validateTagFormat(tag, tagFormat);
            }
        }

        // Without a tag register, every tag counts as invalid.
        return new TagValidationResult(false, "");
    }

    public void performUpgradeOfOldTagRegister(Node reportDefinition)
    {
        HashMap theMap = new HashMap();
        TagRegister.readTagRegisterFromXML(reportDefinition, theMap);
        // Nothing is merged if the old definition held no entries.
        if (theMap.size() > 0)
        {
            if (solution != null)
            {
                TagRegister treg = solution.getTagRegister();
                if (treg != null)
                {
                    treg.mergeTagRegister(theMap);
                }
            }
        }
    }


    public Enumeration<ReportNode> getBreadthFirstEnumeration()
    {
    	// root must be a DefaultMutableTreeNode, and the enumeration includes the root itself.
    	return (Enumeration) ((DefaultMutableTreeNode)root).breadthFirstEnumeration();
    }
    
    public Iterator<ReportNode> getBreadthFirstIterator() {
    	return root.getBreadthFirstIterator();
    }
    
    public Collection<ReportNode> getAssemblies()
    {
    	Vector<ReportNode> assemblies = new Vector<ReportNode>();
    	ReportNode tempNode = null;
    	
    	Enumeration<ReportNode> enu = getBreadthFirstEnumeration();
    	while(enu.hasMoreElements())
    	{
    		tempNode = enu.nextElement();
    		// The walk is breadth-first, so assemblies nearer the root come first.
    		if(tempNode.isAssembly())
    		{
    			assemblies.add(tempNode);
    		}
    	}
    	return assemblies;
    }
    
    public void saveToOFDAXML(File f)
    {
    	new OFDAReportWriter(this,solution,"").writeToFile(f);
    }
    
    public void saveToSIF(File f, boolean isPreview)
    {
    	new SIFReportWriter(this,solution).writeToFile(f,isPreview);
    }
    
	public String[][] getCompareMethodValues() 
	{
		return compareMethodValues;
	}

	public void setCompareMethodValues(String[][] compareMethodValues) 
	{
		this.compareMethodValues = compareMethodValues;
	}

	public String[] getCompareMethods() 
	{
		return compareMethods;
	}

	public boolean isSuspendable() {
		return true;
	}
	
    public void openTag(StringBuffer buff, String tag)
    {
        buff.append("<" + tag + ">");
    }
    
    public void closeTag(StringBuffer buff, String tag)
    {
        buff.append("</" + tag + ">");
    }

	public float getDiscount() 
	{
		return (float)0;
	}

	/**
	 * Sets whether the summary is written
	 */
	public void setSummaryOn(boolean summaryOn)
	{
		this.summaryOn = summaryOn;
	}
	 
	public void exportReport(File repFile, boolean compiledExport)
	{
		
	}

	public void populateEditableTagContainer(EditableTagContainer container)
    {
        this.root.populateEditableTagContainer(container, new HashMap<>());
    }

    public boolean shouldAllowSaveToCSV() {
    	return false;
    }
    
    public void handleSaveToCSV() {    	
    }
    
    public void handleSaveToCSV(char separator, String filename) {    	
    }

    public boolean shouldAllowExport() {
    	return false;
    }
    
    public void handleExport() {
    }
    
    public String getExportMenuCatalogName() {
    	return "";
    }


    public void populateInventory(Inventory inventory, boolean addOnlyNew)
    {
        // A compile in progress is reported as a recoverable problem, but the inventory is still
        // populated from the current tree.
        if (compiling)
        {
            IceExceptionHandler.handleRecoverableException("Trying to populate inventory from report which is still compiling", new IllegalStateException());
        }

        this.root.populateInventory(inventory, addOnlyNew);
    }
    
    /**
     * Returns whether or not the columns should be resized in the CSV view. The aysnc function call should be limited.
     * 
     * @return boolean
     */
    public boolean autoResizeCSVColumns()
    {
    	return false;
    }

    public boolean showShippableTagsOnQuote()
    {
        return showshippableTagsOnQuote;
    }
    
    public boolean setShowShippableTagsOnQuote(boolean show)
    {
        this.showshippableTagsOnQuote = show;
        return this.showshippableTagsOnQuote;
    }
    
    public boolean shouldUseOnFlyDiscountAttributes()
    {
    	return true;
    }

	public Vector<String> getListOfDiscountableHeadings()
	{
		return new Vector<String>();
	}
	
	public Vector<String> getListOfDiscountableSubHeadingsForHeading(String headingName)
	{
		return new Vector<String>();
	}
	
	public GeneralQuoteFirstLevelBucket getBucketForHeading(String headingName)
	{
		return null;
	}

	public void saveBucketsToSIF(File saveLocation) 
	{
		// A null location writes nothing.
		if(saveLocation!=null)
		{
			SIFWriter writer = new SIFWriter(this);
			writer.writeToFile(saveLocation);
		}
	}
	
	protected ExistingInventoryCompiler getExistingInventoryCompiler(String name)
	{
		InventoryReport inventory = solution.getInventoryReport(name);
		// Null when the solution has no inventory report of that name.
		if(inventory != null)
		{
			return inventory.getExistingInventoryCompiler();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Allows subclasses to do bucketing immediately after the main bucketing is done, before the firing of events
	 */
	public void postReconfigBucketing() {	
	}

	public void saveToXML(File file) {
		writeReportXMLToFile(file);
	}

	/**
	 * Returns the level getter of this report, creating it on first use.
	 */
	public final ReportLevelGetter getLevelGetter() {
		// Created once, on first call, from the required interface at that moment. Later changes
		// to requiredInterface do not reach it, and creation is not synchronized.
		if (levelGetter == null) {
			levelGetter = createLevelGetter();
		}
		return levelGetter;
	}

	protected ReportLevelGetter createLevelGetter() {
		return new DefaultReportLevelGetter(getRequiredInterface());
	}

	public Collection<PatternHighlighter> getCsvHighlighters(){
		Collection<PatternHighlighter> collection = new LinkedList<PatternHighlighter>();
		// Top-level rows carry ParentLineNo -1 (see assignCSVLineNumbers), so this tints them. The
		// colours are hex strings read by Color.decode.
		collection.add(getHighlighter(getCSVReportHeaders().indexOf("ParentLineNo"),"-1", "#ddddff"));
		collection.add(getHighlighter(getCSVReportHeaders().indexOf("is_report_only"),"true", "#c4f9c3"));
		return collection;
	}

	
	/**
	 * Highlights cells based on pattern matcher value
	 * @param col is colum to which highlinguiter will be applied
	 * @param pattern the pattern matching string 
	 * @param color the color of a cell w/o any pattern matching
	 * @return new highligther configure accordingly
	 */
	private PatternHighlighter getHighlighter(int col, String pattern, String color){
	    PatternHighlighter patternHighlighter = new PatternHighlighter();
	    // The pattern is matched case-insensitively against column col, and the foreground is
	    // always black.
	    patternHighlighter.setPattern(pattern,Pattern.CASE_INSENSITIVE);
	    patternHighlighter.setTestColumnIndex(col);
	    patternHighlighter.setBackground(Color.decode(color));
	    patternHighlighter.setForeground(Color.BLACK);
	    return patternHighlighter;
    }

	/** 
	 * @returns a CSVReportNodeBuilder that knows how to create CSV output nodes from the ReportNodes in this report
	 */
	public CSVReportNodeBuilder getCSVReportNodeBuilder()
	{
		return null;
	}

	/**
	 * Legacy version operating on EntityObject; delegates to checkReportConditionsForEntityGeneral.
	 */
	public boolean checkReportConditionsForEntity(ReportNode result, EntityObject entity)
	{
		// endHostCall runs in finally so the begin/end pair stays balanced even when the check
		// throws.
		HostEntityCallOnThread.beginHostCall();
		try {
			return checkReportConditionsForEntityGeneral(result, entity);
		} finally {
			HostEntityCallOnThread.endHostCall();
		}
	}

	public boolean checkReportConditionsForEntityGeneral(ReportNode result, IceEntity entity)
	{
		// A legacy call arrives here through checkReportConditionsForEntity, which marks a host
		// call first. Acknowledging that mark makes this pass run the default check instead of
		// handing control back to the legacy override, which would otherwise call in here again
		// without end.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement()) { // if this call was initiated by our method, acknowledge it and run the default check
			HostEntityCallOnThread.acknowledgeHostCall();
		} else if (getOverrideStatus(Report.class, "checkReportConditionsForEntity", checkReportConditionsForEntityParameters)
				== IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
		{
			// A subclass that still overrides the legacy EntityObject overload takes precedence
			// over the default check. Any other entity type is rejected with
			// IllegalArgumentException, because that override cannot accept it.
			if (entity instanceof EntityObject)
				return checkReportConditionsForEntity(result, (EntityObject)entity);
			else 
				throw new IllegalArgumentException("Report::checkReportConditionsForEntityGeneral detected an override to checkReportConditionsForEntity, but such a legacy override requires an EntityObject, and the entity passed in is not an EntityObject.");
		}

		// The interface comes from the report that the node's root points to, which need not be
		// this report. An entity that does not implement it can still qualify through its
		// reportable aspect.
		Class reportableInterface = result.getRoot().getReportReference().getRequiredInterface();
		boolean isReportable = reportableInterface.isInstance(entity);
		if (! isReportable) {
			// attempt by aspects
			IceReportableProvisoryAspect aspect = entity.findAspect(IceReportableProvisoryAspect.class);
			if (aspect != null && reportableInterface.isInstance(aspect)) {
				isReportable = true;
			}
		}
		return isReportable;
	}

	public boolean shouldSaveFurnitureReport()
	{
		return true;
	}

	public boolean isNodeValidForLevel(EntityObject entity)
 	{
 		return isNodeValidForLevelGeneral(entity);
 	}

	public boolean isNodeValidForLevelGeneral(IceEntity entity)
 	{
		// This tests against this report's own requiredInterface, not the one reached through a
		// node's root. It falls back to the entity's reportable aspect.
		boolean nodeIsValid = requiredInterface.isInstance(entity);
		 
		if(!nodeIsValid) // try aspects
		{
			IceReportableProvisoryAspect aspect = entity.findAspect(IceReportableProvisoryAspect.class);
			if(aspect != null)
			{
				nodeIsValid = requiredInterface.isInstance(aspect);
			}
		}
		
		return nodeIsValid;
 	}

	/**
	 * This extra method is to write extra special stuff to sof file and its quotebuckets.xml file
	 * @param sifW
	 * @throws IOException 
	 */
	public void doSpecialWriteToSofWriteToQuoteBuckets( SIFWriter sifW) throws IOException {

	}

    // To be overriden in specialized reports
    public JButton getReportTreeViewerSaveActionButton(Solution solution, Component parentComponent)
    {
        return null;
    }

	// Special case method
	public int displayInfoForReportTreeViewer(ReportNode node,JPanel panel, GridBagConstraints gbc, int y) {
		return y += 2;
	}

	// Special case method
	public String getShippingTag(EntityObject ho) {
		return "";
	}

	public boolean doSpecialCostStuff() {
		return false;
	}
	
	/**
	 * Do we want to add all the special Ui for this report.
	 */
	public boolean addSpecialUIForReportTreeViewer()
	{
		return true;
	}

	public boolean isRemoveSIFExports()
	{
		return false;
	}
	
	/**
	 * Describes override status of a particular method in this entity subclass.
	 * "Override" is a call on top class, e.g. Entity
	 * @param subClass with a known override
	 * @param method name
	 * @param parameterTypes necessary to distinguish between different overloads
	 * @return OVERRIDDEN, NOT_OVERRIDDEN, or UNKNOWN
	 */
	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> subClass, String method, Class<?>[] parameterTypes)
	{
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(this, subClass, method, parameterTypes);
	}

	/**
	 * the data source are the field nodes (to ignore breakdown nodes)
	 */
	@Override
	public List<ReportTableItemSource> getFieldNodes()
	{
		List<ReportTableItemSource> nodes = new ArrayList<ReportTableItemSource>();
		
		Iterator<ReportNode> itr = ((ReportNode) getRoot()).getChildren();
		while (itr.hasNext())
		{
			ReportNode child = itr.next();
			
			// Only direct children of the root that hold at least one item are returned; deeper
			// breakdown nodes are skipped.
			if (child.getItems().size() > 0)
			{
				nodes.add(child);
			}
		}
		
		return nodes;
	}
	
	/**
	 * subclasses can override to provide interactions specific to the report
	 */
	@Override
	public ReportTableInteraction getInteraction(String key)
	{
		return null;
	}

	@Override
	public ReportSettings getSettings()
	{
		return this;
	}
	
	/**
	 * subclasses can override and provide reprot-specific settings
	 */
	@Override
	public Object getSetting(String key)
	{
		return null;
	}

	@Override
	public void addDataChangeListener(DataChangeListener dataChangeListener)
	{
		dataChangeListeners.add(dataChangeListener);
	}

	@Override
	public void removeDataChangeListener(DataChangeListener dataChangeListener)
	{
		dataChangeListeners.remove(dataChangeListener);
	}
	
	@Override
	public void addDataSourceClosedListener(DataChangeListener dataChangeListener)
	{
		dataSourceClosedListeners.add(dataChangeListener);
	}

	@Override
	public void removeDataSourceClosedListener(DataChangeListener dataChangeListener)
	{
		dataSourceClosedListeners.remove(dataChangeListener);
	}
	
    /** getter only */
    public HashMap<Long, Element> getEntityXMLCache() {
    	return cachedEntityXMLMap;
    }

    // clears the cache, creating it if it does not exist yet
	public void clearEntityCache() {
		// The cache stays null until it is first cleared here.
		if(cachedEntityXMLMap!=null)
			cachedEntityXMLMap.clear();
		else
			cachedEntityXMLMap = new HashMap<Long, Element>();
	}

	public boolean requiresImages() {
		return true;
	}

	@Override
	public void release()
	{
		// Closing is preferred. If the close conditions fail, the report is suspended instead when
		// its own conditions allow; otherwise it stays running.
		if(!tryClose())
		{
			trySuspend();
		}
	}
	
	public boolean tryClose() {
		boolean closed = false;
		
    	// Without a solution the report is never closed. The report detaches from the solution's
    	// data-model notifications and is turned off before its tree is destroyed.
    	if(checkCloseConditions() && solution != null) {
    		solution.removeDataModelListener(this);
    		solution.turnOffReport(this);
    		
    		destroy();
    		closed = true;
    	}
    	
    	return closed;
	}

	protected boolean isCloseable() {
		return false;
	}

	/**
	 * A report may suspend only if it is suspendable, has no enabled report listener and no
	 * data-change listener, and every running report that depends on it is already suspended.
	 */
	protected boolean checkSuspensionContidions() {		
		return isSuspendable() && !hasActiveReportListeners() && dataChangeListeners.isEmpty() && getRunningDependentReports().allMatch(report -> report.isSuspended());
	}
	
	/**
	 * isCloseable is false here, so base reports never close and release falls back to trySuspend.
	 * Closing also requires that no running report depends on this one.
	 */
	protected boolean checkCloseConditions() {
		return isCloseable() && !hasActiveReportListeners() && dataChangeListeners.isEmpty() && !getRunningDependentReports().findAny().isPresent();
	}

	// Returns ids of dependency reports.
	protected List<Integer> getDependencyReportIds() {
		return Collections.emptyList();
	}
	
	// Returns stream of running dependent reports.
	private Stream<Report> getRunningDependentReports() {		
		Stream<Report> dependentReports;
		
		Optional<Integer> reportId = getReportType();
		
		if(!reportId.isPresent() || solution == null) {
			dependentReports = Stream.empty();
		}else {			
			int id = reportId.get();
			
			// Dependents are the reports in the solution whose dependency ids include this
			// report's key in getAllReports. A report not registered there has no dependents.
			dependentReports = solution.getAllReports().values().stream().filter(report -> report.getDependencyReportIds().contains(id));
		}
		
		return dependentReports;
	}

	// Returns stream of running dependency reports.
	private Stream<Report> getRunningDependencyReports() {		
		Stream<Report> dependencyReports;
		
		if(solution == null) {
			dependencyReports = Stream.empty();
		}else {		
			// Ids with no report in the solution are dropped.
			dependencyReports = getDependencyReportIds().stream().map(id -> solution.getReport(id)).filter(report -> report != null);
		}
		
		return dependencyReports;
	}

	// Returns report type 
	private Optional<Integer> getReportType() {			
		if(solution != null) {
			// Matches by identity rather than equals, so only this exact instance yields its key.
			return solution.getAllReports().entrySet().stream().filter(entry -> entry.getValue() == this).findFirst().map(entry -> entry.getKey());
		}		
		
		return Optional.empty();
	}
	
    public static void appendXMLTag(StringBuffer out, String tag, String data, boolean encode) {        
    	out.append("<");
        out.append(tag);
        out.append(">");
        // With encode false, the data is written verbatim.
        out.append(encode ? XMLWriter.replaceReserved(data) : data);
        out.append("</");
        out.append(tag);
        out.append(">");
    }

    public static void appendXMLTagWithCharacterEscape(StringBuffer out, String tag, String data) {
    	appendXMLTag(out, tag, data, true);
    }

    protected class ReportEventThread extends Thread {
        TreeNode node = null;

        ReportEventListener eventListener = null;

        ReportEvent event = null;

        /**
         * Builds a ReportTreeChangedEvent for the given node.
         */
        public ReportEventThread(TreeNode node, ReportEventListener eventListener) {
            this.node = node;
            this.eventListener = eventListener;
            event = new ReportTreeChangedEvent(node);
        }

        public ReportEventThread(ReportEventListener eventListener, ReportEvent event) {
            super("ReportEventThread");
        	this.eventListener = eventListener;
            this.event = event;
        }

        @Override
        public void run() {
            // eventListener must not be null; fireEvent checks this before starting a thread.
            this.eventListener.reportTreeEventFired(event);
        }
    }
}
