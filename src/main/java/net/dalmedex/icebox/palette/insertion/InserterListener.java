package net.dalmedex.icebox.palette.insertion;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * When added to an object, results in a process before the object is inserted into the canvas. 
 * The object implementing this interface has the opportunity to do a full override of the results of this
 * to produce a completely different solution.
 * 
 * Methods of InserterListener mutate the object being sent through before it is inserted into the canvas.
 */
public interface InserterListener {
	/**
	 * Process the solution before it is inserted into the canvas.
	 * 
	 * It is perfectly acceptable to simply return the solution reference with no changes.
	 * 
	 * @param insertMode is the mode which was selected to insert the solution, this is a combination
	 * of what the solution allows as modes, and what the canvas preference /preferences are as chosen
	 * by the user.
	 * @param webUserSolution to be inserted after this operation.
	 * @return Solution that should be inserted.  Since this method may have mutated the solution in some
	 * way, it is important to do something with this new version rather than ignoring the return value
	 * since the implementing object has the opportunity to override completely what is added to the canvas.
	 */
	Solution preProcessInsertSolution(DrawMode insertMode, Solution webUserSolution);
}
