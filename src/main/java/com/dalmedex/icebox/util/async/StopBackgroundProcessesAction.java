package com.dalmedex.icebox.util.async;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icecomponents.IceAction;

/**
 * An action that stops all background processes using
 * {@link BackgroundProcessManager#getInstance()}.{@link BackgroundProcessManager#stopProcess(String) stopProcess(String)}.
 * <p>
 * The action will only be visible when there are scheduled processes within the background process manager.
 */
public class StopBackgroundProcessesAction extends IceAction {
    /**
     * Constructs a new IceAction with the given name.
     *
     * @param actionName the name of the action.
     */
    public StopBackgroundProcessesAction(String actionName) {
        super(actionName, null);
    }

    @Override
    public boolean isVisible() {
        // Visible only while at least one process is registered; a fresh snapshot is taken on
        // every call.
        return !BackgroundProcessManager.getInstance().getProcesses().isEmpty();
    }

    @Override
    public void actionPerformed(AppView appView) {
        BackgroundProcessManager instance = BackgroundProcessManager.getInstance();
        // Iterates a snapshot, so processes removed while stopping do not break the loop; ids
        // already gone are ignored by stopProcess.
        instance.getProcesses().keySet().forEach(instance::stopProcess);
    }
}
