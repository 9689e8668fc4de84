/*
 * Adds one plan detail at a point, using a PlanDetailConstructor both to choose the entity the
 * detail is for and to build the entity that is added. The AppView constructor prompts for the
 * location when the command runs. The other constructor supplies location, scale and constructor
 * up front, and since it leaves appView null it never prompts. doAction passes the work to the
 * static addDetailDoCommand and fires model events only when a location exists.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.plandetails.PlanDetailConstructor;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class AddPlanDetailCommand extends Command
{
  private Point3f location = null;
  private float scale = 1f;
  private AppView appView;
  private PlanDetailConstructor planDetailConstructor = new PlanDetailConstructor();
  
  public AddPlanDetailCommand(AppView appView)
  {
    super(appView.getCommandIteractor(), true);
    this.appView = appView;
  }
  public AddPlanDetailCommand(CommandInterator iterator, Point3f location,float scale, PlanDetailConstructor constructor)
  {
    super(iterator, true);
    this.location = location;
    this.scale = scale;
    this.planDetailConstructor = constructor;
  }
  
  protected boolean doAction()
  {        
    boolean returnValue = false;
    
    // The picked point is kept in the field, so running the command again reuses it instead of
    // prompting.
    if (location == null && appView != null){
      location = appView.getPlanInteractor().getPoint("Select Location");
    }

    Point3f startPoint = location;
    if(startPoint != null)
    {
      Solution sol = solution;
      
      returnValue = addDetailDoCommand(sol, startPoint, scale, planDetailConstructor);
      sol.fireModelEvents();
    }
    return returnValue;
  }
  
  /**
   * do the work of adding the plan detail. Used by this command, and other
   * things.
   * 
   * @param sol
   * @param startPoint
   * @param scale
   * @param constructor 
   * @return success
   */
  public static boolean addDetailDoCommand (Solution sol, Point3f startPoint, float scale, PlanDetailConstructor constructor)
  {
    EntityObject eo = constructor.getValidEntityForDetailPlan(sol);
    // With no valid entity nothing is added and false is returned.
    if(eo != null)
    {
      sol.addEntity(constructor.getFosterParentForDetailPlan(startPoint, eo, scale));
      return true;
    }
    return false;
  }  
}
