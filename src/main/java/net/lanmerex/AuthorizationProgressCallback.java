/*
 * Forwards ICEagent task progress to the splash-screen progress status, labelled with the task's
 * progress-bar message.
 */
package net.lanmerex;

import com.dalmedex.iceagent.api.IceAgentCallbacks;
import com.dalmedex.iceagent.api.IceAgentTask;

import net.dalmedex.icebox.utilities.IceProgressManager;

public class AuthorizationProgressCallback implements IceAgentCallbacks.Progress {
    /**
     * Kept only so its progress-bar message can be read when progress starts.
     */
    private IceAgentTask task;

    public AuthorizationProgressCallback(IceAgentTask task) {
        this.task = task;
    }

    @Override
    public void onProgressStarted(int maxSize) {
        IceProgressManager.startProgressStatus(task.getProgressBarMessage(), maxSize, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
    }

    @Override
    public void onProgressUpdated(int size) {
        // Uses the same owner ID as the start call so that updates reach the status begun there.
        IceProgressManager.updateProgressStatus(size, IceProgressManager.ICEProgressStatusOwnerID.SPLASH_SCREEN_LOAD);
    }
}
