package net.dalmedex.icecore.namedpipe.messaging.command.forged;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.command.forged.annotation.ForgedCommandMethod;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Turns a method call into the data of one forged command invocation and back: the method name
 * under "M", the parameter type names under "P", each argument under "A0", "A1"... (written by
 * {@link ForgedValueCodec}), and the returned value under "R".
 */
final class ForgedCalls {

	static final String METHOD_KEY = "M";
	static final String PARAMETER_TYPES_KEY = "P";
	static final String ARGUMENT_KEY_PREFIX = "A";
	static final String RESULT_KEY = "R";

	private ForgedCalls() {
	}

	/**
	 * @return the annotation of a forged invoker interface
	 * @throws IllegalArgumentException when the class is not an interface annotated with
	 *         {@link ForgedCommandInvoker}
	 */
	static ForgedCommandInvoker invokerAnnotation(Class<?> invokerInterface) {
		if (invokerInterface == null || !invokerInterface.isInterface()) {
			throw new IllegalArgumentException("A forged command invoker must be an interface: " + invokerInterface);
		}
		ForgedCommandInvoker annotation = invokerInterface.getAnnotation(ForgedCommandInvoker.class);
		if (annotation == null) {
			throw new IllegalArgumentException(invokerInterface.getName() + " is not annotated with @"
					+ ForgedCommandInvoker.class.getSimpleName() + ", so it has no command name");
		}
		return annotation;
	}

	static MessageData encodeCall(Method method, Object[] args) {
		MessageData data = new MessageData();
		data.putString(METHOD_KEY, method.getName());
		Class<?>[] parameterTypes = method.getParameterTypes();
		String[] parameterNames = new String[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			parameterNames[i] = parameterTypes[i].getName();
		}
		data.putStringArray(PARAMETER_TYPES_KEY, parameterNames);
		for (int i = 0; i < parameterTypes.length; i++) {
			ForgedValueCodec.write(data, ARGUMENT_KEY_PREFIX + i, args[i]);
		}
		return data;
	}

	static Object decodeResult(Method method, MessageData response) {
		Class<?> returnType = method.getReturnType();
		if (returnType == void.class) {
			return null;
		}
		if (response == null) {
			return ForgedValueCodec.defaultValue(returnType);
		}
		Object result = ForgedValueCodec.read(response, RESULT_KEY, method.getGenericReturnType());
		return result == null ? ForgedValueCodec.defaultValue(returnType) : result;
	}

	/**
	 * Runs the call described by the data on the target, and puts what it returned in the
	 * response.
	 *
	 * @throws Exception what the target method threw
	 */
	static void run(Object target, MessageData call, MessageData response) throws Exception {
		String methodName = call.getString(METHOD_KEY);
		String[] parameterNames = call.getStringArray(PARAMETER_TYPES_KEY);
		Method method = findForgedMethod(target.getClass(), methodName, parameterNames);
		Type[] parameterTypes = method.getGenericParameterTypes();
		Object[] args = new Object[parameterTypes.length];
		for (int i = 0; i < parameterTypes.length; i++) {
			args[i] = ForgedValueCodec.read(call, ARGUMENT_KEY_PREFIX + i, parameterTypes[i]);
			if (args[i] == null && method.getParameterTypes()[i].isPrimitive()) {
				args[i] = ForgedValueCodec.defaultValue(method.getParameterTypes()[i]);
			}
		}
		Object result;
		try {
			method.setAccessible(true);
			result = method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw e;
		}
		if (method.getReturnType() != void.class) {
			ForgedValueCodec.write(response, RESULT_KEY, result);
		}
	}

	/**
	 * @return the public method of the name and parameters that is marked
	 *         {@link ForgedCommandMethod} in the class or in a type it extends or implements
	 * @throws NoSuchMethodException when there is none
	 */
	private static Method findForgedMethod(Class<?> targetClass, String name, String[] parameterNames) throws NoSuchMethodException {
		List<Method> candidates = new ArrayList<Method>();
		for (Method method : targetClass.getMethods()) {
			if (method.getName().equals(name) && !method.isBridge()
					&& (parameterNames == null || method.getParameterCount() == parameterNames.length)
					&& isForgedMethod(targetClass, method)) {
				candidates.add(method);
			}
		}
		if (candidates.size() > 1 && parameterNames != null) {
			for (Method method : candidates) {
				Class<?>[] types = method.getParameterTypes();
				String[] names = new String[types.length];
				for (int i = 0; i < types.length; i++) {
					names[i] = types[i].getName();
				}
				if (Arrays.equals(names, parameterNames)) {
					return method;
				}
			}
		}
		if (candidates.isEmpty()) {
			throw new NoSuchMethodException(targetClass.getName() + " has no forged command method " + name
					+ (parameterNames == null ? "" : Arrays.toString(parameterNames)));
		}
		return candidates.get(0);
	}

	private static boolean isForgedMethod(Class<?> targetClass, Method method) {
		if (method.isAnnotationPresent(ForgedCommandMethod.class)) {
			return true;
		}
		return isForgedIn(targetClass, method.getName(), method.getParameterTypes());
	}

	private static boolean isForgedIn(Class<?> type, String name, Class<?>[] parameterTypes) {
		if (type == null) {
			return false;
		}
		try {
			Method declared = type.getDeclaredMethod(name, parameterTypes);
			if (declared.isAnnotationPresent(ForgedCommandMethod.class)) {
				return true;
			}
		} catch (NoSuchMethodException e) {
			// not declared here; look further up
		}
		if (isForgedIn(type.getSuperclass(), name, parameterTypes)) {
			return true;
		}
		for (Class<?> implemented : type.getInterfaces()) {
			if (isForgedIn(implemented, name, parameterTypes)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the answer of the Object methods a forged invoker proxy runs locally, or null when
	 *         the method is not one of them
	 */
	static Object objectMethod(Object proxy, Method method, Object[] args, String description) {
		if (method.getDeclaringClass() != Object.class) {
			return null;
		}
		if ("equals".equals(method.getName())) {
			return Boolean.valueOf(proxy == args[0]);
		} else if ("hashCode".equals(method.getName())) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		return description;
	}
}
