/*
 * Turns a MessageEnvelope into protocol buffers bytes and back, after the schema in the class
 * comment. encode writes the envelope fields, then writes each MessageData entry as its own nested
 * Value message built by encodeValue. decode walks the tags into local variables and builds the
 * envelope only at the end, handing each field 8 slice to decodeValue, which puts into one shared
 * MessageData. Writer and Reader do the byte-level work, and Reader bounds every read by its slice
 * limit so that a nested value cannot read past its own length.
 */
package net.dalmedex.icecore.namedpipe.messaging.message.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.ValueType;

/**
 * Writes and reads messages in the protocol buffers wire format (varints, fixed 32/64 bit values
 * and length-delimited fields), after this schema:
 *
 * <pre>
 * message Envelope {
 *   int32  kind         = 1;  // MessageEnvelope.Kind ordinal
 *   int64  proxy_id     = 2;
 *   bool   sender_owned = 3;
 *   string type         = 4;
 *   int64  request_id   = 5;
 *   string error        = 7;
 *   repeated Value data = 8;
 * }
 * message Value {
 *   string key           = 1;
 *   int32  type          = 2;  // ValueType ordinal
 *   bool   is_null       = 3;
 *   string string_value  = 4;
 *   sint64 int_value     = 5;  // INT, LONG and BOOLEAN
 *   fixed32 float_value  = 6;
 *   fixed64 double_value = 7;
 *   bytes  bytes_value   = 8;
 *   repeated sint64 ints     = 9  [packed];
 *   repeated float  floats   = 10 [packed];
 *   repeated double doubles  = 11 [packed];
 *   repeated string strings  = 12;
 *   repeated int32  null_strings = 13 [packed];  // indexes of null elements of a string array
 * }
 * </pre>
 *
 * Fields at their default value are left out, and unknown fields are skipped when reading.
 */
final class ProtobufMessageCodec {

	/**
	 * Wire type numbers, kept in the low three bits of every tag.
	 */
	private static final int VARINT = 0;
	private static final int FIXED64 = 1;
	private static final int LENGTH_DELIMITED = 2;
	private static final int FIXED32 = 5;

	private ProtobufMessageCodec() {
	}

	static byte[] encode(MessageEnvelope envelope) throws IOException {
		Writer out = new Writer();
		// varintField leaves zero values out, so kind CREATE (ordinal 0), proxy id 0, false and
		// request id 0 cost no bytes; decode starts from the same defaults and reads them back
		// unchanged.
		out.varintField(1, envelope.getKind().ordinal());
		out.varintField(2, envelope.getProxyId());
		out.varintField(3, envelope.isSenderOwned() ? 1 : 0);
		out.stringField(4, envelope.getType());
		out.varintField(5, envelope.getRequestId());
		// A null string is left out and decodes as null, while an empty string is written as a
		// zero-length field and decodes as empty.
		out.stringField(7, envelope.getError());
		MessageData data = envelope.getData();
		if (data != null) {
			for (String key : data.keySet()) {
				// Each entry is encoded into its own buffer first, because a length-delimited
				// field needs its length before its content; entries follow MessageData's put
				// order.
				out.bytesField(8, encodeValue(key, data.getValueType(key), data.getValue(key)));
			}
		}
		return out.toByteArray();
	}

	private static byte[] encodeValue(String key, ValueType type, Object value) throws IOException {
		Writer out = new Writer();
		out.stringField(1, key);
		out.varintField(2, type.ordinal());
		// A null value is sent as the is_null flag alone, since a zero int or false would also
		// write no value field and could not be told apart from null otherwise.
		if (value == null) {
			out.varintField(3, 1);
			return out.toByteArray();
		}
		switch (type) {
		case STRING:
			out.requiredStringField(4, (String) value);
			break;
		case INT:
			// Widening to long keeps the sign; zigZag maps -1 to 1 and 1 to 2, so a small negative
			// costs one byte instead of the ten a plain negative varint takes.
			out.varintField(5, zigZag(((Integer) value).longValue()));
			break;
		case LONG:
			out.varintField(5, zigZag(((Long) value).longValue()));
			break;
		case BOOLEAN:
			// false writes nothing and decodes from the default intValue 0 as false.
			out.varintField(5, ((Boolean) value).booleanValue() ? 1 : 0);
			break;
		case FLOAT:
			// The tag is written directly instead of through varintField, so 0.0f is sent too; raw
			// bits keep negative zero and NaN bit patterns.
			out.tag(6, FIXED32);
			out.fixed32(Float.floatToRawIntBits(((Float) value).floatValue()));
			break;
		case DOUBLE:
			out.tag(7, FIXED64);
			out.fixed64(Double.doubleToRawLongBits(((Double) value).doubleValue()));
			break;
		case BYTES:
			out.bytesField(8, (byte[]) value);
			break;
		case INT_ARRAY: {
			// Elements go into a separate Writer so packedField can prefix their total byte
			// length; an empty array writes no field and decodes from the empty list as an empty
			// array.
			Writer packed = new Writer();
			for (int i : (int[]) value) {
				packed.varint(zigZag(i));
			}
			out.packedField(9, packed);
			break;
		}
		case LONG_ARRAY: {
			Writer packed = new Writer();
			for (long l : (long[]) value) {
				packed.varint(zigZag(l));
			}
			// LONG_ARRAY shares field 9 with INT_ARRAY; only the type ordinal tells decodeValue
			// whether to narrow each element to int.
			out.packedField(9, packed);
			break;
		}
		case FLOAT_ARRAY: {
			Writer packed = new Writer();
			for (float f : (float[]) value) {
				packed.fixed32(Float.floatToRawIntBits(f));
			}
			out.packedField(10, packed);
			break;
		}
		case DOUBLE_ARRAY: {
			Writer packed = new Writer();
			for (double d : (double[]) value) {
				packed.fixed64(Double.doubleToRawLongBits(d));
			}
			out.packedField(11, packed);
			break;
		}
		// A null element is written as an empty string in its place and its index goes into field
		// 13, e.g. {"a", null} sends "a", "" and null index 1.
		case STRING_ARRAY: {
			String[] strings = (String[]) value;
			Writer nulls = new Writer();
			for (int i = 0; i < strings.length; i++) {
				if (strings[i] == null) {
					out.requiredStringField(12, "");
					nulls.varint(i);
				} else {
					out.requiredStringField(12, strings[i]);
				}
			}
			out.packedField(13, nulls);
			break;
		}
		default:
			throw new IOException("Cannot encode value type " + type);
		}
		return out.toByteArray();
	}

	/**
	 * Fields may come in any order and a repeated scalar field keeps its last value; the envelope
	 * is built after the whole buffer is read because its kind is fixed by the constructor.
	 */
	static MessageEnvelope decode(byte[] bytes) throws IOException {
		Reader in = new Reader(bytes, 0, bytes.length);
		int kind = 0;
		long proxyId = 0;
		boolean senderOwned = false;
		String type = null;
		long requestId = 0;
		String error = null;
		MessageData data = null;
		while (!in.atEnd()) {
			// A tag is the field number shifted left by three with the wire type below, e.g. tag
			// 0x42 is field 8, wire type 2.
			int tag = (int) in.varint();
			int field = tag >>> 3;
			int wireType = tag & 7;
			switch (field) {
			case 1:
				kind = (int) in.expectVarint(wireType);
				break;
			case 2:
				proxyId = in.expectVarint(wireType);
				break;
			case 3:
				senderOwned = in.expectVarint(wireType) != 0;
				break;
			case 4:
				type = in.expectString(wireType);
				break;
			case 5:
				requestId = in.expectVarint(wireType);
				break;
			case 7:
				error = in.expectString(wireType);
				break;
			case 8:
				// data stays null when no value field arrives, so an envelope sent with an empty
				// MessageData decodes with null data.
				if (data == null) {
					data = new MessageData();
				}
				// expectMessage returns a Reader bounded to this field's length and moves this
				// reader past it.
				decodeValue(in.expectMessage(wireType), data);
				break;
			default:
				// Unknown field numbers are skipped by wire type, so extra fields from the other
				// side do not break reading.
				in.skip(wireType);
				break;
			}
		}
		MessageEnvelope.Kind[] kinds = MessageEnvelope.Kind.values();
		// The int cast of a large or crafted varint can give any value, so the ordinal is checked
		// against the kinds before use.
		if (kind < 0 || kind >= kinds.length) {
			throw new IOException("Unknown message kind " + kind);
		}
		MessageEnvelope envelope = new MessageEnvelope(kinds[kind]);
		envelope.setProxyId(proxyId);
		envelope.setSenderOwned(senderOwned);
		envelope.setType(type);
		envelope.setRequestId(requestId);
		envelope.setError(error);
		envelope.setData(data);
		return envelope;
	}

	/**
	 * The starting values match what encodeValue leaves out: an empty string, zeros, an empty byte
	 * array and empty lists, so an omitted field reads back as zero or empty.
	 */
	private static void decodeValue(Reader in, MessageData data) throws IOException {
		String key = null;
		int typeOrdinal = 0;
		boolean isNull = false;
		String stringValue = "";
		long intValue = 0;
		int floatBits = 0;
		long doubleBits = 0;
		byte[] bytesValue = new byte[0];
		List<Long> ints = new ArrayList<Long>();
		List<Integer> floats = new ArrayList<Integer>();
		List<Long> doubles = new ArrayList<Long>();
		List<String> strings = new ArrayList<String>();
		List<Long> nullStrings = new ArrayList<Long>();
		while (!in.atEnd()) {
			int tag = (int) in.varint();
			int field = tag >>> 3;
			int wireType = tag & 7;
			switch (field) {
			case 1:
				key = in.expectString(wireType);
				break;
			case 2:
				typeOrdinal = (int) in.expectVarint(wireType);
				break;
			case 3:
				isNull = in.expectVarint(wireType) != 0;
				break;
			case 4:
				stringValue = in.expectString(wireType);
				break;
			case 5:
				intValue = in.expectVarint(wireType);
				break;
			case 6:
				in.expectWireType(wireType, FIXED32);
				floatBits = in.fixed32();
				break;
			case 7:
				in.expectWireType(wireType, FIXED64);
				doubleBits = in.fixed64();
				break;
			case 8:
				bytesValue = in.expectBytes(wireType);
				break;
			case 9:
				// readVarints takes both a packed run and single unpacked varints, so ints written
				// either way are read.
				in.readVarints(wireType, ints);
				break;
			case 10:
				// Floats accept the packed form and the one-element fixed32 form alike; field 11
				// below does the same for doubles.
				if (wireType == LENGTH_DELIMITED) {
					Reader packed = in.expectMessage(wireType);
					while (!packed.atEnd()) {
						floats.add(packed.fixed32());
					}
				} else {
					in.expectWireType(wireType, FIXED32);
					floats.add(in.fixed32());
				}
				break;
			case 11:
				if (wireType == LENGTH_DELIMITED) {
					Reader packed = in.expectMessage(wireType);
					while (!packed.atEnd()) {
						doubles.add(packed.fixed64());
					}
				} else {
					in.expectWireType(wireType, FIXED64);
					doubles.add(in.fixed64());
				}
				break;
			case 12:
				strings.add(in.expectString(wireType));
				break;
			case 13:
				in.readVarints(wireType, nullStrings);
				break;
			default:
				in.skip(wireType);
				break;
			}
		}
		ValueType[] valueTypes = ValueType.values();
		// A missing key is an error, while a missing type field reads as ordinal 0, STRING.
		if (key == null || typeOrdinal < 0 || typeOrdinal >= valueTypes.length) {
			throw new IOException("Malformed value: key " + key + ", type " + typeOrdinal);
		}
		ValueType type = valueTypes[typeOrdinal];
		if (isNull) {
			data.putValue(key, type, null);
			return;
		}
		Object value;
		switch (type) {
		case STRING:
			value = stringValue;
			break;
		case INT:
			// unZigZag(2) is 1 and unZigZag(1) is -1; the int cast drops the upper bits put there
			// by LONG-sized input.
			value = Integer.valueOf((int) unZigZag(intValue));
			break;
		case LONG:
			value = Long.valueOf(unZigZag(intValue));
			break;
		case BOOLEAN:
			value = Boolean.valueOf(intValue != 0);
			break;
		case FLOAT:
			value = Float.valueOf(Float.intBitsToFloat(floatBits));
			break;
		case DOUBLE:
			value = Double.valueOf(Double.longBitsToDouble(doubleBits));
			break;
		case BYTES:
			value = bytesValue;
			break;
		case INT_ARRAY: {
			int[] array = new int[ints.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = (int) unZigZag(ints.get(i).longValue());
			}
			value = array;
			break;
		}
		case LONG_ARRAY: {
			long[] array = new long[ints.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = unZigZag(ints.get(i).longValue());
			}
			value = array;
			break;
		}
		case FLOAT_ARRAY: {
			float[] array = new float[floats.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = Float.intBitsToFloat(floats.get(i).intValue());
			}
			value = array;
			break;
		}
		case DOUBLE_ARRAY: {
			double[] array = new double[doubles.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = Double.longBitsToDouble(doubles.get(i).longValue());
			}
			value = array;
			break;
		}
		case STRING_ARRAY: {
			// Null indexes are applied after every string is read, and indexes outside the array
			// are ignored.
			String[] array = strings.toArray(new String[strings.size()]);
			for (Long index : nullStrings) {
				if (index.longValue() >= 0 && index.longValue() < array.length) {
					array[index.intValue()] = null;
				}
			}
			value = array;
			break;
		}
		default:
			throw new IOException("Cannot decode value type " + type);
		}
		data.putValue(key, type, value);
	}

	/**
	 * n >> 63 is all ones for a negative n, so -3 becomes (-6) ^ (-1) = 5 and 3 becomes 6.
	 */
	private static long zigZag(long n) {
		return (n << 1) ^ (n >> 63);
	}

	/**
	 * Reverses zigZag: 5 gives 2 ^ -1 = -3.
	 */
	private static long unZigZag(long n) {
		return (n >>> 1) ^ -(n & 1);
	}

	/**
	 * Appends protocol buffers fields to a byte buffer.
	 */
	private static final class Writer {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		void tag(int field, int wireType) {
			varint((field << 3) | wireType);
		}

		/**
		 * Seven bits per byte, low bits first, with the high bit set on all but the last byte;
		 * e.g. 300 becomes 0xAC 0x02. The unsigned shift makes a negative long take ten bytes and
		 * end.
		 */
		void varint(long value) {
			while ((value & ~0x7FL) != 0) {
				out.write((int) ((value & 0x7F) | 0x80));
				value >>>= 7;
			}
			out.write((int) value);
		}

		/**
		 * Little-endian, low byte first, as the fixed32 wire type requires.
		 */
		void fixed32(int value) {
			for (int i = 0; i < 4; i++) {
				out.write((value >>> (8 * i)) & 0xFF);
			}
		}

		void fixed64(long value) {
			for (int i = 0; i < 8; i++) {
				out.write((int) ((value >>> (8 * i)) & 0xFF));
			}
		}

		/** Writes a varint field unless it holds the default 0. */
		void varintField(int field, long value) {
			if (value != 0) {
				tag(field, VARINT);
				varint(value);
			}
		}

		/** Writes a string field unless it is null. */
		void stringField(int field, String value) {
			if (value != null) {
				requiredStringField(field, value);
			}
		}

		void requiredStringField(int field, String value) {
			bytesField(field, value.getBytes(StandardCharsets.UTF_8));
		}

		void bytesField(int field, byte[] value) {
			tag(field, LENGTH_DELIMITED);
			varint(value.length);
			out.write(value, 0, value.length);
		}

		/** Writes a packed repeated field unless it holds no element. */
		void packedField(int field, Writer packed) {
			// An empty run writes no field, which decodes as an empty list.
			if (packed.out.size() > 0) {
				bytesField(field, packed.toByteArray());
			}
		}

		byte[] toByteArray() {
			return out.toByteArray();
		}
	}

	/**
	 * Reads protocol buffers fields from a slice of a byte array.
	 */
	private static final class Reader {
		private final byte[] buffer;
		private int position;
		private final int limit;

		Reader(byte[] buffer, int offset, int limit) {
			this.buffer = buffer;
			this.position = offset;
			this.limit = limit;
		}

		boolean atEnd() {
			return position >= limit;
		}

		private int readByte() throws IOException {
			if (position >= limit) {
				throw new IOException("Truncated protocol buffers message");
			}
			// The mask gives 0 to 255, so a byte with the high bit set is not sign-extended into
			// the value.
			return buffer[position++] & 0xFF;
		}

		long varint() throws IOException {
			long result = 0;
			// Shifts 0 through 63 allow at most ten bytes; a tenth byte that still has its
			// continuation bit set throws.
			for (int shift = 0; shift < 64; shift += 7) {
				int b = readByte();
				result |= (long) (b & 0x7F) << shift;
				if ((b & 0x80) == 0) {
					return result;
				}
			}
			throw new IOException("Malformed varint");
		}

		int fixed32() throws IOException {
			int result = 0;
			for (int i = 0; i < 4; i++) {
				result |= readByte() << (8 * i);
			}
			return result;
		}

		long fixed64() throws IOException {
			long result = 0;
			for (int i = 0; i < 8; i++) {
				// The cast comes before the shift because an int shift count is taken modulo 32,
				// which would fold the upper four bytes onto the lower ones.
				result |= (long) readByte() << (8 * i);
			}
			return result;
		}

		void expectWireType(int wireType, int expected) throws IOException {
			if (wireType != expected) {
				throw new IOException("Wire type " + wireType + " where " + expected + " was expected");
			}
		}

		long expectVarint(int wireType) throws IOException {
			expectWireType(wireType, VARINT);
			return varint();
		}

		byte[] expectBytes(int wireType) throws IOException {
			expectWireType(wireType, LENGTH_DELIMITED);
			int length = length();
			byte[] bytes = new byte[length];
			System.arraycopy(buffer, position, bytes, 0, length);
			position += length;
			return bytes;
		}

		String expectString(int wireType) throws IOException {
			expectWireType(wireType, LENGTH_DELIMITED);
			int length = length();
			String value = new String(buffer, position, length, StandardCharsets.UTF_8);
			position += length;
			return value;
		}

		Reader expectMessage(int wireType) throws IOException {
			expectWireType(wireType, LENGTH_DELIMITED);
			int length = length();
			// The child's limit is position plus length, which length() has already kept within
			// this reader's limit.
			Reader reader = new Reader(buffer, position, position + length);
			position += length;
			return reader;
		}

		/** Reads one varint, or a packed run of them, into the list. */
		void readVarints(int wireType, List<Long> into) throws IOException {
			if (wireType == LENGTH_DELIMITED) {
				Reader packed = expectMessage(wireType);
				while (!packed.atEnd()) {
					into.add(Long.valueOf(packed.varint()));
				}
			} else {
				into.add(Long.valueOf(expectVarint(wireType)));
			}
		}

		private int length() throws IOException {
			long length = varint();
			// The varint is checked as a long before the int cast, so a ten-byte negative or
			// oversized length throws instead of making arraycopy, new String or a child Reader
			// run past the slice.
			if (length < 0 || length > limit - position) {
				throw new IOException("Field length " + length + " runs past the message");
			}
			return (int) length;
		}

		void skip(int wireType) throws IOException {
			switch (wireType) {
			case VARINT:
				varint();
				break;
			case FIXED64:
				fixed64();
				break;
			case LENGTH_DELIMITED:
				// Groups, wire types 3 and 4, are not supported and fall to the exception below.
				position += length();
				break;
			case FIXED32:
				fixed32();
				break;
			default:
				throw new IOException("Unsupported wire type " + wireType);
			}
		}
	}
}
