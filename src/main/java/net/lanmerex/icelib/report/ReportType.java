package net.lanmerex.icelib.report;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.report.CuttingListFabric.CuttingListFabric;
import net.lanmerex.icelib.report.generalquote.generic.GenericQuote;
import net.lanmerex.icelib.report.panelschedule.PanelScheduleReport;
import net.lanmerex.icelib.report.quote.ReportQuote;
import net.lanmerex.icelib.report.reconfiguration.ReconfigurationReport;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceQuoteAdapter;

/**
 * Holds a static registry of report ids. Every constructor that takes an id adds itself to
 * reportIds and reports at construction time.
 */
public class ReportType {

    // The set of report ids already in use.
    private static TreeSet<Integer> reportIds = new TreeSet<Integer>();

    // Lookup table of report ids to their report types.
    private static Map<Integer, ReportType> reports = new HashMap<Integer, ReportType>();

    private int id;

    private String shortString;

    private String title;

    private Class<? extends Report> clazz;

    private String quoteButtonTitle;

    @SuppressWarnings("unchecked")
    public ReportType(int id, String title, Class<? extends Report> clazz) {
        // Default short string is "UNKNOWN_" plus the id, e.g. "UNKNOWN_13". The button title
        // falls back to the title.
        this(id, title, "UNKNOWN_" + id, clazz, title);
    }

    public ReportType(int id, String title, Class<? extends Report> clazz, String quoteButtonTitle) {
        this(id, title, "UNKNOWN_" + id, clazz, quoteButtonTitle);
    }

    @SuppressWarnings("unchecked")
    public ReportType(int id, String title, String shortString, Class<? extends Report> clazz) {
        this(id, title, shortString, clazz, title);
    }

    /**
     * This constructor does not register. The id stays 0 until registerReport assigns a free one.
     */
    @SuppressWarnings("unchecked")
    public ReportType(String title, String shortString, Class<? extends Report> clazz) {
        this.title = title;
        this.shortString = shortString;
        this.clazz = clazz;
        this.quoteButtonTitle = title;
    }

    @SuppressWarnings("unchecked")
    public ReportType(int id, String title, String shortString, Class<? extends Report> clazz, String quoteButtonTitle) {
        this.id = id;
        this.title = title;
        this.shortString = shortString;
        this.clazz = clazz;
        this.quoteButtonTitle = quoteButtonTitle;
        // Constructing a second type with an existing id replaces the earlier entry in reports, so
        // ids must be unique.
        reportIds.add(id);
        reports.put(id, this);
    }

    /**
     * @return The class definition for this report type. This value is how you generate the report on demand.
     */
    public Class getReportTypeClass() {
        return clazz;
    }

    /**
     * @return The identifier representing this report type.
     */
    public int getId() {
        return id;
    }

    private void setId(int id) {
        this.id = id;
    }

    /**
     * @return A short string used for titling files and other puposes that need a short representation.
     */
    public String getShortString() {
        return shortString;
    }

    /**
     * @return A longer, friendly name for the report. Used for labeling components and other similar purposes.
     */
    public String getTitle() {
        return title;
    }

    public String getQuoteButtonTitle() {
        return quoteButtonTitle;
    }

    /**
     * Generate the intended report by calling the (String, Solution) constructor of the report class using reflection.
     * @param solution The solution used by this report to build the report.
     * @return The created report, or null if it could not be created.
     */
    public Report createReport(Solution solution) {

        Report report = null;

        try {
            // Needs a public (String, Solution) constructor, because getConstructor only finds
            // public ones. The title is passed as the String.
            report = clazz.getConstructor(String.class, Solution.class).newInstance(title, solution);
        } catch (SecurityException e) {
            // Every reflective failure is printed and null is returned. Callers must check for
            // null.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return report;

    }

    /**
     * Gets a report type from the lookup table used by this application. This lookup table behaves as a registry
     * of known report types and identifiers.
     * @param id The unique identifier representing the needed report type.
     * @return The report type that corresponds to the requested id.
     */
    public static ReportType getReport(int id) {
        return reports.get(id);
    }

    /**
     * reportIds must not be empty, since TreeSet.last() throws on an empty set. The search starts
     * at the highest id, so gaps below it are never reused. With ids {0, 13, 21, 45, 50, 133} the
     * new id is 134.
     */
    public static void registerReport(ReportType reportType) {
        // Locate an unused id and associate it with the specified new report type.
        for (int newId = reportIds.last(); newId < Integer.MAX_VALUE; newId++) {
            if (!reportIds.contains(newId)) {
                reportIds.add(newId);
                reports.put(newId, reportType);
                reportType.setId(newId);
                return;
            }
        }
        // Reached only when every id from the highest up to Integer.MAX_VALUE - 1 is taken.
        throw new IllegalStateException("Maximum nuber of report ids have already been generated");
    }

    public static ReportType getReportTypeByReport(Report report) {
        Iterator i = PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters().iterator();
        while (i.hasNext()) {
            IceQuoteAdapter iceQuoteAdapter = (IceQuoteAdapter) i.next();
            for (ReportType rt : iceQuoteAdapter.getAllReportTypes()) {
                // Needs an exact class match, so a subclass of a registered report class does not
                // match. The first adapter listing the class wins.
                if (report.getClass() == rt.getReportTypeClass()) {
                    return rt;
                }
            }
        }
        return null;
    }

    /**
     * Gets a report type by a title value.
     * @param title The title representing a report type that needs to be looked up.
     * @return The report type associated with the specified title or short string.
     */
    public static ReportType getReportByTitle(String title) {
        // Locate the report type by comparing all possible titles and short strings registered to that report.
        // This is the report type whose title or short string equals the parameter.
        for (IceQuoteAdapter iceQuoteAdapter : PluginManager.getIceBoxMainPanelCustomizer().getIceQuoteAdapters()) {
            for (ReportType reportType : iceQuoteAdapter.getAllReportTypes()) {
                // A match on either the title or the short string is accepted. The first match
                // across adapters is returned.
                if (reportType.getTitle().equals(title) || reportType.getShortString().equals(title)) {
                    return reportType;
                }
            }
        }
        return null;
    }

    /**
     * These ReportTypes only enter the registry once StaticReport is initialized. Until then
     * getReport(45) and the others return null.
     */
    public static enum StaticReport {

        QUOTE_RCS(new ReportType(0, "QuoteRCS", ReportQuote.class)),
        RECONFIGURATION_REPORT(new ReportType(13, "Reconfiguration Report", ReconfigurationReport.class)),
        PANEL_SCHEDULE(new ReportType(21, "Panel Schedule", PanelScheduleReport.class)),
        GENERIC_QUOTE(new ReportType(45, "Generic Quote", GenericQuote.class)),
        /**
         * This is the only entry with its own short string. The others get "UNKNOWN_" plus their
         * id.
         */
        CUTTING_LIST_FABRIC_REPORT(new ReportType(50, "Fabric Cut List Report", "Fabric Cut List Report", CuttingListFabric.class));

        private ReportType reportType;

        private StaticReport(ReportType reportType) {
            this.reportType = reportType;
        }

        public ReportType getReportType() {
            return reportType;
        }

        public int getId() {
            return reportType.getId();
        }

        @SuppressWarnings("unchecked")
        public Class getReportTypeClass() {
            return reportType.getReportTypeClass();
        }

        public String getTitle() {
            return reportType.getTitle();
        }

        public String getQuoteButtonTitle() {
            return reportType.getQuoteButtonTitle();
        }

    }

    /**
     * The methods below are default hooks that subclasses override. Here a report is reset on load
     * and has no XML or GSA handling.
     */
    public boolean shouldReadWriteXML() {
        return false;
    }

    public String getXmlElementString() {
        return "";
    }
    
    public void addDimensionsToManufacturingReport(TreeMap<String,String> col, TransformableEntity item){
    	
    }

	public boolean shouldResetReportOnLoad() {
		return true;
	}

	public boolean shouldUpgradeGSADiscounts() {
		return false;
	}

	public void upgradeGSADiscounts(Solution solution) {
	}

}
