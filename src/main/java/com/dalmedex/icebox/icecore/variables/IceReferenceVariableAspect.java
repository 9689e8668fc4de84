/*
 * Attaches named variables to a host entity; each is computed by an evaluator registered for a
 * stage and marked STABLE or VOLATILE. registerEvaluator records one state per name and then files
 * the evaluator in a map from stage to name. evaluate looks up the state, picks the evaluator for
 * the requested stage and passes it the host set by assignHost. STABLE results are kept in one
 * cache shared by all stages until reset clears it.
 */
package com.dalmedex.icebox.icecore.variables;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableEvaluationException;
import com.dalmedex.icebox.icecore.variables.error.ReferenceVariableStageException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class IceReferenceVariableAspect implements IceAspect, IceAspectInitialization {

	/**
	 * Maps stage to variable name to evaluator; one name can have evaluators in several stages.
	 */
	private Map<ReferenceVariableStage, Map<String, ReferenceVariableEvaluator>> evaluators;
	/**
	 * Holds one state per variable name, shared across all of that name's stages.
	 */
	private Map<String, ReferenceVariableState> evaluatorStateMap;
	private Map<String, Object> variableCache;
	private IceEntity entity;

	protected void registerEvaluationState(ReferenceVariableState state, ReferenceVariableEvaluator eval) {
		String name = eval.getVariableName();
		if (evaluatorStateMap == null) {
			evaluatorStateMap = new HashMap<String, ReferenceVariableState>();
		}
		// Registering the same state again is accepted; a different state throws
		// IllegalStateException, for example registering x as STABLE and then as VOLATILE.
		ReferenceVariableState retState = evaluatorStateMap.get(name);
		if (retState == null) {
			evaluatorStateMap.put(name, state);
		} else {
			if (!retState.equals(state)) {
				throw (new IllegalStateException("Variable " + name + " already registered with state " + retState + ". Cannot register variable with two different states"));
			}
		}
	}

	protected void initCache() {
		variableCache = new HashMap<String, Object>();
	}

	protected void registerEvaluationStage(ReferenceVariableStage stage, ReferenceVariableEvaluator varEv) {
		if (evaluators == null) {
			evaluators = new HashMap<ReferenceVariableStage, Map<String, ReferenceVariableEvaluator>>();
		}
		Map<String, ReferenceVariableEvaluator> map = evaluators.get(stage);
		if (map == null) {
			map = new HashMap<String, ReferenceVariableEvaluator>();
			evaluators.put(stage, map);
		}
		// A second evaluator with the same name in the same stage replaces the first.
		map.put(varEv.getVariableName(), varEv);
	}

	public void registerEvaluator(ReferenceVariableEvaluator varEv, ReferenceVariableStage stage, ReferenceVariableState state) {
		// The state is checked first, so a conflicting state throws before the stage map changes.
		// Each STABLE registration builds a new cache, which drops values cached earlier.
		registerEvaluationState(state, varEv);
		if (state.equals(ReferenceVariableState.STABLE)) {
			initCache();
		}
		registerEvaluationStage(stage, varEv);
	}

	public boolean hasVariable(String varName) {
		ReferenceVariableState state = evaluatorStateMap.get(varName);
		return state != null;
	}

	public Object evaluate(String varName, ReferenceVariableStage stage) throws ReferenceVariableStageException, ReferenceVariableEvaluationException {
		Object res = null;
		ReferenceVariableState retState = evaluatorStateMap.get(varName);
		// A name that was never registered yields null rather than an exception.
		if (retState != null) {
			if (retState.equals(ReferenceVariableState.STABLE)) {
				// The cache is keyed by name alone, so a value computed in one stage is returned
				// for every other stage until reset. A null result counts as a miss and is
				// computed again.
				res = variableCache.get(varName);
				if (res == null) {
					ReferenceVariableEvaluator eval = requireEvaluator(stage, varName);
					res = eval.evaluate(entity, stage);
					variableCache.put(varName, res);
				}
			} else {
				ReferenceVariableEvaluator eval = requireEvaluator(stage, varName);
				res = eval.evaluate(entity, stage);
			}
		}
		return res;
	}

	private ReferenceVariableEvaluator requireEvaluator(ReferenceVariableStage stage, String varName) throws ReferenceVariableStageException {
		ReferenceVariableEvaluator eval = getEvaluator(stage, varName);
		if (eval == null) {
			// Reached when the variable is registered but has no evaluator in the requested stage.
			throw new ReferenceVariableStageException("Variable " + varName + " has no evaluator for stage " + stage);
		}
		return eval;
	}

	public Collection<String> getVariablesList(ReferenceVariableStage stage) {
		List<String> ret = new ArrayList<String>();
		if (evaluators != null) {
			for (Entry<String, ReferenceVariableEvaluator> entry : evaluators.get(stage).entrySet()) {
				ret.add(entry.getKey());
			}
		}
		// Names are returned in alphabetical order; getStages follows HashMap iteration order,
		// which is unspecified.
		Collections.sort(ret);
		return ret;
	}

	public Collection<ReferenceVariableStage> getStages() {
		List<ReferenceVariableStage> ret = new ArrayList<ReferenceVariableStage>();
		if (evaluators != null) {
			for (Entry<ReferenceVariableStage, Map<String, ReferenceVariableEvaluator>> entry : evaluators.entrySet()) {
				ret.add(entry.getKey());
			}
		}
		return ret;
	}

	/**
	 * Clears every cached STABLE value so the next evaluate recomputes it; VOLATILE variables are
	 * not cached, so this has no effect on them.
	 */
	public void reset() {
		if (variableCache != null) {
			variableCache.clear();
		}
	}

	public void reset(String varName) {
		if (variableCache != null) {
			variableCache.remove(varName);
		}
	}

	@Override
	public void assignHost(IceEntity host) {
		// evaluate passes this host to every evaluator, and it is null until this method is
		// called.
		entity = host;
	}

	@Override
	public void initialize() {

	}

	public ReferenceVariableEvaluator getEvaluator(ReferenceVariableStage stage, String evalName) {
		ReferenceVariableEvaluator eval = null;
		Map<String, ReferenceVariableEvaluator> stageEvals = evaluators.get(stage);
		if (stageEvals != null) {
			eval = stageEvals.get(evalName);
		}
		return eval;
	}
}
