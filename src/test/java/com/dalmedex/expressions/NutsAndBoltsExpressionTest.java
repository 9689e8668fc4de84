/*
 * Builds a panel with a 30 by 2 by 5 size and a bolts child whose attribute aspect is a proxy over
 * a map, and checks the count and quantity that NutsAndBoltsAmountsProvisoryAspect works out from
 * expressions put in that map. Because the proxy reads the map on each call, tests can set their
 * expressions after setUp. Two tests also drive ExpressionInterpreter directly with an
 * OnDemandMapContext over the amounts aspect.
 */
package com.dalmedex.expressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalmedex.expressions.exceptions.ExpressionException;
import com.dalmedex.expressions.util.ExpressionInterpreter;
import com.dalmedex.icebox.icecore.aspects.CleanSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSizeProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.NutsAndBoltsAmountsProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * The expression job as the program uses it: NutsAndBoltsAmountsProvisoryAspect works out the
 * count and quantity of a hardware item from expression attributes over the size of the closest
 * sized ancestor, through ExpressionInterpreter and OnDemandMapContext.
 */
public class NutsAndBoltsExpressionTest {

	/** The item's attribute values; the aspect reads them through IceAttributesProvisoryAspect.stringValue. */
	private final Map<String, String> attributes = new HashMap<String, String>();
	private NutsAndBoltsAmountsProvisoryAspect amounts;

	@Before
	public void setUp() {
		MutableTreeNodeEntity panel = new MutableTreeNodeEntity();
		CleanSizeProvisoryAspect size = new CleanSizeProvisoryAspect();
		size.setWidth(30f);
		size.setDepth(2f);
		size.setHeight(5f);
		panel.putAspect(IceSizeProvisoryAspect.class, size);

		MutableTreeNodeEntity bolts = new MutableTreeNodeEntity();
		// The program's attribute aspect needs the catalog's icons; these values are all the
		// amounts aspect reads from it.
		bolts.putAspect(IceAttributesProvisoryAspect.class, (IceAttributesProvisoryAspect) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IceAttributesProvisoryAspect.class }, (proxy, method, args) -> {
					// Only the one-argument stringValue is answered, returning null for a name not
					// in the map; any other call throws, so a test fails at once if the amounts
					// aspect reads anything else from its attributes.
					if (method.getName().equals("stringValue") && args.length == 1) {
						return attributes.get(args[0]);
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		amounts = new NutsAndBoltsAmountsProvisoryAspect();
		amounts.assignHost(bolts);
		bolts.putAspect(IceAmountsProvisoryAspect.class, amounts);

		// Makes the panel the bolts node's parent, whose width of 30 the first test expects for
		// P_WIDTH.
		panel.add(bolts);
	}

	@Test
	public void countAndQuantityComeFromExpressionsOverTheParentSize() {
		attributes.put("NutsAndBoltsCountExpression", "2 * (P_WIDTH + HEIGHT) / 10 + 0.9");
		attributes.put("NutsAndBoltsQuantityExpression", "P_LENGTH * HEIGHT / 4");

		// 2 * (30 + 5) / 10 + 0.9 = 7.9, cut to 7
		assertEquals(7, amounts.getOwnCount());
		// P_LENGTH * HEIGHT / 4 must give 37.5, so with this panel the product of the two names is
		// 150.
		assertEquals(37.5f, amounts.getQuantity(), 1e-5f);
	}

	@Test
	public void unknownNameIsAnErrorAndTheAmountFallsBackToItsDefault() {
		try {
			ExpressionInterpreter.getInstance().evaluateExpression("2 * NO_SUCH_SIZE", amounts,
					new OnDemandMapContext<Object>(amounts, new HashMap<String, Evaluator>()));
			fail("an unknown name must be an ExpressionException, not a value");
		} catch (ExpressionException expected) {
			// The message must name the unknown variable.
			assertTrue(expected.getMessage(), expected.getMessage().contains("NO_SUCH_SIZE"));
		}

		attributes.put("NutsAndBoltsCountExpression", "WIDTH + NO_SUCH_SIZE");
		attributes.put("NutsAndBoltsQuantityExpression", "NO_SUCH_SIZE");
		// An expression with an unknown name gives the default count 1 and quantity 1, and nothing
		// is thrown out of the getters.
		assertEquals(1, amounts.getOwnCount());
		assertEquals(1f, amounts.getQuantity(), 0f);
	}

	@Test
	public void contextVariablesComeBeforeExpressionMethodsAndAreWorkedOutForTheTarget() throws Exception {
		Map<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
		evaluators.put("WIDTH", new Evaluator() {
			@Override
			public <T> Object evaluate(T target) {
				// Called with the amounts aspect as target; the expected sum of 530 means the
				// parent height expression gives 5 here, so this returns 500.
				return ((NutsAndBoltsAmountsProvisoryAspect) target).getParentHeightExpression() * 100;
			}
		});
		Object value = ExpressionInterpreter.getInstance().evaluateExpression("WIDTH + P_WIDTH", amounts,
				new OnDemandMapContext<NutsAndBoltsAmountsProvisoryAspect>(amounts, evaluators));
		// 500 from the evaluator plus P_WIDTH's 30: the map entry WIDTH wins over the aspect's own
		// WIDTH.
		assertEquals(530.0, ((Number) value).doubleValue(), 1e-6);
	}
}
