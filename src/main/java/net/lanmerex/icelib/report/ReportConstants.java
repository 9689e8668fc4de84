/*
 * Fixed string names for the manufacturing report: an assembled flag, the first option, three
 * dimensions, type, subtype, description and user tag.
 */
package net.lanmerex.icelib.report;

/**
 * Relating to the Manufacturing report
 */
public final class ReportConstants {

    public static final String MAN_REPORT_ASSM = "Assembled";
    public static final String MAN_REPORT_OPT = "Option0";
    public static final String MAN_REPORT_DEPTH = "Depth";
    public static final String MAN_REPORT_WIDTH = "Width";
    public static final String MAN_REPORT_HEIGHT = "Height";
    public static final String MAN_REPORT_TYPE = "Type";
    public static final String MAN_REPORT_SUBTYPE = "SubType";
    public static final String MAN_REPORT_DESC = "Description";
    /**
     * The value UserTag has no underscore, so it does not equal ReportHeaderConstants.USER_TAG
     * (User_Tag).
     */
    public static final String MAN_REPORT_USERTAG = "UserTag";

}
