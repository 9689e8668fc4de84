/*
 * Runs the quote window as one shared instance. It holds the solution and the quote type, builds a
 * fresh QuoteBucketCompiler on each compile, and hands the result to a browser panel. setSolution
 * and setQuoteType must both run before quoteCompile will do any work. Methods that use the
 * compiler need at least one compile first, because the compiler stays null until then. showQuote
 * is the entry point: it fills these fields, schedules a compile and registers for model changes.
 * Each change then schedules a delayed background recompile, and any burst of changes within the
 * delay collapses into one compile.
 */
package net.lanmerex.icelib.quote;

import java.awt.Frame;
import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.SessionTimers;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.inventory.ReconfigurationQuoteDialog;

import org.apache.log4j.Logger;

public class Quote implements DataModelListener {
    private static Logger logger = Logger.getLogger(Quote.class);

    // Other type
    public static final int OTHER = -1;

    // Quote default types
    public static final int QUOTE = 0;
    /**
     * Several names share a value: QUOTE and RCS are 0, COST_BREAKDOWN and COST are 3,
     * DEALER_QUOTE and SFN are 4. A switch can therefore list only one name of each pair.
     */
    public static final int RCS = 0;

    public static final int PANEL_CUTLIST = 1;
    public static final int EXTRUSION_CUTLIST = 2;

    public static final int COST_BREAKDOWN = 3;
    public static final int COST = 3;
    public static final int ALL_COST = 8;

    public static final int SHIPPABLE = 10;
    // Manufacturing types
    public static final int ELECTRICAL = 11;
    public static final int COM_FABRIC = 12;

    // Sfn default types
    public static final int DEALER_QUOTE = 4;
    public static final int SFN = 4;

    public static final int MANUFACTURE_LABEL = 5;
    public static final int MANUFACTURING_REPORT = 6;
    public static final int MANUFACTURING_GROUP_REPORT = 7;

    /**
     * The scheduling thread and the worker thread share these fields. Setting waitTime back to 0
     * from outside restarts the delay, which is ten sleeps of 100 ms for the 1000 ms setting.
     */
    Thread saveThread = null;
    long waitTime = 0;
    long millisecondWaitForSave = 1000;
    boolean compiling = false;
    private boolean recompileRequested = false;

    private QuoteBucketCompiler compiler = null;
    private Solution solution = null;
    private static Quote instance = null;
    /**
     * -999 marks an unset type, and checkFieldsInit treats it as not initialized.
     */
    private int quoteType = -999;
    private JDICBrowserPanel browser = null;
    private String title = new String();
    private String presetConfigFile = null;
    private int listenerId = -1;

    public static boolean isQuoteDebugMode=false;



    protected static HashMap forbiddenCharacters = new HashMap();

    protected Quote() {
    }

    /**
     * Creates the instance on the first call. showQuote, hideQuote and isOpen all go through this
     * one object.
     */
    public static Quote getInstance() {
        if (instance == null) {
            instance = new Quote();
        }
        return instance;
    }

    /**
     * Every ampersand is escaped, then the ones starting "&#6" are restored. Numeric references
     * such as "&#60;" pass through unchanged, while "a&b" becomes "a&amp;b". Null input returns an
     * empty string.
     */
    public static String XMLEncode(String input) {

        if (input != null) {
            String result = input.replaceAll("&", "&amp;");
            result =  result.replaceAll("&amp;#6", "&#6");
            return result;
        } else
          return "";

    }

    /**
     * Both the quote type and the solution must have been set for a compile to proceed.
     */
    protected boolean checkFieldsInit() {
        boolean initialized = true;

        if (quoteType == -999) {
            initialized = false;
        }

        if (solution == null) {
            initialized = false;
        }
        return initialized;
    }

    /**
     * Needs a solution set first, whereas removeListener tolerates a null one.
     */
    public void addListener() {
        solution.addDataModelListener(this);
    }

    public void removeListener() {
        if (solution != null) {

            solution.removeDataModelListener(this);
        }
    }

    public void setSolution(Solution p_solution) {
        solution = p_solution;
    }

    public void resetCompiler() {
        this.compiler = new QuoteBucketCompiler(solution, this);
    }

    public void setQuoteType(int p_quoteType) {
        quoteType = p_quoteType;
        // Recomputes the title on every change, so the window title always matches the current
        // type.
        title = getTitleForQuote();
    }

    public int getQuoteType() {
        return quoteType;
    }

    public String getWindowTitleString() {
        return title;
    }

    public String getSavedXMLFileName() {
        // Needs a prior compile, since compiler is null until then.
        return compiler.getDefaultFilename();
    }

    public boolean hasBeenCompiled() {
        if (compiler == null) {
            return false;
        }
        return true;
    }

    public boolean compileBuckets(boolean useDefaultFilename) {
        boolean newCompile = true;
        boolean compiled = false;
        if (newCompile) {
            // newCompile is always true, so every call runs a full compile.
            compiled = performCompile();
        }
        return compiled;
    }

    protected boolean performCompile() {
        int compileMode = 0;
        // Each compile replaces the previous compiler, so buckets from the last run are discarded.
        compiler = new QuoteBucketCompiler(solution, this);
        compiler.initialize();
        return compiler.compile(compiler.getDefaultFilename(), "DWL", true);
    }

    public float getBucketTotal() {
        // Every call performs a full compile before summing.
        compileBuckets(false);
        return compiler.calculateBucketTotal();
    }

    public boolean quoteCompile(boolean doPreviewGeneration) {
        SessionTimers.LANMEREX_QUOTE.start();
        boolean success = true;
        // When the type or solution is missing, this only logs and success stays true.
        if (checkFieldsInit()) {
            Render3D r3d = Render3D.getRender3d(solution);

            if (r3d != null) {
                r3d.getRenderer().saveBookmarksForProposal(false);
            }

            logger.trace("Quote compiling and writing XML...");
            // The browser is refreshed only when preview generation is requested and the window is
            // visible. View type 1 is the state that dataModelChanged checks before recompiling.
            if (compileBuckets(doPreviewGeneration)) {
                logger.trace("Finished writing quote XML, opening browser.");
                if (doPreviewGeneration) {
                    browser = JDICBrowserPanel.getInstance("");
                    if (browser.isVisible()) {
                        browser.setViewType(1);
                        browser.showQuote(title, Path.getQuoteXMLFile());
                        // GSA discount display falls back to false when there is no solution.
                        browser.handleDiscountDisplay(getQuoteType(), solution != null ? solution.isGSAPricingEnabled() : false);
                        browser.setQuoteBuckets(this.compiler);
                    }
                }
            } else {
                logger.trace("Quote failed compiling and writing XML...");
                if (browser != null) {
                    browser.setVisible(false);
                }
                success = false;
            }
        } else {
            logger.error("ERROR [Quote:quoteCompile] Quote not initialized. Have to call ALL init methods.");
        }

        SessionTimers.LANMEREX_QUOTE.stop();
        return success;
    }

    public void saveBucketsToXML(File selFile) {
        // Delegates to the compiler, so a compile must have happened first; the same holds for the
        // other save methods.
        compiler.saveToXML(selFile);
    }


    public Solution getSolution() {
        return solution;
    }

    public void saveToOFDAXML(File selFile) {
        compiler.saveToOFDAXML(selFile);
    }

    public void saveBucketsToCSV(String selFile, boolean includeExtrusions) {
        compiler.saveToCSV(selFile, getCurrentlyUsedBrowser(), getConfigFilename(), includeExtrusions, title);
    }

    public JDICBrowserPanel getCurrentlyUsedBrowser() {
        return browser;
    }

    public void setBrowser(JDICBrowserPanel p_browser) {
        this.browser = p_browser;
    }

    public void setConfigFile(String p_presetConfigFile) {
        this.presetConfigFile = p_presetConfigFile;
    }

    public String getConfigFilename() {
        String fileName = presetConfigFile;

        // An explicitly set config file always wins. Types without a case here, such as
        // MANUFACTURE_LABEL or ELECTRICAL, fall to the state config.
        if (presetConfigFile == null) {
            switch (quoteType) {
                // Quotes
                case Quote.RCS:
                    fileName = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
                    break;
                case Quote.EXTRUSION_CUTLIST:
                    fileName = Path.PATH_QUOTE_DEFAULT_EXTRUSION_CUTLIST_CFG;
                    break;
                case Quote.PANEL_CUTLIST:
                    fileName = Path.PATH_QUOTE_DEFAULT_PANEL_CUTLIST_CFG;
                    break;
                case Quote.COST:
                    fileName = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
                    break;
                case Quote.SFN:
                    fileName = Path.PATH_QUOTE_DEFAULT_QUOTE_CFG;
                    break;

                case Quote.SHIPPABLE:
                    fileName = Path.PATH_QUOTE_DEFAULT_SHIPPABLE_CFG;
                    break;
                case Quote.ALL_COST:
                    fileName = Path.PATH_QUOTE_DEFAULT_MANUFACTURING_CFG;
                    break;
                case Quote.MANUFACTURING_REPORT:
                    fileName = Path.PATH_QUOTE_DEFAULT_MANUFACTURING_CFG;
                    break;
                case Quote.MANUFACTURING_GROUP_REPORT:
                    fileName = Path.PATH_QUOTE_DEFAULT_MANUFACTURING_CFG;
                    break;
                default:
                    fileName = Path.PATH_QUOTE_DEFAULT_STATE_CFG;
                    break;
            }
        }
        return fileName;
    }

    public String getXSLFormattingFile(int p_quoteType) {
        String file = new String();
        switch (p_quoteType) {
            // Quotes
            case Quote.RCS:
                file = "quote.xsl";
                break;
            case Quote.PANEL_CUTLIST:
                file = "panelCutlist.xsl";
                break;
            case Quote.EXTRUSION_CUTLIST:
                file = "extrusionCutlist.xsl";
                break;
            case Quote.COST:
                file = "cost.xsl";
                break;
            case Quote.SFN:
                file = "quote_sfn.xsl";
                break;

            case Quote.MANUFACTURE_LABEL:
                file = "panelCutlist.xsl";
                break;
            case Quote.SHIPPABLE:
                // The shippable report shares manufGroup.xsl with the group report, and any
                // unlisted type falls back to quote.xsl.
                file = "manufGroup.xsl";
                break;
            case Quote.MANUFACTURING_REPORT:
                file = "manuf.xsl";
                break;
            case Quote.MANUFACTURING_GROUP_REPORT:
                file = "manufGroup.xsl";
                break;
            case Quote.ALL_COST:
                file = "allCost.xsl";
                break;
            default:
                file = "quote.xsl";
                break;
        }
        return file;
    }

    public String getTitleForQuote() {
        return getTitleForQuote(quoteType);
    }

    public static String getTitleForQuote(int quoteType) {
        // Types without a case, such as MANUFACTURE_LABEL or OTHER, get an empty title.
        String title = "";
        switch (quoteType) {
            // Quotes
            case RCS:
                title = "Recommended Customer Sell";
                break;
            case PANEL_CUTLIST:
                title = "Panel Cutlist";
                break;
            case EXTRUSION_CUTLIST:
                title = "Extrusion Cutlist";
                break;
            case COST:
                title = "COST";
                break;
            case DEALER_QUOTE:
                title = "Standard Factory Net";
                break;

            case MANUFACTURING_REPORT:
                title = "Manufacturing Information";
                break;
            case ALL_COST:
                title = "All Objects Cost";
                break;
            case MANUFACTURING_GROUP_REPORT:
                title = "Manufacturing Group by Type Information";
                break;
            case SHIPPABLE:
                title = "Shippable Report";
                break;
        }
        return title;
    }

    public static String getShortString(int quoteType) {
        // An unknown code keeps the fallback; for example, 11 yields UNKNOWN_11. Both
        // manufacturing reports map to MGR.
        String name = "UNKNOWN_" + quoteType;
        switch (quoteType) {
            case RCS:
                name = "RCS";
                break;
            case SFN:
                name = "SFN";
                break;
            case COST:
                name = "COST";
                break;
            case PANEL_CUTLIST:
                name = "PCUTLIST";
                break;
            case EXTRUSION_CUTLIST:
                name = "ECUTLIST";
                break;
            case MANUFACTURING_REPORT:
                name = "MGR";
                break;
            case MANUFACTURING_GROUP_REPORT:
                name = "MGR";
                break;
            case ALL_COST:
                name = "ALLCOST";
                break;
            case SHIPPABLE:
                name = "MSGR";
                break;
        }
        return name;
    }

    public static int shortStringToCode(String str) {
        // A null argument throws NullPointerException from equals. Unrecognized names return
        // OTHER, and because the first matching branch wins, MGR yields MANUFACTURING_REPORT.
        if (str.equals("RCS")) {
            return Quote.RCS;
        } else if (str.equals("SFN")) {
            return Quote.SFN;
        } else if (str.equals("COST")) {
            return Quote.COST;
        } else if (str.equals("PCUTLIST")) {
            return Quote.PANEL_CUTLIST;
        } else if (str.equals("ECUTLIST")) {
            return Quote.EXTRUSION_CUTLIST;
        } else if (str.equals("ALLCOST")) {
            return Quote.ALL_COST;
        } else if (str.equals("MGR")) {
            return Quote.MANUFACTURING_REPORT;
        } else if (str.equals("MSGR")) {
            return Quote.SHIPPABLE;
        } else if (str.equals("MGR")) {
            return Quote.MANUFACTURING_GROUP_REPORT;
        }
        return Quote.OTHER;
    }

    public void setQuoteWaitScreen() {
        if (browser != null) {
            browser.showWait();
        }
    }

    public void destroy() {
        // Only drops the reference; a worker already started keeps running to completion.
        saveThread = null;
    }

    //--- Threaded Saving Implementation -------------------------------------------------------
    public synchronized void scheduleQuoteCompile() {

        // A thread that has finished or was never started is joined, which returns at once because
        // it is not alive, and then discarded so that a new one is built below.
        if (saveThread != null) {
            //because this could be called by various other threads,
            //need to uncouple this thread and join it to this one
            if (saveThread.getState() != Thread.State.RUNNABLE && !saveThread.isAlive()) {
                Thread tempThread = saveThread;
                saveThread = null;
                try {
                    tempThread.join();
                } catch (InterruptedException ex) {
                }
            }
        }
        if (saveThread == null) {
            // The worker first waits for the delay, then compiles with preview. On failure it
            // removes the listener and hides the browser. A ConcurrentModificationException gets
            // exactly one retry.
            saveThread = new Thread("Quote:scheduleQuoteCompile") {
                @Override
                public void run() {
                    try {
                        waitTime = 0;
                        while (waitTime < millisecondWaitForSave) {  //wait until the save delay has passed
                            Thread.sleep(100);
                            waitTime = waitTime + 100;
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (Quote.this) {
                        compiling = true;
                        // The flag is cleared when compiling starts, so requests that arrive
                        // during the delay only extend it. Example: calls at 0 ms and 500 ms lead
                        // to a single compile at about 1500 ms.
                        recompileRequested = false;
                    }

                    try {
                        if (!quoteCompile(true)) { //this is done in the thread so compiling does not block the main thread
                            removeListener();
                            if (browser != null) {
                                browser.setVisible(false);
                            }
                        }
                    } catch (ConcurrentModificationException e) {
                        logger.error("WARNING [Quote:scheduleQuoteCompile] CME - Second attempt to compile... ");
                        try {
                            if (!quoteCompile(true)) {

                                removeListener();
                                if (browser != null) {
                                    browser.setVisible(false);
                                }
                            }
                        } catch (Exception ey) {
                            System.out.println("Automatically Generated Exception Log(Quote.java,505)[" + ey.getClass()
                                    + "]: " + ey.getMessage());
                            removeListener();
                            if (browser != null) {
                                browser.setVisible(false);
                            }
                            ey.printStackTrace();
                        }
                    } catch (Exception ex) {
                        System.out.println("Automatically Generated Exception Log(Quote.java,514)[" + ex.getClass()
                                + "]: " + ex.getMessage());
                        IceApp.showLogError("Quote Compile Error: " + ex.getMessage());
                        removeListener();
                        if (browser != null) {
                            browser.setVisible(false);
                        }
                        ex.printStackTrace();
                    }

                    synchronized (Quote.this) {
                        saveThread = null;
                        compiling = false;
                        if (recompileRequested) {
                            recompileRequested = false;
                            // The worker already holds the monitor, and Java monitors are
                            // reentrant, so this nested synchronized call proceeds. Because
                            // saveThread was cleared just above, it builds and starts a fresh
                            // thread for requests made during the compile.
                            scheduleQuoteCompile();
                        }
                    }
                }
            };
        }
        // If the thread is still running, restart its wait; otherwise start it
        if (saveThread.isAlive()) {
            waitTime = 0;
            recompileRequested = true;
        } else {
            try {
                saveThread.start();
            } catch (Exception e) {
                System.out.println("Automatically Generated Exception Log(Quote.java,540)[" + e.getClass() + "]: "
                        + e.getMessage());
                logger.error("Error -- Quote: ScheduleQuoteCompile()  Couldnt start the thread" + e);
            }
        }


    }

    public void dataModelChanged(DataModelChangedEvent updateModel) {
        // Recompiles only while the browser shows the quote view, so model changes are ignored
        // when the window is closed or showing another view.
        if (browser != null && browser.getViewType() == 1) {
            scheduleQuoteCompile();
        }
    }

    public void setListenerId(int id) {
        listenerId = id;
    }

    public int getListenerId() {
        return listenerId;
    }

    public void saveBucketsToSIFStandard(File p_file) {
        compiler.saveToSIF(p_file);
    }

    public int getStage() {
        return 2;
    }

    public JDICBrowserPanel getBrowser() {
        return browser;
    }

    public static void showQuote(int quoteType, Solution solution, boolean isDebugMode) {

        // In a reconfiguration file the user may cancel the dialog, and then nothing is shown or
        // compiled.
        if( solution.isReconfigurationFile() &&  ReconfigurationQuoteDialog.isShowMessage()){
            boolean proceed=ReconfigurationQuoteDialog.showDialog(IceApp.getAAppFrame());
            if(!proceed)
                return;
        }

        Quote dq = Quote.getInstance();
        // The wait screen is put up before the solution and type change, so the window never shows
        // stale output while the new compile is pending.
        dq.bringWindowToFront();
        dq.setSolution(solution);
        dq.setQuoteType(quoteType);

        dq.scheduleQuoteCompile();
        // Listening starts only after the first compile is scheduled; later model changes fold
        // into the same delayed compile.
        dq.addListener();

    }

    public void bringWindowToFront() {
        if (browser != null) {
            // The wait screen stays up until the scheduled compile calls showQuote on the browser.
            setQuoteWaitScreen();
            browser.setVisible(true);
            browser.toFront();
            browser.setState(Frame.NORMAL);
        }
    }

    public static void hideQuote() {
        if (instance != null && instance.browser != null) {
            instance.browser.hideWindow();
        }
    }

    public static boolean isOpen() {
        // Reports open only when the instance and its browser exist and the browser is visible.
        if (instance != null && instance.browser != null && instance.browser.isVisible()) {
            return true;
        }
        return false;
    }

    public Vector<String> getListOfDiscountableSubHeadingsForHeading(String heading) {
        // These lookups read the compiler from the most recent compile and need one to have run.
        return compiler.getListOfDiscountableSubHeadingsForHeading(heading);
    }

    public QuoteBucket getBucketForHeading(String heading) {
        return compiler.getBucket(heading);
    }

    public Vector<String> getListOfDiscountableHeadings() {
        return compiler.getListOfDiscountableHeadings();
    }

    public File getXMLFile() {
        return compiler.getXMLFile();
    }

}
