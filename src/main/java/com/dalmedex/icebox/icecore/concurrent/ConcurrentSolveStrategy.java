package com.dalmedex.icebox.icecore.concurrent;

import net.lanmerex.icelib.main.Solution;

/**
 * Defines behaviors that will be used to determine the parent Solution 
 * can solve concurrently.
 *
 */
public interface ConcurrentSolveStrategy {

    /**
     * Return the if the parent Solution can solve concurrently
     */
    boolean canSolveConcurrent(Solution solution);

    /**
     * Return the SolveCategory that will be associated with a standard SolveTask
	 * launched by my owning IceConcurrentSolveAspect
     */
    SolveCategory getSolveCategory();

    /**
     * Given that the other SolveCategory is for a Sub SolveTask, determine
     * if this category is listed as a required Sub task from the owning SolveTask.
     * 
     * @param other
     */
    boolean isSubTaskSolveCategory(SolveCategory other);
}
