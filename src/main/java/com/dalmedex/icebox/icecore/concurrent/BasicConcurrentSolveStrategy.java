package com.dalmedex.icebox.icecore.concurrent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.lanmerex.icelib.main.Solution;

/**
 * A basic solve strategy.
 * 
 * It considers file open activities and a configured attribute on the Solution
 * to determine if the Solution can solve concurrent.
 * 
 *
 */
public class BasicConcurrentSolveStrategy implements ConcurrentSolveStrategy {

	private final SolveCategory solveCategory;
	/**
	 * Filled by copying the constructor argument, so later changes to the caller's collection do
	 * not affect it.
	 */
	private final Set<SolveCategory> subTaskSolveCategories = new HashSet<SolveCategory>();
	
	/**
	 * Initialize to NoneSolveCategory and no sub task solve categories.  No sub tasks
	 */
	public BasicConcurrentSolveStrategy() {
		// The default sub-task set holds only a NoneSolveCategory, which never matches, so
		// isSubTaskSolveCategory always returns false.
		this(new NoneSolveCategory(), Collections.singletonList((SolveCategory) new NoneSolveCategory()));
	}

	/**
	 * Initialize to specified SolveCategory and no sub task solve categories.  No sub tasks
	 * @param solveCategory
	 */
	public BasicConcurrentSolveStrategy(SolveCategory solveCategory) {
		this(solveCategory, Collections.singletonList((SolveCategory) new NoneSolveCategory()));
	}
	
	/**
	 * Initialize to NoneSolveCategory and specified sub task solve categories.
	 * @param subTaskSolveCategory
	 */
	public BasicConcurrentSolveStrategy(Collection<SolveCategory> subTaskSolveCategory) {
		this(new NoneSolveCategory(), subTaskSolveCategory);
	}
	
	public BasicConcurrentSolveStrategy(SolveCategory solveCategory, 
			Collection<SolveCategory> subTaskSolveCategory) {
		this.solveCategory = solveCategory;
		this.subTaskSolveCategories.addAll(subTaskSolveCategory);
	}
	
    @Override
    public boolean canSolveConcurrent(Solution solution) {
        boolean concurrent = false;
        
        // Requires all of these: a non-null main solution, no ICE file open in progress, and the
        // ICE_Concurrent_Solve attribute true, read with true as the fallback argument. The first
        // call here creates the OpenFileSubscriber singleton.
        if (    solution != null
             && solution.isMainSolution
             && !OpenFileSubscriber.getInstance(solution).iceFileOpenInProgress()
             && solution.getAttributeValueAsBoolean("ICE_Concurrent_Solve", true)
            ) 
        {
            concurrent = true;
        }
        return concurrent;
    }

    @Override
    public SolveCategory getSolveCategory() {
        return solveCategory;
    }

    @Override
    public boolean isSubTaskSolveCategory(SolveCategory other) {
    	boolean match = false;
    	// True as soon as any known category matches. An empty set gives false.
    	for (SolveCategory known : subTaskSolveCategories) {
    		if (known.matches(other)) {
    			match = true;
    			break;
    		}
    	}
        return match;
    }
}
