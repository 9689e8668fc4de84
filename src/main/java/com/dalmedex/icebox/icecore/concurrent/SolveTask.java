/*
 * Solves one entity's context and reports completion only after its own solve and every subtask
 * attached to it have finished. A task launched on a thread that is running another task's solve
 * is offered to that task; if the running task's strategy accepts the new task's category, the new
 * task records it as its parent. notifyIfComplete, called under the dependentSubTasks lock,
 * invokes the callback, tells the monitor and then tells the parent, so completion can cascade up
 * a chain of tasks.
 */
package com.dalmedex.icebox.icecore.concurrent;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class SolveTask implements Runnable
{
	private final IceConcurrentSolveContext context;
	private SolveMonitor solveMonitor;
	private SolveTask parentTask;
	private boolean sufferedError;
	private boolean solveComplete; 
	/**
	 * This set is also the lock under which solveComplete is set and completion is checked.
	 */
	private final Set<SolveTask> dependentSubTasks = new HashSet<SolveTask>();
	private final ReentrantLock solveLock = new ReentrantLock();
	private static Logger logger = Logger.getLogger(SolveTask.class);
	
	public SolveTask(IceConcurrentSolveContext context)
	{
		this.context = context;
	}
	
	@Override
	public void run() 
	{
		//only one thread can run the solve operation at a time
		if(!solveLock.tryLock())
		{
			// A second concurrent run of the same task fails here instead of waiting for the lock.
			throw new IllegalStateException("Must be able to obtain solve lock immediately");
		}
		
		logger.info("Starting task for " + context.getIceEntity().getClass().getSimpleName() + ":" + context.getIceEntity().hashCode());
		
		//set thread local for access management
		//after obtaining solve lock
		SolveMonitor.setCurrentTask(this);
		
		//signal that the solve is starting
		context.getConcurrentSolveCallback().solveStarting();
		
		try
		{
			//solve
			context.getSolveAspect().solve();
		}
		catch(Throwable e)
		{
			// Only UNHANDLED_CRITICAL rethrows; it also sets sufferedError, so this task never
			// reports completion. HANDLED swallows the error, and the task completes as normal.
			if(SolverErrorHandled.UNHANDLED_CRITICAL.equals(context.getConcurrentSolveCallback().solveError(e)))
			{
				sufferedError = true;
				throw e;
			}
		}
		finally
		{
			solveLock.unlock();
			
			//check for solve completion
			synchronized(dependentSubTasks)
			{
				// Subtasks finishing on other threads run the same check under this lock, so
				// whichever finishes last, parent or subtask, triggers completion.
				solveComplete = true;
				notifyIfComplete(); 
			}
		}
	}
	
	public SolveMonitor getSolveMonitor() 
	{
		return solveMonitor;
	}
	
	public void setSolveMonitor(SolveMonitor solveMonitor) 
	{
		this.solveMonitor = solveMonitor;
		
		//get current thread's solve task
		SolveTask currentTask = SolveMonitor.getCurrentTask();
		// Only tasks launched from inside a running solve can gain a parent; launches from
		// elsewhere leave parentTask null.
		if(currentTask != null)
		{
			//if task is a solve dependency,
			//cache it for complete() calls
			if(currentTask.append(this))
			{
				//set self as dependent
				parentTask = currentTask;
			}
		}
	}

	private boolean append(SolveTask task) 
	{
		boolean appended = false;
		// The lock is held by this thread only between tryLock and unlock in run, so appending is
		// limited to this task's own solve.
		boolean sameThread = solveLock.isHeldByCurrentThread();
		if(sameThread)
		{
			ConcurrentSolveStrategy mine = context.getConcurrentSolveStrategy();
			ConcurrentSolveStrategy theirs = task.getIceConcurrentSolveContext().getConcurrentSolveStrategy();
			
			// A category the strategy rejects returns false, and the new task then runs with no
			// parent.
			if(mine.isSubTaskSolveCategory(theirs.getSolveCategory()))
			{
				logger.info("Appended subtask: " + task.getIceConcurrentSolveContext().getIceEntity().getClass().getSimpleName() + ":" +  task.getIceConcurrentSolveContext().getIceEntity().hashCode() + " to parent task: " + context.getIceEntity().getClass().getSimpleName() + ":" +  context.getIceEntity().hashCode());
				synchronized(dependentSubTasks)
				{
					dependentSubTasks.add(task);
				}
				appended = true;
			}
		}
		else
		{
			throw new IllegalStateException("Sub tasks can only be appended within the parent solve context");
		}
		
		return appended;
	}

	public void complete(SolveTask task) 
	{
		synchronized(dependentSubTasks)
		{
			// An unknown or already-removed subtask throws rather than being counted twice.
			if(!dependentSubTasks.remove(task))
			{
				throw new IllegalArgumentException("Unknown sub solve task");
			}
			
			notifyIfComplete();
		}
	}

	/**
	 * For example, a parent with two subtasks: when run ends the set is non-empty, so nothing
	 * happens; the first subtask leaves one; the second empties the set and the parent completes.
	 */
	private void notifyIfComplete() 
	{
		//solve is complete if local solve is complete and there are no dependent solve subtasks
		if (solveComplete && ! sufferedError && dependentSubTasks.size() == 0)
		{
			//sanity check - verify access has been released
			if(context.getConcurrentSolveAccessPolicy().hasAncestryAccess())
			{
				// Ancestry access still held at completion is reported through the callback and
				// thrown, so the monitor and the parent are never told.
				IllegalStateException ise = new IllegalStateException("Concurrent aspect for " + context.getIceEntity().getClass() + " has outstanding ancestry access");
				context.getConcurrentSolveCallback().solveError(ise);
				throw ise;
			}
			else
			{
				logger.info("Task complete for " + context.getIceEntity().getClass().getSimpleName() + ":" +  context.getIceEntity().hashCode());
				context.getConcurrentSolveCallback().solveComplete();
				solveMonitor.complete(this);
				
				// Parent notification comes last, so the parent sees this task only after the
				// monitor has counted it.
				if (parentTask != null)
				{
					parentTask.complete(this);
				}
			}
		}
	}
	
	public IceConcurrentSolveContext getIceConcurrentSolveContext()
	{
		return context;
	}
}
