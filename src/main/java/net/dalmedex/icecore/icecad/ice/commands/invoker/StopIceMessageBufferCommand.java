/*
 * Counterpart of the start command: sends a STOPICEMSGBUF request through the proxy and turns a
 * CommandInvokeException into an IceCadTransactionException.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.icecad.ice.exception.IceCadTransactionException;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.log4j.Logger;

public class StopIceMessageBufferCommand extends AbstractIceCadCommandInvoker
{
    private static final String TYPE = "STOPICEMSGBUF";

    private static final Logger LOG = Logger.getLogger(StartIceMessageBufferCommand.class);

    StopIceMessageBufferCommand()
    {
    }

    public void stopBuffer() throws IceCadTransactionException
    {
        try
        {
            LOG.info("ICEcad stopping message buffer");
            // A null payload is passed, so only the type travels with this request. The second log
            // line is reached only if invoke returns without throwing.
            getProxy().invoke(null);
            LOG.info("ICEcad stopped message buffer");
        }
        catch(CommandInvokeException e)
        {
            throw new IceCadTransactionException("Error stopping ice message buffer",e);
        }
    }

    public String getType()
    {
        return TYPE;
    }
}
