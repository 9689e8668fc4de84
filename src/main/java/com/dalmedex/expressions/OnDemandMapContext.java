package com.dalmedex.expressions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.jexl2.JexlContext;

/**
 * An expression context whose variables are worked out only when an expression reads them: each
 * name maps to an {@link Evaluator}, which is given the target object. Values set by an
 * expression are kept in the context and take precedence.
 *
 * @param <T> the type of the target object
 */
public class OnDemandMapContext<T> implements JexlContext {

	private final T target;
	private final Map<String, Evaluator> evaluators;
	private final Map<String, Object> assigned = new HashMap<String, Object>();

	public OnDemandMapContext(T target, Map<String, Evaluator> evaluators) {
		this.target = target;
		this.evaluators = evaluators;
	}

	@Override
	public Object get(String name) {
		if (assigned.containsKey(name)) {
			return assigned.get(name);
		}
		Evaluator evaluator = evaluators == null ? null : evaluators.get(name);
		return evaluator == null ? null : evaluator.evaluate(target);
	}

	@Override
	public void set(String name, Object value) {
		assigned.put(name, value);
	}

	@Override
	public boolean has(String name) {
		return assigned.containsKey(name) || (evaluators != null && evaluators.containsKey(name));
	}
}
