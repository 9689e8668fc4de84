/*
 * Asks the CAD side to start a message buffer by sending one boolean under the NEST key through
 * the inherited proxy, and logs before and after the send. A CommandInvokeException from the proxy
 * is rethrown as an IceCadTransactionException with the cause kept, so callers handle a single
 * checked type.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.icecad.ice.exception.IceCadTransactionException;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class StartIceMessageBufferCommand extends AbstractIceCadCommandInvoker
{
    private static final String TYPE = "STARTICEMSGBUF";

    private static final String NEST_KEY = "NEST";

    private static final Logger LOG = Logger.getLogger(StartIceMessageBufferCommand.class);

    /**
     * Package-private, so only classes in this package can create it.
     */
    StartIceMessageBufferCommand()
    {
    }

    public void startBuffer(boolean nest) throws IceCadTransactionException
    {
        try
        {
            LOG.info("ICEcad starting message buffer, nest=" + nest);
            MessageData data = new MessageData();
            data.putBoolean(NEST_KEY, nest);
            getProxy().invoke(data);
            LOG.info("ICEcad started message buffer");
        }
        catch(CommandInvokeException e)
        {
            throw new IceCadTransactionException("Error starting ice message buffer",e);
        }
    }

    public String getType()
    {
        return TYPE;
    }
}
