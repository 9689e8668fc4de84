/*
 * Builds a new "Circle" solution holding one CircleEntity, with center stored as its start point
 * and endPoint as its end point. It inserts that solution into the current one through
 * CommandModuleWork.addSolutionDoAction at a zero point, then solves and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.CircleEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icebox.utilities.Path;

public class AddCircleCommand extends Command {
  private Point3f center;
  private Point3f endPoint;

  public AddCircleCommand(CommandInterator commandInterator, Point3f center, Point3f endPoint) {
    super(commandInterator, true);
    this.center = center;
    this.endPoint = endPoint;
  }

  @Override
  protected boolean doAction() {
    TypeObject iceTypeObject = Solution.typeObjectByName("SolutionType");
    Solution circleSolution = new Solution("Circle", "Circle Shape", iceTypeObject);
    circleSolution.setIconFileName(Path.ICE_2D_ICONS_SOLUTION_ICONS + "circle_icon.png");
    CircleEntity circle = new CircleEntity("circle", Solution.typeObjectByName("CircleType"));
    circle.setStartPoint(center);
    circle.setEndPoint(endPoint);
    circleSolution.addEntity(circle);
    // The insertion point is a zero point, so the entity keeps the coordinates given to the
    // constructor.
    CommandModuleWork.addSolutionDoAction(solution, circleSolution, new Point3f());
    solution.solve();
    solution.fireModelEvents();
    return true;
  }
}
