/*
 * Turns an error reported by the CAD side into a user-recoverable exception in this app. Three
 * request strings are combined into an IceCadRecoverableException, which IceExceptionHandler then
 * handles. No response values are set.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class NotifyRecoverableExceptionCommand extends AbstractIceCadCommandInvokeable {
    
    private final String  USERMSG_KEY    = "USERMSG";
    private final String  EXCEPTION_KEY  = "EXCEPTION";
    private final String  STACK_KEY      = "STACK";
    
    public NotifyRecoverableExceptionCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {
        String userMessage = request.getString(USERMSG_KEY);
        String exception = request.getString(EXCEPTION_KEY);
        String stack = request.getString(STACK_KEY);

        // The user message fills both of the handler's first two arguments. The exception text
        // joins the three values with " \n ". For example "Save failed", "IOException" and "at X"
        // give "Save failed \n IOException \n at X". String.format writes a missing value as
        // "null".
        IceExceptionHandler.handleUserRecoverableException(userMessage, userMessage, new IceCadRecoverableException(String.format("%s \n %s \n %s", userMessage, exception, stack)), true);
    }

    @Override
    public String getType() {
        return MessageCreateableType.NOTIFY_RECOVERABLE_EX.toString();
    }

}
