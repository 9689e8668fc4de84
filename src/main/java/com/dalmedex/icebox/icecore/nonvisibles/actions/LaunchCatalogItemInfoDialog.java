/*
 * Opens the info dialog for one catalog item. The item is fixed when the action is built. Each
 * invocation queues a Swing task that gets a CatalogItemInfoDialog instance for the app view and
 * item, then shows it.
 */
package com.dalmedex.icebox.icecore.nonvisibles.actions;

import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogiteminfo.CatalogItemInfoDialog;

import javax.swing.SwingUtilities;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;

public class LaunchCatalogItemInfoDialog extends IceAction {

    private CustomizableCatalogItem item;

    public LaunchCatalogItemInfoDialog(CustomizableCatalogItem item) {
        super("Display Catalog Item Info", null);
        this.item = item;
    }

    @Override
    public void actionPerformed(final AppView appView) {
        // The dialog is built and shown later on Swing's event dispatch thread, whatever thread
        // invokes the action.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                CatalogItemInfoDialog.getInstance(appView, item).showInfoDialog();
            }
        });

    }

}
