/*
 * Base for filter rules that stores the unchanging rule ID returned by getId and inherits
 * parameter handling from its configuration consumer base.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import com.dalmedex.icebox.icecore.reporttable.configuration.ReportTableBaseConfigurationConsumer;

public abstract class ReportTableBaseFilterRule extends ReportTableBaseConfigurationConsumer implements ReportTableFilterRule
{
    private final String id;

    public ReportTableBaseFilterRule(String id)
    {
        this.id = id;
    }

    @Override
    public String getId()
    {
        return id;
    }
}
