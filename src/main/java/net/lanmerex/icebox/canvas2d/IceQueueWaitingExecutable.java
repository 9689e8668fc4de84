/*
 * Provides a queue task that another thread can block on until the task has run. executeTask runs
 * executeWaitingTask and then wakes the waiters, while stopExecution wakes them with an Error that
 * waitForExecution rethrows in the waiting thread. preAdd clears the done flag and the error, so
 * one instance can be queued again.
 */
package net.lanmerex.icebox.canvas2d;

import java.util.LinkedList;

import net.lanmerex.icebox.IceExceptionHandler;

public abstract class IceQueueWaitingExecutable extends IceQueueExecutable
{
	private boolean hasExecuted = false;
	private Object synchObject = new Object();
	private Error executionError = null;
	
	public IceQueueWaitingExecutable()
	{
		this("UnnamedIceQueueWaitingExecutable");
	}

	public IceQueueWaitingExecutable(final String name)
	{
		super(name);
	}

	abstract public void executeWaitingTask();
	
	@Override
    public void preAdd(LinkedList<IceQueueExecutable> allExecList) 
		{
        super.preAdd(allExecList);
        hasExecuted = false;
        executionError = null;
    }

    /* Must be final IceQueueWaitingExecutables may only
     * execute by calling executeWaitingTask()
     */
    @Override
	public final void executeTask()
	{
		this.executeWaitingTask();
		// If executeWaitingTask throws, this line is not reached, and waiters stay blocked unless
		// stopExecution is called.
		this.releaseWaitingThread();
	}
    
	void releaseWaitingThread()
	{
		synchronized (synchObject)
		{
			hasExecuted = true;
			synchObject.notifyAll();
		}
	}
	
	protected void stopExecution(final Error error)
	{
		executionError = error;
		releaseWaitingThread();
	}
	
	void waitForExecution()
	{
		if (ICEEventQueue.isIceEventQueueThread())
		{
			IceExceptionHandler.handleRecoverableException(
					"IceQueueWaitingExecutable.waitForExecution called from IceEventQueue thread.",
					new IllegalStateException());
			return;
		}
		
		synchronized (synchObject)
		{
			// The loop guards against spurious wakeups. An interrupt is only printed, and the wait
			// goes on.
			while (!hasExecuted)
			{
				try
				{
					synchObject.wait();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		if (executionError != null)
		{
			throw executionError;
		}
	}
}
