/*
 * Inserts one customizable catalog item into the solution's catalog item container, creating and
 * attaching that container when the solution has none. After insertion the container is flagged as
 * modified and re-solved. The command can then open the non-visible items view, and it finally
 * fires the solution's model events.
 */
package com.dalmedex.icebox.icecore.nonvisibles.commands;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.actions.LaunchCatalogItemsSummaryAction;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainer;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class AddNewCustomCatalogItemCommand extends Command {

    private CustomizableCatalogItem itemToAdd;
    private boolean showProperties = false;
    private AppView appView;

    public AddNewCustomCatalogItemCommand(AppView appView, Solution solution, CustomizableCatalogItem item,
            boolean showProperties) {
        super(solution, true);

        this.itemToAdd = item;
        this.showProperties = showProperties;
        this.appView = appView;
    }

    @Override
    protected boolean doAction() throws CommandException {
        Solution solution = this.getSolution();

        CustomCatalogItemContainer catalogContainer = CatalogItemUtilities.getCatalogItemContainer(solution);
        // A new container receives the item before it is attached to the solution, so it enters
        // the tree already holding the item.
        if (catalogContainer == null) {
			catalogContainer = new CustomCatalogItemContainer();
			catalogContainer.addToTree((EntityObject) itemToAdd);
			solution.addToTree(catalogContainer);
        } else {
			catalogContainer.addToTree((EntityObject) itemToAdd);
		}
        // Runs for both the new and the existing container, so the modified flag and solve happen
        // either way.
        catalogContainer.getAspect(IceModificationProvisoryAspect.class).setModified(true);
        catalogContainer.solve();

        if (showProperties) {
			// Runs before the model events fire. The action reads the solution from the main
			// panel, not from this command.
			new LaunchCatalogItemsSummaryAction().actionPerformed(appView);
		}

        solution.fireModelEvents();
        // Reports success; no path in this method returns false.
        return true;
    }

}
