/*
 * Immutable bundle of the six collaborators a concurrent solve needs: the host entity, the
 * provisory solve aspect, the concurrent aspect, the callback, the strategy and the access policy.
 * BasicConcurrentSolveAspect.doSolve builds one per launch and hands it to a SolveTask.
 * BasicConcurrentSolveAccesssPolicy reads the entity and strategy back through it to decide which
 * entity is the concurrent root.
 */
package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

/**
 * A wrapper for parameters that are used while performing a concurrent solve on the Solution Tree
 * 
 * 
 *
 */
public class IceConcurrentSolveContext {

    private final IceEntity iceEntity;
    private final IceSolveProvisoryAspect solveAspect;
    private final IceConcurrentSolveAspect concurrentSolveAspect;
    private final ConcurrentSolveCallback callback;
    private final ConcurrentSolveStrategy solveStrategy;
    private final ConcurrentSolveAccessPolicy accessPolicy;
    
    /**
     * Stores the arguments as given, with no null checks. The entity must be non-null, because the
     * access policy calls equals on getIceEntity().
     */
    public IceConcurrentSolveContext(IceEntity iceEntity, IceSolveProvisoryAspect solveAspect, 
            IceConcurrentSolveAspect concurrentSolveAspect,
            ConcurrentSolveCallback callback, 
            ConcurrentSolveStrategy solveStrategy, 
            ConcurrentSolveAccessPolicy accessPolicy) {
        this.iceEntity = iceEntity;
        this.solveAspect = solveAspect;
        this.concurrentSolveAspect = concurrentSolveAspect;
        this.callback = callback;
        this.solveStrategy = solveStrategy;
        this.accessPolicy = accessPolicy;
    }
    
    public IceEntity getIceEntity() {
        return iceEntity;
    }
    
    public IceSolveProvisoryAspect getSolveAspect() {
        return solveAspect;
    }
    
    public IceConcurrentSolveAspect getConcurrentSolveAspect() {
        return concurrentSolveAspect;
    }
    
    public ConcurrentSolveCallback getConcurrentSolveCallback() {
        return callback;
    }
    
    public ConcurrentSolveStrategy getConcurrentSolveStrategy() {
        return solveStrategy;
    }

    /**
     * BasicConcurrentSolveAspect passes a fresh policy to each context, so the ancestry flag that
     * policy holds belongs to a single launch.
     */
    public ConcurrentSolveAccessPolicy getConcurrentSolveAccessPolicy() {
        return accessPolicy;
    }
    
}
