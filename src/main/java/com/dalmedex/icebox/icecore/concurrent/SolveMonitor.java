/*
 * Tracks solve tasks submitted to an executor between start and the end of waitForComplete. start
 * opens the queue, launch submits tasks and records their futures, and each task calls complete to
 * remove itself and raise the solved count. waitForComplete waits on snapshots of the pending
 * futures until none remain, then closes the queue and logs the count. The inProgress map also
 * serves as the lock for running and solved. A static thread-local records which task the calling
 * thread is running, which SolveTask uses to link subtasks to their parent.
 */
package com.dalmedex.icebox.icecore.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import net.lanmerex.icebox.IceExceptionHandler;

import org.apache.log4j.Logger;

public class SolveMonitor 
{
	private final ExecutorService execService;
	private final Map<SolveTask, Future<?>> inProgress = new HashMap<SolveTask, Future<?>>();
	/**
	 * The value is per thread, so code running inside a task's solve can find that task without it
	 * being passed in.
	 */
	private final static ThreadLocal<SolveTask> currentTask = new ThreadLocal<SolveTask>();
	private boolean running;
	private int solved = 0;
	private static final Logger LOG = Logger.getLogger(SolveMonitor.class);
	
	public SolveMonitor(ExecutorService execService)
	{
		this.execService = execService;
	}
	
	public void launch(SolveTask task)
	{
		synchronized(inProgress)
		{
			if(!running)
			{
				throw new IllegalStateException("Solve queue closed");
			}
			
			if(task == null)
			{
				throw new IllegalArgumentException("Solve task cannot be null");
			}
			
			if(inProgress.containsKey(task))
			{
				throw new IllegalArgumentException("Solve task cannot be launched more than once");
			}
			
			// The monitor is linked before submit so the task knows its monitor, and can attach to
			// the launching thread's task, before it can possibly run.
			task.setSolveMonitor(this);
			Future<?> future = execService.submit(task);
			inProgress.put(task, future);
		}
	}
	
	public void start()
	{
		synchronized(inProgress)
		{
			if(running)
			{
				throw new IllegalStateException("Already running");
			}
	
			running = true;
			solved = 0;
		}
	}
	
	public void complete(SolveTask task)
	{
		synchronized(inProgress)
		{
			// A task that was never launched, or was already removed, makes this throw.
			Future<?> future = inProgress.remove(task);
			if(future == null)
			{
				throw new IllegalStateException("Unknown solve task: " + task);
			}
			
			solved++;
		}
	}
		
	public void waitForComplete()
	{
		// The copy lets futures be waited on without holding the lock, which launch and complete
		// need while tasks run.
		Map<SolveTask, Future<?>> inWaiting = new HashMap<SolveTask, Future<?>>();
		synchronized(inProgress)
		{
			inWaiting.putAll(inProgress);
		}
		
		// Tasks launched during a pass are picked up by recopying; for example, a first pass waits
		// on A, A launches B, then A is dropped and B is copied, so a second pass waits on B.
		while(inWaiting.size() > 0)
		{
			for(Future<?> futur : inWaiting.values())
			{
				try 
				{
					futur.get();
				} 
				catch (ExecutionException e) 
				{
					//concurrent solve aspects are expected to report failures
					//through their callback rather than throwing
					IceExceptionHandler.handleCrash("Critical error in solve task", e);
				} 
				catch (InterruptedException e) 
				{
					// The interrupt flag is restored and waiting goes on with the next future.
					Thread.currentThread().interrupt();
				}
			}
		
			synchronized(inProgress)
			{
				for(SolveTask completed : inWaiting.keySet())
				{
					inProgress.remove(completed);
				}
				
				inWaiting.clear();
				inWaiting.putAll(inProgress);
			}
		}
		
		//done
		synchronized(inProgress)
		{
			running = false;
		}
		
		LOG.info("Executed " + solved + " concurrent solve tasks");	
	}
	
	public static final void setCurrentTask(SolveTask task)
	{
		currentTask.set(task);
	}
	
	public static final SolveTask getCurrentTask()
	{
		return currentTask.get();
	}
}
