/*
 * Solves post sub-ilines with the panel solver's steps and adds checkLength. It sums the lengths
 * of direct children that are SegmentBase instances, and when that sum differs from the sub-iline
 * length by more than 0.001, it logs both values at debug level. The check changes no segment and
 * returns nothing.
 */
package net.dalmedex.icecore.basemodule.baseclasses.panels;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SegmentBase;
import net.dalmedex.icecore.basemodule.interfaces.SubILineBaseInterface;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

import org.apache.log4j.Logger;

/**
 * A base solver for solving Posts. It can check whether the solved posts
 * add up to the sub-iline's length.
 */

public class GeneralPostSubILineSolver extends GeneralPanelSubILineSolver {
	private static Logger logger = Logger.getLogger(GeneralPostSubILineSolver.class);

	public GeneralPostSubILineSolver(SubILineBaseInterface silbi) {
		super(silbi);
	}
	
	protected void checkLength(){
		float totalPostLengh = 0;
		Iterator postsIt = ((EntityObject)subILine).getChildren();
		while (postsIt.hasNext()){
			EntityObject child = (EntityObject)postsIt.next();
			if (child instanceof SegmentBase)
				totalPostLengh += ((TransformableInterface)child).getLength();
		}
		
		if (!MathUtilities.isSameFloat(totalPostLengh, subILine.getLength(), 0.001F)){
			logger.debug("solved Posts length is different from Intersection's height: intersection height = "
					+ subILine.getLength()
					+ " Posts length = " + totalPostLengh);
		}
	}
}
