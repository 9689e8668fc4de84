/*
 * Numeric rule whose test hands the configured value, the column value and the tolerance to
 * MathUtilities.isGreaterThan.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import net.lanmerex.utilities.MathUtilities;

public class ReportTableGreaterThanNumericRule extends ReportTableNumericRule
{
    public ReportTableGreaterThanNumericRule(String id)
    {
        super(id);
    }

    @Override
    public ReportTableFilterRuleType getType()
    {
        return ReportTableFilterRuleType.NUMERIC_GREATER_THAN;
    }

    @Override
    protected boolean isValueAllowed(double columnValue, double ruleValue, double tolerance)
    {
        // The rule value comes first, so this argument order decides which side is compared as
        // greater.
        return MathUtilities.isGreaterThan(ruleValue, columnValue, tolerance);
    }
}
