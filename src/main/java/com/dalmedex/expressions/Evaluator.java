package com.dalmedex.expressions;

/**
 * Works out the value of one expression variable for the object an expression is evaluated for.
 */
public interface Evaluator {
	/**
	 * @param target the object the expression is evaluated for
	 * @return the value of the variable for that object
	 */
	public <T> Object evaluate(T target);
}
