package net.dalmedex.icecore.move.moveaids.snap;

import java.util.Iterator;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionEventBroadcaster;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

import org.apache.log4j.Logger;

/*
 * Variant of the old iLine Snap Manager whose snap calculation also returns the snap result.
 */
public class ILineSnapManagerWithResult{

	private static Logger logger = Logger.getLogger(ILineSnapManager.class);

	private Solution solution;


	public ILineSnapManagerWithResult(Solution solution) {
		this.solution = solution;
	}

	
    /**
     * Returns the First (Topiest) MovementAid Result.
     */
    public MovementAidResult calculateSnap(Solution solution){
    	
    	MovementAidResult result = null;

    	//is the SnapSet snapping
        boolean isSnapping    = false;
        try{

            // Children are visited in the solution's order, and only SnapSetEntity children take
            // part; anything else is skipped.
            for ( Iterator i = this.solution.getChildren(); i.hasNext(); ){
                Object obj = i.next();

                if(!(obj instanceof SnapSetEntity)){
                	continue;
                }

                SnapSetEntity snapSetEntity = ((SnapSetEntity)obj);

                snapSetEntity.calculateSnap(solution);

                isSnapping |= snapSetEntity.isSnapping();
                // isSnapping collects the flag of every set visited up to and including the first
                // one with a result. Sets after that are never calculated.
                result = snapSetEntity.getSnapResult();

                if(result != null){
                	break; // take first Movement Aid result shortcircuit
                }


            } // end of for children

            //notify snap status changed:
            SolutionEventBroadcaster.get().publish("SnapSet_Snap_Status_Changed"    , isSnapping);

        }
        catch(Exception e){
            // Exceptions are logged and swallowed, so callers only ever see the returned result,
            // which may be null.
            logger.error("Ignored ERROR: ILineSnapManagerWithResult.calculateSnap(): " + e);
            logger.error(e.getMessage(), e);
        }


        return result;

    }
}
