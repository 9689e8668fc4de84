/*
 * Handles an ICEcad stamp request. It parses the points sent in the message, loads the
 * single-stamp solution for the given palette node path, and adds it to the app's solution through
 * CommandModule. If any wall set's frame style resolves to a door or post-segment style, the stamp
 * is inserted once at the first point. Otherwise the message's ACTION chooses between drawing
 * along the points and stamping at the first point. The base class holds back model events until
 * the whole insertion is done.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.PolylineStampAssistant;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.insertion.InserterUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCadStampAssistantAdapter;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

public class AddStampCadCommand extends AbstractFireModelEventsIceCadCommand {

  private static final String ACTION = "ACTION";
  private static final String POINTS = "PTS";
  /**
   * split takes a regex, so the pipe is escaped. For example, PTS data "1.5,2|3,4" yields two
   * points, (1.5, 2) and (3, 4).
   */
  private static final String POINT_SEPERATOR = "\\|";
  private static final String DIM_SEPERATOR = ",";
  private static Logger logger = Logger.getLogger(AddStampCadCommand.class);

  public AddStampCadCommand(IceCadIceApp iceCadIceApp) {
    super(iceCadIceApp);
  }

  @Override
  protected void doInvoke(MessageData dataSent, MessageData returnData) throws Exception {
    PaletteTree paletteTree = ProductPaletteUtilities.getPaletteTree();
    StringToPaletteTransmuter stringToPaletteTransmuter = new StringToPaletteTransmuter();
    String paletteNodePath = dataSent.getString("paletteNodePath");

    List<Point3f> pointList = getPoints(dataSent);

    Solution solution = stringToPaletteTransmuter.processSingleStampXML(paletteTree, paletteNodePath).getSolution();

    // doors and post segments are inserted as a single stamp instead of being drawn
    boolean isDoor = false;
    // Every wall set is checked, so a single door or post-segment frame among several sets is
    // enough to take the single-insertion path.
    for (Iterator iterator = solution.getChildrenFirstAppearance(AbstractWallSet.class, true).iterator(); iterator.hasNext();) {
      AbstractWallSet abstractWallSet = (AbstractWallSet) iterator.next();
      String frameStyle = abstractWallSet.getFrameStyle();
      if (frameStyle != null) {
        ISFStampImple isfStamp = ProductPaletteUtilities.getISFStampByName(frameStyle);
        if (isfStamp != null) {
          StyleInterface styleInterface = isfStamp.getStyle();
          if (styleInterface.isDoor() ||styleInterface.isPostSegment()) {
            isDoor = true;
          }
        }
      }
    }

    String action = dataSent.getString(ACTION);
    if(isDoor){
      fakeDraw(pointList, solution);
    }else if (action.equals(DrawMode.DRAW.getXMLName())) {
      draw(dataSent, pointList, solution);
    } else if (action.equals(DrawMode.STAMP.getXMLName())) {
      stamp(pointList, solution);
    } else {
      // Unknown modes are rejected before any insertion, so nothing has been added to the solution
      // at this point.
      throw new IllegalArgumentException("Unhandled draw mode '" + action + "' received from cad when stamping");
    }
  }

  private void stamp(List<Point3f> pointList, Solution solution) {
    // The pre-processed solution is cloned and placed with the first point as its offset; any
    // further points are ignored.
    Solution insertSolution = (Solution) InserterUtilities.handlePreProcessInsertSolution(DrawMode.DRAW, solution).clone();
    CommandModule.getInstance().executeAddSolutionCommand(getIceCadIceApp().getSolution(), insertSolution, pointList.get(0));
  }

  private void draw(MessageData dataSent, List<Point3f> pointList, Solution solution) {

    String specialDraw = dataSent.getString("SPECIAL_CAD_DRAW");
    boolean isSpecialDraw = false;
    int numPoints = 0;
    // NUM_OF_POINTS is read only when SPECIAL_CAD_DRAW is present, and it must then parse as an
    // integer or Integer.valueOf throws.
    if (specialDraw != null) {
      isSpecialDraw = Boolean.valueOf(specialDraw);
      numPoints = Integer.valueOf(dataSent.getString("NUM_OF_POINTS"));
    }
    Solution insertSolution = InserterUtilities.handlePreProcessInsertSolution(DrawMode.DRAW, solution);
    Solution insertSolutionClone = (Solution) insertSolution.clone();
    DrawMode drawMode = DrawMode.getDrawMode("Draw");

    StampAssistant stampAssistant = null;
    // The first adapter that returns a non-null assistant is used. If none does, stampAssistant
    // stays null and the special or segment path below runs.
    for (IceCadStampAssistantAdapter adapter : PluginManager.getProductPaletteCustomizer().getIceCadStampAssistantAdapters()) {
      stampAssistant = adapter.getStampAssistant(insertSolution, drawMode);
      if (stampAssistant != null) {
        break;
      }
    }
    // The polyline assistant receives all points at once and is used only when there are at least
    // two points; a single point falls through to the paths below.
    if ((stampAssistant instanceof PolylineStampAssistant) && (pointList.size() > 1)) {
      PolylineStampAssistant polylineStampAssistant = (PolylineStampAssistant) stampAssistant;
      polylineStampAssistant.setSolutionFromIceCad(insertSolutionClone);
      for (Point3f point : pointList) {
        polylineStampAssistant.append(point);
      }
      polylineStampAssistant.terminate(getIceCadIceApp().getIceCadCommandInterator());
    } else {
      if (isSpecialDraw) {
        Point3f p1 = pointList.get(0);
        Point3f p2 = null;
        Point3f p3 = null;
        // Only the first numPoints points are used, up to three. For example, NUM_OF_POINTS 2
        // gives p1, p2 and a null p3, and the clone is then added with a zero offset.
        if (numPoints >= 2) {
          p2 = pointList.get(1);
        }
        if (numPoints >= 3) {
          p3 = pointList.get(2);
        }

        insertSolutionClone.getSpecialCadDrawable().setPoints(p1, p2, p3);

        CommandModule.getInstance().executeAddSolutionCommand(getIceCadIceApp().getIceCadCommandInterator(),
          insertSolutionClone, new Point3f(0, 0, 0));
      } else {
        // add one line segment per pair of consecutive points
        Point3f lastPoint = pointList.remove(0);
        while (pointList.size() > 0) {
          Point3f p1 = lastPoint;
          Point3f p2 = pointList.remove(0);

          // Each segment clones the unmodified pre-processed solution, so segments share no
          // entities. The first ILinePaintable found breadth-first receives the segment's end
          // points.
          Solution poly = (Solution) insertSolution.clone();
          ILinePaintable iLinePaintable = null;
          for (IceEntity iceEntity : BreadthFirstIceEntityNodeIteration.iterable(poly)) {
            if (iceEntity instanceof ILinePaintable) {
              iLinePaintable = (ILinePaintable) iceEntity;
              break;
            }
          }

          iLinePaintable.setStartPoint(p1);
          iLinePaintable.setEndPoint(p2);

          Point3f zeroOffset = new Point3f(0, 0, 0);
          CommandModule.getInstance().executeAddSolutionCommand(getIceCadIceApp().getIceCadCommandInterator(),
            poly, zeroOffset);

          lastPoint = p2;
        }
      }

    }
  }

  /**
   * Marks the cloned stamp as its general snap set's special stampable solution, then adds it at
   * the first point; any other points are ignored.
   */
  private void fakeDraw(List<Point3f> pointList, Solution solution){
    Solution insertSolutionClone = (Solution) solution.clone();
    GeneralSnapSet generalSnapSet = insertSolutionClone.getFirstChildByClass(GeneralSnapSet.class, true);
    generalSnapSet.setSpecialStampableSolution(insertSolutionClone);
    CommandModule.getInstance().executeAddSolutionCommand(getIceCadIceApp().getSolution(),
      insertSolutionClone, pointList.get(0));
  }

  /**
   * Each point takes x and y from the message and z = 0 before ConversionUtilities converts it to
   * an ICE point; coordinates after the second are ignored.
   */
  private List<Point3f> getPoints(MessageData dataSent) {
    List<Point3f> iceUsablePoints = new ArrayList<Point3f>();
    String polylinePoints = dataSent.getString(POINTS);
    String[] points = polylinePoints.split(POINT_SEPERATOR);
    for (String point : points) {
      String[] coords = point.split(DIM_SEPERATOR);
      Double x = new Double(coords[0]);
      Double y = new Double(coords[1]);
      iceUsablePoints.add(ConversionUtilities.getIcePoint(new double[]{x, y, 0}));
    }
    return iceUsablePoints;
  }

  @Override
  public String getType() {
    return "";
  }

}
