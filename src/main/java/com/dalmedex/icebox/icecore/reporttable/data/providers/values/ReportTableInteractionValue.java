package com.dalmedex.icebox.icecore.reporttable.data.providers.values;

/**
 * A cell of a report table that offers an interaction (shown as a button); the value is the name
 * of the interaction, which the table's interaction configurations describe.
 */
public class ReportTableInteractionValue extends ReportTableValue {

    public ReportTableInteractionValue(String interactionName) {
        super(interactionName);
    }

    public String getInteractionName() {
        return (String) getValue();
    }
}
