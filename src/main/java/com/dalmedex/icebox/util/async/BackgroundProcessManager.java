package com.dalmedex.icebox.util.async;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * A singleton class that allows to execute asynchronous processes in the background,
 * effectively maintaining references to them while they are still alive, and dereferencing
 * them when they finish executing.
 * <p>
 * This fulfills two goals:
 * <ul>
 *     <li>Prevent processes from being garbage collected while they are alive.</li>
 *     <li>Show the user the progress of the operations taking place.</li>
 * </ul>
 */
public class BackgroundProcessManager {
    private final static Logger logger = LogManager.getLogger(BackgroundProcessManager.class);
    /**
     * Created eagerly when the class is initialised, so getInstance never returns null and needs
     * no locking.
     */
    private final static BackgroundProcessManager instance = new BackgroundProcessManager();

    /**
     * LinkedHashMap is not thread-safe, so every access below is synchronized on this map. Entries
     * hold strong references, so running processes cannot be garbage collected.
     */
    private final Map<String, AsyncProcessContainer> backgroundProcesses = new LinkedHashMap<>();

    /**
     * @return the singleton instance of this class.
     */
    public static BackgroundProcessManager getInstance() {
        return instance;
    }

    /**
     * Adds the process to the background tasks map, and executes it, keeping
     * a reference to it until it finishes execution, so that it cannot be garbage-collected
     * while it's running.
     *
     * @param process the asynchronous process to execute and to keep the reference of.
     */
    public void scheduleProcess(AsyncProcess<?> process) {
        // A random id per schedule, so the same process scheduled twice gets two entries. The
        // listeners capture this id to find their own entry later.
        String processId = UUID.randomUUID().toString();
        AsyncProcessContainer container = new AsyncProcessContainer(
                process,
                state -> handleProcessStateChanged(processId, state),
                integer -> handleProgressChanged(processId, integer)
        );

        // The entry is stored before execute(), so a STARTED or DONE event raised right away on
        // another thread can already find and remove it.
        synchronized (backgroundProcesses) {
            backgroundProcesses.put(processId, container);
        }

        // Listeners are attached before execute() so no early state or progress event is missed.
        process.addProgressListener(container.getProgressListener());
        process.addStateListener(container.getStateListener());
        process.execute();
    }

    /**
     * Gets a snapshot map of all the processes currently under execution mapped by their internal IDs.
     *
     * @return a map with all the scheduled processes mapped by their internal IDs.
     */
    public Map<String, AsyncProcess<?>> getProcesses() {
        // Built under the lock as a copy. Callers can iterate it freely, but it does not follow
        // later changes and its order is not kept.
        synchronized (backgroundProcesses) {
            return backgroundProcesses.entrySet().stream()
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            e -> e.getValue().getProcess()
                    ));
        }
    }

    /**
     * Stops the process that has the given process ID.
     * Does nothing if no such process could be found matching the given process ID.
     *
     * @param processId the process id.
     */
    public void stopProcess(String processId) {
        AsyncProcessContainer container;

        // Only the lookup is locked; requestStop runs outside the lock, so stop logic and any
        // listeners it triggers never run while this thread holds the map.
        synchronized (backgroundProcesses) {
            container = backgroundProcesses.get(processId);
        }

        if (container != null) {
            container.getProcess().requestStop();
        }
    }

    /**
     * Every process reports to the same EXTERNAL_DATA_LOAD status owner, so concurrent processes
     * share one progress display; processId is not used here.
     */
    private void handleProgressChanged(String processId, int progress) {
        IceProgressManager.updateProgressStatus(progress, IceProgressManager.ICEProgressStatusOwnerID.EXTERNAL_DATA_LOAD);
    }

    private void handleProcessStateChanged(String processId, AsyncProcessState state) {
        // Both terminal states are handled alike: hide the status window, drop the entry, detach
        // listeners and log collected errors.
        if (state == AsyncProcessState.DONE || state == AsyncProcessState.INTERRUPTED) {
            IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.EXTERNAL_DATA_LOAD);

            AsyncProcessContainer container;

            synchronized (backgroundProcesses) {
                // remove returns null if the entry is already gone, so a repeated terminal event
                // does nothing further.
                container = backgroundProcesses.remove(processId);
            }

            if (container != null) {
                // Detaching from inside a state callback is allowed because BaseAsyncProcess
                // notifies a copy of its listener list.
                container.getProcess().removeStateListener(container.getStateListener());
                container.getProcess().removeProgressListener(container.getProgressListener());
                container.getProcess().getUnhandledErrors().forEach(logger::error);
            }
        } else if (state == AsyncProcessState.STARTED) {
            AsyncProcessContainer container;

            synchronized (backgroundProcesses) {
                container = backgroundProcesses.get(processId);
            }

            if (container != null) {
                // A maximum of 100 matches the 0 to 100 progress range of SwingWorker. The null
                // check covers a process that finished before this event was handled.
                IceProgressManager.startProgressStatus(container.getProcess().getDescription(), 100, IceProgressManager.ICEProgressStatusOwnerID.EXTERNAL_DATA_LOAD);
            }
        }
    }

    /**
     * Keeps the exact listener instances that were registered, so the same references can be
     * passed to the remove methods later.
     */
    private static class AsyncProcessContainer {
        private final AsyncProcess<?> process;
        private final Consumer<AsyncProcessState> stateListener;
        private final Consumer<Integer> progressListener;

        private AsyncProcessContainer(AsyncProcess<?> process, Consumer<AsyncProcessState> stateListener, Consumer<Integer> progressListener) {
            this.process = process;
            this.stateListener = stateListener;
            this.progressListener = progressListener;
        }

        public AsyncProcess<?> getProcess() {
            return process;
        }

        public Consumer<AsyncProcessState> getStateListener() {
            return stateListener;
        }

        public Consumer<Integer> getProgressListener() {
            return progressListener;
        }
    }
}
