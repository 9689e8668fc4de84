/*
 * Flattens forged command arguments and results into a MessageData under dotted keys, and rebuilds
 * them from the declared Java type. write chooses the stored form by the value's runtime class and
 * recurses into collection elements and complex-object fields. read chooses by the declared type,
 * or, when that is Object, by what storedClass finds under the key. Both sides use elementFields,
 * so a complex object's fields are written and read in the same superclass-first order. A null is
 * stored as a separate boolean key, and read checks for it before anything else.
 */
package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexElement;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedComplexType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.ValueType;

/**
 * Writes the arguments and results of forged commands into a flat {@link MessageData}, and reads
 * them back by the declared Java type. A value goes under its key as follows:
 * <ul>
 * <li>strings, numbers, booleans, characters (as int) and enums (by name) as one value;</li>
 * <li>arrays of bytes, ints, longs, floats, doubles and strings as one array value;</li>
 * <li>a collection as <code>key.size</code> and its elements under <code>key.0</code>,
 * <code>key.1</code>...;</li>
 * <li>an object of a complex type (one annotated {@link ForgedComplexType} or having
 * {@link ForgedComplexElement} fields) as its class name under <code>key.class</code> and each
 * element field under <code>key.FIELD</code>;</li>
 * <li>null as the boolean <code>key!null</code>.</li>
 * </ul>
 */
final class ForgedValueCodec {

	/**
	 * The null marker has no dot, and a field name cannot contain "!", so "A0!null" never clashes
	 * with element or field keys such as "A0.0" or "A0.x".
	 */
	private static final String NULL_SUFFIX = "!null";
	private static final String SIZE_SUFFIX = ".size";
	private static final String CLASS_SUFFIX = ".class";

	private ForgedValueCodec() {
	}

	/**
	 * Short and Byte are widened to int and a Character is stored as its code, so reading them
	 * back relies on the declared type to narrow them again.
	 */
	static void write(MessageData data, String key, Object value) {
		if (value == null) {
			data.putBoolean(key + NULL_SUFFIX, true);
		} else if (value instanceof String) {
			data.putString(key, (String) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			data.putInt(key, ((Number) value).intValue());
		} else if (value instanceof Character) {
			data.putInt(key, ((Character) value).charValue());
		} else if (value instanceof Long) {
			data.putLong(key, ((Long) value).longValue());
		} else if (value instanceof Float) {
			data.putFloat(key, ((Float) value).floatValue());
		} else if (value instanceof Double) {
			data.putDouble(key, ((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			data.putBoolean(key, ((Boolean) value).booleanValue());
		} else if (value instanceof Enum) {
			data.putString(key, ((Enum<?>) value).name());
		} else if (value instanceof byte[]) {
			data.putBytes(key, (byte[]) value);
		} else if (value instanceof int[]) {
			data.putIntArray(key, (int[]) value);
		} else if (value instanceof long[]) {
			data.putLongArray(key, (long[]) value);
		} else if (value instanceof float[]) {
			data.putFloatArray(key, (float[]) value);
		} else if (value instanceof double[]) {
			data.putDoubleArray(key, (double[]) value);
		} else if (value instanceof String[]) {
			data.putStringArray(key, (String[]) value);
		} else if (value instanceof Collection) {
			Collection<?> collection = (Collection<?>) value;
			// Elements are keyed by position; for example, the list ["a", "b"] under "A0" becomes
			// A0.size=2, A0.0="a" and A0.1="b", and a null element becomes A0.1!null.
			data.putInt(key + SIZE_SUFFIX, collection.size());
			int i = 0;
			for (Object element : collection) {
				write(data, key + "." + i, element);
				i++;
			}
		} else if (isComplexType(value.getClass())) {
			// The actual class name is stored so that read can rebuild a subclass of the declared
			// type, not only the declared type itself.
			data.putString(key + CLASS_SUFFIX, value.getClass().getName());
			for (Field field : elementFields(value.getClass())) {
				try {
					write(data, key + "." + field.getName(), field.get(value));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot read forged element " + field, e);
				}
			}
		} else {
			// Anything not matched above, such as a Map or an Object[], cannot be written and ends
			// the encoding of the whole call.
			throw new IllegalArgumentException("A " + value.getClass().getName() + " cannot travel as a forged command value");
		}
	}

	static Object read(MessageData data, String key, Type declaredType) {
		Class<?> rawType = rawClass(declaredType);
		if (data.containsBoolean(key + NULL_SUFFIX)) {
			// A primitive cannot hold null, so a null stored for an int parameter reads back as 0
			// and one for a boolean reads back as false.
			return rawType.isPrimitive() ? defaultValue(rawType) : null;
		}
		if (rawType == Object.class) {
			// With no declared type, the stored form decides: a Character or Short written as int
			// comes back as an Integer, and an enum comes back as its name String.
			rawType = storedClass(data, key);
			if (rawType == null) {
				return null;
			}
		}
		if (rawType == String.class) {
			return data.getString(key);
		} else if (rawType == int.class || rawType == Integer.class) {
			return Integer.valueOf(data.getInt(key));
		} else if (rawType == short.class || rawType == Short.class) {
			return Short.valueOf((short) data.getInt(key));
		} else if (rawType == byte.class || rawType == Byte.class) {
			return Byte.valueOf((byte) data.getInt(key));
		} else if (rawType == char.class || rawType == Character.class) {
			return Character.valueOf((char) data.getInt(key));
		} else if (rawType == long.class || rawType == Long.class) {
			return Long.valueOf(data.getLong(key));
		} else if (rawType == float.class || rawType == Float.class) {
			return Float.valueOf(data.getFloat(key));
		} else if (rawType == double.class || rawType == Double.class) {
			return Double.valueOf(data.getDouble(key));
		} else if (rawType == boolean.class || rawType == Boolean.class) {
			return Boolean.valueOf(data.getBoolean(key));
		} else if (rawType.isEnum()) {
			String name = data.getString(key);
			return name == null ? null : enumValue(rawType, name);
		} else if (rawType == byte[].class) {
			return data.getBytes(key);
		} else if (rawType == int[].class) {
			return data.getIntArray(key);
		} else if (rawType == long[].class) {
			return data.getLongArray(key);
		} else if (rawType == float[].class) {
			return data.getFloatArray(key);
		} else if (rawType == double[].class) {
			return data.getDoubleArray(key);
		} else if (rawType == String[].class) {
			return data.getStringArray(key);
		} else if (Collection.class.isAssignableFrom(rawType)) {
			// For a raw or untyped collection, elementType gives Object, so each element's class
			// is again recovered from what was stored.
			return readCollection(data, key, rawType, elementType(declaredType));
		}
		// Every remaining declared type is treated as a complex object; readComplex returns null
		// when no class name was stored under the key.
		return readComplex(data, key, rawType);
	}

	private static Collection<Object> readCollection(MessageData data, String key, Class<?> rawType, Type elementType) {
		// With no size key the collection was never written under this key, so null is returned
		// instead of an empty collection.
		if (!data.containsKey(key + SIZE_SUFFIX)) {
			return null;
		}
		int size = data.getInt(key + SIZE_SUFFIX);
		Collection<Object> collection;
		// A SortedSet becomes a TreeSet using natural ordering, any other Set a LinkedHashSet that
		// keeps the written order, and every other collection an ArrayList.
		if (SortedSet.class.isAssignableFrom(rawType)) {
			collection = new TreeSet<Object>();
		} else if (Set.class.isAssignableFrom(rawType)) {
			collection = new LinkedHashSet<Object>();
		} else {
			collection = new ArrayList<Object>(size);
		}
		for (int i = 0; i < size; i++) {
			collection.add(read(data, key + "." + i, elementType));
		}
		return collection;
	}

	private static Object readComplex(MessageData data, String key, Class<?> declaredClass) {
		String className = data.getString(key + CLASS_SUFFIX);
		if (className == null) {
			return null;
		}
		Class<?> actualClass;
		try {
			// Class.forName is called with initialize=false, so loading does not run static
			// initializers. When the declared class has no loader of its own (for example Object),
			// this class's loader is used instead.
			actualClass = Class.forName(className, false, declaredClass.getClassLoader() != null
					? declaredClass.getClassLoader()
					: ForgedValueCodec.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown forged complex type " + className, e);
		}
		// A stored class name that does not fit the declared type, or that is not a complex type,
		// is refused before any instance is made; a declared Object accepts any complex class.
		if (!declaredClass.isAssignableFrom(actualClass) || !isComplexType(actualClass)) {
			throw new IllegalArgumentException(className + " is not a forged complex type assignable to " + declaredClass.getName());
		}
		Object object;
		try {
			Constructor<?> constructor = actualClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			object = constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create forged complex type " + className, e);
		}
		for (Field field : elementFields(actualClass)) {
			Object value = read(data, key + "." + field.getName(), field.getGenericType());
			// Setting null on a primitive field would throw, so such a field keeps whatever value
			// the no-argument constructor gave it.
			if (value == null && field.getType().isPrimitive()) {
				continue;
			}
			try {
				field.set(object, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot set forged element " + field, e);
			}
		}
		return object;
	}

	/**
	 * @return the class to read an untyped value as, from what was stored under the key
	 */
	private static Class<?> storedClass(MessageData data, String key) {
		// A directly stored value is mapped to its boxed or array class. Otherwise a size key
		// means a list and a class key means a complex object read against Object.
		ValueType type = data.getValueType(key);
		if (type != null) {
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
				return null;
			}
		}
		if (data.containsKey(key + SIZE_SUFFIX)) {
			return List.class;
		}
		if (data.containsKey(key + CLASS_SUFFIX)) {
			return Object.class;
		}
		return null;
	}

	static boolean isComplexType(Class<?> type) {
		if (type.isAnnotationPresent(ForgedComplexType.class)) {
			return true;
		}
		// A class also counts as complex without the annotation when it or one of its superclasses
		// declares at least one non-static ForgedComplexElement field.
		return !elementFields(type).isEmpty();
	}

	/**
	 * @return the element fields of the class and its superclasses, superclass fields first
	 */
	private static List<Field> elementFields(Class<?> type) {
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			// Inserting each class at the front puts the topmost superclass first. Object is never
			// reached, so its fields are never scanned.
			hierarchy.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(ForgedComplexElement.class) && !Modifier.isStatic(field.getModifiers())) {
					// Opening access lets private element fields be read and set.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		} else if (type instanceof ParameterizedType) {
			return rawClass(((ParameterizedType) type).getRawType());
		} else if (type instanceof TypeVariable) {
			Type[] bounds = ((TypeVariable<?>) type).getBounds();
			// Type variables and wildcards use their first upper bound, so T extends Number reads
			// as Number and List<T> reads as List.
			return bounds.length == 0 ? Object.class : rawClass(bounds[0]);
		} else if (type instanceof WildcardType) {
			Type[] bounds = ((WildcardType) type).getUpperBounds();
			return bounds.length == 0 ? Object.class : rawClass(bounds[0]);
		} else if (type instanceof GenericArrayType) {
			// A generic array such as T[] with T extends Number resolves to Number[] by creating
			// an empty array of the bound class and taking its class.
			return java.lang.reflect.Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		return Object.class;
	}

	/**
	 * Only a parameterized type with exactly one argument yields an element type; for example
	 * List<String> gives String, while a raw List gives Object.
	 */
	private static Type elementType(Type collectionType) {
		if (collectionType instanceof ParameterizedType) {
			Type[] arguments = ((ParameterizedType) collectionType).getActualTypeArguments();
			if (arguments.length == 1) {
				return arguments[0];
			}
		}
		return Object.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object enumValue(Class<?> enumType, String name) {
		// Enum.valueOf throws IllegalArgumentException when the stored name is not a constant of
		// the declared enum.
		return Enum.valueOf((Class) enumType, name);
	}

	/**
	 * Returns zero or false for the primitive types and null for every other type, wrappers
	 * included.
	 */
	static Object defaultValue(Class<?> type) {
		if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == char.class) {
			return Character.valueOf((char) 0);
		} else if (type == byte.class) {
			return Byte.valueOf((byte) 0);
		} else if (type == short.class) {
			return Short.valueOf((short) 0);
		} else if (type == int.class) {
			return Integer.valueOf(0);
		} else if (type == long.class) {
			return Long.valueOf(0L);
		} else if (type == float.class) {
			return Float.valueOf(0f);
		} else if (type == double.class) {
			return Double.valueOf(0d);
		}
		return null;
	}
}
