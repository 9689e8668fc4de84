/*
 * Computes a summary cell by aggregating one column over the preview rows. loadParameters must run
 * first: its first parameter sets the aggregate type and the rest name the columns, of which
 * getValue reads only the first. SUM is the only type handled, and any other type yields an
 * empty-string value.
 */
package com.dalmedex.icebox.icecore.reporttable.data.getters;

import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableRow;
import com.dalmedex.icebox.icecore.reporttable.data.providers.ReportTableSummary;
import com.dalmedex.icebox.icecore.reporttable.data.providers.values.ReportTableValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import net.lanmerex.icelib.report.ReportSettings;

public class AggregateReportTableSummaryGetter implements ReportTableSummaryValueGetter {
    private List<String> variables = new ArrayList<>();
    /**
     * Starts as SUM, and loadParameters replaces it with its first parameter upper-cased, so "sum"
     * or "Sum" also select summing.
     */
    private String aggregateType = SUM;
    private static final String SUM = "SUM";

    public String getAggregateType() {
        return aggregateType;
    }

	@Override
	public Collection<String> getColumnDependencies() {
        if (SUM.equals(getAggregateType())) {
            List<String> vars = new ArrayList<>();
            vars.add(variables.get(0));
        }
		return null;
	}

    /**
     * Adds the named column over every row as a Double, counting only Integer, Float and Double
     * data and skipping null or any other type; for rows holding 2, 1.5f, "x" and null the result
     * is 3.5, and an empty list gives 0.0.
     */
    private Double evaluateSum(String variableName, List<ReportTableRow> rowList) {
        Double result = new Double(0);

        for (ReportTableRow row : rowList) {
            ReportTableValue value = row.getValue(variableName);
            final Object data = value.getValue();
            if (data != null) {
                if (data instanceof Integer) {
                    result += (Integer)value.getValue();
                } else if (data instanceof Float) {
                    result += (Float) value.getValue();
                } else if (data instanceof Double) {
                    result += (Double) value.getValue();
                }
            }
        }
        return result;
    }

    @Override
	public ReportTableValue getValue(ReportSettings reportSettings, List<ReportTableRow> previewRowList, ReportTableSummary reportTableSummary) {
        if (SUM.equals(getAggregateType())) {
            String variableName = variables.get(0);
            return new ReportTableValue(evaluateSum(variableName, previewRowList));
        }
        return new ReportTableValue("");
    }

	@Override
	public void loadParameters(Properties properties, List<String> parameters) {
        aggregateType = parameters.get(0).toUpperCase();
        for(int i = 1; i < parameters.size(); i++) {
            String variableName = parameters.get(i);
            variables.add(variableName);
        }
	}
}
