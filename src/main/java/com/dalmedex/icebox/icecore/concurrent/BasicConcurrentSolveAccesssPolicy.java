package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;

/**
 * A basic policy pertaining to ancestryAccess.
 * 
 * If the IceEntity is the root concurrent solve ancestor, then throw an IllegalStateException 
 * if a previous solve Task has not released ancestry access.
 * 
 * If the IceEntity is the root concurrent solve ancestor, then ancestry access must be granted
 * or an IllegalStateException will be thrown.
 * 
 * If the IceEntity is the root concurrent solve ancestor, then a solve task must release ancestry
 * before completion or an IllegalStateException will be thrown.
 * 
 *
 */
public class BasicConcurrentSolveAccesssPolicy implements ConcurrentSolveAccessPolicy {

	/**
	 * Gate flag. It is set when the root concurrent entity requests access and cleared by either
	 * release method.
	 */
	private boolean ancestryAccess = false;
	
	/* (non-Javadoc)
	 * @see com.dalmedex.icebox.icecore.concurrent.ConcurrentSolveAccessPolicy#requestAncestryAccess(com.dalmedex.icebox.icecore.concurrent.SolveTask, com.dalmedex.icebox.icecore.entity.IceEntity)
	 */
	@Override
    public void requestAncestryAccess(SolveTask task, IceEntity entity) {
        // Only the root concurrent entity takes the gate; for any other entity this does nothing.
        // A second root request before release throws IllegalStateException.
        if (requiresAncestryAccess(task, entity)) {

            // first confirm that we are not already in a SolveTask and already have ancestry access
            verifyNoAncestryAccess();

            // take ownership to ancestry for the moment
            ancestryAccess = true;
        }
    }

    /* (non-Javadoc)
     * @see com.dalmedex.icebox.icecore.concurrent.ConcurrentSolveAccessPolicy#releaseAncestryAccess()
     */
    @Override
    public void releaseAncestryAccess() {
        // release ownership of ancestry.  Other solve Tasks can now access
        ancestryAccess = false;
    }

    /* (non-Javadoc)
     * @see com.dalmedex.icebox.icecore.concurrent.ConcurrentSolveAccessPolicy#verifyNoAncestryAccess()
     */
    @Override
    public void verifyNoAncestryAccess() {
        // current SolveTask has released ancestry.  Now the next SolveTask can start
        if (ancestryAccess) {
            throw new IllegalStateException("Ancestry access still granted");
        }
    }

    /* (non-Javadoc)
     * @see com.dalmedex.icebox.icecore.concurrent.ConcurrentSolveAccessPolicy#verifyAndReleaseAncestryAccess(com.dalmedex.icebox.icecore.concurrent.SolveTask, com.dalmedex.icebox.icecore.entity.IceEntity)
     */
    @Override
    public void verifyAndReleaseAncestryAccess(SolveTask task, IceEntity entity) {
        // SolveTask has completed.  Ensure that it has released ancestry
        if (isRootConcurrentEntity(task, entity)) {
            // At completion the root must still hold access, which is then cleared. Finding it
            // already released throws. Non-root entities pass through unchanged.
            if (ancestryAccess) {
                // lower the gate
                ancestryAccess = false;
            } else {
                throw new IllegalStateException("Cannot crawl the Solution outside of the root concurrent IceEntity while solve is in progress");
            }
        }
    }

    /* (non-Javadoc)
     * @see com.dalmedex.icebox.icecore.concurrent.ConcurrentSolveAccessPolicy#hasAncestryAccess()
     */
    @Override
    public boolean hasAncestryAccess() {
        return ancestryAccess;
    }
    
    /**
     * 
     * @param task
     * @param entity
     * @return true if the entity is the root concurrent solve ancestor
     */
    protected boolean requiresAncestryAccess(SolveTask task, IceEntity entity) {
        return isRootConcurrentEntity(task, entity);
    }
    
    /**
     * An IceEntity is a root concurrent IceEntity either because it is the host for this concurrent aspect
     * or its a Solution and the ConcurrentSolveStrategy says that its the root of concurrent solve.
     * @param task
     * @param entity
     * @return true if the IceEntity is the host for the concurrent aspect or if it
     * is a Solution capable of solving concurrently
     */
    protected boolean isRootConcurrentEntity(SolveTask task, IceEntity entity) {
        // True when the entity equals the context's host entity, or when it is a Solution that the
        // context strategy would solve concurrently. A null entity yields false, since
        // equals(null) is false and instanceof fails.
        return task.getIceConcurrentSolveContext().getIceEntity().equals(entity) 
                ||
               (      (entity instanceof Solution)
                  &&  (task.getIceConcurrentSolveContext()
                               .getConcurrentSolveStrategy()
                               .canSolveConcurrent((Solution)entity)));
    }
}
