package net.lanmerex.icelib.warnings.underwood.service;

import java.io.IOException;

import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;
import net.dalmedex.icecore.namedpipe.messaging.ClientMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.exception.TransportUnavailableException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

/**
 * This class handles outbound/inbound messages to/fro Review Board.
 */
public class ReviewBoardConnection implements MessageServiceEventListener, CreateListener {
    /**
     * The logger type for this class.
     */
    private static final Logger logger = Logger.getLogger(ReviewBoardConnection.class);

    /**
     * Contains all messaging functionality
     */
    private ClientMessageService service;

    /**
     * The three invokers stay null until connect() has succeeded, so connect() must complete
     * before publish() is called.
     */
    private RefreshReviewBoardInvoker refreshReviewBoardInvoker;

    private UpdateReviewBoardInvoker updateReviewBoardInvoker;

    private ToFrontReviewBoardInvoker toFrontReviewBoardInvoker;

    /**
     * This class constructor.
     * 
     * @param messageData
     *            The additional message data to be set on the message or null if the message data need not be set.
     */
    public ReviewBoardConnection(MessageData messageData) throws MessageException {

        ClientMessageServiceContext context = new ClientMessageServiceContext();
        context.setTransportUri("socket:" + ReviewBoardConstants.LOCAL_HOST + ":"
                + ReviewBoardConstants.REVIEW_BOARD_SERVICE_PORT);
        context.setMessageServiceName(ReviewBoardConstants.REVIEW_BOARD_SERVICE_NAME);
        context.setConnectTimeout(3000);
        context.setVerificationTimeout(3000);
        // This object is passed as both the event listener and the create listener, so the
        // service's lifecycle callbacks below arrive on this instance.
        service = new ClientMessageService(this, this, context);

    }

    /**
     * Setup all command invokers.
     */
    private void initInvokers() {
        updateReviewBoardInvoker = new UpdateReviewBoardInvoker(service);
        refreshReviewBoardInvoker = new RefreshReviewBoardInvoker(service);
        toFrontReviewBoardInvoker = new ToFrontReviewBoardInvoker(service);

        // A failure to create a command is only logged here. connect() still returns normally and
        // logs success, so its return alone does not prove the commands exist.
        try {

            updateReviewBoardInvoker.createCommand(service);
            refreshReviewBoardInvoker.createCommand(service);
            toFrontReviewBoardInvoker.createCommand(service);
        } catch (MessageException me) {
            logger.error("The Review Board Connection failed to initialize its command invokers. ", me);
        }
    }

    /**
     * Connects on named pipes to the server.
     * 
     * @throws IOException
     *             If the connection fails.
     */
    public void connect() throws IOException {

        logger.info("Review Board connection starting");
        try {
            // initInvokers() runs only after start() returns normally; if start() throws, the
            // invokers remain null.
            service.start();
            initInvokers();
            logger.info("Message service created successfully");
        } catch (TransportUnavailableException tue) {
            throw new IOException("Review Board connection failed to start, transport not available", tue);
        } catch (MessageException me) {
            throw new IOException("Review Board connection failed to start", me);
        }
    }

    /**
     * This method actually sends data to the review board server.
     * 
     * @param request
     *            The command type to be invoked on the remote server.
     * @param data
     *            The data to send to the remote server.
     * @return The message data sent back from the remote server, or null if the command type is unknown or the
     *         invocation failed.
     */
    public MessageData publish(String request, MessageData data) {

        MessageData response = null;
        try {

            // A switch on a null String throws NullPointerException, so request must be non-null.
            switch (request) {
            case ReviewBoardConstants.COMMAND_TYPE_REFRESH:
                response = refreshReviewBoardInvoker.publish(data);
                break;
            case ReviewBoardConstants.COMMAND_TYPE_UPDATE_VIEWS:
                response = updateReviewBoardInvoker.publish(data);
                break;
            case ReviewBoardConstants.COMMAND_TYPE_TO_FRONT:
                response = toFrontReviewBoardInvoker.publish(data);
                break;
            // Command types other than refresh, update views and to front fall through, and
            // publish() returns null for them.
            default:
                break;
            }
        } catch (CommandInvokeException cie) {
            // An invocation failure is only logged, so a null return may mean an unknown command
            // or a failed call.
            logger.error(cie);
        }

        return response;
    }

    /**
     * This method creates invokable command. Not implemented; always returns null.
     * 
     * @param command
     *            The command to create invokable for.
     */
    @Override
    public MessageCreateable create(String command) {
        return null;
    }

    /**
     * This method sets the corresponding message service. Does nothing.
     * 
     * @param messageService
     *            The message service.
     */
    @Override
    public void setMessageService(MessageService<?> messageService) {
    }

    /**
     * This method is called when the messaging service is starting. Does nothing.
     */
    @Override
    public void messageServiceStarting() {
    }

    /**
     * This method is called when the messaging service is started. Does nothing.
     */
    @Override
    public void messageServiceStarted() {
    }

    /**
     * This method is called when the messaging service will stop.
     */
    @Override
    public void messageServiceWillClose() {
        logger.debug("Inside ReviewBoardConnection::messageServiceWillClose()");

    }

    /**
     * This method is called when the messaging service is stopped. It simply removes the connection from the main
     * server.
     */
    @Override
    public void messageServiceClosed() {
        logger.debug("Inside ReviewBoardConnection::messageServiceClosed()");

        // Removing this connection on close, and likewise on crash below, lets the server drop it
        // whichever way the service ends.
        IceNotificationServer rbServer = ReviewBoardUtilities.getServer();
        rbServer.removeConnection(this);
    }

    /**
     * This method is called when the messaging service crashes. It simply removes the connection from the main server.
     */
    @Override
    public void messageServiceCrashed() {
        logger.debug("Inside messageServiceCrashed()");

        IceNotificationServer rbServer = ReviewBoardUtilities.getServer();
        rbServer.removeConnection(this);

    }

}
