package net.lanmerex.utilities.multipleReportAttributeUtil;

/**
 * Marker interface for report entities, extended by the primary and secondary report entity interfaces.
 */
public interface ReportEntityInterface {
}
