/*
 * Routes solve calls and ancestry-access requests for the solve task bound to the calling thread.
 * solve prefers an entity's concurrent solve aspect over its plain solve aspect. The access
 * methods read the task that SolveMonitor stored for the current thread and forward to the access
 * policy held in that task's context. They do nothing on a thread that has no task. The executor
 * is built on first request and then shared.
 */
package com.dalmedex.icebox.icecore.concurrent;

import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SolveAspectUtilities
{
	private static ExecutorService execService;
	
	public static void solve(IceEntity entity)
	{
		// The concurrent aspect takes priority; an entity with neither aspect is left unsolved
		// with no error.
		IceConcurrentSolveAspect concurrentAspect = entity.findAspect(IceConcurrentSolveAspect.class);
		
		if(concurrentAspect != null)
		{
			concurrentAspect.solveConcurrent();
		}
		else
		{
			IceSolveProvisoryAspect solveAspect = entity.findAspect(IceSolveProvisoryAspect.class);
			if(solveAspect != null)
			{
				solveAspect.solve();
			}
		}
	}
	
	public static void verifyAndReleaseAncestryAccess(IceEntity ancestor)
	{
		SolveTask task = SolveMonitor.getCurrentTask();
		if(task != null)
		{
			getConcurrentSolveAccessPolicy(task).verifyAndReleaseAncestryAccess(task, ancestor);
		}
	}
	
	public static void requestAncestorAccess(IceEntity ancestor)
	{
		SolveTask task = SolveMonitor.getCurrentTask();
		if(task != null)
		{
			getConcurrentSolveAccessPolicy(task).requestAncestryAccess(task, ancestor);
		}
	}
	
	public static void requestConcurrentRootAncestorAccess()
	{
		SolveTask task = SolveMonitor.getCurrentTask();
		if(task != null)
		{
			// The root ancestor is the entity of the current task's own context, so no entity has
			// to be passed in.
			getConcurrentSolveAccessPolicy(task).requestAncestryAccess(task, task.getIceConcurrentSolveContext().getIceEntity());
		}
	}
	
	public static void verifyNoAncestryAccess()
	{
		SolveTask task = SolveMonitor.getCurrentTask();
		if(task != null)
		{
			getConcurrentSolveAccessPolicy(task).verifyNoAncestryAccess();
		}
	}
	
	public static void releaseAncestorAccess()
	{
		SolveTask task = SolveMonitor.getCurrentTask();
		if(task != null)
		{
			getConcurrentSolveAccessPolicy(task).releaseAncestryAccess();
		}
	}
	
	/**
	 * Each task carries its own policy in its context, so access is tracked per task rather than
	 * globally.
	 */
	private static ConcurrentSolveAccessPolicy getConcurrentSolveAccessPolicy(SolveTask task)
	{
		return task.getIceConcurrentSolveContext().getConcurrentSolveAccessPolicy();
	}
	
	public static ExecutorService getOrCreateSolveExecutorService()
	{
		if(execService == null)
		{
			int processorCount = Runtime.getRuntime().availableProcessors();
			
			//leave one processor free, but use at least one
			int solveProcessorCount = (processorCount > 1) ? (processorCount - 1) : 1;
			
			// The pool size comes from the processor count; for example, 8 processors give 7
			// threads and a single processor gives 1.
			execService = Executors.newFixedThreadPool(solveProcessorCount, new SolveThreadFactory());
		}
		
		return execService;
	}
}
