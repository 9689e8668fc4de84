/*
 * Inverts the text-equals comparison while reusing the parent's parameters and its isRowAllowed,
 * so only rows whose column text differs from the value pass.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

public class ReportTableTextNotEqualRule extends ReportTableTextEqualsRule
{

    public ReportTableTextNotEqualRule(String id)
    {
        super(id);
    }

    @Override
    public ReportTableFilterRuleType getType()
    {
        return ReportTableFilterRuleType.TEXT_NOT_EQUALS;
    }

    @Override
    protected boolean isValueAllowed(Object columnValue)
    {
        boolean allowed = false;
        // A null column value still excludes the row, so a row with no value fails both this rule
        // and the equals rule.
        if (columnValue != null)
        {
            // If all checks fail we exclude the row
            String columnValueText = columnValue.toString();

            // Apply the parameterised checks
            if (getTrim())
            {
                columnValueText = columnValueText.trim();
            }
            if (getIgnoreCase())
            {
                allowed = !columnValueText.equalsIgnoreCase(getValue());
            }
            else
            {
                allowed = !columnValueText.equals(getValue());
            }
        }

        return allowed;
    }
}
