package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

import org.apache.log4j.Logger;

/**
 * Command pattern ice action.
 *
 *
 */
public abstract class CommandIceAction extends IceAction
{
  public static Logger logger = Logger.getLogger(CommandIceAction.class);

  public CommandIceAction(String nameObj, KeyStroke keyObj)
  {
    super(nameObj, keyObj);
  }

  public CommandIceAction(String nameObj, String iconObj, KeyStroke keyObj)
  {
    super(nameObj, iconObj, keyObj);
  }

  public CommandIceAction(String nameObj, String iconObj, String tipObj, KeyStroke keyObj)
  {
    super(nameObj, iconObj, tipObj, keyObj);
  }

  /**
   *
   *
   * @param mainView
   * @return <code>true</code> means this action has caused a permanent  action to be performed.
   * <code>false</code> means, while this action was performed, it had no actual effect on the solution.  The only
   *     result was that action data was buffered.  This is used to help make UNDO behave nicer.
   */
  public abstract boolean commandActionPerformed(AppView mainView);

  /**
   * {@inheritDoc}
   */
  @Override
  public void actionPerformed(AppView mainViewObj)
  {
    logger.info("Executing action: " + getActionInfo());

    // Runs commandActionPerformed inside a Command on the ICE console.
    CommandIceActionWork event = new CommandIceActionWork(mainViewObj.getSolution(), mainViewObj);

    // Blocks the caller until the command has run.
    event.scheduleExecuteAndWait(CommandModule.getInstance().getIceConsole());
  }

  protected CommandModule getCommandModule(AppView mainView)
  {
    return CommandModule.getInstance(mainView.getSolution());
  }

  /**
   * Wraps commandActionPerformed in a Command. The solution is solved and model events are fired
   * only when it returns true.
   */
  class CommandIceActionWork extends Command
  {
    AppView appView;

    CommandIceActionWork(Solution sln, AppView view)
    {
      super(sln, true);
      appView = view;
    }

    protected boolean doAction()
    {
      boolean rtn = CommandIceAction.this.commandActionPerformed(appView);

      if (rtn)
      {

        // solution is the field inherited from Command. A null one skips the solve but still
        // reports true.
        if (solution != null)
        {
          solution.solve();
          solution.fireModelEvents();
        }
        return true;
      }

      return false;
    }
  }

}
