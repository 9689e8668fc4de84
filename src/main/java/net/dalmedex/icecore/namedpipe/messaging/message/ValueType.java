package net.dalmedex.icecore.namedpipe.messaging.message;

/**
 * The kinds of value a {@link MessageData} keeps. The wire codecs write the kind beside each value
 * so the receiving side reads back the same type that was put.
 */
public enum ValueType {
	STRING,
	INT,
	LONG,
	FLOAT,
	DOUBLE,
	BOOLEAN,
	BYTES,
	INT_ARRAY,
	LONG_ARRAY,
	FLOAT_ARRAY,
	DOUBLE_ARRAY,
	STRING_ARRAY
}
