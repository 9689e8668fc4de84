/*
 * Runs a socket message service for review board clients. It answers incoming command types with
 * lazily created handler objects and keeps the list of connections that notifications are
 * published to. It also listens to the solution's data model; each change schedules a command on
 * the ICE event queue that publishes a fresh CMD_REFRESH notification message to every connection.
 * Registration of connections and of this object as a model listener is done by
 * RegisterReviewBoardInvokeable.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.BasicMessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.CreateListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceEventListener;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServer;
import net.dalmedex.icecore.namedpipe.messaging.MessageServiceServerEventListener;
import net.dalmedex.icecore.namedpipe.messaging.ServerMessageServiceContext;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.io.MessageProtocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IceNotificationServer implements MessageServiceEventListener, MessageServiceServerEventListener, CreateListener,
        DataModelListener
{
    /**
     * Publish targets, added and removed from outside; publish walks them in insertion order.
     */
    private Collection<ReviewBoardConnection> connections = new ArrayList<ReviewBoardConnection>();
    
    /**
     * One handler per command type, created on first request and reused for every later message of
     * that type.
     */
    private Map<String, AbstractCommandInvokeable> invokeables = new HashMap<String, AbstractCommandInvokeable>();
    
    private MessageServiceServer messageServiceServer;
    
    private static final Logger logger = LoggerFactory.getLogger(IceNotificationServer.class);
    
    /**
     * The server is started before the constructor returns. For host "localhost" and port 5000,
     * the transport URI is "socket:localhost:5000". This object is passed in for two of the
     * server's listener roles.
     */
    public IceNotificationServer(String host, int port, String serviceName) throws MessageException
    {
        String transportUri = "socket:" + host + ":" + port;
        ServerMessageServiceContext messageServiceContext = new ServerMessageServiceContext();
        messageServiceContext.setTransportUri(transportUri);
        messageServiceContext.setMessageServiceName(serviceName);
        messageServiceServer = new BasicMessageServiceServer(this, this, messageServiceContext, MessageProtocol.GOOGLE_PROTOBUF);
        messageServiceServer.start();
    }
    
    @Override
    public MessageCreateable create(String type)
    {
        // Unknown types give null and are not cached, so they are looked up again on each request.
        // Handlers are shared across all messages of their type and must not keep per-message
        // state.
        AbstractCommandInvokeable invokeable = invokeables.get(type);
        if (invokeable == null)
        {
            switch (type)
            {
                case "CMD_REGISTER_LISTENER":
                    invokeable = new RegisterReviewBoardInvokeable();
                    break;
                case "CMD_UPDATE_MODEL":
                    invokeable = new UpdateModelInvokeable();
                    break;
                case "CMD_SELECT":
                    invokeable = new ReviewBoardSelectionInvokeable();
                    break;
                case "CMD_ZOOM_TO_2D":
                    invokeable = new ZoomToInvokeable();
                    break;
                case "CMD_ZOOM_TO_3D":
                    invokeable = new ZoomToIn3DInvokeable();
                    break;
                case "CMD_START_LIVE_CHAT":
                    invokeable = new LiveChatInvokeable();
                    break;
                case "CMD_LANMEREX_HELP":
                    invokeable = new HelpInvokeable();
                    break;
                case "CMD_OPEN_PROPERTY_EDITOR":
                    invokeable = new OpenPropertyEditorInvokeable();
                    break;
                case "CMD_CLEAR_TENSION":
                    invokeable = new ClearTensionInvokeable();
                    break;
                default:
                    break;
            }
            
            if (invokeable != null)
            {
                invokeables.put(type, invokeable);
            }
        }
        
        return invokeable;
    }
    
    /**
     * Builds the message inside a Command run from the event queue, so the notifications are read
     * from the solution at execution time.
     */
    public void refresh(final Solution solution)
    {
        ICEEventQueue.scheduleEvent(new IceQueueExecutable()
        {
            
            @Override
            public void executeTask()
            {
                new Command(solution, false)
                {
                    
                    @Override
                    protected boolean doAction() throws CommandException
                    {
                        MessageData uodateMessage = ReviewBoardUtilities.getPublishNotificationsMessage(solution);
                        publish("CMD_REFRESH", uodateMessage);
                        return true;
                    }
                }.scheduleExecute(CommandModule.getIceConsole());
            }
        });
    }
    
    /**
     * The argument is not used; every call publishes the same empty message to all connections.
     */
    public void updateViews(WarningMetaData w)
    {
        MessageData publishWarningMessage = new MessageData();
        publish("CMD_UPDATE_VIEWS", publishWarningMessage);
    }
    
    public void publish(String type, MessageData message)
    {
        for (ReviewBoardConnection c : connections)
        {
            c.publish(type, message);
        }
    }
    
    public void addConnection(ReviewBoardConnection reviewBoardConnection)
    {
        connections.add(reviewBoardConnection);
    }
    
    public void removeConnection(ReviewBoardConnection reviewBoardConnection)
    {
        connections.remove(reviewBoardConnection);
    }
    
    /**
     * The service and server callbacks from here on are no-ops apart from debug logging on close.
     */
    @Override
    public void setMessageService(MessageService<?> service)
    {
    }
    
    @Override
    public void messageServiceStarting()
    {
    }
    
    @Override
    public void messageServiceStarted()
    {
    }
    
    @Override
    public void messageServiceWillClose()
    {
        logger.debug("Inside IceNotificationServer::messageServiceWillClose()");
    }
    
    @Override
    public void messageServiceClosed()
    {
        logger.debug("Inside IceNotificationServer::messageServiceClosed()");
    }
    
    @Override
    public void messageServiceCrashed()
    {
    }
    
    @Override
    public void serverReadyForConnections()
    {
    }
    
    @Override
    public void newClientConnectionFailed(Throwable e)
    {
    }
    
    @Override
    public void serverClosed()
    {
    }
    
    @Override
    public void serverConnectionFailed(Throwable e)
    {
    }
    
    /**
     * New connections report their events to this same object.
     */
    public MessageServiceEventListener getEventListenerForNewConnection()
    {
        return this;
    }
    
    /**
     * Stops the message server started by the constructor.
     */
    public void close()
    {
        messageServiceServer.close();
    }
    
    private int listenerId;
    
    /**
     * Every model change republishes the complete notification set; nothing is computed from the
     * event except its root solution.
     */
    public void dataModelChanged(DataModelChangedEvent event)
    {
        refresh(event.getRoot());
    }
    
    /**
     * Only stored and returned here; the id is assigned by the code that registers this listener.
     */
    public void setListenerId(int id)
    {
        listenerId = id;
    }
    
    public int getListenerId()
    {
        return listenerId;
    }
    
    /**
     * Always 1.
     */
    public int getStage()
    {
        return 1;
    }
}
