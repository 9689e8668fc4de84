/*
 * Numeric rule whose test hands the column value, the configured value and the tolerance to
 * MathUtilities.isSameDouble.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import net.lanmerex.utilities.MathUtilities;

public class ReportTableEqualsNumericRule extends ReportTableNumericRule
{
    public ReportTableEqualsNumericRule(String id)
    {
        super(id);
    }

    @Override
    public ReportTableFilterRuleType getType()
    {
        return ReportTableFilterRuleType.NUMERIC_EQUALS;
    }

    @Override
    protected boolean isValueAllowed(double columnValue, double ruleValue, double tolerance)
    {
        // The rule value is passed first and the column value second.
        return MathUtilities.isSameDouble(ruleValue, columnValue, tolerance);
    }
}
