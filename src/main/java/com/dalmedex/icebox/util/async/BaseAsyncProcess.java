package com.dalmedex.icebox.util.async;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * A base implementation of {@link AsyncProcess} which allows easy event broadcasting to subscribers when
 * the state or progress have changed.
 * <p>
 * The delegate of this class is a {@link RunnableFuture} that must not be null, which is used
 * to delegate the results (or exceptions) of the async work.
 * <p>
 * Classes that extend this class are supposed to manage the lifecycle of the delegate {@link RunnableFuture}, and
 * call the appropriate interfaces to asynchronously update its state and call the required listeners
 * by means of the methods:
 *
 * <ul>
 *     <li>{@link #fireProgressChanged(int)}</li>
 *     <li>{@link #fireStateChanged(AsyncProcessState)}</li>
 * </ul>
 *
 * @param <T> The type of the result of the process.
 */
public abstract class BaseAsyncProcess<T> implements AsyncProcess<T> {
    private final RunnableFuture<T> delegate;
    private final String description;
    private final List<Consumer<AsyncProcessState>> stateListeners;
    private final List<Consumer<Integer>> progressListeners;
    private AsyncProcessState state;

    /**
     * Constructs a new base async process.
     * The description of this {@link AsyncProcess}, which will be available via {@link #getDescription()},
     * will be null.
     *
     * @param delegate The delegate async process object, which will be used to get the results.
     */
    public BaseAsyncProcess(RunnableFuture<T> delegate) {
        this(delegate, null);
    }

    /**
     * Constructs a new base async process.
     *
     * @param delegate    The delegate async process object, which will be used to get the results.
     * @param description A description for this process, which will be available through {@link #getDescription()}.
     */
    public BaseAsyncProcess(RunnableFuture<T> delegate, String description) {
        // Fails at construction, so later methods can use the delegate without null checks.
        Objects.requireNonNull(delegate, "The delegate parameter must not be null");
        this.delegate = delegate;
        this.description = description;
        this.state = AsyncProcessState.PENDING;
        this.stateListeners = new ArrayList<>();
        this.progressListeners = new ArrayList<>();
    }

    @Override
    public void requestStop() {
        // true allows the running thread to be interrupted, as the AsyncProcess contract requires.
        delegate.cancel(true);
    }

    @Override
    public T getResult() throws InterruptedException, ExecutionException {
        return delegate.get();
    }

    @Override
    public T getResult(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return delegate.get(timeout, unit);
    }

    @Override
    public void addStateListener(Consumer<AsyncProcessState> consumer) {
        // Each list is guarded by its own monitor. ArrayList keeps duplicates, so a listener added
        // twice is notified twice and remove drops one occurrence.
        synchronized (stateListeners) {
            stateListeners.add(consumer);
        }
    }

    @Override
    public void removeStateListener(Consumer<AsyncProcessState> consumer) {
        synchronized (stateListeners) {
            stateListeners.remove(consumer);
        }
    }

    /**
     * Calls the associated {@link #stateListeners} synchronously and blocks by
     * passing the current processes's state to them, and updating the current state field
     * in this object through the {@link #state} property.
     *
     * @param state the state being notified.
     */
    protected final void fireStateChanged(AsyncProcessState state) {
        // The field is set before notification, so a listener calling getState sees the new state.
        this.state = state;

        List<Consumer<AsyncProcessState>> consumers;

        synchronized (stateListeners) {
            // Listeners are called on a copy outside the lock, so they may add or remove listeners
            // (as the manager does on DONE) without a ConcurrentModificationException.
            consumers = new ArrayList<>(stateListeners);
        }

        consumers.forEach(consumer -> consumer.accept(state));
    }

    @Override
    public void addProgressListener(Consumer<Integer> consumer) {
        synchronized (progressListeners) {
            progressListeners.add(consumer);
        }
    }

    @Override
    public void removeProgressListener(Consumer<Integer> consumer) {
        synchronized (progressListeners) {
            progressListeners.remove(consumer);
        }
    }

    /**
     * Calls the associated {@link #progressListeners} synchronously and blocks by
     * passing the current progress to them.
     *
     * @param progress the new progress being notified.
     */
    protected final void fireProgressChanged(int progress) {
        List<Consumer<Integer>> consumers;

        synchronized (progressListeners) {
            consumers = new ArrayList<>(progressListeners);
        }

        // Same copy-then-notify pattern as fireStateChanged.
        consumers.forEach(consumer -> consumer.accept(progress));
    }

    /**
     * @return the delegate {@link RunnableFuture} that is serving the async request objects.
     */
    protected RunnableFuture<T> getDelegate() {
        return delegate;
    }

    @Override
    public void runSynchronously() {
        // Runs the delegate on the calling thread; once it returns, getResult no longer blocks.
        getDelegate().run();
    }

    @Override
    public AsyncProcessState getState() {
        return state;
    }

    @Override
    public List<Throwable> getUnhandledErrors() {
        // Empty, immutable default for processes that do not collect errors.
        return Collections.emptyList();
    }

    @Override
    public String getDescription() {
        return description;
    }
}
