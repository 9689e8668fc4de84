package net.dalmedex.icecore.basemodule.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.basemodule.baseclasses.BasicFrameToFrameConnectionHW;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicPanelSubILine;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.GeneralSegmentSizeSolver;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.panels.PanelSegmentInterface;

public class FrameToFrameConnectionHWSolverForSubILine
{
     /*
      * There are two ways to size framToFrame HW.
      * 1. There are Stack HW size list defined. In this case, we use smaller HW to stack up to fill in big segment.
      * 2. No configured stack HW size. In this case, we create one HW with the height of the chosen adjacent segment.
      */
     public void solveFrameToFrameConnectionHWs(BasicSubILine ifline)
     {
     	ChildPool<BasicFrameToFrameConnectionHW> hwPool = new ChildPool<BasicFrameToFrameConnectionHW>(ifline, BasicFrameToFrameConnectionHW.class);
     	Segment ps = null;
     	Segment ns = null;
     	// Walks consecutive segment pairs. The first segment only becomes ps, so n segments give
     	// n-1 joints and a single segment gives none.
     	for (Iterator<Segment> iterator = ifline.getSegments().iterator(); iterator.hasNext();) 
     	{
			ns= iterator.next();
			if(ps!=null)
			{
				configureHW(hwPool, ps, ns, ifline);
			}
			ps = ns;
		}
     	// Runs once, after every joint has taken its HW from the pool.
     	hwPool.destroy();
     }
     
     /*
      * Unused; the pool version below is used instead.
      */
     private void configureHW(BasicFrameToFrameConnectionHW hw, Segment ps, Segment ns, BasicSubILine ifline)
     {
    	 Segment s = null;
 		if(ifline.usingTallestSegmentToCreateConnectionHW())
 		{
 			s= ifline.usingTallestSegmentToCreateConnectionHW() 
 			&& ps.getHeight()<ns.getHeight()? ns : ps;
 		}
 		else
 		{
 			s= ps.getHeight()<ns.getHeight()? ps : ns;
 		}
 			
 		if(hw!=null)
 		{
     		hw.setConnectionHeight(s.getHeight());
 			hw.setBasePoint(ns.getBasePoint3f());
 		}
     }
     
     /*
      * Two cases:
      * 1. frameToFrameConnectionHW configuration needs same as Segment;
      * 		one HW per panel segment of the chosen segment, stacked up from z = 0.
      * 2. frameToFrameConnectionHW configuration does not need same as Segment;
      * 		one HW for the whole height, or a stack of HW sized from the configured size list.
      */
     protected void configureHW(ChildPool<BasicFrameToFrameConnectionHW> hwPool, Segment ps, Segment ns, BasicSubILine ifline)
     {
    	 Segment s = null;
  		// The inner usingTallest check repeats the outer one, so this branch picks the taller
  		// segment and keeps ps on a tie. The else branch picks the shorter one and keeps ns on a
  		// tie.
  		if(ifline.usingTallestSegmentToCreateConnectionHW())
  		{
  			s= ifline.usingTallestSegmentToCreateConnectionHW() 
  			&& ps.getHeight()<ns.getHeight()? ns : ps;
  		}
  		else
  		{
  			s= ps.getHeight()<ns.getHeight()? ps : ns;
  		}
    	
  		boolean needSameAsSegment = ifline.frameToFrameConnectionHWStackConfigurationNeedSameAsSegment();
  		if(needSameAsSegment)
  		{
    		BasicPanelSubILine pswapel = (BasicPanelSubILine)s.getPanelSubILine();
    		if(pswapel!=null)
    		{
    			Map psmap = pswapel.getSegmentMap();
    			
    			// totalH restarts at zero for each joint. The stack rises from z = 0, not from the
    			// base point's z; only x and y come from ns.
    			float totalH = 0;
    			Point3f basepoint = ns.getBasePoint3f();
    			
    			Collection<PanelSegmentInterface> collection = psmap.values();
    			for (Iterator<PanelSegmentInterface> iterator2 = collection.iterator(); iterator2.hasNext();) 
    			{
    				PanelSegmentInterface pi = iterator2.next();
    				//get the height from the panelsegment, not the core panel segment.
    				float sh = pi.getPanelHeight();
    				// next() may yield null. That panel segment then gets no HW and totalH does
    				// not advance, so later HW sit lower.
    				BasicFrameToFrameConnectionHW hw = hwPool.next();
    		 		if(hw!=null)
    		 		{
    		     		hw.setConnectionHeight(sh);
    		     		hw.setBasePoint(basepoint.x, basepoint.y, totalH);
		 				
		 				setProductSpecificAttribute(hw, ps, ns);
    		     		
    		     		totalH+=sh;
		 				hw.setPreviousSegment(ps);
		 				hw.setNextSegment(ns);
    		 		}
    			}
    		}
  		}
  		else
  		{
    		float[][] ss = ifline.getFrameToFrameConnectionHWSizeList();
    		// With no size list, one HW spans the chosen segment's full height at ns's base point.
    		if(ss == null)
    		{
		 		BasicFrameToFrameConnectionHW hw = hwPool.next();
		 		if(hw!=null)
		 		{
		     		hw.setConnectionHeight(s.getHeight());
		 			hw.setBasePoint(ns.getBasePoint3f());
		 			
		 			setProductSpecificAttribute(hw, ps, ns);
		 			
		 			hw.setPreviousSegment(ps);
		 			hw.setNextSegment(ns);
		 		}
    		}
    		else
    		{
    			float h = s.getHeight();
    			GeneralSegmentSizeSolver hwSolver = new GeneralSegmentSizeSolver(ss, ifline.getMaxNumberOfStackFrameToFrameConnectionHW(), ifline.getCurrentType().getId());
    			float[] sizeHs = hwSolver.getSegmentSizes(h);
    			Point3f bp = ns.getBasePoint3f();
    			// Example: sizes {40, 30, 30}, base z 0, core height diff 5 give HW at z 0, 35 and
    			// 65.
    			float counterSTriggerHeight = 0;
    			float basez = bp.z;
    			boolean isFirstHW = true;
    			//use the core panel height difference of the segment 
    			counterSTriggerHeight = s.getCorePanelHeightDiff();
    			for (float sh : sizeHs) {
    		 		BasicFrameToFrameConnectionHW hw = hwPool.next();
    		 		if(hw!=null)
    		 		{
    		     		hw.setConnectionHeight(sh);
    		     		hw.setBasePoint(bp.x, bp.y, basez);
    		     		
    					setProductSpecificAttribute(hw, ps, ns);
    					
		     			hw.setPreviousSegment(ps);
		     			hw.setNextSegment(ns);
		     			
    		     		basez += sh;
    		     		
    		     		//only the HW after the first one is shifted down by the core panel height difference
    		     		if(isFirstHW)
    		     		{
        		     		// Only the first step is reduced. If the first pool slot is null, the
        		     		// reduction moves to the next HW that is set.
        		     		basez -= counterSTriggerHeight;	
        		     		isFirstHW = false;
    		     		}
    		 		}
    			}
    		}
  		}
     }
     
     /**
      * Hook for subclasses, called for every HW before its segments are set.
      */
     protected void setProductSpecificAttribute(BasicFrameToFrameConnectionHW hw, Segment ps, Segment ns)
     {
    	//Do nothing in the basemodule
     }
     
}
