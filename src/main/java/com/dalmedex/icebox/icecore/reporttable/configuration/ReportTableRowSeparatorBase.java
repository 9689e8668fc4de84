/*
 * Abstract base for row separators that adds nothing, leaving getCustomRowSeparationIndices to
 * subclasses.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

public abstract class ReportTableRowSeparatorBase implements ReportTableRowSeparator
{
    
}
