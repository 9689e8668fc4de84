package net.lanmerex.icelib.report;

public final class ReportTypeConstants {

    private ReportTypeConstants() {
        // Prevent this class from being instantiated.
    }

    public static final String SELECTION_AREA_REPORT_TITLE = "Area Assignment Report";

    /**
     * Registered by SelectionAreaReportType. It must differ from the StaticReport ids, or it would
     * replace their registry entry.
     */
    public static final int SELECTION_AREA_REPORT_ID = 133;

}
