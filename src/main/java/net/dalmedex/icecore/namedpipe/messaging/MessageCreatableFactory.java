package net.dalmedex.icecore.namedpipe.messaging;

/**
 * Creates the local counterpart when the other side creates a proxy; unlike a
 * {@link CreateListener} it is also told which message service asks.
 */
public interface MessageCreatableFactory {

	/**
	 * @return the new counterpart, or null when this side has none of the context's type
	 */
	MessageCreateable create(MessageableCreationContext context);
}
