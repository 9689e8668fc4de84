package net.dalmedex.icecore.namedpipe.messaging.message;

/**
 * What a data message does to the object mirrored on the other side of a proxy.
 */
public enum Operation {
	/** The object was created; the data holds its whole state. */
	CREATE,
	/** The object changed; the data holds the changed state. */
	UPDATE,
	/** The object was deleted on the sending side. */
	DELETE
}
