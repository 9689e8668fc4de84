/*
 * Contract for objects configured by named string parameters: load a map, read values, list keys.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.List;
import java.util.Map;

public interface ReportTableConfigurationConsumer {
    String getParameterValue(String parameterName);

    List<String> getParameterPropertyKeys();

    void loadParameters(Map<String, String> parameterMap);
}
