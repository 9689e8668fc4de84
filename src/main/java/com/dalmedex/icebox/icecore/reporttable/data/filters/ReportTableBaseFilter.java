/*
 * Decides whether a row passes by first evaluating every rule against the row and then feeding the
 * results, keyed by rule ID, to a boolean expression evaluator built from the filter expression
 * text. Rules and expression are fixed at construction.
 */
package com.dalmedex.icebox.icecore.reporttable.data.filters;

import com.dalmedex.icebox.icecore.reporttable.data.filters.rules.ReportTableFilterRule;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.utils.ExpressionEvaluator;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Represents a filtering expression against a set of filtering rules configured by the user
 */
public class ReportTableBaseFilter implements ReportTableFilter
{
    private final List<ReportTableFilterRule> rules;
    private final ExpressionEvaluator<Boolean> expressionEvaluator;

    public ReportTableBaseFilter(List<ReportTableFilterRule> rules, String filterExpression)
    {
        // A null or empty expression is rejected here; the rule list is not checked.
        if (filterExpression == null || filterExpression.isEmpty())
        {
            throw new IllegalArgumentException("A valid filter expression must not be empty");
        }

        this.rules = rules;
        this.expressionEvaluator = new ExpressionEvaluator<>(filterExpression);
    }

    @Override
    public boolean isRowAllowed(ReportTableRow row)
    {
        // Every rule is evaluated for each row, with no short-circuit. Rule IDs must be distinct,
        // since Collectors.toMap throws IllegalStateException on a duplicate key.
        Map<String, Boolean> ruleResultMap = rules.stream().collect(Collectors.toMap(rule -> rule.getId(),
            rule -> rule.isRowAllowed(row)));

        return expressionEvaluator.evaluate(ruleResultMap);
    }

    @Override
    public List<ReportTableFilterRule> getRules()
    {
        return rules;
    }

    @Override
    public String getFilterExpression()
    {
        return expressionEvaluator.getExpressionText();
    }
}
