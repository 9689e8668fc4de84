/*
 * Numeric rule whose test hands the configured value, the column value and the tolerance to
 * MathUtilities.isLessThan.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import net.lanmerex.utilities.MathUtilities;

public class ReportTableLessThanNumericRule extends ReportTableNumericRule
{

    public ReportTableLessThanNumericRule(String id)
    {
        super(id);
    }

    @Override
    public ReportTableFilterRuleType getType()
    {
        return ReportTableFilterRuleType.NUMERIC_LESS_THAN;
    }

    @Override
    protected boolean isValueAllowed(double columnValue, double ruleValue, double tolerance)
    {
        // The rule value comes first, so this argument order decides which side is compared as
        // less.
        return MathUtilities.isLessThan(ruleValue, columnValue, tolerance);
    }
}
