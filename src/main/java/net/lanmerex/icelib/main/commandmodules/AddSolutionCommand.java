/*
 * Stamps one solution into the active solution at a down point through
 * CommandModuleWork.addSolutionDoAction. The text that call returns is kept as commandExtraInfo,
 * which getCommandInformation appends. The command is either built with the stamp and point
 * already set, or filled in from the console by run, which asks for a solution id and then a point
 * before scheduling execution. updateHistory then records the quoted id and the point text in the
 * console's history collections.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.iceconsole.CommandParser;
import net.lanmerex.iceconsole.IceConsole;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.ConversionUtilities;

import org.apache.log4j.Logger;

/**
 * 
 * This Command adds the stampable solution to the active Solution at the down point.
 * 
 */
public class AddSolutionCommand extends Command
{

  private static Logger logger = Logger.getLogger(AddSolutionCommand.class);

  private Solution stampableSolution;
  private Point3f downPointWorld;
  /**
   * Only the four-argument constructor sets this; every other path passes false to
   * addSolutionDoAction.
   */
  private boolean allowSecondarySnap = false;
  public static String version = "$Revision$";

  public AddSolutionCommand(CommandInterator interator)
  {
    super(interator, true);
  }
  
  public AddSolutionCommand(CommandInterator interator, Solution stampableSolution, Point3f downPointWorld)
  {
    this(interator);
    this.stampableSolution = stampableSolution;
    this.downPointWorld = downPointWorld;
  }

  public AddSolutionCommand(CommandInterator interator, Solution stampableSolution, Point3f downPointWorld, boolean allowSecondarySnap)
  {
    this(interator, stampableSolution, downPointWorld);
    this.allowSecondarySnap = allowSecondarySnap;
  }

  
  /**
   * Takes the target solution directly instead of a command interator; allowSecondarySnap stays
   * false.
   */
  public AddSolutionCommand(Solution mainSolution, Solution stampableSolution, Point3f downPointWorld)
  {
    super(mainSolution, true);
    this.stampableSolution = stampableSolution;
    this.downPointWorld = downPointWorld;
  }
  
  public Point3f getDownPointWorld()
  {
    return downPointWorld;
  }

  public void setDownPointWorld(Point3f downPointWorld)
  {
    this.downPointWorld = downPointWorld;
  }

  public Solution getStampableSolution()
  {
    return stampableSolution;
  }

  public void setStampableSolution(Solution stampableSolution)
  {
    this.stampableSolution = stampableSolution;
  }

  @Override
  protected boolean doAction()
  {
    commandExtraInfo = CommandModuleWork.addSolutionDoAction(solution, stampableSolution, downPointWorld, allowSecondarySnap);
    // Marks the file modified after every stamp, whatever addSolutionDoAction returned.
    solution.setIceFileModified(true);
    solution.fireModelEvents();
    return true;
  }

  @Override
  public String getCommandName()
  {
    return "ADD_SOL";
  }

  @Override
  public String getCommandInformation()
  {
    return super.getCommandInformation() + commandExtraInfo;
  }

  @Override
  public String getCommandResult()
  {
    // Needs stampableSolution to be set, since it reads its id.
    return getCommandName() + " " + stampableSolution.getId() + " at: " + downPointWorld;
  }

  public void run(IceConsole console)
  {
    boolean cancelMode = false;

    StringBuffer sb = new StringBuffer();
    // A true result means the input was cancelled, and the flow skips to the cancelled message.
    cancelMode = getInputString(console, sb, null, "Stampable Solution: ");
    Solution sol = null;
    if (!cancelMode)
    {
      try
      {
        // Only a NullPointerException from this lookup is treated as an unknown solution; the id
        // is then reported to the console, stdout and the debug log, and the command cancels.
        sol = Solution.getSolutionById(CommandParser.elimateExtraSperator(sb.toString()));
      } catch (NullPointerException npe)
      {
        cancelMode = true;
        console.updateOutput("   Cannot Find Solution: " + sb);
        System.out.println("Cannot find Solution: " + sb);
        logger.debug("Error while adding solution: " + npe.getMessage(), npe);
      }

      if (!cancelMode)
      {
        stampableSolution = sol;
        // A fresh point is created for getInputPoint to fill in.
        downPointWorld = new Point3f();
        cancelMode = getInputPoint(console, downPointWorld, "Down Point: ");
        if (!cancelMode)
        {
          // Marks the run as console-started before scheduling execution.
          setStartFromConsole(true);
          scheduleExecute(console);
        } else
        {
          console.updateOutput("Add_Solution Command Cancelled");
        }
      }
    } else
    {
      console.updateOutput("Add_Solution Command Cancelled");
    }
    // Reached on every path, cancelled or not, so the console always finishes the command.
    console.finishCommand(true);
  }

  @Override
  protected void updateHistory(IceConsole console)
  {
    super.updateHistory(console);
    // Stores the two inputs run asked for: the id in quotes, then the point as text.
    console.updateLastStringsCollection("\"" + stampableSolution.getId() + "\"");
    console.updateLastPointsCollection(ConversionUtilities.point3fToString(downPointWorld, false));
  }
}
