package net.dalmedex.icecore.namedpipe.messaging;

/**
 * What a {@link MessageCreatableFactory} is told about an object to create: the type the other side
 * sent, and the message service (the connection) it came through.
 */
public class MessageableCreationContext {

	private final String type;
	private final MessageService<?> messageService;

	public MessageableCreationContext(String type, MessageService<?> messageService) {
		this.type = type;
		this.messageService = messageService;
	}

	public String getType() {
		return type;
	}

	public MessageService<?> getMessageService() {
		return messageService;
	}
}
