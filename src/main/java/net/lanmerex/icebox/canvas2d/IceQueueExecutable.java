package net.lanmerex.icebox.canvas2d;

import java.util.LinkedList;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxUncaughtExceptionHandler;

public abstract class IceQueueExecutable
{
	private final String name;
	
    public IceQueueExecutable()
    {
    	// Instances created without a name all share this default name.
    	this("UnnamedIceQueueExecutable");
    }
    
    public IceQueueExecutable(final String name)
    {
    	this.name = name;
    }

    abstract public void executeTask();

    /*
     * Override this method to return true if spawned IceEventQueueExecs are considered "allowed".
     */
    public boolean isSpawnedChildIceEventQueueExecAllowed()
    {
    	return false;
    }

    public void preAdd(LinkedList<IceQueueExecutable> allExecList)
    {
    	// Do nothing, but subclasses can override.
    }

    @Override
    public String toString()
    {
    	return this.getName();
    }
    
	public final String getName() 
	{
		return name;
	}
	
	/**
	 * true indicates that the static timer in ICEEventQueue should be
	 * used to measure this executable.
	 * 
	 * @return whether the static timer may be used
	 */
	protected boolean allowStaticTimer() {
		return false;
	}
    
    /**
     * These timer hooks are no-ops here.
     */
    public void startTimer() { /* nothing */ }
    public void stopTimer() { /* nothing */ }

	/**
	 * Errors are always rethrown here. Only Exceptions go through handleException.
	 */
	public void handleError(Error error)
	{
		throw error;
	}
	
	public void handleException(Thread ieqThread, Exception exception)      {
        // When this flag is off, the exception is dropped without any report.
        if(IceApp.CATCH_ALL_UNCAUGHT_EXCEPTIONS)
        {
            IceBoxUncaughtExceptionHandler.handleException(ieqThread,exception);
        }
    }
}
