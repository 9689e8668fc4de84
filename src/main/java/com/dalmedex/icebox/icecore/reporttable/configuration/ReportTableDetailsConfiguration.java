/*
 * Holds a details sheet configuration file path and a bread crumb expression. The expression is
 * wrapped in an ExpressionEvaluator once, at construction, and each row's column values are then
 * fed to it.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.utils.ExpressionEvaluator;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class ReportTableDetailsConfiguration {
    private final String sheetConfigFilePath;
    private final ExpressionEvaluator<String> breadCrumbExpressionEvaluator;

    /**
     * A null expression is rejected at once with IllegalArgumentException; a null file path is
     * accepted.
     */
    public ReportTableDetailsConfiguration(String sheetConfigFilePath, String breadCrumbExpression) {
        if (breadCrumbExpression == null) {
            throw new IllegalArgumentException("Bread crumb test expression should not be null");
        }

        this.sheetConfigFilePath = sheetConfigFilePath;
        breadCrumbExpressionEvaluator = new ExpressionEvaluator<>(breadCrumbExpression);
    }

    public String getConfigFilePath() {
        return this.sheetConfigFilePath;
    }

    /**
     * Builds a map from each column name to that row value's string, using "(Blank)" for null
     * values, then evaluates the expression with it. Example: columns [Name, Age] where Age is
     * null give {Name=<value>, Age=(Blank)}. A column name listed twice makes Collectors.toMap
     * throw IllegalStateException.
     */
    public String generateBreadCrumbFromExpression(ReportTableRow row, List<String> columns) {
        final Map<String, String> variables = columns.stream()
            .collect(Collectors.toMap(column -> column, column -> {
                return Optional.ofNullable(row.getValue(column))
                  .map(value -> value.toString())
                  .orElse("(Blank)");
            }));

        return breadCrumbExpressionEvaluator.evaluate(variables);
    }
}
