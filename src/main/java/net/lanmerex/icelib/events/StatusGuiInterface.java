package net.lanmerex.icelib.events;

import java.util.Collection;

import net.lanmerex.icecomponents.ICEProgressState;

/**
 * StatusGuiInterface is the interface for displays of progress states
 */
public interface StatusGuiInterface
{
    /**
     * display the message and possibly action
     * @param progressList
     */
    public void displayMessage(Collection<ICEProgressState> progressList);

    /**
     * start progress, disable ui if necessary
     */
    public void startProgress(Collection<ICEProgressState> progressList);

    /**
     * updates the progress values
     * @param progressList
     */
    public void updateProgress(Collection<ICEProgressState> progressList);

    /**
     * stop progress, enable ui if necessary
     * @param progressList
     */
    public void endStatusDisplay(Collection<ICEProgressState> progressList);
    
}
