/*
 * Sends one message of type INFODIAG whose "msg" entry holds the dialog text, through the
 * inherited invoke. TYPE is public and not final, so getType returns whatever value it holds at
 * call time.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ShowInformationDialogCommand extends AbstractIceCadCommandInvoker
{
    public static String TYPE = "INFODIAG";
    private static final String MESSAGE_KEY = "msg";

    public void showInformationDialog(String message)
    {
        MessageData data = new MessageData();
        data.putString(MESSAGE_KEY, message);
        invoke(data);
    }

    public String getType()
    {
        return TYPE;
    }
}
