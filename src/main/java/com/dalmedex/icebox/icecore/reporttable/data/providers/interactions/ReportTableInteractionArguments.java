/*
 * Holds, in final fields, what an interaction receives when it runs: the object that triggered it,
 * the ids of the items it applies to, and parameter values by name.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import java.util.List;
import java.util.Map;

public class ReportTableInteractionArguments {

    private final Object source;
    private final List<String> sourceItemIds;
    private final Map<String, Object> interactionParameters;

    /**
     * The list and the map are stored as given, not copied, so later changes the caller makes show
     * through the getters.
     */
    public ReportTableInteractionArguments(Object source,
                                           List<String> sourceItemIds,
                                           Map<String, Object> interactionParameters) {

        this.source = source;
        this.sourceItemIds = sourceItemIds;
        this.interactionParameters = interactionParameters;
    }

    public Object getSource() {
        return this.source;
    }

    public List<String> getSourceItemIds() {
        return this.sourceItemIds;
    }

    public Map<String, Object> getInteractionParameters() {
        return this.interactionParameters;
    }
}
