/*
 * Marker for secondary report entities; it adds nothing to its parent.
 */
package net.lanmerex.utilities.multipleReportAttributeUtil;

public interface SecondaryReportEntityInterface extends ReportEntityInterface {
}
