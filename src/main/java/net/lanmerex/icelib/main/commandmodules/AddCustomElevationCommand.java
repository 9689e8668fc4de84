/*
 * Adds a custom elevation of a caller-chosen CustomElevationEntity class. It can ask the user in
 * the plan view for a side and then a location. The side, pick point, location and classes are
 * then handed to CommandModuleWork.addCustomElevationDoCommand.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.CustomElevationEntity;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

public class AddCustomElevationCommand extends Command{
  private int side = -1;
  private Point3f location = null;
  private AppView appView = null;
  private Class<?> parentEntityClass = null;
  private boolean selectSide = true;
  private Class<? extends CustomElevationEntity> elevationClass = null;
  public static String version = "$Revision: 14481 $";
  
  public AddCustomElevationCommand(AppView aView, Class<? extends CustomElevationEntity> elevationClass, Class<?> parentEntityClass, boolean selectSide) {
    super(aView.getCommandIteractor(), true);
    appView = aView;
    this.elevationClass = elevationClass;
    this.parentEntityClass = parentEntityClass;
    this.selectSide = selectSide;
  }
  
  protected boolean doAction() {
    int sideToAdd = 0;
    Point3f pCoor = new Point3f();
    // The side is asked for only when none is set yet and selectSide is true. Without that prompt,
    // pCoor stays a zero point and side stays -1.
    if (side == -1 && appView != null && selectSide) {
        pCoor = appView.getPlanInteractor().getPoint("Select Side");
        // Cancelling either prompt returns a null point, and the command ends with false before
        // anything changes.
        if (pCoor == null)
          return false;
        side =  ElevationUtility.getSideForSelectedElevationPaintable(appView.getSolution(), pCoor);
    }
    if (location == null && appView != null) {
      location = appView.getPlanInteractor().getPoint("Select Location");
      if (location == null)
        return false;
    }
    
    boolean result = CommandModuleWork.addCustomElevationDoCommand(solution, side, pCoor, location, parentEntityClass, elevationClass);
    // Model events fire whether or not the add succeeded.
    solution.fireModelEvents();
    return result;
  }
}
