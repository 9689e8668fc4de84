/*
 * Implements the parameter part of the consumer contract with a name-to-value map and leaves
 * getParameterPropertyKeys to subclasses.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.HashMap;
import java.util.Map;

public abstract class ReportTableBaseConfigurationConsumer implements ReportTableConfigurationConsumer {
    private Map<String, String> parametersMap = new HashMap<>();

    @Override
    public void loadParameters(Map<String, String> parametersMap) {
        // Keeps the caller's map itself rather than a copy, so updateParameterValue writes into
        // the caller's map.
        this.parametersMap = parametersMap;
    }

    @Override
    public String getParameterValue(String name) {
        return this.parametersMap.get(name);
    }

    protected void updateParameterValue(String name, String newValue) {
        this.parametersMap.put(name, newValue);
    }
}
