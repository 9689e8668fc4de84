/*
 * Runs JEXL scripts against an entity, resolving the variable names a script reads through a
 * custom context. evaluate compiles or reuses a cached Script, fetches the entity's
 * IceReferenceVariableAspect and executes the script in a MapContext. That context's get looks up,
 * in order, the name "me", the loaded utilities, the entity's reference variables and finally the
 * context's own map. When a single variable fails to evaluate, the failure is logged and turns
 * into null rather than stopping the script.
 */
package com.dalmedex.icebox.icecore.variables.execution.jexl;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.IceExpressionContextLoader;
import com.dalmedex.icebox.icecore.variables.IceReferenceVariableAspect;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableStage;
import com.dalmedex.icebox.icecore.variables.execution.IceExpressionEvaluator;

import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.Script;
import org.apache.log4j.Logger;

public class JexlExpressionEvaluator extends IceExpressionEvaluator {

    private static Logger logger = Logger.getLogger(JexlExpressionEvaluator.class);
    /**
     * Reserved name a script uses to reach the entity itself; it is checked before utilities and
     * variables, so neither can override it.
     */
    public final static String THIS_ENTITY = "me";

    private JexlEngine engine;
    private IceExpressionContextLoader loadedContextUtils;
    /**
     * Last compiled script, shared by every call on this instance and replaced whenever a
     * different expression is evaluated.
     */
    private Script logicScript;


    public JexlExpressionEvaluator(IceExpressionContextLoader iceExpressionContextLoader){
        this.engine = new JexlEngine();
        this.loadedContextUtils = iceExpressionContextLoader;
    }

    @Override
    public Object evaluate(IceEntity entity, String expressionString, ReferenceVariableStage stage, boolean debugModeRequested) {
        // The script is compiled once and then cached. Later calls reuse it only for the same
        // expressionString; a different expression, or debug mode, recompiles.
        Script script = logicScript;
        if(script == null || debugModeRequested || !expressionString.equals(script.getText())) {
            script = engine.createScript(expressionString);
            logicScript = script;
        }

        // Fetched on each call, so every lookup in the context reads this entity's variables at
        // the requested stage.
        IceReferenceVariableAspect variableAspect = entity.getAspect(IceReferenceVariableAspect.class);
        JexlContext jexlContext = buildJexlContext(entity, variableAspect,stage,debugModeRequested);

        // Each variable name the script reads goes through the context's get at execution time, so
        // entity variables are evaluated lazily and only when referenced.
        Object rtnVar = script.execute(jexlContext);

        if(debugModeRequested) {
            logger.info("JEXL - Computed successfully = " + rtnVar);
        }

        return rtnVar;
    }

    private JexlContext buildJexlContext(final IceEntity entity, final IceReferenceVariableAspect variableAspect, final ReferenceVariableStage stage, final boolean logicDebugEnabled) {
        return new MapContext() {
            @Override
            public Object get(String referenceString) {
                if (THIS_ENTITY.equals(referenceString)) {
                    return entity;
                } else {

                    Object utilObject = loadedContextUtils.getUtility(referenceString);

                    if(utilObject != null){
                        if (logicDebugEnabled) {
                            logger.info("JEXL - Utility variable -" + referenceString + "- = " + utilObject);
                        }
                        return utilObject;
                    } else {
                        if (variableAspect.hasVariable(referenceString)) {
                            Object variableValue = null;
                            // A failing variable is logged and yields null, so the script keeps
                            // running with a null operand.
                            try {
                                variableValue = variableAspect.evaluate(referenceString, stage);
                            } catch (Exception e) {
                                logger.info("JEXL - Entity variable -"+ referenceString +"- caused an exception. Going to use null");
                                logger.error(e);
                            }
                            if (logicDebugEnabled) {
                                logger.info("JEXL - Entity variable -" + referenceString + "- = " + variableValue);
                            }
                            return variableValue;
                        } else {
                            // Falls back to the MapContext's own map, where values the script
                            // assigns are stored; a name found nowhere gives null.
                            return super.get(referenceString);
                        }
                    }
                }
            }
        };
    }
}
