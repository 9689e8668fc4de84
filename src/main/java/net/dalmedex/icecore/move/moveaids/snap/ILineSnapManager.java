package net.dalmedex.icecore.move.moveaids.snap;

import java.util.Iterator;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionEventBroadcaster;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;

import org.apache.log4j.Logger;

/**
 * <p>Title: SnapSet Snap Manager</p>
 * <p>Description: Calculates the snap of the snap sets
 *                 in the solution</p>
 */
public class ILineSnapManager
{
  private static Logger logger = Logger.getLogger(ILineSnapManager.class);
  private Solution solution;

  public ILineSnapManager(Solution sol)
  {
    this.solution = sol;
  }
  
	/**
	* Calculate the snap of each SnapSet in the held solution
	* and publish whether any of them is snapping.
	* @param sol The solution passed on to each SnapSet's snap calculation
	*/
  public void calculateSnap(Solution sol)
  {
    // Only direct children of the solution given to the constructor are visited, while sol is
    // passed on to each SnapSet. Every SnapSet is calculated even after one snaps, and the status
    // is published even when it is false. An exception is logged and swallowed, and the status is
    // then not published.
    boolean snapping = false;
    try
    {
      Iterator it = solution.getChildren();
      while(it.hasNext())
      {
        Object o = it.next();
        if(o instanceof SnapSetEntity)
        {
          SnapSetEntity sse = (SnapSetEntity)o;
          sse.calculateSnap(sol);
          // Any snapping SnapSet makes the published status true.
          snapping |= sse.isSnapping();
        }
      }
      SolutionEventBroadcaster.get().publish("SnapSet_Snap_Status_Changed", snapping);
    } catch (Exception ex) {
      System.out.println("Automatically Generated Exception Log(Solution.java,6254)[" + ex.getClass() + "]: "
          + ex.getMessage());
      ex.printStackTrace();
      logger.error("Ignored ERROR: Solution.calculateSnap(): " + ex);
      logger.error(ex.getMessage(), ex);
    }
  }
}
