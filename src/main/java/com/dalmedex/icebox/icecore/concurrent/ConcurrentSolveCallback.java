package com.dalmedex.icebox.icecore.concurrent;

/**
 * Describes the the behaviors that will be invoked while a 
 * SolveTask is solving the parent Solution.
 *
 */
public interface ConcurrentSolveCallback {

	/**
	 * Invoked when the solve of the associated SolveTask starts.
	 */
    void solveStarting();
    
    /**
     * Invoked when the solve of the associated SolveTask completes.
     */
    void solveComplete();

    /***
     * Pass the Throwable of the exception and return the SolvedErrorHandled 
     * 
     * @param t
     */
    SolverErrorHandled solveError(Throwable t);
}
