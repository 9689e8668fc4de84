/*
 * Mirrors a set of progress states onto a progress bar on the far side of a message service, and
 * only ever sends. startProgress, or the first updateProgress, joins the state messages into a
 * title, sums their goals into a limit, creates a DataSyncProxy and sends both in a create
 * message. Later updates send only the sum of the current values. endStatusDisplay destroys the
 * proxy. The public entry points are synchronized because they all read and replace the shared
 * proxy field.
 */
package net.dalmedex.icecore.icecad.ice;

import java.util.Collection;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.events.StatusGuiInterface;
import net.dalmedex.icecore.namedpipe.messaging.AbstractDataMessageable;
import net.dalmedex.icecore.namedpipe.messaging.DataSyncProxy;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.Messageable;
import net.dalmedex.icecore.namedpipe.messaging.Proxy;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public class IceCadProgressBar extends AbstractDataMessageable implements StatusGuiInterface {
    private final MessageService<?> messageService;
    /**
     * Non-null only between a start and the following stop; null means no bar currently exists on
     * the other side.
     */
    private DataSyncProxy proxy;
    private static final String TITLE_KEY = "TITLE";
    private static final String LIMIT_KEY = "LIMIT";
    private static final String PROGRESS_KEY = "PROGRESS";
    private static final String TYPE = "PROG_BAR";

    public IceCadProgressBar(MessageService<?> messageService) {
        this.messageService = messageService;
    }

    @Override
    public synchronized  void startProgress(Collection<ICEProgressState> iceProgressStates) {
        // An open bar is destroyed before a new one starts, so its proxy is not dropped when start
        // overwrites the field.
        if (proxy != null) {
            stop();
        }
        start(iceProgressStates);
    }

    @Override
    public void displayMessage(Collection<ICEProgressState> iceProgressStates) {}

    @Override
    public synchronized void updateProgress(Collection<ICEProgressState> iceProgressStates) {
        // An update with no open bar starts one first, so a create message always precedes the
        // first update on each proxy.
        if (proxy == null) {
            start(iceProgressStates);
        }
        // Example: states at 3 of 10 and 5 of 20 send PROGRESS 8, to be read against the LIMIT of
        // 30 sent at creation.
        int totalProgress = 0;
        for (ICEProgressState state : iceProgressStates) {
            totalProgress += state.getCurrent();
        }
        MessageData messageData = new MessageData();
        messageData.putInt(PROGRESS_KEY, totalProgress);
        try {
            proxy.sendUpdate(messageData);
        } catch (MessageException e) {
            IceExceptionHandler.handleCrash("ICEcad progress bar update error", e);
        }
    }

    @Override
    public synchronized void endStatusDisplay(Collection<ICEProgressState> iceProgressStates) {
        stop();
    }

    /**
     * Example: states with messages "Load" and "Save" and goals 10 and 20 give the title "Load,
     * Save" and a limit of 30. An empty collection gives an empty title and a limit of 0.
     */
    private void start(Collection<ICEProgressState> iceProgressStates) {
        int totalLimit = 0;
        StringBuilder titleBuilder = new StringBuilder();
        boolean first = true;
        for (ICEProgressState state : iceProgressStates) {
            if (first) {
                first = false;
            } else {
                titleBuilder.append(", ");
            }
            totalLimit += state.getGoal();
            titleBuilder.append(state.getMessage());
        }
        // The cast through Object lets the proxy from createProxy be treated as a DataSyncProxy;
        // any other proxy type fails here with ClassCastException.
        proxy = (DataSyncProxy) (Object) messageService.createProxy(this);
        MessageData messageData = new MessageData();
        messageData.putString(TITLE_KEY, titleBuilder.toString());
        messageData.putInt(LIMIT_KEY, totalLimit);
        try {
            proxy.sendCreate(messageData);
        } catch (MessageException e) {
            IceExceptionHandler.handleCrash("ICEcad progress bar create error", e);
        }
    }

    private void stop() {
        if (proxy != null) {
            // The field is cleared after destroy, so a later updateProgress creates a new bar and
            // a repeated stop does nothing.
            proxy.destroy(true);
            proxy = null;
        }
    }

    /**
     * These three receiving-side callbacks all throw, because this object is only ever used to
     * send.
     */
    @Override
    public void proxyDestroyed() {
        // should never be created as a receiving proxy
        throw new IllegalStateException("Progress bar should never send information to ice");
    }

    @Override
    public void setProxy(Proxy<? extends Messageable> proxy) {
        // should never be created as a receiving proxy
        throw new IllegalStateException("Progress bar should never send information to ice");
    }

    @Override
    public void receiveData(Operation operation, MessageData messageData) {
        // should never be created as a receiving proxy
        throw new IllegalStateException("Progress bar should never send information to ice");
    }

    @Override
    public String getType() {
        return TYPE;
    }
}
