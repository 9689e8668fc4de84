package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.utilities.MathUtilities;

/**
 * This class helps adjust the linear location of items so that there is enough space specified
 * underneith item[i]. 
 */
public class SimpleLinearLocator
{
   class LinearWrap
   {
      float originalGap;
      float originalPos;
      float originalLength;
      SimpleLinearItem item;

      LinearWrap(SimpleLinearItem item, float originalPos, float originalLength, float originalGap)
      {
         this.item = item;
         this.originalPos = originalPos;
         this.originalLength = originalLength;
         this.originalGap = originalGap;
      }
   }

   private Vector<LinearWrap> items = new Vector<LinearWrap>();

   /**
    * Records each item's position, length and gap to the previous item's end, in iterator order.
    * The first gap is measured from 0. Example: items at 0 (length 10) and 15 (length 5) give gaps
    * 0 and 5.
    */
   public SimpleLinearLocator(Iterator<SimpleLinearItem> linearItems)
   {
      float endOfContributer = 0;

      //construct mapping
      while (linearItems.hasNext())
      {
         SimpleLinearItem item = linearItems.next();
         float length = item.getLength();
         float pos = item.getPosition();

         LinearWrap temp = new SimpleLinearLocator.LinearWrap(item, pos, length, pos
               - endOfContributer);

         items.add(temp);

         endOfContributer = pos + length;
      }
   }

   /**
    * Walks items in recorded order, carrying the shift caused by earlier items growing or moving.
    */
   public void adjustItems()
   {
      float priorItemAdjust = 0;
      for (LinearWrap parallelItem : items)
      {
         float localAdjOffset = 0;

         //get size (might have changed)
         float originalSize = parallelItem.originalLength;
         float currentSize = parallelItem.item.getLength();

         //noticed overlap happens if current runner exceeds allowed.
         //figure this time
         float originalGap = parallelItem.originalGap;
         float myCurrentPos = parallelItem.item.getPosition();
         float originalPos = parallelItem.originalPos;
         float originalPosDelta = originalPos - myCurrentPos;

         //if no gap defined or current gap reduced, add to adj up to min gap
         if (originalGap < .01f || priorItemAdjust + originalPosDelta > originalGap)
         {
            localAdjOffset = originalPosDelta - originalGap + priorItemAdjust;

            //next priormove
            priorItemAdjust = localAdjOffset - originalPosDelta + currentSize - originalSize;
         }
         else
         {
            localAdjOffset = 0;

            //prime the adjust for next support
            priorItemAdjust = currentSize - originalSize - originalPosDelta;
         }

         // Moves smaller than 0.001 are skipped.
         if (!MathUtilities.isSameFloat(0.0f, localAdjOffset, .001f))
            parallelItem.item.adjustPosition(localAdjOffset);
      }
   }
}
