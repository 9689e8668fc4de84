/*
 * Lists the filter rule kinds, each paired with the name used to look it up from text.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters.rules;

import java.util.Objects;

public enum ReportTableFilterRuleType
{
    TEXT_EQUALS("TextEquals"),
    TEXT_NOT_EQUALS("TextNotEquals"),
    NUMERIC_GREATER_THAN("NumericGreaterThan"),
    NUMERIC_LESS_THAN("NumerisLessThan"),
    NUMERIC_EQUALS("NumericEquals");

    private final String name;

    private ReportTableFilterRuleType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Matches the stored name exactly and case-sensitively, not the constant name:
     * parse("NumericEquals") gives NUMERIC_EQUALS, while parse("NUMERIC_EQUALS") or parse(null)
     * gives null.
     */
    public static ReportTableFilterRuleType parse(String type)
    {
        for (ReportTableFilterRuleType t : values())
        {
            if (Objects.equals(t.getName(), type))
            {
                return t;
            }
        }
        return null;
    }
}
