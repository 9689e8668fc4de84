/*
 * Adds the given non-visible entity to the solution tree, then solves and fires model events. The
 * undoable flag is passed on to the base command.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.custom.NonVisibleEntity;
import net.lanmerex.icelib.main.EntityObject;

public class AddCatalogItemCommand extends Command {

  private NonVisibleEntity entity;

  public AddCatalogItemCommand(CommandInterator commandInterator, NonVisibleEntity entity, boolean undoable) {
    super(commandInterator, undoable);
    this.entity = entity;
  }

  protected boolean doAction() {
    getSolution().addToTree((EntityObject) entity);
    getSolution().solve();
    getSolution().fireModelEvents();
    return true;
  }
}
