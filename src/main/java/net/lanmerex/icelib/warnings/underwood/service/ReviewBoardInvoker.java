package net.lanmerex.icelib.warnings.underwood.service;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This class implements a default for Review Board commands. It extends the abstract invoker.
 */
public abstract class ReviewBoardInvoker extends AbstractCommandInvoker {

    /**
     * This class constructor.
     * 
     * @param service
     *            The service associated with the constructor. NOT USED.
     * @param autoGc
     *            The automatic gc cleaning option passed to the parent invoker.
     */
    protected ReviewBoardInvoker(ClientMessageService service, boolean autoGc) {
        // Only autoGc reaches the parent. The service argument is not stored.
        super(autoGc);
    }

    /**
     * This method calls the remote server through the invoker's proxy to publish the data of a request.
     * 
     * @param messageData
     *            The message data for the command.
     * @return The message data from the remote server.
     * @throws CommandInvokeException
     *             Problem occurred invoking the command.
     */
    public MessageData publish(MessageData messageData) throws CommandInvokeException {
        // A CommandInvokeException from the proxy propagates to the caller;
        // ReviewBoardConnection.publish catches it and returns null.
        MessageData returnData = getProxy().invoke(messageData);

        return returnData;
    }

    /**
     * This method returns the status of whether to clean up conections automatically.
     * 
     * @return true Indicates auto gc cleaning should be done.
     */
    @Override
    public boolean autoGcClean() {
        // This returns true whatever autoGc value was passed to the constructor.
        return true;
    }
}
