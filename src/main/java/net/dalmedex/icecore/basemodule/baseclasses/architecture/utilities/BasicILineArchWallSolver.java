/*
 * Makes sure an arch i-line always holds exactly one arch sub-wall spanning its full length,
 * creating it on first use and reusing the first child afterwards.
 */
package net.dalmedex.icecore.basemodule.baseclasses.architecture.utilities;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchSubWall;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.BasicILineWallSolver;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;

public class BasicILineArchWallSolver extends BasicILineWallSolver{

	public BasicILineArchWallSolver(ILineInterface p_iline)
	{
		super(p_iline);
	}
	
	@Override
	protected void validateSubWalls() {
		BasicArchSubWall subWall = null;
		
		if (iLine.getChildCount() == 0)
		{
			subWall = new BasicArchSubWall("Arch AbstractSubWall", Solution.typeObjectByName("BasicArchSubWallType"),Solution.optionObjectByName("BasicArchSubWall"));
			iLine.addToTree(subWall);
		}
		else
		{
			// Any existing first child is assumed to be a BasicArchSubWall; the cast fails
			// otherwise.
			subWall = (BasicArchSubWall) iLine.getChildEntityAt(0);
			
		}
	
		// The span is reset on every validation and marked modified, so the sub-wall follows
		// changes in the line's length.
		subWall.setStartPoint(new Point3f());
		subWall.setEndPoint(new Point3f(iLine.getLength(), 0, 0));
		subWall.setRotationVector(0, 0, 0);
		subWall.setModified(true);	
	}

	@Override
	public boolean isActive()
	{
		return true;
	}

}
