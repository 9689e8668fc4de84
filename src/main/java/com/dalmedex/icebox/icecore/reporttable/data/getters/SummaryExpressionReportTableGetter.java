/*
 * Computes a summary cell by evaluating a JEXL expression over other summary cells. loadParameters
 * reads the expression and a comma-separated list of cell names from the properties under a base
 * name. getValue looks each name up in the summary's current values, binds it as an expression
 * variable, adds the Util helper and evaluates. getColumnDependencies reports those same cell
 * names.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.lanmerex.icelib.report.ReportSettings;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

public class SummaryExpressionReportTableGetter implements ReportTableSummaryValueGetter {
	private String expressionString;
	private List<String> variables = new ArrayList<>();

	@Override
	public Collection<String> getColumnDependencies() {
		return variables;
	}

    /**
     * A new engine parses the expression on each call, so nothing is cached between cells.
     */
    private Object evaluateExpression(JexlContext parameters) {
        JexlEngine jexlEngine = new JexlEngine();

        Expression expression = jexlEngine.createExpression(expressionString);
        return expression.evaluate(parameters);
    }

    @Override
	public void loadParameters(Properties properties, List<String> parameters) {
		final String baseName = parameters.get(0);

		expressionString = properties.getProperty(baseName + ".expression");

		String tmpList = properties.getProperty(baseName + ".cellNames");

		String[] vars = tmpList.split(",");

		for (int i = 0; i < vars.length; i++) {
			final String variable = vars[i];
			variables.add(variable);
		}
    }

	@Override
	public ReportTableValue getValue(ReportSettings reportSettings, List<ReportTableRow> previewRowList, ReportTableSummary reportTableSummary) {
        JexlContext context = new MapContext();

        Map<String, ReportTableValue> values = reportTableSummary.getValues();
        for(String variableName : variables) {
        	// Each listed cell must already be present in the summary's values, since an absent
        	// name gives null here and getValue() then throws.
        	ReportTableValue value = values.get(variableName);
        	Object valueToUse = value.getValue();
        	// Numbers are bound as Doubles and everything else is cast to String, as in the row
        	// expression getter.
        	if(valueToUse instanceof Number) {
        		context.set(variableName, new Double(((Number)valueToUse).doubleValue()));
        	} else {
        		context.set(variableName, (String)valueToUse);
        	}
        }
        context.set("Util", new ReportTableUtilities());

    	return new ReportTableValue(evaluateExpression(context));
	}
}
