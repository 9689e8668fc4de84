package com.dalmedex.icebox.util.async;

import com.dalmedex.icebox.util.async.workers.ErrorCollectingSwingWorker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * A decorator for a {@link SwingWorker} which represents an asynchronous process
 * that can also be polled for its state, progress and result.
 * <p>
 * A worker decorated with this {@link AsyncProcess} implementation must not use the
 * {@link SwingWorker#firePropertyChange(String, Object, Object)} methods, as doing so will make
 * the progress reported to listeners inconsistent with {@link SwingWorker#getProgress()}.
 * <p>
 * The type parameters of the {@link #getDelegate()} type must be T and Void, as the
 * intermediate result chunks are ignored by this async wrapper.
 * <p>
 * Events will be broadcasted when the following property changes are initiated by the underlying delegate {@link SwingWorker}:
 * <ul>
 *     <li>If the state changes to {@link SwingWorker.StateValue#PENDING}, the new state will be {@link AsyncProcessState#PENDING}.</li>
 *     <li>If the state changes to {@link SwingWorker.StateValue#STARTED}, the new state will be {@link AsyncProcessState#STARTED}.</li>
 *     <li>If the state changes to {@link SwingWorker.StateValue#DONE}, the new state will be {@link AsyncProcessState#INTERRUPTED}
 *       if the delegate worker was cancelled. Otherwise, the new state will be {@link AsyncProcessState#DONE}.</li>
 * </ul>
 * <p>
 * Moreover, listeners will be notified (through the process listeners) with the new progress
 * through {@link #fireProgressChanged(int)} when this async process is notified of a progress update.
 * <p>
 * Calling {@link #runSynchronously()} on a {@link SwingWorkerProcess} will actually execute the
 * {@link SwingWorker}'s {@link SwingWorker#doInBackground()} method on the current thread,
 * so, please keep it in mind when debugging other async processes.
 *
 * @param <T> the result type returned by this process's <tt>getResult</tt> methods
 * @see AsyncProcess
 */
public class SwingWorkerProcess<T> extends BaseAsyncProcess<T> {
    /**
     * Property names SwingWorker uses for its own state and progress change events.
     */
    private static final String STATE_PROPERTY_NAME = "state";
    private static final String PROGRESS_PROPERTY_NAME = "progress";

    private final PropertyChangeListener propertyChangeListener;

    /**
     * Constructs a new {@link SwingWorkerProcess} with the
     * {@link SwingWorker} used as its delegate handling all state changes; T being the type
     * of the result, and Void being the type of the intermediate result chunks, which are
     * not used by this async process implementation.
     * <p>
     * The delegate does not need to be explicitly executed via the {@link #execute} method:
     * the delegate {@link SwingWorker} may be executed anywhere as this process listens to the
     * property changes of the delegate object. The associated delegate {@link SwingWorker} must
     * <b>NOT</b> make use of {@link SwingWorker#firePropertyChange(String, Object, Object)} methods.
     *
     * @param delegate    The delegate swing worker, with the functionality to synchronize the states to.
     * @param description A description for this process, which will be available through {@link #getDescription()}.
     */
    public SwingWorkerProcess(SwingWorker<T, Void> delegate, String description) {
        super(delegate, description);
        // Kept as one instance so the same reference is registered on the worker.
        this.propertyChangeListener = this::handleDelegatePropertyChanged;
        // Registered in the constructor, so state changes are tracked even if the worker is
        // executed elsewhere rather than through execute().
        initHandlers();
    }

    /**
     * Constructs a new {@link SwingWorkerProcess} with the
     * {@link SwingWorker} used as its delegate handling all state changes.
     * <p>
     * It is similar to the {@link #SwingWorkerProcess(SwingWorker, String)} constructor, except that
     * the {@link #getDescription()} method of the resulting {@link AsyncProcess} will return null.
     *
     * @param delegate The delegate swing worker, with the functionality to synchronize the states to.
     * @see #SwingWorkerProcess(SwingWorker, String)
     */
    public SwingWorkerProcess(SwingWorker<T, Void> delegate) {
        this(delegate, null);
    }

    /**
     * Adds the property change listeners to the delegate
     * object.
     */
    private void initHandlers() {
        // SwingWorker delivers these events on the event dispatch thread, so state and progress
        // listeners run there.
        getDelegate().addPropertyChangeListener(this.propertyChangeListener);
    }

    /**
     * {@inheritDoc}
     * The type of the object returned by this method
     * is overridden to specify that it is a {@link SwingWorker}.
     *
     * @return the delegate as a {@link SwingWorker}.
     */
    @Override
    protected SwingWorker<T, Void> getDelegate() {
        // The cast holds because both constructors accept only SwingWorker<T, Void>.
        return (SwingWorker<T, Void>) super.getDelegate();
    }

    /**
     * Schedules the {@link SwingWorker} associated with this class
     * to be executed asynchronously.
     */
    @Override
    public void execute() {
        getDelegate().execute();
    }

    /**
     * Handles property changes in the delegate {@link SwingWorker}.
     *
     * @param evt the property change event object, which contains information
     *            about the changed property.
     */
    private void handleDelegatePropertyChanged(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();

        if (STATE_PROPERTY_NAME.equals(propertyName)) {
            handleStateChanged((SwingWorker.StateValue) evt.getNewValue());
        } else if (PROGRESS_PROPERTY_NAME.equals(propertyName)) {
            // SwingWorker reports progress as an Integer in the range 0 to 100.
            fireProgressChanged((int) evt.getNewValue());
        }
    }

    /**
     * Handles a change in the state in the delegate {@link SwingWorker} explicitly,
     * by mapping between the states of the delegate to the ones in {@link AsyncProcessState}.
     *
     * @param delegateNewState the new state of the delegate.
     */
    private void handleStateChanged(SwingWorker.StateValue delegateNewState) {
        // No default branch: any other state value fires no event.
        switch (delegateNewState) {
            case PENDING:
                fireStateChanged(AsyncProcessState.PENDING);
                break;
            case STARTED:
                fireStateChanged(AsyncProcessState.STARTED);
                break;
            case DONE:
                // A cancelled worker also ends in DONE, so isCancelled is the only way to report
                // INTERRUPTED. requestStop leads here through cancel(true).
                if (getDelegate().isCancelled()) {
                    fireStateChanged(AsyncProcessState.INTERRUPTED);
                } else {
                    fireStateChanged(AsyncProcessState.DONE);
                }
                break;
        }
    }

    @Override
    public List<Throwable> getUnhandledErrors() {
        SwingWorker<T, Void> worker = getDelegate();

        // Only workers built on ErrorCollectingSwingWorker report collected errors; any other
        // worker gets the empty default list.
        if (worker instanceof ErrorCollectingSwingWorker) {
            return ((ErrorCollectingSwingWorker<T, Void>) worker).getErrors();
        }

        return super.getUnhandledErrors();
    }

    @Override
    public int getProgress() {
        // Reads the worker directly, so the value matches what progress listeners were last sent.
        return getDelegate().getProgress();
    }
}
