package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.List;
import java.util.Map;

/**
 * Parameter keys are "column", "value" and "tolerance", in that order. Both value and tolerance
 * default to 0.0.
 */
public abstract class ReportTableNumericRule extends ReportTableColumnFilterRule
{
    /**
     * This value is used during the {@link #isRowAllowed(ReportTableRow)} operation - subclasses define how they use
     * it to determine if a row is allowed based on the column's numeric value
     */
    private double value = 0.0d;
    private double tolerance = 0.0d;

    public ReportTableNumericRule(String id)
    {
        super(id);
    }

    @Override
    public List<String> getParameterPropertyKeys()
    {
        List<String> keys = super.getParameterPropertyKeys();
        keys.add("value");
        keys.add("tolerance");
        return keys;
    }

    /**
     * "value" is required, and a missing one throws IllegalStateException. "tolerance" is read
     * only when value is present and keeps its previous value if absent. Non-numeric text throws
     * NumberFormatException out of this method.
     */
    @Override
    public void loadParameters(Map<String, String> properties)
    {
        super.loadParameters(properties);
        final String value = properties.get("value");
        if (value != null)
        {
            this.value = Double.parseDouble(value);
            final String tolerance = properties.get("tolerance");
            if (tolerance != null)
            {
                this.tolerance = Double.parseDouble(tolerance);
            }
        }
        else
        {
            throw new IllegalStateException("Required property keyvalue is missing for filter rule ID:" + getId());
        }
    }

    /**
     * A null column ID, a missing cell, a null cell value or a non-numeric cell all leave allowed
     * false, which excludes the row.
     */
    @Override
    public boolean isRowAllowed(ReportTableRow row)
    {
        boolean allowed = false;
        final ReportTableValue columnValue = row.getValue(getColumnId());
        if (getColumnId() != null)
        {
            try
            {
                allowed = isValueAllowed(parseDouble(columnValue), value, tolerance);
            }
            catch (Exception e)
            {
                // On exception the allowed value will remain the default - false - and we will exclude the row
            }
        }
        return allowed;
    }

    protected abstract boolean isValueAllowed(double columnValue, double targetValue, double tolerance);

    /**
     * Throws instead of returning a default, so that isRowAllowed excludes rows that have no
     * number.
     */
    protected double parseDouble(ReportTableValue columnValue)
    {
        double columnNumericValue = 0f;
        if (columnValue != null)
        {
            // Check if the value is not null
            final Object valueField = columnValue.getValue();
            if (valueField != null)
            {
                // Convert the value to number, assuming that it is already a valid numeric value
                columnNumericValue = Double.parseDouble(valueField.toString());
            }
            else
            {
                throw new IllegalArgumentException("Cannot parse value: " + valueField);
            }
        }
        else
        {
            throw new IllegalArgumentException("Cannot parse value: " + columnValue);
        }
        return columnNumericValue;
    }
}
