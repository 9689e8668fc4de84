package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionFilter;

/**
 * My aspect responsible for solving my parent Solution concurrently using a Monitor thread.
 * 
 * <P/><P/>
 * Before anything is solved, I retrieve the IceSolveProvisoryAspect and check if it is
 * not-null.  I use {@link SolveAspectUtilities#requestConcurrentRootAncestorAccess()} to verify 
 * that I am in a place in the scene graph where my solve behavior is valid.
 * 
 * <P/>
 * If the strategy allows it, I will be solving my parent Solution concurrently; otherwise
 * the IceSolveProvisoryAspect solves directly.
 *
 * @param <T>
 */
public class BasicConcurrentSolveAspect<T extends IceEntity> 
    implements IceConcurrentSolveAspect, IceAspectInitialization {

    /**
     * Set by assignHost. solveConcurrent dereferences it, so assignHost must run first.
     */
    private T hostEntity;

    @Override
    public void solveConcurrent() {
    	
        // Without an IceSolveProvisoryAspect on the host, the call throws IllegalStateException
        // before any access check.
        IceSolveProvisoryAspect aspect = hostEntity.findAspect(IceSolveProvisoryAspect.class);
        if (aspect != null) {
            // first check that its alright that we are solving concurrently
            SolveAspectUtilities.requestConcurrentRootAncestorAccess();
            // If this lookup yields null, BasicConcurrentSolveStrategy rejects it and the aspect
            // solves directly.
            Solution parentSolution = NodeAspectUtilities.getParent(hostEntity, 
                                                              new SolutionFilter());
            // fails if a solve task still holds ancestry access
            SolveAspectUtilities.verifyNoAncestryAccess();
            doSolve(aspect, parentSolution);
        } else {
            throw new IllegalStateException("Host IceEntity must specify an IceSolveProvisoryAspect");
        }
    }

    /**
     * If the concurrent strategy says that the parentSolution can solve concurrently, 
     * lets go ahead and launch a new solve Task.  Otherwise perform the
     * solve as normal
     * 
     * @param aspect
     * @param parentSolution
     */
    protected void doSolve(IceSolveProvisoryAspect aspect, Solution parentSolution) {
        // Strategy, callback and policy come from factory methods on every call. Subclasses
        // override those methods to change behavior, and each task gets its own access flag.
        ConcurrentSolveStrategy strategy = createConcurrentSolveStrategy();
        
        if (strategy.canSolveConcurrent(parentSolution)) {
            SolveMonitor monitor = parentSolution.getSolveMonitor();
            IceConcurrentSolveContext context = new IceConcurrentSolveContext(hostEntity,
                                                           aspect,
                                                           this,
                                                           createConcurrentSolveCallback(),
                                                           strategy,
                                                           createConcurrentSolveAccessPolicy());
            SolveTask task = new SolveTask(context);
            // The task carries the context, so the access policy it consults is this call's new
            // instance.
            monitor.launch(task);
        } else {
            aspect.solve();
        }
    }
    
    @Override
    public void assignHost(IceEntity entity) {
        // Unchecked cast. After erasure it cannot fail here, so a wrong entity type surfaces only
        // where the host is used as T.
        hostEntity = (T) entity;
    }

    
    public T getHost() {
        return hostEntity;
    }

    @Override
    public void initialize() {
        // no state to initialize
    }

    /**
     * Create a ConcurrentSolveCallback object.
     */
    protected ConcurrentSolveCallback createConcurrentSolveCallback() {
        return new BasicConcurrentSolveCallback();
    }

    /**
     * Create a ConcurrentSolveAccessPolicy object.
     */
    protected ConcurrentSolveAccessPolicy createConcurrentSolveAccessPolicy() {
        return new BasicConcurrentSolveAccesssPolicy();
    }

    /**
     * Create a ConcurrentSolveStrategy object
     */
    protected ConcurrentSolveStrategy createConcurrentSolveStrategy() {
        return new BasicConcurrentSolveStrategy();
    }

}
