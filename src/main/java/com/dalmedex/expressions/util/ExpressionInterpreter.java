package com.dalmedex.expressions.util;

import com.dalmedex.expressions.annotations.ExpressionMethod;
import com.dalmedex.expressions.exceptions.ExpressionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;

/**
 * Evaluates arithmetic and logical expressions (JEXL syntax, such as "2 * (WIDTH + HEIGHT)") for
 * a target object. A variable is read from the given context; a name the context does not have is
 * read from the target's method marked with {@link ExpressionMethod} of that usage name. Reading
 * an unknown variable is an error.
 */
public class ExpressionInterpreter {

	private static final ExpressionInterpreter INSTANCE = new ExpressionInterpreter();

	private final JexlEngine engine;
	private final Map<Class<?>, Map<String, Method>> expressionMethods = new ConcurrentHashMap<Class<?>, Map<String, Method>>();

	private ExpressionInterpreter() {
		engine = new JexlEngine();
		engine.setCache(256);
		engine.setLenient(false);
		engine.setSilent(false);
	}

	public static ExpressionInterpreter getInstance() {
		return INSTANCE;
	}

	/**
	 * @param expression the expression text
	 * @param target the object the expression is evaluated for (may be null)
	 * @param context the variables (may be null)
	 * @return the value of the expression
	 * @throws ExpressionException when the expression cannot be parsed or evaluated
	 */
	public Object evaluateExpression(String expression, Object target, JexlContext context) throws ExpressionException {
		try {
			Expression parsed = engine.createExpression(expression);
			return parsed.evaluate(new TargetContext(target, context));
		} catch (JexlException e) {
			throw new ExpressionException("Could not evaluate \"" + expression + "\": " + e.getMessage(), e);
		} catch (RuntimeException e) {
			throw new ExpressionException("Could not evaluate \"" + expression + "\"", e);
		}
	}

	private Map<String, Method> methodsOf(Class<?> type) {
		Map<String, Method> methods = expressionMethods.get(type);
		if (methods == null) {
			methods = new HashMap<String, Method>();
			for (Method m : type.getMethods()) {
				ExpressionMethod annotation = m.getAnnotation(ExpressionMethod.class);
				if (annotation != null && m.getParameterCount() == 0) {
					methods.put(annotation.usageName(), m);
				}
			}
			expressionMethods.put(type, methods);
		}
		return methods;
	}

	/**
	 * The given context first, then the target's expression methods.
	 */
	private class TargetContext implements JexlContext {
		private final Object target;
		private final JexlContext context;

		TargetContext(Object target, JexlContext context) {
			this.target = target;
			this.context = context;
		}

		@Override
		public Object get(String name) {
			if (context != null && context.has(name)) {
				return context.get(name);
			}
			Method m = target == null ? null : methodsOf(target.getClass()).get(name);
			if (m == null) {
				return null;
			}
			try {
				return m.invoke(target);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Expression method " + m + " is not accessible", e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Expression method " + m + " failed", e.getCause());
			}
		}

		@Override
		public void set(String name, Object value) {
			if (context != null) {
				context.set(name, value);
			}
		}

		@Override
		public boolean has(String name) {
			return (context != null && context.has(name))
					|| (target != null && methodsOf(target.getClass()).containsKey(name));
		}
	}
}
