/*
 * Lays out a pair of elevation views, and optionally a plan detail, for each selected line entity
 * in left-to-right rows that start at a user-picked location. doAction gets three points from the
 * plan interactor and passes them to the static addMultipleElevationsDoCommand, then solves the
 * solution under lock and fires model events. The static method reads spacing and dimension-offset
 * attributes from the solution into static fields, orders the selected entities relative to the
 * sort point, and moves a cursor point along x. The cursor wraps to a lower row when a return
 * point's x would be passed. The cursor is the caller's location point itself, so that point is
 * moved in place.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ILineElevationPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;

public class AddMultipleElevationsCommand extends Command
{
  private AppView appView;
  /**
   * Set from the constructor's includeElevationDetails argument; when true, entities that also
   * implement PlanDetailPaintable get a plan detail above their first elevation.
   */
  private boolean includePlanDetails;

  public static final float DEFAULT_ELEVATION_SPACING       = 50;
  public static final float DEFAULT_ELEVATION_DETAIL_SPACING= 30;
  public static final float DEFAULT_ROW_SPACING             = 60;
  /**
   * Extra row height added when plan details are included, so the wrapped-row drop also covers the
   * details.
   */
  public static final float DEFAULT_PLAN_DETAIL_SIZE        = 70;
  
  public static final float DEFAULT_ELEVATION_DIM_OFFSET = 10;
  public static final float DEFAULT_PLAN_DETAIL_DIM_OFFSET = 15;
  
  public static final float DEFAULT_FIRST_ELEVATION_DIM_OFFSET = 10;
  public static final float DEFAULT_FIRST_PLAN_DETAIL_DIM_OFFSET = 15;
  
  /**
   * These static fields are overwritten from solution attributes on every
   * addMultipleElevationsDoCommand call, so they hold the last solution's values and are shared by
   * all instances.
   */
  private static float elevationSpacing = DEFAULT_ELEVATION_SPACING;     
  private static float elevationDetailSpace = DEFAULT_ELEVATION_DETAIL_SPACING; 
  private static float rowSpacing = DEFAULT_ROW_SPACING;
  
  private static float elevationDimOffset = DEFAULT_ELEVATION_DIM_OFFSET;
  private static float planDetailDimOffset = DEFAULT_PLAN_DETAIL_DIM_OFFSET;
  
  private static float elevationFirstDimOffset = DEFAULT_FIRST_ELEVATION_DIM_OFFSET;
  private static float planDetailFirstDimOffset = DEFAULT_FIRST_PLAN_DETAIL_DIM_OFFSET;
  
  public AddMultipleElevationsCommand(AppView appView, boolean includeElevationDetails)
  {
    super(appView.getCommandIteractor(), false);
    this.appView = appView;
    this.includePlanDetails = includeElevationDetails;
  }

  protected boolean doAction()
  {
    PlanInteractor i = appView.getPlanInteractor();
    Point3f p1 = i.getPoint("Select Sort Point");
    if (p1 == null)
      return false;
    Point3f p2 = i.getPoint("Select Location");
    if (p2 == null)
      return false;
    // A null return point means no row limit, and the elevations then stay on one row.
    Point3f returnPoint = i.getPoint("Select Return Point (cancel for none)");
    boolean didselect = addMultipleElevationsDoCommand(solution, p1, p2, returnPoint, includePlanDetails);
    solution.solveWithLock();
    solution.fireModelEvents();
    return didselect;
  }
  
  public static boolean addMultipleElevationsDoCommand(Solution sol,
                                                       Point3f sortPoint,
                                                       Point3f ipCurrentLocation,
                                                       Point3f maxWorldLocation,
                                                       boolean includeElevationDetails)
  {
    // -1 marks no right edge; otherwise only the return point's x is used as the row limit.
    float maxX = -1;
    if (maxWorldLocation != null)
    {
      maxX = maxWorldLocation.x;
    }
    
    Collection selected = sol.getSelectedEntitiesByClass(ILineElevationPaintable.class, true);

    // The order this sorted collection yields, relative to the sort point, is the order in which
    // elevations are placed along the row.
    SortedCollection sorted = ElevationUtility.getSortedILinesFromPoint(selected, sortPoint);
    Iterator li = sorted.iterator();

    elevationSpacing = sol.getAttributeValueAsFloat("Extra_Spacing_Between_Elevations", DEFAULT_ELEVATION_SPACING);
    elevationDetailSpace = sol.getAttributeValueAsFloat("Spacing_Between_Elevations_And_Details", DEFAULT_ELEVATION_DETAIL_SPACING);
    rowSpacing = sol.getAttributeValueAsFloat("Elevation_Row_Spacing", DEFAULT_ROW_SPACING);
    
    elevationDimOffset = sol.getAttributeValueAsFloat("Initial_Elevation_DimOffset_On_Creation", DEFAULT_ELEVATION_DIM_OFFSET);
    planDetailDimOffset = sol.getAttributeValueAsFloat("Initial_Detail_DimOffset_On_Creation", DEFAULT_PLAN_DETAIL_DIM_OFFSET);
    
    elevationFirstDimOffset = sol.getAttributeValueAsFloat("Initial_Elevation_FirstDimOffset_On_Creation", DEFAULT_FIRST_ELEVATION_DIM_OFFSET);
    planDetailFirstDimOffset = sol.getAttributeValueAsFloat("Initial_Detail_FirstDimOffset_On_Creation", DEFAULT_FIRST_PLAN_DETAIL_DIM_OFFSET);
    
    float currentX = ipCurrentLocation.x;

    // Row drop used when wrapping is the tallest selected elevation, plus the detail allowance,
    // plus row spacing; for example a tallest height of 100 with details and default spacing gives
    // 100 + 70 + 60 = 230.
    float vertExtent = ElevationUtility.getHighestElevationHeight(sorted.iterator())
                              + (includeElevationDetails ? DEFAULT_PLAN_DETAIL_SIZE : 0)
                              + rowSpacing;
    float startX = currentX;
    // Numbers for new elevations continue after Render2D.elevationCount and are pre-incremented,
    // so the two elevations of one entity take consecutive numbers.
    int eCount = Render2D.elevationCount;
    while (li.hasNext())
    {
      Object obj = li.next();
      if (obj instanceof ElevationPaintable)
      {
        ElevationPaintable eplb = (ElevationPaintable) obj;
        if (eplb.shouldDrawMultipleElevation())
        {
          // First elevation, index 0. It gets its dimension offsets and is solved before anything
          // else, because its total dimension size and dimension height are read right after to
          // position it.
          ElevationEntity newElevationEntity = eplb.addElevation(0, ipCurrentLocation, ++eCount);
          newElevationEntity.applyChangesForAttribute("DimensionLineOffset", elevationDimOffset
              + "");
          newElevationEntity.applyChangesForAttribute("OffsetFromElevationToDimensions", elevationFirstDimOffset + "");
          newElevationEntity.solve();
          // The cursor moves right by the solved dimension size before the base point is set, so
          // the elevation starts that far past the previous cursor position.
          ipCurrentLocation.x += newElevationEntity.getTotalDimensionSize();
          float dimSpace = elevationDetailSpace + newElevationEntity.getDimensionHeightAboveElevation();
          //if the addition of this item exceeds the width specified, revert back to start x and start a new row
          if (maxX != -1 && ipCurrentLocation.x + eplb.getLength() > maxX)
          {
            // The wrap test uses the entity length. On a wrap, x restarts at startX plus this
            // elevation's dimension size and y drops by vertExtent: startX 0 and dimension size 20
            // put the base point at x 20, one row lower.
            ipCurrentLocation.x = startX + newElevationEntity.getTotalDimensionSize();
            ipCurrentLocation.y -= vertExtent;
          }
          newElevationEntity.setBasePoint(ipCurrentLocation.x, ipCurrentLocation.y, ipCurrentLocation.z);
          //JUST BECAUSE YOUR CETTING A PLANDETAIL DONT MEAN THERE IS ONE
          if (includeElevationDetails)
          {
            if(PlanDetailPaintable.class.isInstance(eplb))
            {
              // The detail sits at the elevation's base x, raised above the base point by the
              // entity height plus dimSpace, which is the detail spacing plus the elevation's
              // dimension height.
              PlanDetailEntity entity = ((PlanDetailPaintable)eplb).addPlanDetail(new Point3f(ipCurrentLocation.x, ipCurrentLocation.y
                  + eplb.getHeight() + dimSpace, ipCurrentLocation.z), 1);
              entity.applyChangesForAttribute("PlanDetail_Dimension_Offset", planDetailDimOffset + "");
              entity.applyChangesForAttribute("OffsetFromPlanDetailToDimension", planDetailFirstDimOffset + "" );
            }
          }
          // Skips past this elevation's length plus the configured gap before the second elevation
          // is sized and placed.
          ipCurrentLocation.x += (eplb.getLength() + elevationSpacing);

          // Second elevation, index 1. It gets the same offsets, solve and wrap test as the first.
          newElevationEntity = eplb.addElevation(1, ipCurrentLocation, ++eCount);
          newElevationEntity.applyChangesForAttribute("DimensionLineOffset", elevationDimOffset
              + "");
          newElevationEntity.applyChangesForAttribute("OffsetFromElevationToDimensions", elevationFirstDimOffset + "");
          newElevationEntity.solve();
          ipCurrentLocation.x += newElevationEntity.getTotalDimensionSize();
          dimSpace = elevationDetailSpace + (planDetailDimOffset - 15f) + newElevationEntity.getDimensionHeightAboveElevation();
          if (maxX != -1 && ipCurrentLocation.x + eplb.getLength() > maxX)
          {
            ipCurrentLocation.x = startX + newElevationEntity.getTotalDimensionSize();
            ipCurrentLocation.y -= vertExtent;
          }
          // Unlike the first elevation, its base point goes at the right end of its span: cursor x
          // plus the entity length.
          newElevationEntity.setBasePoint(ipCurrentLocation.x + eplb.getLength(), ipCurrentLocation.y, ipCurrentLocation.z);
          ipCurrentLocation.x += (eplb.getLength() + elevationSpacing);
        }
      }
    }
    
    // Always true; an empty selection simply places nothing.
    return true;
  }
}
