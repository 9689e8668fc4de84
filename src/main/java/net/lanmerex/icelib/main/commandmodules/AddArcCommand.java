/*
 * Builds a new "Arc" solution holding one ArcEntity. It inserts that solution into the current one
 * through CommandModuleWork.addSolutionDoAction at a zero point, then solves and fires model
 * events.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.ArcEntity;
import net.lanmerex.icelib.main.PolyILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icebox.utilities.Path;

public class AddArcCommand extends Command {
  private Point3f center;
  private Point3f startPoint;
  private Point3f endPoint;

  public AddArcCommand(CommandInterator commandInterator, Point3f center, Point3f startPoint, Point3f endPoint) {
    super(commandInterator, true);
    this.center = center;
    this.startPoint = startPoint;
    this.endPoint = endPoint;
  }

  @Override
  protected boolean doAction() {
    TypeObject iceTypeObject = Solution.typeObjectByName("SolutionType");
    Solution arcSolution = new Solution("Arc", "Arc Shape", iceTypeObject);
    arcSolution.setIconFileName(Path.ICE_2D_ICONS_SOLUTION_ICONS + "arc_icon.png");
    ArcEntity arc = new ArcEntity("arc", Solution.typeObjectByName("ArcType"));
    arc.setBasePoint(center);
    // The poly-line has three points: a zero point at index 0, startPoint at 1 and endPoint at 2.
    // center is not among them and goes into the base point instead.
    PolyILine pLine = new PolyILine();
    pLine.addPoint(0, new Point3f());
    pLine.addPoint(1, startPoint);
    pLine.addPoint(2, endPoint);
    arc.setPLine(pLine);
    arcSolution.addEntity(arc);
    CommandModuleWork.addSolutionDoAction(solution, arcSolution, new Point3f());
    solution.solve();
    solution.fireModelEvents();
    return true;
  }
}
