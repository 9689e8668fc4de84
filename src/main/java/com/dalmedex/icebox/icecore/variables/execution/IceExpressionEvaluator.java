/*
 * Abstract base for engines that evaluate an expression string against an entity at a given stage;
 * JexlExpressionEvaluator implements it.
 */
package com.dalmedex.icebox.icecore.variables.execution;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.ReferenceVariableStage;

public abstract class IceExpressionEvaluator {

    public abstract Object evaluate(IceEntity entity, String expressionString, ReferenceVariableStage stage, boolean debugModeRequested);

}
