/*
 * Read-only accessors for a report node's tag, its own UID, its parent's UID and its report level.
 */
package net.lanmerex.icelib.report;

public interface ReportNodeInterface
{
    String getTag();

    long getUID();

    long getParentUID();

    int getReportLevel();
}
