/*
 * Receiving side of a progress display. Each CREATE or UPDATE message overwrites the held title,
 * goal and progress, then starts or advances the IceProgressManager status owned by
 * ICECAD_DB_BUSY. Destruction of the proxy hides that status window. Instances come from
 * MessageCreateableType.ICE_CAD_PROGRESS_STATE through the IceCadIceApp constructor.
 */
package net.dalmedex.icecore.icecad.ice;

import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icecore.namedpipe.messaging.AbstractDataMessageable;
import net.dalmedex.icecore.namedpipe.messaging.DataSyncProxy;
import net.dalmedex.icecore.namedpipe.messaging.Messageable;
import net.dalmedex.icecore.namedpipe.messaging.Proxy;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public class IceCadProgressState extends AbstractDataMessageable{
    private final IceCadIceApp iceCadIceApp;
    private DataSyncProxy proxy;

    private String title;
    private int goal;
    private int progress;

    private static final String TITLE_KEY = "TITLE";
    private static final String GOAL_KEY = "GOAL";
    private static final String PROGRESS_KEY = "PROGRESS";

    public IceCadProgressState(IceCadIceApp iceCadIceApp) {
        this.iceCadIceApp = iceCadIceApp;
    }

    @Override
    public void proxyDestroyed() {
        IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.ICECAD_DB_BUSY);
    }

    @Override
    public void receiveData(Operation operation, MessageData messageData) {
        // setData reads all three keys for both operations. CREATE then uses the title and goal,
        // while UPDATE uses only the progress.
        if (Operation.CREATE.equals(operation)) {
            setData(messageData);
            IceProgressManager.startProgressStatus(
                    title, goal, IceProgressManager.ICEProgressStatusOwnerID.ICECAD_DB_BUSY);
        } else if (Operation.UPDATE.equals(operation)) {
            setData(messageData);
            IceProgressManager.updateProgressStatus(
                    progress, IceProgressManager.ICEProgressStatusOwnerID.ICECAD_DB_BUSY);
        } else {
            // Every other operation, null included, lands here; string concatenation prints null
            // as "null".
            throw new IllegalArgumentException("Cannot handle operation of type: " + operation);
        }
    }

    private void setData(MessageData messageData) {
        title = messageData.getString(TITLE_KEY);
        goal = messageData.getInt(GOAL_KEY);
        progress = messageData.getInt(PROGRESS_KEY);
    }

    @Override
    public void setProxy(Proxy<? extends Messageable> proxy) {
        // instanceof is false for null, so a null proxy reaches the else branch, where
        // proxy.getClass() throws NullPointerException rather than the IllegalArgumentException.
        if (proxy instanceof DataSyncProxy) {
            this.proxy = (DataSyncProxy) proxy;
        } else {
            throw new IllegalArgumentException("Proxy of wrong type. " +
                    "DataSyncProxy required, received: " + proxy.getClass());
        }
    }

    @Override
    public String getType() {
        // The enum does not override toString, so this returns the constant name
        // ICE_CAD_PROGRESS_STATE, the same string the creator resolves with valueOf.
        return MessageCreateableType.ICE_CAD_PROGRESS_STATE.toString();
    }
}
