package net.dalmedex.icecore.namedpipe.messaging;

/**
 * A {@link Messageable} that a message service creates when the other side creates a proxy of its
 * type, through a {@link CreateListener} or a {@link MessageCreatableFactory}.
 */
public interface MessageCreateable extends Messageable {
}
