package net.dalmedex.icecore.namedpipe.messaging.message;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The payload of a message: typed values kept under string keys, in the order they were put.
 * Each value remembers the type it was put with, and travels with it, so that a value put as an
 * int is read back on the other side with {@link #getInt(String)}.
 * <p>
 * Reading a key that is absent gives null for object values, and 0 or false for primitive
 * values; the contains methods tell an absent key from a stored value. Reading a key as another
 * type than the one it was put with throws {@link IllegalArgumentException}. Putting a key again
 * replaces its value and type.
 */
public class MessageData {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Map<String, ValueType> types = new LinkedHashMap<String, ValueType>();

	public MessageData() {
	}

	// ----------------------------------------------------------------- put

	public void putString(String key, String value) {
		putValue(key, ValueType.STRING, value);
	}

	public void putInt(String key, int value) {
		putValue(key, ValueType.INT, Integer.valueOf(value));
	}

	public void putLong(String key, long value) {
		putValue(key, ValueType.LONG, Long.valueOf(value));
	}

	public void putFloat(String key, float value) {
		putValue(key, ValueType.FLOAT, Float.valueOf(value));
	}

	public void putDouble(String key, double value) {
		putValue(key, ValueType.DOUBLE, Double.valueOf(value));
	}

	public void putBoolean(String key, boolean value) {
		putValue(key, ValueType.BOOLEAN, Boolean.valueOf(value));
	}

	public void putBytes(String key, byte[] value) {
		putValue(key, ValueType.BYTES, value);
	}

	public void putIntArray(String key, int[] value) {
		putValue(key, ValueType.INT_ARRAY, value);
	}

	public void putLongArray(String key, long[] value) {
		putValue(key, ValueType.LONG_ARRAY, value);
	}

	public void putFloatArray(String key, float[] value) {
		putValue(key, ValueType.FLOAT_ARRAY, value);
	}

	public void putDoubleArray(String key, double[] value) {
		putValue(key, ValueType.DOUBLE_ARRAY, value);
	}

	public void putStringArray(String key, String[] value) {
		putValue(key, ValueType.STRING_ARRAY, value);
	}

	/**
	 * Copies every value of the other data into this one, replacing values under the same keys.
	 */
	public void putAll(MessageData other) {
		if (other == null) {
			return;
		}
		for (String key : other.keySet()) {
			putValue(key, other.getValueType(key), other.getValue(key));
		}
	}

	// ----------------------------------------------------------------- get

	public String getString(String key) {
		return (String) get(key, ValueType.STRING);
	}

	public int getInt(String key) {
		Object value = get(key, ValueType.INT);
		return value == null ? 0 : ((Integer) value).intValue();
	}

	public long getLong(String key) {
		Object value = get(key, ValueType.LONG);
		return value == null ? 0L : ((Long) value).longValue();
	}

	public float getFloat(String key) {
		Object value = get(key, ValueType.FLOAT);
		return value == null ? 0f : ((Float) value).floatValue();
	}

	public double getDouble(String key) {
		Object value = get(key, ValueType.DOUBLE);
		return value == null ? 0d : ((Double) value).doubleValue();
	}

	public boolean getBoolean(String key) {
		Object value = get(key, ValueType.BOOLEAN);
		return value != null && ((Boolean) value).booleanValue();
	}

	public byte[] getBytes(String key) {
		return (byte[]) get(key, ValueType.BYTES);
	}

	public int[] getIntArray(String key) {
		return (int[]) get(key, ValueType.INT_ARRAY);
	}

	public long[] getLongArray(String key) {
		return (long[]) get(key, ValueType.LONG_ARRAY);
	}

	public float[] getFloatArray(String key) {
		return (float[]) get(key, ValueType.FLOAT_ARRAY);
	}

	public double[] getDoubleArray(String key) {
		return (double[]) get(key, ValueType.DOUBLE_ARRAY);
	}

	public String[] getStringArray(String key) {
		return (String[]) get(key, ValueType.STRING_ARRAY);
	}

	// ------------------------------------------------------------ contains

	/**
	 * @return true when any value is stored under the key
	 */
	public boolean containsKey(String key) {
		return types.containsKey(key);
	}

	public boolean containsString(String key) {
		return types.get(key) == ValueType.STRING;
	}

	public boolean containsInt(String key) {
		return types.get(key) == ValueType.INT;
	}

	public boolean containsIntArray(String key) {
		return types.get(key) == ValueType.INT_ARRAY;
	}

	public boolean containsLong(String key) {
		return types.get(key) == ValueType.LONG;
	}

	public boolean containsBoolean(String key) {
		return types.get(key) == ValueType.BOOLEAN;
	}

	public boolean containsDoubleArray(String key) {
		return types.get(key) == ValueType.DOUBLE_ARRAY;
	}

	public boolean containsFloatArray(String key) {
		return types.get(key) == ValueType.FLOAT_ARRAY;
	}

	// ------------------------------------------------- access for the codecs

	/**
	 * @return the keys in the order they were first put
	 */
	public Set<String> keySet() {
		return Collections.unmodifiableSet(types.keySet());
	}

	/**
	 * @return the type the key's value was put with, or null when the key is absent
	 */
	public ValueType getValueType(String key) {
		return types.get(key);
	}

	/**
	 * @return the stored value: a String, a boxed primitive or an array, as its type says
	 */
	public Object getValue(String key) {
		return values.get(key);
	}

	/**
	 * Stores a value of the given type, checking that the value is of that type.
	 */
	public void putValue(String key, ValueType type, Object value) {
		if (key == null) {
			throw new IllegalArgumentException("MessageData keys cannot be null");
		}
		if (type == null) {
			throw new IllegalArgumentException("No value type given for key " + key);
		}
		if (value != null && !javaTypeOf(type).isInstance(value)) {
			throw new IllegalArgumentException("Value for key " + key + " is a " + value.getClass().getName()
					+ ", not a " + type);
		}
		types.put(key, type);
		values.put(key, value);
	}

	private Object get(String key, ValueType expected) {
		ValueType type = types.get(key);
		if (type == null) {
			return null;
		}
		if (type != expected) {
			throw new IllegalArgumentException("Value under key " + key + " is a " + type + ", not a " + expected);
		}
		return values.get(key);
	}

	private static Class<?> javaTypeOf(ValueType type) {
		switch (type) {
		case STRING:
			return String.class;
		case INT:
			return Integer.class;
		case LONG:
			return Long.class;
		case FLOAT:
			return Float.class;
		case DOUBLE:
			return Double.class;
		case BOOLEAN:
			return Boolean.class;
		case BYTES:
			return byte[].class;
		case INT_ARRAY:
			return int[].class;
		case LONG_ARRAY:
			return long[].class;
		case FLOAT_ARRAY:
			return float[].class;
		case DOUBLE_ARRAY:
			return double[].class;
		case STRING_ARRAY:
			return String[].class;
		default:
			throw new IllegalArgumentException("Unknown value type " + type);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("MessageData{");
		boolean first = true;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (!first) {
				builder.append(", ");
			}
			first = false;
			builder.append(entry.getKey()).append('=');
			Object value = entry.getValue();
			if (value instanceof byte[]) {
				builder.append("byte[").append(((byte[]) value).length).append(']');
			} else if (value instanceof int[]) {
				builder.append(Arrays.toString((int[]) value));
			} else if (value instanceof long[]) {
				builder.append(Arrays.toString((long[]) value));
			} else if (value instanceof float[]) {
				builder.append(Arrays.toString((float[]) value));
			} else if (value instanceof double[]) {
				builder.append(Arrays.toString((double[]) value));
			} else if (value instanceof String[]) {
				builder.append(Arrays.toString((String[]) value));
			} else {
				builder.append(value);
			}
		}
		return builder.append('}').toString();
	}
}
