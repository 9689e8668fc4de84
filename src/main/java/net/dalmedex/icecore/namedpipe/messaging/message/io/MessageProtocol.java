package net.dalmedex.icecore.namedpipe.messaging.message.io;

import java.io.IOException;

/**
 * How messages are written on the wire. Both ends of a connection must use the same protocol; the
 * client names its protocol when it connects and a server of another protocol refuses it.
 */
public enum MessageProtocol {

	/** Each message is an XML document. */
	XML {
		@Override
		public byte[] encode(MessageEnvelope envelope) throws IOException {
			return XmlMessageCodec.encode(envelope);
		}

		@Override
		public MessageEnvelope decode(byte[] bytes) throws IOException {
			return XmlMessageCodec.decode(bytes);
		}
	},

	/** Each message is written in the Google protocol buffers wire format. */
	GOOGLE_PROTOBUF {
		@Override
		public byte[] encode(MessageEnvelope envelope) throws IOException {
			return ProtobufMessageCodec.encode(envelope);
		}

		@Override
		public MessageEnvelope decode(byte[] bytes) throws IOException {
			return ProtobufMessageCodec.decode(bytes);
		}
	};

	/**
	 * The protocol used when a service is given none.
	 */
	public static final MessageProtocol DEFAULT = GOOGLE_PROTOBUF;

	/**
	 * @return the bytes of one message
	 */
	public abstract byte[] encode(MessageEnvelope envelope) throws IOException;

	/**
	 * @return the message read from the bytes of one message
	 * @throws IOException when the bytes are not a message of this protocol
	 */
	public abstract MessageEnvelope decode(byte[] bytes) throws IOException;
}
