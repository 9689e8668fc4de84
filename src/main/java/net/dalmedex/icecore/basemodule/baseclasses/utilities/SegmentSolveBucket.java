package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.NoSuchElementException;
import java.util.TreeMap;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubIlineBase;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSubILine;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;

import org.apache.log4j.Logger;

/**
 * This class is responsible for holding segments for a specific iline, sub iline pairing
 * and then helping solve the segment lengths.
 */
public class SegmentSolveBucket extends TreeMap<Float, SegmentBase>
{
   private static Logger logger = Logger.getLogger(SegmentSolveBucket.class);

   /**
    * Basically look thru all the segments in that room and pull out the ones that
    * are going to be contained in this room.
    * 
    * @param map the TreeMap of segments to inspect
    */
   public void collectSegments(SubILineBaseInterface silbi, TreeMap<Float, SegmentBase> map)
   {
      //needs to collect the segments that belong in this subwall
      Object[] keys = null;

      // The subiline's origin, converted into the bucket owner's space. Its x is the subiline's
      // offset along the chain.
      float swChainLengthDim = silbi.getBucketGroup().convertToBucketOwnerSpace(new Point3f(),
            (EntityObject) silbi).x;

      float fromDrawnStartP = swChainLengthDim - silbi.getStartPullBack();
      // The accepted range is widened by both pullbacks. Example: offset 100, start pullback 2,
      // length 50, end pullback 3 gives 98..153.
      float fromDrawnEndP = fromDrawnStartP + silbi.getLength() + silbi.getStartPullBack()
            + silbi.getEndPullBack();
      float currentKey = 0.0f;

      SegmentBase currentSeg = null;
      // Keys are copied to an array first so that entries can be removed from the map inside the
      // loop.
      keys = map.keySet().toArray();
      for (int i = 0; i < keys.length; i++)
      {
         currentKey = (Float) keys[i];
         currentSeg = map.get(keys[i]);

         // Membership is decided by the segment's midpoint plus its move intention, not by its
         // start key. Example: key 10, desired length 20, offset 5 gives 25.
         float segmentIntendedPos = currentKey + (0.5f * currentSeg.getDesiredSegmentLength())
               + currentSeg.getMoveIntentionOffset();

         if (segmentIntendedPos >= fromDrawnStartP && segmentIntendedPos <= fromDrawnEndP)
         {
            // Moved segments leave the source map, so a segment lands in only one bucket.
            map.remove(keys[i]);
            put(currentKey, currentSeg);
         }
      }
   }

   /**
    * Filters the segments in this bucket down to find only the ones whose desired length is BIGGER than what can possibly allow in the given total
    * 
    * @param bucketTotalLength (Float) is the total length of that bucket
    * @param filteredSegments (TreeMap<Float, SegmentBase would be good>)
    * @param possibleFixedSize (float) length of the fixed size segment
    */
   public void filterForLength(float bucketTotalLength,
         TreeMap<Float, SegmentBase> filteredSegments, float possibleFixedSize,
         boolean preserveSegsFromStart, SubILineBaseInterface mySilbi)
   {
      // firstKey() and lastKey() throw NoSuchElementException once the bucket is empty. The catch
      // below then ends the loop with a warning.
      try
      {
         SegmentBase currentSeg = null;
         float currentSum = 0.0f;
         float currentKey = 0.0f;

         currentSum = getTotalLengthOfFixed();

         // If the fixed total already matches within 1e-3, nothing is trimmed.
         if (!MathUtilities.isSameFloat(currentSum, bucketTotalLength, 1e-3f))
         {
            // Trims while the fixed total leaves less than possibleFixedSize of room, with 0.1
            // slack. Example: bucket 100, fixed size 10 keeps looping while the sum is over 90.1.
            while (currentSum > ((bucketTotalLength + 0.1f) - possibleFixedSize))
            {
               currentKey = 0.0f;
               currentSeg = null;

               // A lone suppressed worksurface segment shorter than the bucket is kept unchanged.
               // The cast requires worksurface subilines to hold only WorksurfaceSegment.
               if (mySilbi instanceof BasicWorksurfaceSubILine && size() == 1)
               {
                  WorksurfaceSegment segToCheck = (WorksurfaceSegment) get(firstKey());
                  if (segToCheck.isSuppressed()
                        && segToCheck.getDesiredSegmentLength() < bucketTotalLength)
                     return;
               }

               if (mySilbi instanceof BasicWorksurfaceSubILine && size() > 1)
               {
                  //if only 2 pick by intersection types, else second to last
                  if (size() == 2)
                  {
                     GeneralIntersectionInterface start = mySilbi.getStartIntersection();
                     GeneralIntersectionInterface end = mySilbi.getEndIntersection();

                     //both ends have the same intersection type
                     if (start != null && end != null
                           && start.getIntersectionType() == end.getIntersectionType())
                     {
                        // With matching intersection types the first segment is chosen, or the
                        // second if the first is suppressed.
                        currentKey = (Float) keySet().toArray()[0];

                        SegmentBase tempSeg = get(currentKey);
                        if (tempSeg instanceof WorksurfaceSegment)
                        {
                           if (((WorksurfaceSegment) tempSeg).isSuppressed())
                              currentKey = (Float) keySet().toArray()[1];
                        }

                     }
                     else
                        //if the start has the higher intersection type, take the second
                        if (start != null && end != null
                              && start.getIntersectionType() > end.getIntersectionType())
                        {
                           currentKey = (Float) keySet().toArray()[1];
                        }
                        else
                        {
                           currentKey = (Float) keySet().toArray()[0];
                        }
                  }
                  else
                  {
                     // With three or more worksurface segments, the second to last is chosen.
                     currentKey = (Float) keySet().toArray()[size() - 2];
                  }
               }
               else
               {
                  // Trimming from the end keeps the leading segments, and trimming from the start
                  // keeps the trailing ones.
                  if (preserveSegsFromStart)
                     currentKey = firstKey();
                  else
                     currentKey = lastKey();
               }

               currentSeg = get(currentKey);

               //check and see if once solved it will fit
               float prospectiveWidth = currentSeg.getDesiredSegmentLength()
                     + (bucketTotalLength - currentSum);

               if (prospectiveWidth > 0.0f)
               {
                  Vector lengths = ((BasicSubIlineBase) mySilbi)
                        .getSegmentLengthsGenerator(true).getDesiredSegmentLengths(
                              prospectiveWidth, currentSeg.getDesiredSegmentLength());

                  //if we can make a segment of that size and not more process it
                  if (lengths.size() == 1)
                  {

                     if (mySilbi instanceof BasicWorksurfaceSubILine)
                     {
                        currentSeg.systemHardCodeLength(prospectiveWidth, true);
                        //solve now as part of this
                        return;
                     }else
                     {
                        currentSeg.systemHardCodeLength(((Float) lengths.get(0)).floatValue(),
                           true);
                        return;
                     }

                     
                  }
               }

               // A segment that can't be resized is moved out to filteredSegments with a destroy
               // reason, and the sum is then recomputed.
               remove(currentKey);
               currentSeg.setDestroyReason(
                     "Fixed size segment is too large for the AbstractSubWall");

               filteredSegments.put(currentKey, currentSeg);

               currentSum = getTotalLengthOfFixed();
            }
         }
      }
      catch (NoSuchElementException ex)
      {
         logger.warn(ex.getMessage()
               + " WallSegmentBucket->filterForLength: Dana does not see how there cannot be a fixed segment!!");
      }
   }

   /**
    * Returns the total length of all the segments with a fixed length
    * @return (float) total length of all fixed segs in this bucket
    */
   public float getTotalLengthOfFixed()
   {
      // Sums the desired length of every segment in the bucket. Gives 0 when the bucket is empty.
      float currentSum = 0.0f;

      for (SegmentBase block : this.values())
      {
         currentSum += block.getDesiredSegmentLength();
      }

      return currentSum;
   }

}
