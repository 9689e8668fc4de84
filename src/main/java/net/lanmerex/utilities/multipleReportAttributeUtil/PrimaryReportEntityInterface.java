/*
 * Marker for primary report entities; it adds nothing to its parent.
 */
package net.lanmerex.utilities.multipleReportAttributeUtil;

public interface PrimaryReportEntityInterface extends ReportEntityInterface {
}
