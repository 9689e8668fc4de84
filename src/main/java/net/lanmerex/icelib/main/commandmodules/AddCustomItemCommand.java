/*
 * Creates a custom non-visible item and works out its quote choice. It may give the item a default
 * description, places it in the solution's custom-item container, creating that container when
 * absent, then solves and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.custom.CustomNonVisibleItemContainer;
import net.lanmerex.icelib.custom.NonVisibleItem;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

public class AddCustomItemCommand extends Command {

  public AddCustomItemCommand(CommandInterator commandInterator, boolean undoable) {
    super(commandInterator, undoable);
  }

  protected boolean doAction() {
    NonVisibleItem entity = null;
    
      entity = new CustomNonVisibleItem("CustomItem", Solution.typeObjectByName("CustomNonVisibleItemType"));
      ((CustomNonVisibleItem)entity).calculateQuoteChoice();
    
    
    // The default "Untitled Charge" description is applied only when every extension adapter
    // agrees.
    if (shouldSetCustomItemDescriptionFromPlugins()) {
      entity.setDescription("Untitled Charge");
    }
    addItemToContainer(entity);

    getSolution().solve();
    getSolution().fireModelEvents();
    return true;
  }

  private boolean shouldSetCustomItemDescriptionFromPlugins() {
    // The flags are combined with AND, starting from true, so with no adapters installed the
    // answer is true.
    boolean result = true;
    for (IceCoreExtensionAdapter iceCoreExtensionAdapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
      result &= iceCoreExtensionAdapter.shouldSetCustomItemDescription();
    }
    return result;
  }

  /**
   * Items other than CustomNonVisibleItem are ignored. When the solution has no container yet, the
   * item creates one from the solution and is then added to it.
   */
  public void addItemToContainer(NonVisibleItem item) {
      if (item instanceof CustomNonVisibleItem) {
          CustomNonVisibleItemContainer container = getCustomNonVisibleContainer();
          if (container == null) {
              container = (CustomNonVisibleItemContainer) item.createNewCatalogItemContainer(solution);
          }
          container.addToTree((CustomNonVisibleItem) item);
      }
  }

  private CustomNonVisibleItemContainer getCustomNonVisibleContainer() {
      return solution.getCustomNonVisibleItemContainer();
  }
}
