/*
 * Collects summary field configurations keyed by field ID and reports whether the summary has
 * anything to show, which holds once any one field is visible.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.HashMap;
import java.util.Map;

public class ReportTableSummaryConfiguration
{
    /**
     * Created lazily by the first addSummaryField, so it stays null while no field has been added,
     * and getFieldConfigurations then returns null.
     */
    private HashMap<String, ReportTableSummaryFieldConfiguration> summaryFields = null;
    
    public ReportTableSummaryConfiguration()
    {
        
    }

    public ReportTableSummaryConfiguration(ReportTableSummaryConfiguration config)
    {
        
    }

    public void addSummaryField(ReportTableSummaryFieldConfiguration fieldConfiguration)
    {
        if (summaryFields == null)
        {
            summaryFields = new HashMap<>();
        }
        // A field whose ID is already present replaces the earlier one.
        summaryFields.put(fieldConfiguration.getID(), fieldConfiguration);
    }
    
    public boolean isVisible()
    {
        if (summaryFields != null)
        {
            for (ReportTableSummaryFieldConfiguration fieldConfig : summaryFields.values())
            {
                if (fieldConfig.isVisible())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public Map<String, ReportTableSummaryFieldConfiguration> getFieldConfigurations()
    {
        return summaryFields;
    }
}
