package net.lanmerex.icelib.warnings.underwood.service;

import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;

/**
 * An invoker for Review Board commands that bring the Review Board notification window to the front of the screen.
 */
public class ToFrontReviewBoardInvoker extends ReviewBoardInvoker {
	protected ToFrontReviewBoardInvoker(ClientMessageService messageService) {
		super(messageService, false);
	}

	/**
	 * This value is the command name sent over the message service.
	 */
	@Override
	public String getType() {
		return "CMD_TO_FRONT";
	}
}
