package net.dalmedex.industry.walls;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;

public class WallSegmentBucket extends TreeMap
{
   
   /**
    Moves the elements of an existing TreeMap that would fit in the SubWall into this bucket.
    Other elements stay in the overLoad map.
    @param subWall An AbstractSubWall that is used for bounds checking
    @param overLoad A TreeMap of segments; the ones that fit in the subWall are moved out of it.
    */
   public void collectSegments(AbstractSubWall subWall, TreeMap overLoad)
   {
      //Keep a margin on each side of the subwall
      float minValid = (subWall.getBasePoint3f().x - 2.2f);
      // minValid already subtracts 2.2, so adding 4.4 restores it and adds the same margin at the
      // far end. For example, base x 10 and length 100 give a range of 7.8 to 112.2.
      float maxValid = (minValid + subWall.getLength() + 4.4f);
      float trim = 0.0f;
      AbstractWallSegment trimmer = null;
      //Go through all the elements in the overLoad map
      
      Object keySet[] = overLoad.keySet().toArray();
      // Keys are copied to an array first so entries can be removed from overLoad during the loop.
      for(int i = 0; i < keySet.length; i++)
      {
         trim = ((Float)keySet[i]).floatValue();
         trimmer = (AbstractWallSegment)overLoad.get(keySet[i]);
         // Tests the segment's midpoint, taking the key as its start and adding half its desired
         // length.
         float newBasePointX = (trim + (0.5f * trimmer.getDesiredSegmentLength()));
         //Make sure the segment is within the range of the subwall
         if(newBasePointX >= minValid && newBasePointX <= maxValid)
         {
            overLoad.remove(keySet[i]);
            this.put(keySet[i], trimmer);
         }
      }
   }
   
   public void filterForLength(float maxLength, TreeMap overLoad, float minRemainder)
   {
      AbstractWallSegment seg_cur = null;
      Float lowKey = null;
      try {
         // Removes segments from the highest key down until the fixed lengths fit. Each one goes
         // back to overLoad under the same key with a destroy reason.
         while (this.getTotalLengthOfFixed() > maxLength)
         {
             lowKey = (Float)this.lastKey();
             seg_cur = (AbstractWallSegment)this.remove(lowKey);
             seg_cur.setDestroyReason("Fixed size segment is too large for the AbstractSubWall");
             overLoad.put(lowKey, seg_cur);
         }      
         float remainder = maxLength - this.getTotalLengthOfFixed();
         // Then keeps removing until the space left is at least minRemainder. If the bucket
         // empties first, lastKey throws NoSuchElementException, which is caught and leaves the
         // bucket empty.
         while (remainder < minRemainder)
         {
            lowKey = (Float)this.lastKey();
            seg_cur = (AbstractWallSegment)this.remove(lowKey);
            overLoad.put(lowKey, seg_cur);
            seg_cur.setDestroyReason("Inserting this fixed sized segment would leave too small a remainder");
            remainder = maxLength - this.getTotalLengthOfFixed();
         }        
      }
      catch (NoSuchElementException nsee)
      {
         System.out.println("WallSegmentBucket->filterForLength: Tanya does not see how there cannot be a fixed segment!!");
      }
   }
   /**
    * Sums desired lengths, not current X dimensions. An empty bucket gives 0.
    */
   public float getTotalLengthOfFixed()
   {
      float sum = 0.0f;
      AbstractWallSegment test = null;
      Iterator segIter = this.values().iterator();
      while (segIter.hasNext())
      {
         test = (AbstractWallSegment)segIter.next();
         sum += test.getDesiredSegmentLength();
      }
      return sum;
   }
   public void shiftChangedFixedSegments()
   {
      AbstractWallSegment seg_cur = null;
      Iterator segmentIterator = this.values().iterator();    
      while (segmentIterator.hasNext())
      {
          seg_cur = (AbstractWallSegment) segmentIterator.next();
          // A segment whose desired length differs from its width is resized and its base point
          // shifted along x by half the difference. For example, width 40 and desired length 50
          // move the base point by +5.
          if(seg_cur.getDesiredSegmentLength()!=seg_cur.getXDimension()) {
          	float diff = seg_cur.getDesiredSegmentLength()-seg_cur.getXDimension();
          	Point3f offset3f = new Point3f(diff/2.0f, 0.0f, 0.0f);
          	seg_cur.setBasePoint(MathUtilities.point3fAdd(seg_cur.getBasePoint3f(), offset3f));
          	seg_cur.setXDimension(seg_cur.getDesiredSegmentLength());
          }
      }           	
   }	
}
