/*
 * Evaluates one JEXL expression against a map of named variables. The expression is compiled on
 * the first evaluation and reused afterwards. Each call copies the variables into a new
 * MapContext, so calls share only the compiled expression. JEXL failures are rethrown as
 * IllegalStateException carrying the expression text.
 */
package com.dalmedex.icebox.icecore.reporttable.utils;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.MapContext;

public class ExpressionEvaluator<T> {

    private final String expressionText;
    private JexlEngine jexlEngine;
    private Expression jexlExpression;


    public ExpressionEvaluator(String expressionText) {
        this.expressionText = expressionText;
    }


    public String getExpressionText() {
        return expressionText;
    }


    public T evaluate(Map<String, T> variables) {
        MapContext context = new MapContext();

        variables.entrySet().forEach(e -> context.set(e.getKey(), e.getValue()));
        try {
            // The cast to T is unchecked, so a result of the wrong type fails only where the
            // caller uses it.
            return (T) getExpression().evaluate(context);
        }
        catch (JexlException e) {
            throw new IllegalStateException("Failed to evaluate expression: " + expressionText, e);
        }
    }


    private Expression getExpression() {
        if (jexlExpression == null) {
            jexlEngine = new JexlEngine();
            jexlEngine.setCache(512);
            // With a strict, non-silent engine, JEXL errors are thrown as JexlException and are
            // not swallowed.
            jexlEngine.setLenient(false);
            jexlEngine.setSilent(false);

            jexlExpression = jexlEngine.createExpression(expressionText);
        }
        return jexlExpression;
    }
}
