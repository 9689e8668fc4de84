package net.lanmerex.icelib.report;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Reads static fields that a class declares itself (such as a report interface's
 * requiredAttributes), keeping the looked up fields so that reflection is done once per class and
 * name. The value is read on every call, so a changed field is seen.
 */
public class ClassStaticFieldsCache {

	private static final ClassStaticFieldsCache instance = new ClassStaticFieldsCache();

	private final ConcurrentMap<Class<?>, ConcurrentMap<String, Field>> fields = new ConcurrentHashMap<Class<?>, ConcurrentMap<String, Field>>();

	private ClassStaticFieldsCache() {
	}

	public static ClassStaticFieldsCache getInstance() {
		return instance;
	}

	/**
	 * @return the value of the static field the class declares under that name
	 * @throws NoSuchFieldException when the class itself declares no such field, or it is not
	 *             static
	 */
	public Object getDeclaredFieldValue(Class<?> declaringClass, String fieldName)
			throws IllegalAccessException, NoSuchFieldException, SecurityException {
		ConcurrentMap<String, Field> classFields = fields.get(declaringClass);
		if (classFields == null) {
			fields.putIfAbsent(declaringClass, new ConcurrentHashMap<String, Field>());
			classFields = fields.get(declaringClass);
		}
		Field field = classFields.get(fieldName);
		if (field == null) {
			field = declaringClass.getDeclaredField(fieldName);
			if (!Modifier.isStatic(field.getModifiers())) {
				throw new NoSuchFieldException(declaringClass.getName() + "." + fieldName + " is not static");
			}
			field.setAccessible(true);
			classFields.putIfAbsent(fieldName, field);
		}
		return field.get(null);
	}
}
