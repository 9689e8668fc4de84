/*
 * Handles CMD_START_LIVE_CHAT by launching the live chat browser; message arguments are ignored
 * and no response data is written.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import net.lanmerex.icehelp.IceLiveChatFrame;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LiveChatInvokeable extends AbstractCommandInvokeable
{
    
    @Override
    public void invoke(MessageData args, MessageData response) throws Exception
    {
        IceLiveChatFrame.launchBrowser();
    }
    
    @Override
    public String getType()
    {
        return "CMD_START_LIVE_CHAT";
    }
    
}
