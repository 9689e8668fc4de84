/*
 * Holds the fixed id, display name and enabled and disabled icon paths shared by single
 * interactions and interaction groups.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

public class ReportTableInteractionBaseConfig {
    private final String id;
    private final String displayName;
    private final String enabledIconPath;
    private final String disabledIconPath;

    /**
     * Only the display name is checked: null or empty throws IllegalArgumentException. The id and
     * icon paths may be null.
     */
    public ReportTableInteractionBaseConfig(String id, String displayName, String enabledIconPath, String disabledIconPath) {
        if (displayName != null && !displayName.isEmpty()) {
            this.id = id;
            this.enabledIconPath = enabledIconPath;
            this.disabledIconPath = disabledIconPath;
            this.displayName = displayName;
        } else {
            throw new IllegalArgumentException("The interaction display name should be non empty string");
        }
    }

    public String getId() {
        return this.id;
    }

    public String getEnabledIconPath() {
        return this.enabledIconPath;
    }

    public String getDisabledIconPath() {
        return this.disabledIconPath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

}
