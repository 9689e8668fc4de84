package com.dalmedex.icebox.icecore.variables.execution.jexl;

import static org.junit.Assert.assertEquals;

import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import com.dalmedex.icebox.icecore.variables.IceExpressionContextLoader;
import com.dalmedex.icebox.icecore.variables.IceReferenceVariableAspect;
import com.dalmedex.icebox.icecore.variables.stages.ReferenceVariableStages;

import org.junit.Test;

/**
 * An authored notification keeps one evaluator and passes its logic on every check, so logic
 * edited in the notification gives the new result on the next check.
 */
public class JexlExpressionEvaluatorTest {

	@Test
	public void aNewExpressionGivesItsOwnResult() {
		MutableTreeNodeEntity entity = new MutableTreeNodeEntity();
		entity.putAspect(IceReferenceVariableAspect.class, new IceReferenceVariableAspect());
		JexlExpressionEvaluator evaluator = new JexlExpressionEvaluator(IceExpressionContextLoader.instance());
		assertEquals("Too tall", evaluator.evaluate(entity, "'Too tall'", ReferenceVariableStages.POST_SOLVE, false));
		assertEquals("Too wide", evaluator.evaluate(entity, "'Too wide'", ReferenceVariableStages.POST_SOLVE, false));
	}
}
