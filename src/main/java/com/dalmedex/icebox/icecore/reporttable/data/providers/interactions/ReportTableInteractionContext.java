/*
 * Mutable name-to-value store of parameters, handed to parameterized interactions when they list
 * their parameter definitions; reading a name that was never set gives null.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import java.util.HashMap;
import java.util.Map;

public class ReportTableInteractionContext {

    private final Map<String, Object> parameters = new HashMap<>();

    public Object getParameter(String parameterName) {

        return this.parameters.get(parameterName);
    }

    public void setParameter(String parameterName, Object parameterValue) {

        // Setting the same name again overwrites its earlier value.
        this.parameters.put(parameterName, parameterValue);
    }
}
