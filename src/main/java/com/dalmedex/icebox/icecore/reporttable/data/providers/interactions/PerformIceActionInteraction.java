/*
 * Adapts an IceAction to the report table interaction contract. It is active whenever the action
 * is visible, and interacting runs the action against the app view given at construction, on the
 * UI event thread.
 */
package com.dalmedex.icebox.icecore.reporttable.data.providers.interactions;

import com.dalmedex.icebox.icecore.ui.utils.UIUtils;

import java.util.List;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;

public class PerformIceActionInteraction implements ReportTableInteraction {

    private final IceAction action;
    private final AppView appView;

    public PerformIceActionInteraction(IceAction action, AppView appView) {
        this.action = action;
        this.appView = appView;
    }

    @Override
    public boolean isActive(List<String> sourceItemIds) {
        // The item ids are ignored, so activity depends only on the action's visibility.
        return this.action.isVisible();
    }

    @Override
    public void interact(ReportTableInteractionArguments args) {

        // Make sure we are executing in the same thread that the IceActions action performed will run.
        UIUtils.executeInEDT(() -> {
            // The interaction arguments are not used, because the action receives only the stored
            // app view.
            this.action.actionPerformed(this.appView);
        });

    }
}
