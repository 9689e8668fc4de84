package net.lanmerex.icelib.warnings.underwood.service;

import net.dalmedex.icecore.namedpipe.messaging.ClientMessageService;

/**
 * An invoker for Review Board commands that update the Review Board views.
 */
public class UpdateReviewBoardInvoker extends ReviewBoardInvoker {

	protected UpdateReviewBoardInvoker(ClientMessageService messageService) {
		super(messageService, false);
	}

	/**
	 * This value is the command name sent over the message service.
	 */
	@Override
	public String getType() {
		return "CMD_UPDATE_VIEWS";
	}
}
