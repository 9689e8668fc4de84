package net.dalmedex.icecore.namedpipe.messaging;

/**
 * Creates the local counterpart when the other side creates a proxy.
 */
public interface CreateListener {

	/**
	 * @param type the type sent by the other side
	 * @return the new counterpart, or null when this side has none of that type
	 */
	MessageCreateable create(String type);
}
