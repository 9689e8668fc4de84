package com.dalmedex.icebox.icecore.concurrent;

/**
 * A basic callback to be used with my strategy and access policy
 * 
 *
 */
public class BasicConcurrentSolveCallback implements ConcurrentSolveCallback {

	@Override
	public void solveStarting() {
		return;
	}

	@Override
	public void solveComplete() {
		return;
	}

	@Override
	public SolverErrorHandled solveError(Throwable t) {
		// Every solve error is reported as unhandled and critical; the start and completion hooks
		// do nothing.
		return SolverErrorHandled.UNHANDLED_CRITICAL;
	}

}
