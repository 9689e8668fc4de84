/*
 * Declares a callback that receives the Solution before a solve.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.Solution;

public interface SolutionPreSolveListener {

	public void preSolve(Solution solution);
}
