/*
 * Builds walls centred between pairs of selected plan lines, using the first child of a palette
 * solution as the template for each wall. doAction shows the palette, turns undo off while lines
 * are paired and calls meat. meat takes each selected line and pairs it with the first acceptable
 * partner. For each pair it clones the palette solution, places the clone's first child between
 * the pair's computed mid points and adds the clone to the command's solution. drawCenterWall is a
 * second pairing path that also looks at lines sharing end points and can pull a centre line's
 * ends inward; it relies on getEndPoints, getParallelLine, getPerpendicularLine and the axis
 * helpers, which treat a line as horizontal only when its two y values are exactly equal.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceInstawallAspect;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.InstaWallUtility;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractWallSet;

public class CenterLineInstaWall extends Command {
  /**
   * Used as 1 + 1 to test for exactly two selected lines, and also as list index 1 and as the
   * maxOrMin flag passed to getEndPoints.
   */
  private static final int FIRST_LINE_LENGTH = 1;

  /**
   * Used both as the child index of the template entity in a cloned solution and as index 0 of the
   * list returned by getEndPoints.
   */
  private static final int START_POINT = 0;

  /**
   * Supplies the command interactor, the main frame for the palette, the plan interactor for the
   * selected lines and the main window for warnings.
   */
  private AppView appView = null;

  public static String version = "$Revision$";

  private static final int END_POINT = 1;

  public CenterLineInstaWall(AppView _appView) {
    super(_appView.getCommandIteractor(), true);
    appView = _appView;
  }

  @Override
  public boolean doAction() {
    // Undo is switched off while the palette is shown and lines are paired. The saved state is put
    // back just before a new solution is added in meat, and again when the command ends.
    boolean undoOn = UndoManager.isUndoOn();
    UndoManager.setUndoOn(false);

    // A null result means no palette solution was chosen, so nothing is built and only the undo
    // flag is restored.
    Solution _solution = InstaWallUtility.showILineToolPalette(appView.getMainFrame());
    if (_solution != null) {
      // The boolean that meat returns is ignored here, so a non-parallel warning still leads to
      // fireModelEvents and a true result.
      meat(_solution, undoOn);
      solution.fireModelEvents();
    }

    UndoManager.setUndoOn(undoOn);
    return true;
  }


  /**
   * Returns false when exactly two lines are selected and they are not parallel, and also when
   * fewer than two are selected; otherwise it pairs the lines, solves and returns true.
   */
  private boolean meat(Solution _solution, boolean _undoOn) {
    if (_solution instanceof net.lanmerex.icelib.main.LazySolution) {
      LazySolution _lazySolution = (LazySolution) _solution;
      // A lazy template is loaded before it is cloned, but only if it is not corrupt and has not
      // been loaded already.
      if (!_lazySolution.isCorrupt() && !_lazySolution.isLoaded()) {
        _lazySolution.load();
      }
    }

    boolean success = false;

    Vector centeredWalls = new Vector();

    Collection entities = appView.getPlanInteractor().getSelectedLines();

    // The parallel test runs only for a two-line selection. Larger selections are paired by the
    // distance threshold below instead.
    if (entities.size() == FIRST_LINE_LENGTH + FIRST_LINE_LENGTH) {
      Iterator iterator = entities.iterator();

      SimplePlanLine line1 = (SimplePlanLine) iterator.next();
      SimplePlanLine line2 = (SimplePlanLine) iterator.next();

      if (!MathUtilities.areLinesParallel(line1, line2)) {
        IceOptionPane.showMessageDialog(appView.getMainWindow(),
                                        "Selected lines are not parallel.",
                                        "Warning!",
                                        IceOptionPane.WARNING_MESSAGE);

        return false;
      }
    }

    if (entities.size() >= FIRST_LINE_LENGTH + FIRST_LINE_LENGTH) {
      Vector vectorEntities = new Vector();

      Iterator iterator = entities.iterator();

      for (; iterator.hasNext(); ) {
        Object entity = iterator.next();
        vectorEntities.add(entity);
      }

      // Each pass removes the head line and looks for one partner. A line with no partner is
      // dropped without a wall, so three lines yield at most one pair plus one leftover.
      for (; vectorEntities.size() > 0; ) {
        SimplePlanLine line1 = (SimplePlanLine) vectorEntities.remove(0);

        // Scans the lines that have not been consumed yet, in selection order, and stops at the
        // first partner that gets a wall.
        for (int i = 0; i < vectorEntities.size(); i++) {
          SimplePlanLine line2 = (SimplePlanLine) vectorEntities.get(i);

          Point3f startPoint = new Point3f();
          Point3f endPoint = new Point3f();

          // Fills startPoint and endPoint with the centre segment between the two lines. If the
          // two points come back equal there is no segment to build on, and the candidate is
          // skipped.
          MathUtilities.calculateMidPoint(line1.getStartPoint3f(),
                                          line1.getEndPoint3f(),
                                          line2.getStartPoint3f(),
                                          line2.getEndPoint3f(),
                                          startPoint,
                                          endPoint);

          if (startPoint.equals(endPoint)) {
            // Cannot find where to center.
          } else {
            // With exactly two lines, any pair with a real centre segment is accepted. With more
            // lines, the partner must be less than 10 units from line1's start point, measured to
            // line2.
            if (entities.size() == FIRST_LINE_LENGTH + FIRST_LINE_LENGTH ||
                              MathUtilities.calculateDistanceFromPointToLine(line1.getStartPoint3f(),
                                                                             line2.getStartPoint3f(),
                                                                             line2.getEndPoint3f()) <
                              10) {
              // The partner is removed at once, so it cannot pair with a later head line.
              vectorEntities.remove(i);

              // Each pair gets its own clone, so every wall is a separate copy of the palette
              // template.
              Solution newSolution = (Solution) _solution.clone();

              EntityObject entityObject = newSolution.getChildEntityAt(START_POINT);
              IceInstawallAspect instawallAspect = entityObject.findAspect(IceInstawallAspect.class);
              // An aspect that can centre-wall takes precedence over the type checks below, and it
              // places the wall itself.
              if (instawallAspect != null && instawallAspect.isCenterWallable()) {
                instawallAspect.doCenterwall(solution, startPoint, endPoint);
              } else if (entityObject instanceof net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet) {
                GeneralSnapSet instaWall = (GeneralSnapSet) entityObject;
                if (instaWall.getWallSet() != null) {
                  // The wall set takes the centre segment directly. It is recorded for the
                  // modified marking even when its size is invalid, and in that case the scan
                  // moves on without adding the clone.
                  AbstractWallSet ws = instaWall.getWallSet();
                  ws.setStartPoint(startPoint);
                  ws.setEndPoint(endPoint);
                  centeredWalls.add(ws);
                  if (!ws.isValidSize()) {
                    continue;
                  }
                } else {
                  ((GeneralSnapSet) entityObject).doInstaWall(startPoint, endPoint);
                }
              } else if (entityObject instanceof net.lanmerex.icelib.main.ILinePaintable) {
                // Line-paintable templates just take the two end points. They are recorded so they
                // get marked modified later.
                ILinePaintable linePaintableObject = (ILinePaintable) entityObject;
                linePaintableObject.setStartPoint(startPoint);
                linePaintableObject.setEndPoint(endPoint);
                centeredWalls.add(linePaintableObject);
              } else if (entityObject instanceof GeneralSnapSet) {
                ((GeneralSnapSet) entityObject).doInstaWall(startPoint, endPoint);
              } else {
                System.out.println("CenterLineInstaWall.meat: entity Type: " + entityObject.getClass());
              }
              // Bounds are refreshed before snapping so that calculateSnap sees the newly placed
              // end points.
              newSolution.refreshSnappableBounds();
              newSolution.calculateSnap(solution);
              // Undo is switched back on just for the addSolution call, so each added wall can be
              // undone. doAction turns it off again when the command ends.
              UndoManager.setUndoOn(_undoOn);
              solution.addSolution(newSolution, false, false);
              // Each head line gets at most one wall; the outer loop then takes the next remaining
              // line.
              break;
            }
          }
        }
      }

      // Marks every entity that had its end points set, together with its children, as modified,
      // so that the solve below processes them.
      Iterator wallIt = centeredWalls.iterator();

      for (; wallIt.hasNext(); ) {
        EntityObject entityObject = (EntityObject) wallIt.next();
        entityObject.setModified(true);
        entityObject.setChildrenModified(true);
      }

      solution.solve();

      success = true;
    }

    return success;
  }

  /**
   * Uses the same selection and parallel check as meat. Partners come from getParallelLine, and
   * the wall extent depends on whether line1 or its partner touches a remaining line.
   */
  private boolean drawCenterWall(Solution solution) {
    Vector centeredWalls = new Vector();

    Collection entities = appView.getPlanInteractor().getSelectedLines();

    if (entities.size() == FIRST_LINE_LENGTH + FIRST_LINE_LENGTH) {
      Iterator iterator = entities.iterator();

      SimplePlanLine line1 = (SimplePlanLine) iterator.next();
      SimplePlanLine line2 = (SimplePlanLine) iterator.next();

      if (!MathUtilities.areLinesParallel(line1, line2)) {
        IceOptionPane.showMessageDialog(appView.getMainWindow(),
                                        "Selected lines are not parallel.",
                                        "Warning!",
                                        IceOptionPane.WARNING_MESSAGE);

        return false;
      }
    }

    if (entities.size() >= FIRST_LINE_LENGTH + FIRST_LINE_LENGTH) {
      Vector vectorEntities = new Vector();

      Iterator iterator = entities.iterator();

      for (; iterator.hasNext(); ) {
        Object entity = iterator.next();
        vectorEntities.add(entity);
      }

      for (; vectorEntities.size() > 0; ) {
        SimplePlanLine line1 = (SimplePlanLine) vectorEntities.remove(0);

        //center wall

        SimplePlanLine line2 = getParallelLine(line1, vectorEntities, entities, true);
        // A null partner means line1 has already been removed from the list and gets no wall.
        if (line2 != null) {
          // Touching means sharing an exact end point with another line still in the list.
          if (wallTouchesAnotherWall(line2, vectorEntities)) {
            // Only the partner touches. The wall is built at full extent only when the two lines'
            // lengths differ by more than the gap between the touching line and its parallel;
            // otherwise no wall is built.
            if (!wallTouchesAnotherWall(line1, vectorEntities)) {
              //is the perpendicular line parallel to another line

              SimplePlanLine line3 = getPerpendicularLine(line2, vectorEntities);
              // The final false keeps line4 in the list, because it only serves to measure the
              // gap.
              SimplePlanLine line4 = getParallelLine(line3, vectorEntities, entities, false);

              float currentDist = 0;
              if (line3 != null && line4 != null) {
                currentDist = getDistance(line3, line4);
              }

              // For example, with lengths 100 and 70 the difference is 30; with a gap of 20 a wall
              // is built, and with a gap of 40 it is not.
              if (Math.abs(MathUtilities.calculateLength2D(line1.getStartPoint3f(), line1.getEndPoint3f()) -
                                    MathUtilities.calculateLength2D(line2.getStartPoint3f(), line2.getEndPoint3f())) > currentDist) {
                Vector endPoints = getEndPoints(line1, line2, FIRST_LINE_LENGTH);

                centerWall(centeredWalls, solution, line1, line2, (Point3f) endPoints.get(0), (Point3f) endPoints.get(1));
              }
            } else {
              //the main line is touching another wall

              SimplePlanLine line3 = getPerpendicularLine(line1, vectorEntities);
              SimplePlanLine line4 = getParallelLine(line3, vectorEntities, entities, false);

              // Both ends start at the maximum extent of the pair. Then the end nearer the
              // touching line is pulled in by half the gap.
              Vector endPoints = getEndPoints(line1, line2, FIRST_LINE_LENGTH);
              Point3f startPoint = (Point3f) endPoints.get(0);
              Point3f endPoint = (Point3f) endPoints.get(FIRST_LINE_LENGTH);

              float currentDist = 0;
              if (line3 != null && line4 != null) {
                currentDist = getDistance(line3, line4);
              }

              if (currentDist > 0) {
                // The shift follows line1's axis. For example, for a horizontal line1 from x 0 to
                // 100 with a gap of 20, whose start is nearer the touching line, the start x
                // becomes 10.
                if (isHorizontal(line1)) {
                  if (getCloserPoint(line3, startPoint, endPoint).equals(startPoint)) {
                    startPoint.x += currentDist / 2;
                  } else {
                    endPoint.x -= currentDist / 2;
                  }
                } else {
                  if (getCloserPoint(line3, startPoint, endPoint).equals(startPoint)) {
                    startPoint.y += currentDist / 2;
                  } else {
                    endPoint.y -= currentDist / 2;
                  }
                }
              }

              centerWall(centeredWalls, solution, line1, line2, startPoint, endPoint);
            }
          } else {
            // Neither line touches another, so the wall spans the full combined extent of the
            // pair.
            Vector endPoints = getEndPoints(line1, line2, FIRST_LINE_LENGTH);
            centerWall(centeredWalls, solution, line1, line2, (Point3f) endPoints.get(START_POINT), (Point3f) endPoints.get(FIRST_LINE_LENGTH));
          }
        }
      }
    }
    return true;
  }

  /**
   * The point that is strictly nearer to the line through line1's ends is returned; on a tie,
   * point2 is returned.
   */
  private Point3f getCloserPoint(SimplePlanLine line1, Point3f point1, Point3f point2) {
    if (MathUtilities.calculateDistanceFromPointToLine(point1, line1.getStartPoint3f(), line1.getEndPoint3f()) <
                      MathUtilities.calculateDistanceFromPointToLine(point2, line1.getStartPoint3f(), line1.getEndPoint3f())) {
      return point1;
    } else {
      return point2;
    }
  }

  /**
   * Clones the template and places its first child on the given segment. An invalid wall-set size
   * returns before the clone is added, and a snap set without a wall set is left unplaced but
   * still added.
   */
  private void centerWall(Vector centeredWalls, Solution _solution, SimplePlanLine line1, SimplePlanLine line2, Point3f startPoint, Point3f endPoint) {
    Solution newSolution = (Solution) _solution.clone();

    EntityObject entityObject = newSolution.getChildEntityAt(START_POINT);
    if (entityObject instanceof GeneralSnapSet) {
      GeneralSnapSet instaWall = (GeneralSnapSet) entityObject;
      if (instaWall.getWallSet() != null) {
        AbstractWallSet ws = instaWall.getWallSet();
        ws.setStartPoint(startPoint);
        ws.setEndPoint(endPoint);
        centeredWalls.add(ws);
        if (!ws.isValidSize()) {
          return;
        }
      }
    } else if (entityObject instanceof net.lanmerex.icelib.main.ILinePaintable) {
      ILinePaintable linePaintableObject = (ILinePaintable) entityObject;
      linePaintableObject.setStartPoint(startPoint);
      linePaintableObject.setEndPoint(endPoint);
      centeredWalls.add(linePaintableObject);
    } else if (entityObject instanceof GeneralSnapSet) {
      ((GeneralSnapSet) entityObject).doInstaWall(startPoint, endPoint);
    } else {
      System.out.println("CenterLineInstaWall.meat: entity Type: " + entityObject.getClass());
    }

    solution.addSolution(newSolution, false, false);

    return;
  }

  /**
   * Returns the start and end of a centre line. The lower ends and the higher ends of the two
   * lines are paired, and the axis is chosen by line1 alone.
   */
  private Vector<Point3f> getEndPoints(SimplePlanLine line1, SimplePlanLine line2, int maxOrMin) {
    // maxOrMin  1 = max, any other number = min

    Vector<Point3f> _endPoints = new Vector<Point3f>();

    Point3f start = new Point3f();
    Point3f end = new Point3f();
    float x1 = (float) 0.0;
    float y1 = (float) 0.0;
    float x2 = (float) 0.0;
    float y2 = (float) 0.0;
    x1 = line1.getStartPoint3f().x;
    y1 = line1.getStartPoint3f().y;
    x2 = line1.getEndPoint3f().x;
    y2 = line1.getEndPoint3f().y;

    float x3 = (float) 0.0;
    float y3 = (float) 0.0;
    float x4 = (float) 0.0;
    float y4 = (float) 0.0;
    x3 = line2.getStartPoint3f().x;
    y3 = line2.getStartPoint3f().y;
    x4 = line2.getEndPoint3f().x;
    y4 = line2.getEndPoint3f().y;

    Point3f xLowerLine1 = null;
    Point3f xHigherLine1 = null;
    Point3f xLowerLine2 = null;
    Point3f xHigherLine2 = null;

    Point3f xStart = null;
    Point3f xEnd = null;

    if (isHorizontal(line1)) {
      xLowerLine1 = lowerEndPoint(line1);
      xHigherLine1 = higherEndPoint(line1);
      xLowerLine2 = lowerEndPoint(line2);
      xHigherLine2 = higherEndPoint(line2);

      // Each end defaults to calculateMidpoint of the matching ends of the two lines.
      xStart = MathUtilities.calculateMidpoint(xLowerLine1, xLowerLine2);
      xEnd = MathUtilities.calculateMidpoint(xHigherLine1, xHigherLine2);

      start.x = xStart.x;
      start.y = xStart.y;
      start.z = xStart.z;

      end.x = xEnd.x;
      end.y = xEnd.y;
      end.z = xEnd.z;

      // In max mode the along-axis coordinate is widened to the outermost end. For example, lower
      // x values 0 and 20 give a start x of 0, and higher x values 100 and 80 give an end x of
      // 100; the other coordinates keep their midpoint values.
      if (maxOrMin == 1) {
        if (xLowerLine1.x < xLowerLine2.x) {
          start.x = xLowerLine1.x;
        } else if (xLowerLine1.x > xLowerLine2.x) {
          start.x = xLowerLine2.x;
        }

        if (xHigherLine1.x > xHigherLine2.x) {
          end.x = xHigherLine1.x;
        } else if (xHigherLine1.x < xHigherLine2.x) {
          end.x = xHigherLine2.x;
        }
      }
    } else {
      xLowerLine1 = lowerEndPoint(line1);
      xHigherLine1 = higherEndPoint(line1);
      xLowerLine2 = lowerEndPoint(line2);
      xHigherLine2 = higherEndPoint(line2);

      xStart = MathUtilities.calculateMidpoint(xLowerLine1, xLowerLine2);
      xEnd = MathUtilities.calculateMidpoint(xHigherLine1, xHigherLine2);

      start.x = xStart.x;
      start.y = xStart.y;
      start.z = xStart.z;

      end.x = xEnd.x;
      end.y = xEnd.y;
      end.z = xEnd.z;

      // Same widening as above, on y for lines that are not horizontal.
      if (maxOrMin == 1) {
        if (xLowerLine1.y < xLowerLine2.y) {
          start.y = xLowerLine1.y;
        } else if (xLowerLine1.y > xLowerLine2.y) {
          start.y = xLowerLine2.y;
        }

        if (xHigherLine1.y < xHigherLine2.y) {
          end.y = xHigherLine2.y;
        } else if (xHigherLine1.y > xHigherLine2.y) {
          end.y = xHigherLine1.y;
        }
      }
    }

    _endPoints.add(start);
    _endPoints.add(end);

    return _endPoints;
  }

  /**
   * Returns the end point with the larger x for a horizontal line, or the larger y otherwise. On a
   * tie it returns the end point.
   */
  private Point3f higherEndPoint(SimplePlanLine line) {
    float x1 = (float) 0.0;
    float y1 = (float) 0.0;
    float x2 = (float) 0.0;
    float y2 = (float) 0.0;
    Point3f point1 = line.getStartPoint3f();
    x1 = point1.x;
    y1 = point1.y;

    Point3f point2 = line.getEndPoint3f();
    x2 = point2.x;
    y2 = point2.y;

    if (isHorizontal(line)) {
      // it is parallel to the x axis

      if (x1 > x2) {
        return point1;
      } else {
        return point2;
      }
    } else { // it is parallel to the y axis

      if (y1 > y2) {
        return point1;
      } else {
        return point2;
      }
    }
  }

  /**
   * Mirror of higherEndPoint. A horizontal line returns its start point on an x tie.
   */
  private Point3f lowerEndPoint(SimplePlanLine line) {
    float x1 = (float) 0.0;
    float y1 = (float) 0.0;
    float x2 = (float) 0.0;
    float y2 = (float) 0.0;
    Point3f point1 = line.getStartPoint3f();
    x1 = point1.x;
    y1 = point1.y;

    Point3f point2 = line.getEndPoint3f();
    x2 = point2.x;
    y2 = point2.y;

    if (isHorizontal(line)) {
      if (x1 > x2) {
        return point2;
      } else {
        return point1;
      }
    } else {
      if (y1 < y2) {
        return point1;
      } else {
        return point2;
      }
    }
  }

  /**
   * Uses exact float equality, so a line whose y values differ by any amount counts as not
   * horizontal.
   */
  private boolean isHorizontal(SimplePlanLine line) {
    float x1 = (float) 0.0;
    float y1 = (float) 0.0;
    float x2 = (float) 0.0;
    float y2 = (float) 0.0;
    Point3f point1 = line.getStartPoint3f();
    x1 = point1.x;
    y1 = point1.y;

    Point3f point2 = line.getEndPoint3f();
    x2 = point2.x;
    y2 = point2.y;

    if (y1 == y2) {
      return true;
    }

    return false;
  }

  /**
   * Measures from line1's start point only, so it is the gap between the lines only when they are
   * parallel.
   */
  private float getDistance(SimplePlanLine line1, SimplePlanLine line2) {
    return MathUtilities.calculateDistanceFromPointToLine(line1.getStartPoint3f(), line2.getStartPoint3f(), line2.getEndPoint3f());
  }

  /**
   * Returns the first line that shares any end point with the given line, skipping a line with
   * identical start and end. No angle is checked.
   */
  private SimplePlanLine getPerpendicularLine(SimplePlanLine line, Vector<SimplePlanLine> vectorEntities) {
    for (int i = 0; i < vectorEntities.size(); i++) {
      SimplePlanLine line2 = vectorEntities.get(i);

      if (line.getStartPoint3f().equals(line2.getStartPoint3f()) && line.getEndPoint3f().equals(line2.getEndPoint3f())) {
      } else if (line.getStartPoint3f().equals(line2.getStartPoint3f()) || line.getStartPoint3f().equals(line2.getEndPoint3f()) || line.getEndPoint3f().equals(line2.getStartPoint3f()) ||
                        line.getEndPoint3f().equals(line2.getEndPoint3f())) {
        return line2;
      }
    }

    return null;
  }

  /**
   * Uses the same shared-end-point test as getPerpendicularLine, but returns only whether a match
   * exists.
   */
  private boolean wallTouchesAnotherWall(SimplePlanLine line, Vector<SimplePlanLine> vectorEntities) {
    for (int i = 0; i < vectorEntities.size(); i++) {
      SimplePlanLine line2 = vectorEntities.get(i);

      if (line.getStartPoint3f().equals(line2.getStartPoint3f()) && line.getEndPoint3f().equals(line2.getEndPoint3f())) {
      } else if (line.getStartPoint3f().equals(line2.getStartPoint3f()) || line.getStartPoint3f().equals(line2.getEndPoint3f()) || line.getEndPoint3f().equals(line2.getStartPoint3f()) ||
                        line.getEndPoint3f().equals(line2.getEndPoint3f())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the first line in the list that has a real centre segment with line1 and passes the
   * distance rules. When removeParallelLine is true, that line is also taken out of the list.
   */
  private SimplePlanLine getParallelLine(SimplePlanLine line1, Vector<SimplePlanLine> vectorEntities, Collection<SimplePlanLine> entities, boolean removeParallelLine) {
    Point3f start = null;
    Point3f end = null;

    for (int i = 0; i < vectorEntities.size(); i++) {
      SimplePlanLine line2 = vectorEntities.get(i);

      start = new Point3f();
      end = new Point3f();

      Point3f point1 = line1.getStartPoint3f();
      Point3f point2 = line1.getEndPoint3f();
      Point3f point3 = line2.getStartPoint3f();
      Point3f point4 = line2.getEndPoint3f();

      // Skips line1 itself if it is still in the list, matched by identical start and end points.
      if (point1.equals(point3) && point2.equals(point4)) {
      } else {
        MathUtilities.calculateMidPoint(line1.getStartPoint3f(),
                                        line1.getEndPoint3f(),
                                        line2.getStartPoint3f(),
                                        line2.getEndPoint3f(),
                                        start,
                                        end);

        if (start.equals(end)) {
          // Cannot find where to center.
        } else {
          // Same acceptance rule as in meat, but for larger selections the limit here is 8 rather
          // than 10.
          if (entities.size() == FIRST_LINE_LENGTH + FIRST_LINE_LENGTH ||
                            MathUtilities.calculateDistanceFromPointToLine(line1.getStartPoint3f(),
                                                                           line2.getStartPoint3f(),
                                                                           line2.getEndPoint3f()) <
                            8) {
            // A distance of zero means line1's start lies on the candidate's line, so collinear or
            // touching candidates are rejected even in a two-line selection.
            if (MathUtilities.calculateDistanceFromPointToLine(line1.getStartPoint3f(),
                                                               line2.getStartPoint3f(),
                                                               line2.getEndPoint3f()) <= 0) {
            } else {
              if (removeParallelLine) {
                vectorEntities.remove(i);
              }
              return line2;
            }
          }
        }
      }
    }

    return null;
  }
}
