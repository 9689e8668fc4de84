/*
 * Adds an elevation view for an elevation-paintable entity in the selection. A command built with
 * an AppView asks the user in the plan view for a side and a location. A command built with a side
 * and a point uses them directly. addElevationDoCommand then checks the selection, picks the
 * source entity, advances Render2D's elevation counter and applies the initial dimension offsets.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

public class AddElevationCommand extends Command {

  private int side = -1;
  private Point3f location = null;
  private AppView appView = null;
  public static String version = "$Revision$";

  /**
   * The int parameter is the side and mostRecentPosition is the location. With no AppView no
   * prompts happen, even if the side is -1.
   */
  public AddElevationCommand(CommandInterator commandInterator, int location, Point3f mostRecentPosition) {
    super(commandInterator, true);
    this.side = location;
    this.location = mostRecentPosition;
  }

  public AddElevationCommand(AppView appView) {
    super(appView.getCommandIteractor(), true);
    this.appView = appView;
  }

  protected boolean doAction() {
    int sideToAdd = 0;
    // Each prompt runs only for a value not yet set. A cancelled prompt returns false before
    // anything changes.
    if (side == -1 && appView != null) {
        Point3f pCoor = appView.getPlanInteractor().getPoint("Select Side");
        if (pCoor == null)
          return false;
        side =  ElevationUtility.getSideForSelectedElevationPaintable(appView.getSolution(), pCoor);
    }
    if (location == null && appView != null) {
      location = appView.getPlanInteractor().getPoint("Select Location");
      if (location == null)
        return false;
    }
    
    boolean result = addElevationDoCommand(solution, side, location);
    solution.fireModelEvents();
    return result;
  }

  /**
   * Returns true whenever the selection is valid, even if no selected paintable wants a single
   * elevation and nothing is added. It returns false only when the selection is invalid.
   */
  public static boolean addElevationDoCommand(Solution solution, int frontBackSide, Point3f mouseClickPoint) {

    if (ElevationUtility.isSelectionSetValidForElevation(solution)) {
      ElevationPaintable elevationSource = null;
      for (ElevationPaintable elevationPaintable : solution.getSelectedEntitiesByClass(ElevationPaintable.class, true)) {
        if (elevationPaintable.shouldDrawSingleElevation()) {
          elevationSource = elevationPaintable;
          break;
        }
      }


      if (elevationSource != null) {
        // The counter is raised before addElevation, so the new elevation gets the next number (3
        // after two earlier ones). It is raised even if addElevation returns null.
        Render2D.setElevationCount(Render2D.elevationCount + 1);
        ElevationEntity elEntity = null;
        elEntity = elevationSource.addElevation(frontBackSide, mouseClickPoint, Render2D.elevationCount);
        if (elEntity != null) {
          // Both offsets are read from solution attributes, with "10" passed as the fallback
          // value.
          elEntity.applyChangesForAttribute("DimensionLineOffset", solution.getAttributeValueAsString("Initial_Elevation_DimOffset_On_Creation", "10"));
          elEntity.applyChangesForAttribute("OffsetFromElevationToDimensions", solution.getAttributeValueAsString("Initial_Elevation_FirstDimOffset_On_Creation", "10"));
          Render2D.setElevation(elEntity);
        }
        solution.solve();
        solution.fireModelEvents();
      }
      return true;
    }
    return false;
  }

}
