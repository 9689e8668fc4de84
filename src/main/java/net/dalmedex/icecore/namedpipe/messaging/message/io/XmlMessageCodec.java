/*
 * Converts a MessageEnvelope to UTF-8 XML bytes with StAX and back again. encode writes the
 * envelope's fields as attributes of the root element, then hands each MessageData entry to
 * writeValue. decode rebuilds the envelope from those attributes and passes each value element to
 * readValue. It creates the MessageData only when a value element appears. Text that fails
 * isXmlSafe is stored in base64, either as element text marked with an encoding attribute or as an
 * attribute whose name ends in "64", and each reader checks for that form. Both factories are
 * static and shared by every call.
 */
package net.dalmedex.icecore.namedpipe.messaging.message.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.ValueType;

/**
 * Writes and reads each message as one UTF-8 XML document:
 *
 * <pre>
 * &lt;message kind="INVOKE" proxy="3" senderOwned="true" request="7"&gt;
 *   &lt;value key="NAME" type="STRING"&gt;text&lt;/value&gt;
 *   &lt;value key="POS" type="FLOAT_ARRAY"&gt;&lt;item&gt;1.0&lt;/item&gt;&lt;item&gt;2.5&lt;/item&gt;&lt;/value&gt;
 *   &lt;value key="DATA" type="BYTES"&gt;base64&lt;/value&gt;
 *   &lt;value key="NOTE" type="STRING" null="true"/&gt;
 * &lt;/message&gt;
 * </pre>
 *
 * Attributes at their default value are left out. A string holding characters that XML 1.0
 * cannot carry is written in base64 with <code>encoding="base64"</code>.
 */
final class XmlMessageCodec {

	private static final String MESSAGE = "message";
	private static final String VALUE = "value";
	private static final String ITEM = "item";

	private static final XMLOutputFactory OUTPUT_FACTORY = XMLOutputFactory.newFactory();
	private static final XMLInputFactory INPUT_FACTORY = createInputFactory();

	private XmlMessageCodec() {
	}

	private static XMLInputFactory createInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// DTD processing and external entities are switched off, so a DOCTYPE in the input cannot
		// declare entities or pull in outside content.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// Coalescing joins adjacent runs of character data into one event.
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		return factory;
	}

	static byte[] encode(MessageEnvelope envelope) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			XMLStreamWriter out = OUTPUT_FACTORY.createXMLStreamWriter(bytes, "UTF-8");
			out.writeStartDocument("UTF-8", "1.0");
			out.writeStartElement(MESSAGE);
			out.writeAttribute("kind", envelope.getKind().name());
			// A zero id is omitted, and parseLong turns the missing attribute back into 0, so the
			// value round-trips.
			if (envelope.getProxyId() != 0) {
				out.writeAttribute("proxy", Long.toString(envelope.getProxyId()));
			}
			// Only true is written; on reading, Boolean.parseBoolean(null) gives false.
			if (envelope.isSenderOwned()) {
				out.writeAttribute("senderOwned", "true");
			}
			if (envelope.getType() != null) {
				writeTextAttribute(out, "type", envelope.getType());
			}
			if (envelope.getRequestId() != 0) {
				out.writeAttribute("request", Long.toString(envelope.getRequestId()));
			}
			if (envelope.getError() != null) {
				writeTextAttribute(out, "error", envelope.getError());
			}
			MessageData data = envelope.getData();
			// With no values, no value element is written and decode leaves data null, so an empty
			// MessageData comes back as null.
			if (data != null) {
				for (String key : data.keySet()) {
					writeValue(out, key, data.getValueType(key), data.getValue(key));
				}
			}
			out.writeEndElement();
			out.writeEndDocument();
			out.close();
		} catch (XMLStreamException e) {
			throw new IOException("Could not write message as XML", e);
		}
		return bytes.toByteArray();
	}

	private static void writeValue(XMLStreamWriter out, String key, ValueType type, Object value) throws XMLStreamException {
		out.writeStartElement(VALUE);
		writeTextAttribute(out, "key", key);
		out.writeAttribute("type", type.name());
		// A null value becomes an empty element marked null="true", so the casts below never see
		// null.
		if (value == null) {
			out.writeAttribute("null", "true");
			out.writeEndElement();
			return;
		}
		switch (type) {
		case STRING:
			writeText(out, (String) value);
			break;
		case INT:
		case LONG:
		case FLOAT:
		case DOUBLE:
		case BOOLEAN:
			// toString gives text such as "2.5", "NaN" or "Infinity", which the matching valueOf
			// in readValue parses back.
			out.writeCharacters(value.toString());
			break;
		case BYTES:
			// The basic encoder emits no line breaks; readValue decodes with the MIME decoder,
			// which also accepts wrapped text.
			out.writeCharacters(Base64.getEncoder().encodeToString((byte[]) value));
			break;
		case INT_ARRAY:
			for (int i : (int[]) value) {
				writeItem(out, Integer.toString(i));
			}
			break;
		case LONG_ARRAY:
			for (long l : (long[]) value) {
				writeItem(out, Long.toString(l));
			}
			break;
		case FLOAT_ARRAY:
			for (float f : (float[]) value) {
				writeItem(out, Float.toString(f));
			}
			break;
		case DOUBLE_ARRAY:
			for (double d : (double[]) value) {
				writeItem(out, Double.toString(d));
			}
			break;
		case STRING_ARRAY:
			// Each item gets its own null marker or encoding attribute, so null and base64 items
			// can be mixed in one array.
			for (String s : (String[]) value) {
				out.writeStartElement(ITEM);
				if (s == null) {
					out.writeAttribute("null", "true");
				} else {
					writeText(out, s);
				}
				out.writeEndElement();
			}
			break;
		default:
			// The XMLStreamException is rethrown by encode as an IOException.
			throw new XMLStreamException("Cannot write value type " + type);
		}
		out.writeEndElement();
	}

	private static void writeItem(XMLStreamWriter out, String text) throws XMLStreamException {
		out.writeStartElement(ITEM);
		out.writeCharacters(text);
		out.writeEndElement();
	}

	/**
	 * Writes element text, in base64 when XML cannot carry it. Must be called before any child
	 * content, since it may add an attribute.
	 */
	private static void writeText(XMLStreamWriter out, String text) throws XMLStreamException {
		// For example "a\rb" fails isXmlSafe, so this writes encoding="base64" and the text
		// "YQ1i", the base64 of bytes 61 0D 62.
		if (isXmlSafe(text)) {
			out.writeCharacters(text);
		} else {
			out.writeAttribute("encoding", "base64");
			out.writeCharacters(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		}
	}

	private static void writeTextAttribute(XMLStreamWriter out, String name, String text) throws XMLStreamException {
		if (isXmlSafe(text)) {
			out.writeAttribute(name, text);
		} else {
			// For example an error text containing a control character is written as error64,
			// which readTextAttribute looks for only when the plain attribute is absent.
			out.writeAttribute(name + "64", Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * @return true when every character may appear in XML 1.0 text, and no carriage return, which
	 *         XML readers turn into a line feed
	 */
	private static boolean isXmlSafe(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Below 0x20 only tab and line feed pass, so a carriage return (0x0D) returns false;
			// U+FFFE and U+FFFF are rejected as well.
			if (c < 0x20 ? (c != '\t' && c != '\n') : (c == 0xFFFE || c == 0xFFFF)) {
				return false;
			}
		}
		return true;
	}

	static MessageEnvelope decode(byte[] bytes) throws IOException {
		try {
			XMLStreamReader in = INPUT_FACTORY.createXMLStreamReader(new ByteArrayInputStream(bytes));
			try {
				// The first nextTag skips the prolog and stops on the root start tag.
				in.nextTag();
				if (!MESSAGE.equals(in.getLocalName())) {
					throw new IOException("Not a message: <" + in.getLocalName() + ">");
				}
				MessageEnvelope envelope = new MessageEnvelope(MessageEnvelope.Kind.valueOf(in.getAttributeValue(null, "kind")));
				envelope.setProxyId(parseLong(in.getAttributeValue(null, "proxy")));
				envelope.setSenderOwned(Boolean.parseBoolean(in.getAttributeValue(null, "senderOwned")));
				envelope.setType(readTextAttribute(in, "type"));
				envelope.setRequestId(parseLong(in.getAttributeValue(null, "request")));
				envelope.setError(readTextAttribute(in, "error"));
				// nextTag returns END_ELEMENT at the closing message tag, which ends the loop.
				// Whitespace between elements is skipped, but non-whitespace text raises an
				// XMLStreamException.
				while (in.nextTag() == XMLStreamConstants.START_ELEMENT) {
					if (!VALUE.equals(in.getLocalName())) {
						throw new IOException("Unexpected element <" + in.getLocalName() + ">");
					}
					if (envelope.getData() == null) {
						envelope.setData(new MessageData());
					}
					readValue(in, envelope.getData());
				}
				return envelope;
			} finally {
				in.close();
			}
		} catch (XMLStreamException e) {
			throw new IOException("Could not read XML message", e);
		} catch (IllegalArgumentException e) {
			throw new IOException("Malformed XML message", e);
		}
	}

	/**
	 * Reads one value element, leaving the reader on its end tag.
	 */
	private static void readValue(XMLStreamReader in, MessageData data) throws XMLStreamException, IOException {
		String key = readTextAttribute(in, "key");
		ValueType type = ValueType.valueOf(in.getAttributeValue(null, "type"));
		// A missing key is rejected; decode passes the IOException on unchanged.
		if (key == null) {
			throw new IOException("Value without key");
		}
		// A null value still takes its key in data. skipToEnd consumes the element, so the reader
		// ends on its end tag as readValue requires.
		if (Boolean.parseBoolean(in.getAttributeValue(null, "null"))) {
			skipToEnd(in);
			data.putValue(key, type, null);
			return;
		}
		Object value;
		switch (type) {
		case STRING:
			value = readText(in);
			break;
		case INT:
			// Integer.valueOf rejects surrounding whitespace, so the text is trimmed: " 42 "
			// becomes 42.
			value = Integer.valueOf(in.getElementText().trim());
			break;
		case LONG:
			value = Long.valueOf(in.getElementText().trim());
			break;
		case FLOAT:
			value = Float.valueOf(in.getElementText().trim());
			break;
		case DOUBLE:
			value = Double.valueOf(in.getElementText().trim());
			break;
		case BOOLEAN:
			// Boolean.valueOf gives false for any text other than "true" (ignoring case) and never
			// throws.
			value = Boolean.valueOf(in.getElementText().trim());
			break;
		case BYTES:
			// The text is not trimmed because the MIME decoder ignores whitespace and line breaks.
			value = Base64.getMimeDecoder().decode(in.getElementText());
			break;
		case STRING_ARRAY: {
			List<String> items = new ArrayList<String>();
			// After getElementText the reader sits on an item's end tag. The next nextTag reaches
			// either the next item or the value's end tag, which ends the loop with the reader
			// left where required.
			while (in.nextTag() == XMLStreamConstants.START_ELEMENT) {
				if (Boolean.parseBoolean(in.getAttributeValue(null, "null"))) {
					skipToEnd(in);
					items.add(null);
				} else {
					items.add(readText(in));
				}
			}
			value = items.toArray(new String[items.size()]);
			break;
		}
		// Numeric arrays are first collected as trimmed strings because the item count is not
		// known until the end tag; toArray then sizes and parses the array.
		default: {
			List<String> items = new ArrayList<String>();
			while (in.nextTag() == XMLStreamConstants.START_ELEMENT) {
				items.add(in.getElementText().trim());
			}
			value = toArray(type, items);
			break;
		}
		}
		data.putValue(key, type, value);
	}

	/**
	 * For example INT_ARRAY with ["1","2"] gives int[]{1, 2}; an empty list gives a zero-length
	 * array, matching a value written with no items.
	 */
	private static Object toArray(ValueType type, List<String> items) throws IOException {
		int n = items.size();
		switch (type) {
		case INT_ARRAY: {
			int[] array = new int[n];
			for (int i = 0; i < n; i++) {
				array[i] = Integer.parseInt(items.get(i));
			}
			return array;
		}
		case LONG_ARRAY: {
			long[] array = new long[n];
			for (int i = 0; i < n; i++) {
				array[i] = Long.parseLong(items.get(i));
			}
			return array;
		}
		case FLOAT_ARRAY: {
			float[] array = new float[n];
			for (int i = 0; i < n; i++) {
				array[i] = Float.parseFloat(items.get(i));
			}
			return array;
		}
		case DOUBLE_ARRAY: {
			double[] array = new double[n];
			for (int i = 0; i < n; i++) {
				array[i] = Double.parseDouble(items.get(i));
			}
			return array;
		}
		default:
			throw new IOException("Cannot read value type " + type);
		}
	}

	/**
	 * Reads element text, decoding it when it was written in base64.
	 */
	private static String readText(XMLStreamReader in) throws XMLStreamException {
		// The attribute must be read before getElementText, which moves the reader off the start
		// tag.
		boolean base64 = "base64".equals(in.getAttributeValue(null, "encoding"));
		String text = in.getElementText();
		return base64 ? new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8) : text;
	}

	/**
	 * If both forms are present, the plain attribute wins.
	 */
	private static String readTextAttribute(XMLStreamReader in, String name) {
		String plain = in.getAttributeValue(null, name);
		if (plain != null) {
			return plain;
		}
		String encoded = in.getAttributeValue(null, name + "64");
		// The basic decoder is used because the writer's attribute form never contains line
		// breaks.
		return encoded == null ? null : new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
	}

	private static void skipToEnd(XMLStreamReader in) throws XMLStreamException {
		// This starts on a start tag at depth 1. For <value null="true"><x/></value>, depth goes
		// 2, 1, 0 and the reader stops on </value>.
		int depth = 1;
		while (depth > 0) {
			int event = in.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				depth--;
			}
		}
	}

	private static long parseLong(String text) {
		// A missing attribute gives 0, the value that encode leaves out.
		return text == null ? 0L : Long.parseLong(text);
	}
}
