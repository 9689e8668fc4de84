package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class AddRemovePanelCommand extends Command
{
  private Solution sol = null;
  public static String version = "$Revision: 14481 $";
  
  /**
   * Default only. Both the constructor and setMode overwrite it.
   */
  Mode mode = Mode.ADD;
  
  public enum Mode
  {
    ADD,
    REMOVE,
  }

  /**
   * 
   * @param sol
   * @param mode The mode is either Mode.ADD or REMOVE. Indicating if we are adding a panel, or removing a panel.
   */
  public AddRemovePanelCommand(Solution sol, Mode mode)
  {
    super(sol, true);
    this.sol = sol;
    this.mode = mode;
  }

  /**
   * 
   * does the actual work of adding or removing panels on the selected lines.
   */
  public boolean doAction()
  {
    Iterator selEntItr = this.solution.getSelectedEntityIterator();
    EntityObject ent = null;

    while (selEntItr.hasNext())
    {
      ent = (EntityObject) (selEntItr.next());
      if(ent instanceof ILineInterface)
      {
        ILineInterface lineEntity =  (ILineInterface)ent;
        // ADD turns panels on and REMOVE turns them off. Selected entities that are not lines are
        // ignored.
        lineEntity.setPanels(mode == Mode.ADD);
        // Flag the line as modified before the solve below.
        lineEntity.setModified(true);
      }
    }

    /* Tell the Solution to do the actual Solve and re-paint refresh at once */

    sol.solve();
    // Events fire after the solve, so listeners see the updated panels.
    solution.fireModelEvents();
    return true;
  }

  public Mode getMode()
  {
    return this.mode;
  }

  public void setMode(Mode mode)
  {
    this.mode = mode;
  }
}
