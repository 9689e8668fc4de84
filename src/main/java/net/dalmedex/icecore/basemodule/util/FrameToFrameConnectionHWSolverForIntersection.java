/*
 * Sets the height of an intersection's frame-to-frame connection hardware from the intersection's
 * wall heights. The public method finds the first child of that type; when one exists, its
 * connection height becomes either the tallest adjacent sub-wall height or the shortest wall
 * height, as the intersection's flag selects.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicFrameToFrameConnectionHW;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;

public class FrameToFrameConnectionHWSolverForIntersection
{
     
     public void solveFrameToFrameConnectionHWs(BasicIntersection intersection)
     {
     	BasicFrameToFrameConnectionHW hw = getHW(intersection);
     	// With no such child the call changes nothing.
     	if(hw!=null)
    		hw.setConnectionHeight(getReferencedPanelSize(intersection));
     }
     
     private float getReferencedPanelSize(BasicIntersection intersection)
     {
  		// For example, walls of 80 and 120 with a tallest adjacent sub-wall of 120 give 120 when
  		// the flag is set, otherwise 80.
  		return  intersection.usingTallestSegmentToCreateConnectionHW() ? intersection.getTallestAdjacentSubWallHeight() : intersection.getShortestWallHeight();
     }
     
     private BasicFrameToFrameConnectionHW getHW(BasicIntersection intersection)
     {
         Vector<EntityObject> cv = intersection.getChildrenVector();
         for (Iterator<EntityObject> iterator = cv.iterator(); iterator.hasNext();) {
             EntityObject entityObject = iterator.next();
             if(entityObject instanceof BasicFrameToFrameConnectionHW)
             {
             	// Only the first match in child order is returned, so any further connection
             	// children are left unchanged.
             	return (BasicFrameToFrameConnectionHW)entityObject;
             }
         }
         return null;
     }
}
