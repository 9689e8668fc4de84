package com.dalmedex.icebox.util.async;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Represents an asynchronous process.
 * This interface allows the rest of the system to interact with different
 * asynchronous implementations in a similar way regardless of their nature,
 * allowing to control their lifecycle without knowing their internals,
 * and subscribe to certain state events.
 * <p>
 * Implementing classes are free to implement any kind of asynchronous process,
 * as long as they correctly deal with canceling the process through the
 * {@link java.util.concurrent.Future#cancel(boolean)} method, always accepting an argument of true
 * (meaning, thread interruption of asynchronous code is allowed).
 *
 * @param <T> the result type returned by this process's <tt>getResult</tt> methods
 */
public interface AsyncProcess<T> {

    /**
     * Requests the asynchronous process to abort its execution.
     * <p>
     * It is important to note that if the asynchronous code is stuck in some kind of
     * long wait on an I/O operation, the {@link java.util.concurrent.Future#cancel(boolean)} method will
     * actually make the {@link java.util.concurrent.Future#get()} and other result-retrieval methods
     * return immediately, but the actual I/O operation will continue to hang until
     * it times out or is aborted by a third party that knows how to do it, so
     * keep this in mind when designing the internal asynchronous code, in whether
     * you want to acknowledge the fact internally that it is necessary to abort
     * long I/O operations, or if you simply consider them uninterrupted tasks
     * that should take their time, or even let those statements hang forever and
     * not care about it.
     */
    void requestStop();

    /**
     * Waits, if necessary, for the computation to complete, and
     * then retrieves its result.
     *
     * @return the computed result
     * @throws InterruptedException if the current thread was interrupted
     *                              while waiting
     * @throws ExecutionException   if the computation threw an
     *                              exception
     * @throws java.util.concurrent.CancellationException if the computation was cancelled
     */
    T getResult() throws InterruptedException, ExecutionException;

    /**
     * Waits, if necessary, for at most the given time for the computation
     * to complete, and then retrieves its result, if available.
     *
     * @param timeout the maximum time to wait
     * @param unit    the time unit of the timeout argument
     * @return the computed result
     * @throws InterruptedException if the current thread was interrupted
     *                              while waiting
     * @throws ExecutionException   if the computation threw an
     *                              exception
     * @throws TimeoutException     if the wait timed out
     */
    T getResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException;

    /**
     * Executes the process asynchronously.
     */
    void execute();

    /**
     * Runs the process synchronously (inside the current thread).
     * <p>
     * This method is intended to be used by tests, and when using this
     * call, it is guaranteed that {@link #execute} will <b>NOT</b>
     * be called afterwards.
     */
    void runSynchronously();

    /**
     * @return the current state of the process
     */
    AsyncProcessState getState();

    /**
     * @return a list of unhandled errors that have occurred during the
     * process
     */
    List<Throwable> getUnhandledErrors();

    /**
     * @return a human-readable description of the process
     */
    String getDescription();

    /**
     * State listeners receive each new AsyncProcessState as the process moves through its
     * lifecycle.
     */
    void addStateListener(Consumer<AsyncProcessState> consumer);

    void removeStateListener(Consumer<AsyncProcessState> consumer);

    /**
     * Progress listeners receive the new progress value. BackgroundProcessManager shows it against
     * a maximum of 100.
     */
    void addProgressListener(Consumer<Integer> consumer);

    void removeProgressListener(Consumer<Integer> consumer);

    /**
     * Returns the latest progress value, on the same scale that progress listeners receive.
     */
    int getProgress();

    /**
     * A convenience method intended to aid in processing the result of an {@link ExecutionException} after
     * an {@link AsyncProcess} finishes with an error.
     * <p>
     * If the argument has a cause, the given function is applied to it; the cause itself is returned
     * when it is already of the class the function returns. If the cause is null instead, this method
     * returns null, without throwing an exception.
     *
     * @param executionException The exception thrown by {@link #getResult()} or {@link #getResult(long, TimeUnit)}.
     * @param transform          A transform function that converts the cause of the execution exception to the
     *                           desired exception type.
     * @param <T>                The exception type.
     * @return the cause of the {@link ExecutionException} with type T, or null if it has no cause.
     */
    static <T extends Throwable> T extractExecutionExceptionCause(ExecutionException executionException, Function<Throwable, T> transform) {
        // Stays null when the exception has no cause, so callers must handle a null return rather
        // than an exception.
        T result = null;
        Throwable cause = executionException.getCause();

        // A cause-less ExecutionException skips both the cast and the transform function.
        if (cause != null) {
            result = transform.apply(cause);
            if (result != null && result.getClass().isInstance(cause)) {
                result = (T) cause;
            }
        }

        return result;
    }
}
