/*
 * Adds plan details for selected joint entities, grouping joints that share a plan-detail compare
 * key so that each group shares one marker number. doAction keeps only joints whose current option
 * references the PlanDetailType lightweight type. doWork then prompts for a location and, only
 * when duplicates are hidden, for a return point, and calls the static placement method. Placement
 * walks a copied cursor from the picked point. With duplicates hidden, each group is stacked at
 * one spot with only its first detail visible; otherwise every detail gets its own column and each
 * group its own row.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.industry.walls.ILineJointInterface;

public class AddMultipleIntersectionDetailsCommand extends Command
{
  private AppView appView;
  private boolean hideDuplicates;

  public AddMultipleIntersectionDetailsCommand(AppView appView, boolean hideDuplicates)
  {
    super(appView.getCommandIteractor(), true);
    this.appView = appView;
    this.hideDuplicates = hideDuplicates;
  }

  protected boolean doAction()
  {
    Collection selected = solution.getSelectedEntitiesByClass(ILineJointInterface.class, true);
    Collection toUse = filterMissingRequiredTypes(selected);
    boolean didarea = doWork(appView, hideDuplicates, toUse);
    solution.solve();
    solution.fireModelEvents();
    return didarea;
  }

  /**
   * Drops entities that are not TypeableEntity and those whose current option lacks the plan
   * detail type; an empty result simply places nothing.
   */
  private Collection<ILineJointInterface> filterMissingRequiredTypes(Collection<ILineJointInterface> selected)
  {
    LightWeightTypeObject justTypeOfPlanDetail = Solution.lwTypeObjectByName("PlanDetailType");
    
    Collection<ILineJointInterface> ret = new ArrayList<ILineJointInterface>();
    
    for(ILineJointInterface item: selected)
    {
      if(TypeableEntity.class.isInstance(item))
      {
        TypeableEntity te = (TypeableEntity)item;
        if(te.getCurrentOption().containsReferenceToLightWeightType(justTypeOfPlanDetail))
        {
          ret.add(item);
        }
      }
    }
    
    return ret;
  }

  /**
   * @param av
   * @param hideDuplicates
   * @param selected
   * @return false if no location was picked, otherwise whether the details were added
   */
  public static boolean doWork(AppView av, boolean hideDuplicates, Collection<ILineJointInterface> selected)
  {
    PlanInteractor i = av.getPlanInteractor();
    Point3f p1 = i.getPoint("Select Location");
    if (p1 == null)
      return false;
    Point3f returnPoint = null;
    if (hideDuplicates) //if not, the return point is sort of useless.
    {
      returnPoint = i.getPoint("Select Return Point (cancel for none)");
    }
    boolean didarea = addMultipleIntersectionDetailsCommand(av.getSolution(), selected, p1, returnPoint, hideDuplicates);
    
    return didarea;
  }
  
  public static boolean addMultipleIntersectionDetailsCommand(Solution sol,
                                                           Collection<ILineJointInterface> tempCollection,
                                                           Point3f ipCurrentLocation,
                                                           Point3f maxWorldLocation,
                                                           boolean hideDuplicates)
  {
    // Maps each compare key to its joints in selection order; because this is a HashMap, the order
    // in which groups are laid out does not follow selection order.
    Map groups = new HashMap();
    
    {
      for(ILineJointInterface jt: tempCollection)
      {
        String key = jt.getPlanDetailCompareKey();
        ArrayList<ILineJointInterface> items = (ArrayList)groups.get(key);
        if(items == null)
        {
          items = new ArrayList<ILineJointInterface>();
          groups.put(key, items);
        }
        
        items.add(jt);
      }
    }    
    
    // Fixed layout steps: 55 along x between columns and 40 down y between rows.
    float rowSpacing = 55;
    float listSpacing = 40;
    
    
    // Copies the picked point with z forced to 0, so the caller's point is not moved.
    Point3f curLoc = new Point3f(ipCurrentLocation.x, ipCurrentLocation.y,0);
    
    Iterator iter = groups.values().iterator();
    float detailScale = 1;
    
    while(iter.hasNext())
    {
      ArrayList<ILineJointInterface> jointList = (ArrayList)iter.next();

      // One marker number per group, fetched before the group's details are added; every detail
      // created in the group gets it.
      int markerValue = PlanDetailEntity.getNextMarkerNumber(sol);
      boolean previousItemWasDupe = false;
  
      for(ILineJointInterface curLine: jointList)
      {
          // A null result adds nothing and leaves both the cursor and the duplicate flag
          // unchanged.
          PlanDetailEntity pe = curLine.addPlanDetail(curLoc, detailScale);
          if(pe != null)
          {
            pe.setMarkerNumber(markerValue);
            pe.setModified(true);
  
            
            if(hideDuplicates)
            {
              // The first detail created in a group stays visible and every later one is hidden;
              // all of them share curLoc, so they stack.
              pe.setHidden(previousItemWasDupe);
              previousItemWasDupe = true;
            }
            else
            {
              //otherwise, it's always unhidden...
              // so only add the spacing
              curLoc.x += rowSpacing;
            }
          }
  
      }
      
      if(hideDuplicates)
      {
        // With hidden duplicates each group takes one column, and a wrap happens once x passes the
        // limit: start 0 and limit 100 give columns at 0 and 55, then 110 exceeds 100 and the next
        // group starts at 0, one row lower.
        curLoc.x += rowSpacing;
        
        if(maxWorldLocation != null && curLoc.x > maxWorldLocation.x)
        {
          curLoc.x = ipCurrentLocation.x;
          curLoc.y -= listSpacing;
        }
      }
      else
      {
        // Without hiding, each group starts a new row back at the picked x.
        curLoc.y -= listSpacing;
        curLoc.x = ipCurrentLocation.x; 
      }
    }

    return true;
  }



}
