package net.lanmerex.menus.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

/**
 * This is an item listener that schedules the stateChanged on the ICE event queue and runs the delegate
 * inside a command.
 */
public class CommandIceItemListener implements ItemListener
{
  private Solution solution;
  private ItemListener delegate;

  /**
   * Wrap a delegate listener for the given solution.
   *
   * @param specifiedSolution
   * @param listenerDelegate
   */

  public CommandIceItemListener(Solution specifiedSolution, ItemListener listenerDelegate)
  {
    solution = specifiedSolution;
    delegate = listenerDelegate;
  }

  /**
   * A combo box or some such thing was selected
   *
   * @param itemEvent
   */
  public void itemStateChanged(final ItemEvent itemEvent)
  {
    //General rule: All UI changes from UI Thread -> we become ICE queue.
    ICEEventQueue.scheduleEvent(new IceQueueExecutable("Item State Changed")
      {
        // Runs on the ICE queue, then hands the delegate to a further Command that is scheduled
        // with scheduleExecute rather than scheduleExecuteAndWait.
        public void executeTask()
        {

          //pull everything into a command
          Command command = new Command(CommandIceItemListener.this.solution, true)
          {

            protected boolean doAction() throws CommandException
            {
              delegate.itemStateChanged(itemEvent);
              // Always false, so this command never solves the solution or fires model events for
              // the delegate's changes.
              return false;
            }
          };

          command.scheduleExecute(CommandModule.getInstance().getIceConsole());
        }
      });
  }
}
