package net.dalmedex.icecore.basemodule.interfaces;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

/**
 * This interface will be used by any class that supply merge points and also when
 * an object that is merged with this host and moved, there needs to be a callback
 * to validate that the new position still remains in the host and if it does so not
 * then that object needs to remove itself from the host's merged list of entities.
 */
public interface MergeableSnapPointHost {
	/**
	 * Used to retrieve the merge points.These may be the either the actual merge points
	 * or if there needs to be some modeling done on the snap points for merging, they will be
	 * the modeled points.
	 * @return
	 */
	public List<Point3f> getMergeableSnapPoints();
	/**
	 * Called when an object that has been merged previously has moved to a different position
	 * in the model.
	 * @param sol - the solution of the model
	 * @return - the entity if it still remains there or null if it does not intersect with itself anymore
	 */
	public EntityObject validatePositionInMainSolution(Solution sol);
}
