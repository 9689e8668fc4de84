/*
 * Gives the same elevation number to selected elevations that a grouper judges alike. It can also
 * give one number to all elevations of each symmetrical paintable. It then solves the solution,
 * fires model events and prints to standard error the count of distinct elevation numbers before
 * and after, plus a tally per marker. doAction drives the whole flow, and getUniqueElevCount and
 * printElevCounts both scan every ElevationEntity below the solution, not just the selection.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.utilities.ElevationGrouper;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.industry.walls.commands.AddMultipleNonRedundantElevations;

/**
 * Combines elevations that are similar.
 *
 */

public class ConsolidateElevationsCommand extends Command
{
   private AppView appView;
   private Report report;
   private Class segmentClass;
   private boolean includeSymmetrical;

   /**
    * The Class argument is passed to the ElevationGrouper, and the flag decides whether the
    * symmetry pass runs after grouping.
    */
   public ConsolidateElevationsCommand(AppView appView, Report report,
                                       Class segmentClass, boolean includeSymmetrical)
   {
      super(appView.getCommandIteractor(), true);
      this.appView = appView;
      this.report = report;
      this.segmentClass = segmentClass;
      this.includeSymmetrical = includeSymmetrical;
   }

   @Override
   protected boolean doAction()
   {
      //get the total # of unique elevations
      int elevationCountBefore = getUniqueElevCount();

      ElevationGrouper elevationGrouper = new ElevationGrouper(report, segmentClass);
      List<ElevationEntity> selectedElevations =
            solution.getSelectedEntitiesByClass(ElevationEntity.class, true);
      elevationGrouper.setVerboseDebug(true);
      for (ElevationGrouper.ElevationGroup group : elevationGrouper.groupLikeElevations(selectedElevations))
      {
         // Each group takes the current value of the shared Render2D.elevationCount counter,
         // post-incremented, so groups in this loop get consecutive numbers; e.g. with the counter
         // at 7 and three groups, they get 7, 8 and 9 and the counter ends at 10.
         Integer elevationCount = Render2D.elevationCount++;
         for (ElevationEntity entity : group.elevations)
         {
            entity.setElevationCount(elevationCount);
         }
      }

      // The symmetry pass runs after grouping, so it can overwrite numbers the grouper has just
      // assigned.
      if (includeSymmetrical)
      {
         consolidateSymmetricalElevations(selectedElevations);
      }

      // Solve and model events run before the second count, so the after figure reflects the state
      // once the solution has been solved.
      solution.solve();
      solution.fireModelEvents();


      //get the new # of unique elevations
      int elevationCountAfter = getUniqueElevCount();

      System.err.println("----------------------------------------------------------------------");
      System.err.println("Previous Elev count: "+ elevationCountBefore);
      System.err.println("New Elev count: "+ elevationCountAfter);
      printElevCounts();

      // Always returns false, whatever the counts turned out to be.
      return false;
   }

   private void consolidateSymmetricalElevations(Collection<ElevationEntity> selectedElevations)
   {
      //first, retrieve all the elevation paintables from the list of elevations
      HashSet<ElevationPaintable> paintables = new HashSet<ElevationPaintable>();
      // Collecting parents into a HashSet means a paintable shared by several selected elevations
      // is handled once; parents that are not ElevationPaintable are skipped.
      for (ElevationEntity elev : selectedElevations)
      {
         IceEntity parent = elev.getParentForDetail();
         if (parent instanceof ElevationPaintable)
            paintables.add((ElevationPaintable) parent);
      }

      //next, for each elevation paintable, get thier elevations
      //and consolidate the symmetrical ones
      for (ElevationPaintable paintable : paintables)
      {
         if (AddMultipleNonRedundantElevations.isSymmetrical(paintable))
         {
            Integer elevationCountToUse = null;
            for (Iterator<? extends ElevationEntity> elevations = paintable.getElevations(); elevations.hasNext();)
            {
               ElevationEntity entity = elevations.next();
               // The first elevation of a symmetrical paintable keeps its number and every later
               // one takes it; e.g. elevations numbered 4, 9 and 12 all become 4.
               if (elevationCountToUse == null)
               {
                  elevationCountToUse = entity.getElevationNumber();
               }
               else
               {
                  entity.setElevationCount(elevationCountToUse);
               }
            }
         }
      }

   }

   private void printElevCounts()
   {
      Map<String,Integer> elevCountMap = new TreeMap<String, Integer>();
      // Elevations are counted by their marker text, and the TreeMap keeps those keys in string
      // order until they are regrouped by count below.
      for(ElevationEntity elevationEntity : solution.getChildrenByClass(ElevationEntity.class, true, true))
      {
         String elevmatchValue = elevationEntity.calcMarkerText();

         Integer previousValue = elevCountMap.get(elevmatchValue);
         Integer newValue = previousValue==null ? 1 : previousValue + 1;
         elevCountMap.put(elevmatchValue, newValue);
      }

      SortedCollection<Integer, String> averageMap = new SortedCollection<Integer, String>();
      for (String key : elevCountMap.keySet())
      {
         Integer count = elevCountMap.get(key);
         // Each entry is keyed by its count, with a printable "marker --> count" line as the
         // value, so the print order is the order SortedCollection gives those keys.
         averageMap.add(count, key + " --> " + count);
      }

      System.err.println("-------------- Elev counts --------------");
      for (Iterator<String> iterator = averageMap.iterator(); iterator.hasNext();)
      {
         String s = iterator.next();
         System.err.println(s);
      }
   }

   private int getUniqueElevCount()
   {
      // The set keeps only distinct numbers across the whole solution; e.g. numbers 3, 3 and 5
      // give a count of 2.
      Set<Integer> elevationCountsSet = new HashSet<Integer>();
      for(ElevationEntity elevationEntity : solution.getChildrenByClass(ElevationEntity.class, true, true))
      {
         elevationCountsSet.add(elevationEntity.getElevationNumber());
      }

      return elevationCountsSet.size();
   }


}
