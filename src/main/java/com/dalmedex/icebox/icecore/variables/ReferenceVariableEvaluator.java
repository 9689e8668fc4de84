/*
 * Contract for an evaluator that IceReferenceVariableAspect stores by its variable name and calls
 * with the host entity and the requested stage.
 */
package com.dalmedex.icebox.icecore.variables;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableEvaluationException;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableStageException;

public interface ReferenceVariableEvaluator {

	public String getDesc();

	public String getVariableName();

	public Object evaluate(IceEntity ent, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException;

}
