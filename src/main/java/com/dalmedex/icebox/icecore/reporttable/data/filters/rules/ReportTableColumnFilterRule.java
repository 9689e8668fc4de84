/*
 * Base for rules that test one column, adding the required "column" parameter to the keys its
 * parent exposes and to the parameters it loads.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReportTableColumnFilterRule extends ReportTableBaseFilterRule
{
    private String columnId;

    public ReportTableColumnFilterRule(String id)
    {
        super(id);
    }

    @Override
    public List<String> getParameterPropertyKeys()
    {
        // A fresh list is built on each call so subclasses can append their own keys.
        List<String> keys = new ArrayList<>();
        keys.add("column");
        return keys;
    }

    public String getColumnId()
    {
        return columnId;
    }

    public void setColumnId(String columnId)
    {
        this.columnId = columnId;
        updateParameterValue("column", columnId);
    }

    @Override
    public void loadParameters(Map<String, String> properties)
    {
        super.loadParameters(properties);
        String columnId = properties.get("column");
        if (columnId != null)
        {
            // Loading sets the field directly, without the updateParameterValue call that
            // setColumnId makes.
            this.columnId = columnId;
        }
        else
        {
            throw new IllegalStateException("Required property key column is missing for filter rule ID:" + getId());
        }
    }
}
