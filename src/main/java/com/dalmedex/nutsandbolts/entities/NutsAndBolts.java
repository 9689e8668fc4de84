package com.dalmedex.nutsandbolts.entities;

import com.dalmedex.expressions.Evaluator;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.NutsAndBoltsAmountsProvisoryAspect;

import java.util.HashMap;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

/**
 * A hardware item (nuts, bolts, brackets...) whose count and quantity are expressions over the
 * size of the item and of its closest sized ancestor. The expression variables of the entity are
 * those of its amounts aspect: P_LENGTH, P_WIDTH, P_HEIGHT, LENGTH, WIDTH and HEIGHT.
 */
public class NutsAndBolts extends TransformableEntity {
	private static final long serialVersionUID = 1L;

	private static HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
	static {
		initializeEvaluators(evaluators);
	}

	public NutsAndBolts(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	/**
	 * Puts the entity's expression variables into the map; each is read from the entity's
	 * amounts aspect.
	 */
	protected static void initializeEvaluators(HashMap<String, Evaluator> evaluators) {
		evaluators.put("P_LENGTH", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getParentLengthExpression();
			}
		});
		evaluators.put("P_WIDTH", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getParentWidthExpression();
			}
		});
		evaluators.put("P_HEIGHT", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getParentHeightExpression();
			}
		});
		evaluators.put("LENGTH", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getLengthExpression();
			}
		});
		evaluators.put("WIDTH", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getWidthExpression();
			}
		});
		evaluators.put("HEIGHT", new Evaluator() {
			public <T> Object evaluate(T entity) {
				return amounts(entity).getHeightExpression();
			}
		});
	}

	private static NutsAndBoltsAmountsProvisoryAspect amounts(Object entity) {
		return (NutsAndBoltsAmountsProvisoryAspect) ((NutsAndBolts) entity).getAspect(IceAmountsProvisoryAspect.class);
	}

	/**
	 * Subclasses with further variables return their own map.
	 */
	protected HashMap<String, Evaluator> getEvaluators() {
		return evaluators;
	}

	@Override
	protected IceAspect createAmountsProvisoryAspect() {
		return new NutsAndBoltsAmountsProvisoryAspect();
	}

	@Override
	public Object clone() {
		return buildClone(new NutsAndBolts(getId(), currentType, currentOption));
	}

	public NutsAndBolts buildClone(NutsAndBolts clone) {
		super.buildClone(clone);
		return clone;
	}
}
