/*
 * Common abstract parent for the formatters; it adds no members of its own.
 */
package com.dalmedex.icebox.icecore.reporttable.data.formatters;

public abstract class ReportTableBaseValueFormatter implements ReportTableValueFormatter {

}
