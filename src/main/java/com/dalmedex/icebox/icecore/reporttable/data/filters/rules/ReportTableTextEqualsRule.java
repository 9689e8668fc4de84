/*
 * Text column rule that allows a row when the column value's text equals the configured value,
 * with optional trimming of the column text and case-insensitive comparison. Parameters come
 * either from setters, which also call updateParameterValue, or from loadParameters, where "value"
 * is required and "trim" and "ignoreCase" are optional.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;
import java.util.Map;

public class ReportTableTextEqualsRule extends ReportTableColumnFilterRule
{
    private String value;
    /**
     * Both flags default to false, giving an exact, case-sensitive match.
     */
    private boolean trim = false;
    private boolean ignoreCase = false;

    public ReportTableTextEqualsRule(String id)
    {
        super(id);
    }

    @Override
    public ReportTableFilterRuleType getType()
    {
        return ReportTableFilterRuleType.TEXT_EQUALS;
    }

    @Override
    public List<String> getParameterPropertyKeys()
    {
        List<String> keys = super.getParameterPropertyKeys();
        keys.add("trim");
        keys.add("ignoreCase");
        keys.add("value");
        return keys;
    }

    public void setTrim(boolean trim)
    {
        this.trim = trim;
        updateParameterValue("trim", String.valueOf(trim));
    }

    public boolean getTrim()
    {
        return trim;
    }

    public void setIgnoreCase(boolean ignoreCase)
    {
        this.ignoreCase = ignoreCase;
        updateParameterValue("ignoreCase", String.valueOf(ignoreCase));
    }

    public boolean getIgnoreCase()
    {
        return ignoreCase;
    }

    public void setValue(String value)
    {
        this.value = value;
        updateParameterValue("value", value);
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public void loadParameters(Map<String, String> properties)
    {
        super.loadParameters(properties);
        value = properties.get("value");
        // An absent optional key leaves its flag as it was. Boolean.parseBoolean yields true only
        // for "true" in any letter case, so any other text turns the flag off.
        if (value != null)
        {
            // As required values are present check which one are optional
            String trim = properties.get("trim");
            if (trim != null)
            {
                this.trim = Boolean.parseBoolean(trim);
            }
            String ignoreCase = properties.get("ignoreCase");
            if (ignoreCase != null)
            {
                this.ignoreCase = Boolean.parseBoolean(ignoreCase);
            }
        }
        else
        {
            throw new IllegalStateException("Required property keyvalue is missing for filter rule ID:" + getId());
        }
    }

    @Override
    public boolean isRowAllowed(ReportTableRow row)
    {
        boolean allowed = false;
        final ReportTableValue columnValue = row.getValue(getColumnId());
        // A missing column value, or one whose inner value is null, excludes the row.
        if (columnValue != null)
        {
            allowed = isValueAllowed(columnValue.getValue());
        }
        return allowed;
    }

    protected boolean isValueAllowed(Object columnValue)
    {
        boolean allowed = false;
        if (columnValue != null)
        {
            // If all checks fail we exclude the row
            String columnValueText = columnValue.toString();

            // Apply the parameterised checks
            if (trim)
            {
                // Only the column text is trimmed, not the configured value.
                columnValueText = columnValueText.trim();
            }
            // With value "Abc" and both trim and ignoreCase on, column text " abc " passes because
            // it trims to "abc"; with both flags off it is excluded.
            if (ignoreCase)
            {
                allowed = columnValueText.equalsIgnoreCase(value);
            }
            else
            {
                allowed = columnValueText.equals(value);
            }
        }

        return allowed;
    }
}
