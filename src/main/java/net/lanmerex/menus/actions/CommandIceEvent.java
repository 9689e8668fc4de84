/*
 * Runs a subclass's commandActionPerformed for an ActionEvent inside a Command on the ICE console
 * and waits for it to finish. A true result makes the command solve the stored solution and fire
 * model events, and the event's action command text is appended to the command's start and end
 * info.
 */
package net.lanmerex.menus.actions;

import java.awt.event.ActionEvent;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

/**
 * Command pattern ice event.
 *
 *
 */
public abstract class CommandIceEvent extends IceEventAction
{
  Solution solution;

  /**
   * Create an ice event.
   *
   * @param solutionObj
   * @param nameObj
   */
  public CommandIceEvent(Solution solutionObj, String nameObj)
  {
    super(nameObj);
    solution = solutionObj;
  }


  public abstract boolean commandActionPerformed(ActionEvent event);


  public final void iceEventActionPerformed(ActionEvent event)
  {
    // The action command string is captured here so it can be appended to the start and end info.
    CommandWork work = new CommandWork(this.solution, event, event.getActionCommand());

    work.scheduleExecuteAndWait(CommandModule.getInstance().getIceConsole());
  }

  class CommandWork extends Command
  {
    ActionEvent event = null;
    String text = null;

    /**
     *
     * @param solutionP
     * @param eventP
     * @param text
     */
    CommandWork(Solution solutionP, ActionEvent eventP, String text)
    {
      super(solutionP, true);
      event = eventP;
      this.text = text;
    }

    /**
     * Returns false without solving when the subclass reports no effect.
     */
    protected boolean doAction()
    {
      boolean rtn = CommandIceEvent.this.commandActionPerformed(event);

      if (rtn)
      {

        if (solution != null)
        {
          solution.solve();
          solution.fireModelEvents();
        }
        return true;
      }

      return false;
    }


    public String getCommandStartExtraInfo()
    {
      return super.getCommandStartExtraInfo() + " " + text;
    }

    public String getCommandEndExtraInfo()
    {
      return super.getCommandEndExtraInfo() + " " + text;
    }
  }
}
