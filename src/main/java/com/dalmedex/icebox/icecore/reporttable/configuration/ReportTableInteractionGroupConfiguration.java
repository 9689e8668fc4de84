/*
 * Adds an ordered list of member item ids to the base interaction settings.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableInteractionGroupConfiguration extends ReportTableInteractionBaseConfig {
    private final List<String> itemIds;

    public ReportTableInteractionGroupConfiguration(ReportTableInteractionBaseConfig baseConfig, List<String> itemIds) {
        super(baseConfig.getId(), baseConfig.getDisplayName(), baseConfig.getEnabledIconPath(), baseConfig.getDisabledIconPath());
        // Copies the list, so later changes to the caller's list do not affect this group; a null
        // list throws.
        this.itemIds = new ArrayList<>(itemIds);
    }

    public List<String> getItemIds() {
        // Returns a read-only view, so callers cannot change the group's item ids.
        return Collections.unmodifiableList(this.itemIds);
    }

}
