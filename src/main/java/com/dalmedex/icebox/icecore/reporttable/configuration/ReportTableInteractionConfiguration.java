/*
 * Adds a name to the base interaction settings, copying the id, label and icons from a base.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

public class ReportTableInteractionConfiguration extends ReportTableInteractionBaseConfig {
    private final String name;

    public ReportTableInteractionConfiguration(ReportTableInteractionBaseConfig baseConfig, String name) {
        // Passing the base's values through the super constructor repeats its display-name check.
        super(baseConfig.getId(), baseConfig.getDisplayName(), baseConfig.getEnabledIconPath(), baseConfig.getDisabledIconPath());
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

}
