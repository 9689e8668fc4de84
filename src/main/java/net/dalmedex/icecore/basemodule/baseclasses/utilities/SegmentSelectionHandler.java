/*
 * Moves a segment's selection one step through three nesting levels on each call: the iline above
 * the segment's sub-iline, that sub-iline, and the segment itself. handleSelect reads which level
 * is currently selected, clears it and selects the next one. The selectByILine flag switches
 * between a top-down order and a segment-first order. The protected hooks let subclasses change
 * which level comes next; both boolean hooks return false here.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;

public class SegmentSelectionHandler
{
   /**
    * The iline and sub-iline are looked up from this segment on every call, so replacing it
    * through setSegment retargets the handler without any other state to reset.
    */
   private SegmentBase segment;

   public SegmentSelectionHandler(SegmentBase segment)
   {
      this.segment = segment;
   }

   /**
    * Trace with selectByILine true and nothing selected: the sub-iline is selected; the next call
    * selects the segment; the next deselects it. With selectByILine false and the segment already
    * selected, the iline is selected instead, or the sub-iline when there is no iline.
    */
   public void handleSelect(boolean selectByILine, boolean forceFindPreviousSelectedSubILine,
         boolean forceRequestSelectIL)
   {
      //get my own stuff
      SubILineBaseInterface mySubILine = segment.getMyParentSubILine();
      // The iline may be null for a sub-iline without a parent, and every branch then falls back
      // to the sub-iline. The sub-iline itself must be non-null or this throws.
      ILineInterface myILine = mySubILine.getMyParentILine();

      //if I'm selecting my iline
      if (myILine != null && myILine.isSelected())
      {
         //deselect iline
         myILine.setSelected(false);

         //if more than one child subiline, or force select subwall, select subwall
         if (hasMoreThanOneSubILine(myILine) || forceSelectSubILine())
            mySubILine.setSelected(true);
         else
            if (selectByILine)
               mySubILine.setSelected(true);
            else
               segment.setSelected(true);
      }

      //else if I'm selecting a subwall
      else if (mySubILine.isSelected())
      {
         //deselect subwall
         mySubILine.setSelected(false);

         //select the segment
         segment.setSelected(true);
      }

      //else if I'm selecting a segment
      else
         if (segment.isSelected())
         {
            //if I selected subiline
            if (!selectByILine)
            {
               //select parent iline
               if (myILine != null)
                  myILine.setSelected(true);
               else
                  mySubILine.setSelected(true);
            }

            //else if I selected segment with subiline
            else
            {
               //deselect segment
               segment.setSelected(false);
            }
         }
         else
            if (!selectByILine) //select by segment
            {
               // When nothing is selected in segment mode, this hook decides whether the first
               // click goes straight to the segment. It first clears the whole iline tree with
               // deselectIncludingChildren so that only the segment stays selected.
               if (selectSegmentHighPriority())
               {
                  //deselect iline
                  if (myILine != null)
                     myILine.deselectIncludingChildren();

                  //select segment
                  segment.setSelected(true);
               }
               else if (myILine != null)
                  myILine.setSelected(true);
               else
                  mySubILine.setSelected(true);
            }
            else //select by subiline / object
               if (myILine != null && myILine.areAnySubILinesSelected())
               {
                  // A sibling sub-iline of the same iline is already selected. Select this
                  // sub-iline unless something beneath it is already selected, in which case go
                  // down to the segment.
                  if (!mySubILine.areAnyChildrenSelected())
                     mySubILine.setSelected(true);
                  else
                     segment.setSelected(true);
               }
               else
                  if (!mySubILine.isSelected() && !mySubILine.areAnyChildrenSelected())
                     if (myILine == null || myILine.areAnyChildrenSelected())
                        mySubILine.setSelected(true);
                     else
                        myILine.setSelected(true);
                  else
                     segment.setSelected(true);
   }

   /**
    * Returning true makes a selected iline always hand over to the sub-iline, even when it has a
    * single sub-iline.
    */
   protected boolean forceSelectSubILine()
   {
      return false;
   }

   /**
    * Returning true makes an unselected segment take the selection directly in segment mode
    * instead of starting at the iline.
    */
   protected boolean selectSegmentHighPriority()
   {
      return false;
   }

   /**
    * Example: with getSubWallCount() of 2 this is true, so from a selected iline the next click
    * selects the sub-iline rather than the segment.
    */
   protected boolean hasMoreThanOneSubILine(ILineInterface ili)
   {
      return ili.getSubWallCount() > 1;
   }

   protected void selectAllSegments(ILineInterface ili)
   {
      ili.selectAllSegments();
   }

   public void setSegment(SegmentBase segment)
   {
      this.segment = segment;
   }
}
