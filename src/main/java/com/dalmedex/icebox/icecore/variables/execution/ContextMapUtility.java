/*
 * Contract for a named utility exposing its variable names and a map of values.
 */
package com.dalmedex.icebox.icecore.variables.execution;

import java.util.Collection;
import java.util.Map;

public interface ContextMapUtility {
    public String getName();
    public Collection<String> getUtilityVariables();
    public Map<String, Object> getMap();
}
