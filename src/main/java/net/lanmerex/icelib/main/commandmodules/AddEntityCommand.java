/*
 * Adds one entity to the solution and fires model events. Unlike the other add commands shown, it
 * does not call solve first.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class AddEntityCommand extends Command {

  private EntityObject entity;
  public static String version = "$Revision$";

  public AddEntityCommand(Solution solution, EntityObject entity) {
    super(solution, true);
    this.entity = entity;
  }

  protected boolean doAction() {
    solution.addEntity(entity);
    solution.fireModelEvents();
    return true;
  }

}
