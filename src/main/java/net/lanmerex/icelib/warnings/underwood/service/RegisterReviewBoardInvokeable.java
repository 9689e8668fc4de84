/*
 * Handles CMD_REGISTER_LISTENER: connects back to the client described by the message, adds that
 * connection to the notification server, and registers the server as a data model listener. It
 * then fills the response with the current notifications.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class RegisterReviewBoardInvokeable extends AbstractCommandInvokeable
{
    
    private static final Logger logger = Logger.getLogger(RegisterReviewBoardInvokeable.class);
    
    @Override
    public String getType()
    {
        return "CMD_REGISTER_LISTENER";
    }
    
    @Override
    public void invoke(MessageData args, MessageData response) throws Exception
    {
        Solution solution = IceApp.getCurrentSolution();
        
        // With no open solution nothing is done and the response stays empty.
        if (solution != null)
        {
            try
            {
                ReviewBoardConnection connection = new ReviewBoardConnection(args);
                // The connection is made before any registration, so one that fails to connect is
                // never added to the server.
                connection.connect();
                
                IceNotificationServer server = ReviewBoardUtilities.getServer();
                if (server != null)
                {
                    server.addConnection(connection);
                    // From here on, each model change of this solution makes the server republish
                    // to all connections.
                    solution.addDataModelListener(server);
                    
                    MessageData updateMessage = ReviewBoardUtilities.getPublishNotificationsMessage(solution);
                    // Gives the new client the current state at once instead of making it wait for
                    // the next model change.
                    response.putAll(updateMessage);
                }
            }
            catch (Exception e)
            {
                logger.error(e);
                JOptionPane.showMessageDialog(null, e);
            }
            
        }
        
    }
    
}
