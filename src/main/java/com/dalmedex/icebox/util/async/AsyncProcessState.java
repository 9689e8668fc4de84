package com.dalmedex.icebox.util.async;

/**
 * The lifecycle state of an asynchronous process.
 */
public enum AsyncProcessState {
    /**
     * The background process has not started executing yet,
     * but it has either been scheduled by executing it,
     * or any other method by which it might conceivably
     * start its execution through asynchronous or synchronous
     * means ({@link AsyncProcess#execute()} and {@link AsyncProcess#runSynchronously()}, respectively).
     */
    PENDING,

    /**
     * The background process is currently executing.
     */
    STARTED,

    /**
     * The background process has finished executing,
     * but no interruption was requested while it was
     * in the {@link #PENDING} or {@link #STARTED} states.
     */
    DONE,

    /**
     * The background process was interrupted while it was
     * in the {@link #PENDING} or {@link #STARTED} states.
     * <p>
     * Note that whether the root task is really finished
     * or not is up to the process's implementation.
     * What this state actually means is that it will not wait
     * any longer for the task's completion.
     */
    INTERRUPTED
}
