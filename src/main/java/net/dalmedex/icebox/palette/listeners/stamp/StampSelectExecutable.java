package net.dalmedex.icebox.palette.listeners.stamp;

import java.util.Queue;

import net.lanmerex.icebox.canvas2d.IceQueueExecutable;

public abstract class StampSelectExecutable extends IceQueueExecutable
{
    /**
     * Set by setStampPath before executeTask runs and null until then; subclasses read it
     * directly.
     */
    protected Queue<String> path;

    private boolean executeInQueue;

    /**
     * Converts a stamp select path to a IceQueueExecutable.
     */
    public StampSelectExecutable(boolean executeInQueue) {
        // Fixed at construction because there is no setter.
        this.executeInQueue = executeInQueue;
    }

    /**
     * Whether the stamp event should be put on the queue.
     * @return true if you want the stamp event on a queue.
     */
    public boolean shouldExecuteInQueue() {
        return(executeInQueue);
    }

    @Override
    public abstract void executeTask();


    /**
     * Executable tasks need a ready path to stamp select from.
     * @param path a valid stamp select path.
     */
    public void setStampPath(Queue<String> path) {
        // Stores the caller's queue itself, so later changes the caller makes to it are seen by
        // the task.
        this.path = path;
    }
}
