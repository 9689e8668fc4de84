package net.lanmerex.icelib.warnings.underwood.service;

import net.lanmerex.icehelp.IceHelpLoadFrame;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Handles CMD_LANMEREX_HELP by opening the help topic named in the warning_help field of the message.
 */
public class HelpInvokeable extends AbstractCommandInvokeable
{
    @Override
    public void invoke(MessageData args, MessageData response) throws Exception
    {
        IceHelpLoadFrame.loadHelpICE(args.getString("warning_help"));
    }
    
    @Override
    public String getType()
    {
        return "CMD_LANMEREX_HELP";
    }
}
