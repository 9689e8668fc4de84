package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import java.util.List;

/**
 * Something a report table can trigger, optionally tied to the items it acts on.
 */
public interface ReportTableInteraction {

    /**
     * @param sourceItemIds the item ids that we might interact with. If empty the interaction does not depend on any
     *                      item id.
     * @return whether the interaction can be performed or not.
     */
    
    boolean isActive(List<String> sourceItemIds);

    /**
     * The arguments carry the source object, the item ids and the parameter values by name.
     */
    void interact(ReportTableInteractionArguments args);

}
