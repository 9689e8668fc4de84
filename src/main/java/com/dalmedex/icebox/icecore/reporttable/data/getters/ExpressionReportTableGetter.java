/*
 * Computes one column cell per row by evaluating a JEXL expression over other cells of the same
 * row. loadParameters reads the expression and a comma-separated list of column names from the
 * properties under a base name. getValue binds each named cell of the row as an expression
 * variable, adds a Util helper and evaluates.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableItemSource;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

public class ExpressionReportTableGetter implements ReportTableColumnValueGetter {
	private String expressionString;
	private List<String> variables = new ArrayList<>();

	@Override
	public Collection<String> getColumnDependencies() {
		return variables;
	}

	@Override
	public ReportTableValue getValue(ReportTableItemSource reportItemSource, ReportTableRow row) {
        JexlContext context = new MapContext();

        for (String variableName : variables) {
        	ReportTableValue value = row.getValue(variableName);
        	Object valueToUse = value.getValue();
        	// Any Number is bound as a Double, so an Integer 3 becomes 3.0 and arithmetic in the
        	// expression is uniformly floating-point; other values must be Strings or null, or the
        	// cast throws ClassCastException.
        	if(valueToUse instanceof Number) {
        		context.set(variableName, new Double(((Number)valueToUse).doubleValue()));
        	} else {
        		context.set(variableName, (String)valueToUse);
        	}
        }
        // Bound after the row cells, so a column named Util would be replaced by the helper.
        context.set("Util", new ReportTableUtilities());

    	return new ReportTableValue(evaluateExpression(context));
	}
	
    private Object evaluateExpression(JexlContext parameters) {
        JexlEngine jexlEngine = new JexlEngine();

        Expression expression = jexlEngine.createExpression(expressionString);
        return expression.evaluate(parameters);
    }

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
		final String baseName = parameters.get(0);

		expressionString = properties.getProperty(baseName + ".expression");

		String tmpList = properties.getProperty(baseName + ".columnNames");

		// Names are split on commas without trimming, so "a, b" yields " b"; a missing columnNames
		// property makes tmpList null, and split then throws.
		String[] vars = tmpList.split(",");

		for (int i = 0; i < vars.length; i++) {
			final String variable = vars[i];
			variables.add(variable);
		}
	}
}
