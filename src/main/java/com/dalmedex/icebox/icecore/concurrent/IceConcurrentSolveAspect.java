package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

/**
 * Describes the behavior of introducing concurrency into the host IceEntity Solve
 *
 */
public interface IceConcurrentSolveAspect extends IceAspect {

	/**
	 * Start the solve of the parent Solution concurrently.
	 * 
	 * In order for this method to work, there must be an IceSolveProvisoryAspect
	 * on the host.
	 * 
	 */
    void solveConcurrent();
}
