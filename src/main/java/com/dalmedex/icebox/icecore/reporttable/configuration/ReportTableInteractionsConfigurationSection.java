/*
 * Keeps interaction and interaction group configurations keyed by id, plus ordered id lists saying
 * which interactions appear on the toolbar, in the menu and on selection change. Every collection
 * is created lazily on first use. The two map getters return the live maps, so callers can put
 * entries directly, and the add methods create each list before appending. The lookup by id checks
 * single interactions before groups.
 */
package com.dalmedex.icebox.icecore.reporttable.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTableInteractionsConfigurationSection {
    private Map<String, ReportTableInteractionConfiguration> interactionConfigs;
    private Map<String, ReportTableInteractionGroupConfiguration> interactionGroupConfigs;
    private List<String> toolBarInteractionIds;
    private List<String> menuInteractionIds;
    private List<String> selectionChangeInteractionIds;

    /**
     * Creates the map if needed and returns it itself, so callers' puts change this section.
     */
    public Map<String, ReportTableInteractionConfiguration> getInteractionConfigs() {
        if (this.interactionConfigs == null) {
            this.interactionConfigs = new HashMap();
        }

        return this.interactionConfigs;
    }

    /**
     * Replaces all entries, keyed by each config's id; if two configs share an id, the later one
     * in the list is kept.
     */
    public void setInteractionConfigurations(List<ReportTableInteractionConfiguration> interactionConfigs) {
        if (this.interactionConfigs == null) {
            this.interactionConfigs = new HashMap();
        }

        this.interactionConfigs.clear();
        interactionConfigs.forEach((config) -> {
            this.interactionConfigs.put(config.getId(), config);
        });
    }

    public Map<String, ReportTableInteractionGroupConfiguration> getInteractionGroupConfigs() {
        if (this.interactionGroupConfigs == null) {
            this.interactionGroupConfigs = new HashMap();
        }

        return this.interactionGroupConfigs;
    }

    /**
     * Same replacement rule as setInteractionConfigurations: cleared first, keyed by id, later
     * duplicates win.
     */
    public void setInteractionGroupConfigurations(List<ReportTableInteractionGroupConfiguration> groupConfigs) {
        if (this.interactionGroupConfigs == null) {
            this.interactionGroupConfigs = new HashMap();
        }

        this.interactionGroupConfigs.clear();
        groupConfigs.forEach((config) -> {
            this.interactionGroupConfigs.put(config.getId(), config);
        });
    }

    /**
     * An unset list gives the shared immutable empty list, so adding to the result throws
     * UnsupportedOperationException; add ids through addToolBarInteractionId instead. The menu and
     * selection-change getters behave the same way.
     */
    public List<String> getToolBarInteractions() {
        return this.toolBarInteractionIds == null ? Collections.emptyList() : this.toolBarInteractionIds;
    }

    public List<String> getMenuInteractionIds() {
        return this.menuInteractionIds == null ? Collections.emptyList() : this.menuInteractionIds;
    }

    public List<String> getSelectionChangeInteractionIds() {
        return this.selectionChangeInteractionIds == null ? Collections.emptyList() : this.selectionChangeInteractionIds;
    }

    /**
     * Creates the list on first use. Duplicate ids are kept, and order of addition is preserved.
     */
    public void addToolBarInteractionId(String interactionId) {
        if (this.toolBarInteractionIds == null) {
            this.toolBarInteractionIds = new ArrayList();
        }

        this.toolBarInteractionIds.add(interactionId);
    }

    public void addMenuInteractionId(String interactionId) {
        if (this.menuInteractionIds == null) {
            this.menuInteractionIds = new ArrayList();
        }

        this.menuInteractionIds.add(interactionId);
    }

    public void addSelectionChangeInteractionId(String interactionId) {
        if (this.selectionChangeInteractionIds == null) {
            this.selectionChangeInteractionIds = new ArrayList();
        }

        this.selectionChangeInteractionIds.add(interactionId);
    }

    /**
     * Looks up single interactions first, so an id present in both maps returns the interaction,
     * not the group; an id found in neither returns null.
     */
    public ReportTableInteractionBaseConfig getInteractionOrGroupConfigById(String id) {
        ReportTableInteractionBaseConfig result = getInteractionConfigs().get(id);
        if (result == null) {
            result = getInteractionGroupConfigs().get(id);
        }

        return result;
    }

}
