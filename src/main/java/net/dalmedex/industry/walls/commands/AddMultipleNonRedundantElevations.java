/*
 * Builds elevation drawings for the selected wall sets and lays them out on the 2D plan in rows.
 * The user gives a sort point, a base location and an optional return point. The selection is
 * filtered to AbstractWallSet instances and their lines are sorted from the sort point. Each one
 * yields a side 0 elevation and, unless filtered as symmetrical, a side 1 elevation, and
 * optionally a plan detail per non-B-side elevation. Alike elevations are grouped, and
 * layoutElevations moves a cursor along X, wrapping to a lower row at the return point. Spacing
 * and dimension offsets come from solution attributes with built-in defaults.
 */
package net.dalmedex.industry.walls.commands;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.appviews.AppView;
import net.lanmerex.appviews.PlanInteractor;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.ILineElevationPaintable;
import net.lanmerex.icelib.main.PlanDetailEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.utilities.ElevationGrouper;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.ElevationUtility;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

public class AddMultipleNonRedundantElevations extends Command {
   private Report report;
   /**
    * Passed to ElevationGrouper together with the report to decide which elevations count as
    * alike.
    */
   private Class segmentClass;
   private AppView appView;
   private boolean includePlanDetails;
   /**
    * When set, a wall set whose segments are all symmetrical gets only its side 0 elevation.
    */
   private boolean filterSymmetrical;

   public AddMultipleNonRedundantElevations(AppView appView, Report report, Class segmentClass, boolean includePlanDetails, boolean filterSymmetrical) {
      super(appView.getCommandIteractor(), true);
      this.appView = appView;
      this.report = report;
      this.segmentClass = segmentClass;
      this.includePlanDetails = includePlanDetails;
      this.filterSymmetrical = filterSymmetrical;
   }

   /**
    * Returns false when the sort point or location prompt yields null; a null return point only
    * disables row wrapping. Plan details must exist before layout so they can be placed with their
    * elevations, and the solution is solved and notified only after everything is positioned.
    */
   protected boolean doAction() {
      PlanInteractor pi = this.appView.getPlanInteractor();
      Point3f sortPoint = pi.getPoint("Select Sort Point");
      if(sortPoint == null) {
         return false;
      } else {
         Point3f basePoint = pi.getPoint("Select Location");
         if(basePoint == null) {
            return false;
         } else {
            Point3f edgePoint = pi.getPoint("Select Return Point (cancel for none)");
            // The pipeline keeps only wall sets, orders their lines by distance logic from the
            // sort point, then creates and solves elevations in that order.
            Collection elevations = createSortedElevations(sortPoint, ElevationUtility.getSortedILinesFromPoint(filterAbstractWallSetILineElevationPaintable(this.solution.getSelectedEntitiesByClass(ILineElevationPaintable.class, true)), sortPoint).iterator());
            Map planDetails = null;
            if(this.includePlanDetails) {
               planDetails = createPlanDetails(elevations);
            }

            layoutElevations(basePoint, edgePoint, groupLikeElevations(elevations), planDetails, this.getSolution());
            this.solution.solve();
            this.solution.fireModelEvents();
            return true;
         }
      }
   }
   
   /**
    * Keeps only AbstractWallSet instances in their input order; an empty input gives an empty
    * Vector.
    */
   public static Collection<ILineElevationPaintable> filterAbstractWallSetILineElevationPaintable(Collection<ILineElevationPaintable> elevations){
       Collection<ILineElevationPaintable> result = new Vector<ILineElevationPaintable>();
       for(ILineElevationPaintable ile: elevations){
           if(ile instanceof AbstractWallSet){
               result.add(ile);
           }
       }
       return result;
   }
  
   /**
    * Takes the tallest elevation height in the group, starting from 0, then adds the plan detail
    * allowance and the row spacing. Example: heights 100 and 120, plan details present, row
    * spacing at its default 60: 120 + 70 + 60 = 250.
    */
   private static float getVerticalGap(Collection<ElevationEntity> elevations, boolean hasPlanDetails, Solution solution) {
      float gap = 0;

      for(Iterator ele = elevations.iterator(); ele.hasNext(); ) {
    	  ElevationEntity elevation = (ElevationEntity)ele.next();
         if(elevation.getHeight() > gap){
             gap = elevation.getHeight();
         }
      }

      gap += hasPlanDetails ? 70 : 0;
      gap += getElevationRowSpacing(solution);
      return gap;
   }

   /**
    * Creates one plan detail per elevation whose detail parent is PlanDetailPaintable, skipping
    * B-side elevations. The detail is created at the origin because layoutElevations sets its real
    * position later.
    */
   private Map<ElevationEntity, PlanDetailEntity> createPlanDetails(Collection<ElevationEntity> elevations) {
      HashMap planDetailMap = new HashMap();
      Iterator elevationIterator = elevations.iterator();

      while(true) {
         ElevationEntity elevation;
         // Skips B-side elevations and returns the map once the iterator is exhausted, so an empty
         // input gives an empty map.
         do {
            if(!elevationIterator.hasNext()) {
               return planDetailMap;
            }

            elevation = (ElevationEntity)elevationIterator.next();
         } while(elevation.getSide() == ElevationEntity.SIDE_B_MAIN_2D_VIEW);

         IceEntity parent = elevation.getParentForDetail();
         if(parent instanceof PlanDetailPaintable) {
            PlanDetailEntity planDetail = ((PlanDetailPaintable)parent).addPlanDetail(new Point3f(), 1.0F);
            // Attribute values are passed as strings, so the float offsets are concatenated with
            // an empty string.
            planDetail.applyChangesForAttribute("PlanDetail_Dimension_Offset", getPlanDetailDimOffset(this.solution) + "");
            planDetail.applyChangesForAttribute("OffsetFromPlanDetailToDimension", getFirstPlanDetailDimOffset(this.solution) + "");
            planDetailMap.put(elevation, planDetail);
         }
      }
   }

   /**
    * Places each group at a cursor that starts at the base point and moves right. Each group takes
    * the next global Render2D.elevationCount, and all of its elevations share one position. The
    * outer loop runs once and returns when every group is placed.
    */
   public static void layoutElevations(Point3f basePoint, Point3f edgePoint, Collection<ElevationGrouper.ElevationGroup> elevationGroups, Map<ElevationEntity, PlanDetailEntity> planDetailMap, Solution solution) {
      float currentX = basePoint.x;
      float currentY = basePoint.y;
      Iterator groupIterator = elevationGroups.iterator();

      while(true) {
         while(groupIterator.hasNext()) {
            ElevationGrouper.ElevationGroup group = (ElevationGrouper.ElevationGroup)groupIterator.next();
            // The plan detail allowance depends on whether the map holds any entry at all, not on
            // this group.
            float verticalGap = getVerticalGap(group.elevations, planDetailMap != null && planDetailMap.size() > 0, solution);
            ElevationEntity firstElevation = group.elevations.iterator().next();
            float width = firstElevation.getXDimension();
            ++Render2D.elevationCount;
            // The cursor first moves past the dimension area, then wraps when the right edge would
            // pass the return point. Example: base x 0, cursor 800, dimension size 20, width 300,
            // return x 1000: 820 + 300 > 1000, so x resets to 0 and y drops by the gap.
            currentX += firstElevation.getTotalDimensionSize();
            if(edgePoint != null && currentX + width > edgePoint.x) {
               currentX = basePoint.x;
               currentY -= verticalGap;
            }

            // Only the first elevation of a group stays visible; the rest are hidden duplicates
            // stacked at the same spot.
            boolean hidden = false;
            Iterator elevationIterator = group.elevations.iterator();

            while(elevationIterator.hasNext()) {
               ElevationEntity elevation = (ElevationEntity)elevationIterator.next();
               elevation.setHidden(hidden);
               elevation.setElevationCount(Render2D.elevationCount);
               // B-side elevations are anchored at the group's right edge, all others at its left
               // edge.
               if(elevation.getSide() == ElevationEntity.SIDE_B_MAIN_2D_VIEW) {
                  elevation.setBasePoint(currentX + width, currentY, 0.0F);
               } else {
                  elevation.setBasePoint(currentX, currentY, 0.0F);
               }

               if(planDetailMap != null) {
                  PlanDetailEntity pd = planDetailMap.get(elevation);
                  if(pd != null) {
                     IceEntity parent = pd.getParentForDetail();
                     if(parent instanceof PlanDetailPaintable) {
                        // The detail sits above the elevation by the parent height plus the detail
                        // spacing. Its marker is the negated elevation count, which the recreate
                        // command negates back to match details to elevations.
                        pd.setBasePoint(new Point3f(currentX, currentY + ((PlanDetailPaintable)parent).getHeight() + getElevationDetailSpacing(solution, elevation), 0.0F));
                        pd.setHidden(hidden);
                        pd.setMarkerNumber(Integer.valueOf(-Render2D.elevationCount));
                     }
                  }
               }

               hidden = true;
            }

            // Advances past this group's width plus the extra spacing before the next group.
            currentX += width + getElevationSpacing(solution);
         }

         return;
      }
   }

   private Collection<ElevationGrouper.ElevationGroup> groupLikeElevations(Collection<ElevationEntity> elevations) {
      return (new ElevationGrouper(this.report, this.segmentClass)).groupLikeElevations(elevations);
   }

   /**
    * Result order follows the iterator order. Every elevation receives the elevation count read
    * once at the start, and all of them share the same origin point object. Parents that are not
    * ElevationPaintable or that decline a single elevation add nothing.
    */
   private Collection<ElevationEntity> createSortedElevations(Point3f sortPoint, Iterator<ILineElevationPaintable> iLineElevationIterator) {
      Collection<ElevationEntity> result = new ArrayList();
      int orgElevationCount = Render2D.elevationCount;
      Object elevationNumbers = null;
      Point3f elevationOrigin = new Point3f();

      while(iLineElevationIterator.hasNext()) {
         ILineElevationPaintable elementParent = iLineElevationIterator.next();
         if(elementParent instanceof ElevationPaintable) {
            ElevationPaintable elevationParent = (ElevationPaintable)elementParent;
            if(elevationParent.shouldDrawSingleElevation()) {
               ElevationEntity elevation = elevationParent.addElevation(0, elevationOrigin, orgElevationCount);
               elevation.applyChangesForAttribute("DimensionLineOffset", getElevationDimOffset(this.solution) + "");
               elevation.applyChangesForAttribute("OffsetFromElevationToDimensions", getFirstElevationDimOffset(this.solution) + "");
               elevation.solve();
               result.add(elevation);
               // Side 1 is added unless symmetrical filtering is on and the parent passes
               // isSymmetrical.
               if(!this.filterSymmetrical || !isSymmetrical(elevationParent)) {
                  elevation = elevationParent.addElevation(1, elevationOrigin, orgElevationCount);
                  elevation.applyChangesForAttribute("DimensionLineOffset", getElevationDimOffset(this.solution) + "");
                  elevation.applyChangesForAttribute("OffsetFromElevationToDimensions", getFirstElevationDimOffset(this.solution) + "");
                  elevation.solve();
                  result.add(elevation);
               }
            }
         }
      }

      return result;
   }

   /**
    * True only when there is at least one AbstractWallSegment descendant and none reports itself
    * non-symmetrical. A parent with no segments returns false, so both of its sides are drawn.
    */
   public static boolean isSymmetrical(ElevationPaintable elevationParent) {
      boolean noElements = true;
      Collection as = elevationParent.getChildrenByClass(AbstractWallSegment.class, true, true);
      Iterator evaluateElevation = as.iterator();

      while(evaluateElevation.hasNext()) {
         AbstractWallSegment aws = (AbstractWallSegment)evaluateElevation.next();
         if(aws.isNonSymmetrical()) {
            return false;
         }

         noElements = false;
      }

      return !noElements;
   }

   /**
    * Adds the elevation's dimension height above it to the configured spacing, default 30, so
    * details clear the dimensions.
    */
   protected static float getElevationDetailSpacing(Solution solution, ElevationEntity elevation) {
      return solution.getAttributeValueAsFloat("Spacing_Between_Elevations_And_Details", 30.0F) + elevation.getDimensionHeightAboveElevation();
   }

   /**
    * Each getter below reads a solution attribute as a float, with the second argument as its
    * default.
    */
   protected static float getElevationSpacing(Solution solution) {
      return solution.getAttributeValueAsFloat("Extra_Spacing_Between_Elevations", 50.0F);
   }

   protected static float getElevationRowSpacing(Solution solution) {
      return solution.getAttributeValueAsFloat("Elevation_Row_Spacing", 60.0F);
   }

   protected static float getElevationDimOffset(Solution solution) {
      return solution.getAttributeValueAsFloat("Initial_Elevation_DimOffset_On_Creation", 10.0F);
   }

   protected static float getFirstElevationDimOffset(Solution solution) {
      return solution.getAttributeValueAsFloat("Initial_Elevation_FirstDimOffset_On_Creation", 10.0F);
   }

   protected static float getPlanDetailDimOffset(Solution solution) {
      return solution.getAttributeValueAsFloat("Initial_Detail_DimOffset_On_Creation", 15.0F);
   }

   protected static float getFirstPlanDetailDimOffset(Solution solution) {
      return solution.getAttributeValueAsFloat("Initial_Detail_FirstDimOffset_On_Creation", 15.0F);
   }
}
