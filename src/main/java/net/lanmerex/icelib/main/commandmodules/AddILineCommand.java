package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;

public class AddILineCommand extends Command {
  private ILinePaintable iLineEntity;
  private ILine iLine;
  public static String version = "$Revision$";


  public AddILineCommand(Solution solution, ILine iLine) {
    super(solution, true);

    this.iLine = iLine;
    // The paintable is read once here, so doAction uses it even if the iLine's paintable changes
    // later.
    iLineEntity = iLine.getILinePaintable();
  }

  protected boolean doAction() {
    addILineDoAction(solution, iLineEntity, iLine);
    solution.fireModelEvents();
    return true;
  }

  /**
   * Do action for adding iLines to a solution.
   * @param solution the solution to do the action on.
   * @param iLinePaintable the iLinePaintable to create and add permanent iLine objects from
   * @param iLine the iLine that is being created and added permanently to the solution.
   */
  public static void addILineDoAction(Solution solution, ILinePaintable iLinePaintable, ILine iLine) {
    // The paintable is filled from its iLine, and snapping is turned off, before the paintable
    // joins the solution.
    iLinePaintable.setFromILine();
    iLine.setSnapping(false);
    solution.addEntity((EntityObject) iLinePaintable);
  }

}
