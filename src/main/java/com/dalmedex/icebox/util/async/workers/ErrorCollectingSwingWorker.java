package com.dalmedex.icebox.util.async.workers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * A base class for creating Swing workers that may collect unhandled
 * errors while running inside a {@link com.dalmedex.icebox.util.async.AsyncProcess},
 * which can be later on retrieved by calling
 * {@link com.dalmedex.icebox.util.async.AsyncProcess#getUnhandledErrors()}.
 * <p>
 * Simply call the {@link #addError(Throwable)} method to register
 * an error that should be retrieved by the owner of this async
 * process.
 *
 * @param <T> The type of the result of this asynchronous process.
 * @param <V> The type of intermediate result chunks sent by this implementation.
 */
public abstract class ErrorCollectingSwingWorker<T, V> extends SwingWorker<T, V> {
    /**
     * Exposed to callers only through the read-only view from getErrors.
     */
    private final List<Throwable> errors;

    /**
     * Creates a new {@link ErrorCollectingSwingWorker} with an empty list of errors.
     */
    public ErrorCollectingSwingWorker() {
        this.errors = new ArrayList<>();
    }

    /**
     * Adds an error that will be retrieved by the
     * owner of this async process via
     * {@link com.dalmedex.icebox.util.async.AsyncProcess#getUnhandledErrors()}.
     * <p>
     * The errors are intended to be unhandled, so, theoretically, this async
     * process will have finished successfully.
     *
     * @param error the unhandled error which should be retrieved later.
     */
    protected final void addError(Throwable error) {
        // Every call appends, so the same error added twice is reported twice.
        this.errors.add(error);
    }

    /**
     * Clears all the errors in the underlying error list.
     */
    protected final void clearErrors() {
        // Also empties any view already returned by getErrors.
        errors.clear();
    }

    /**
     * Gets a read-only error list containing all unhandled errors
     * which were collected during the execution of this asynchronous
     * process.
     *
     * @return a read-only error list of all unhandled errors registered
     * throughout the asynchronous process.
     */
    public List<Throwable> getErrors() {
        // A read-only view, not a copy: later addError and clearErrors calls show through it, but
        // callers cannot modify it.
        return Collections.unmodifiableList(errors);
    }
}
