/*
 * Declares a callback that receives the Solution after a solve.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.Solution;

public interface SolutionPostSolveListener {

	public void postSolve(Solution solution);
}
