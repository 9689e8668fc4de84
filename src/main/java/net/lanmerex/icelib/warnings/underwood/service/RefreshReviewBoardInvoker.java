/*
 * Sends the CMD_REFRESH type through the given client message service, passing false to the
 * ReviewBoardInvoker base.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;

public class RefreshReviewBoardInvoker extends ReviewBoardInvoker
{
    
    public RefreshReviewBoardInvoker(ClientMessageService messageService)
    {
        super(messageService, false);
    }
    
    @Override
    public String getType()
    {
        return "CMD_REFRESH";
    }
    
}
