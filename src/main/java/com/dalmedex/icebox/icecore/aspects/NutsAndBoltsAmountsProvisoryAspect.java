package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.expressions.Evaluator;
import com.dalmedex.expressions.OnDemandMapContext;
import com.dalmedex.expressions.annotations.ExpressionMethod;
import com.dalmedex.expressions.exceptions.ExpressionException;
import com.dalmedex.expressions.util.ExpressionInterpreter;
import com.dalmedex.icebox.icecore.aspects.utilities.AmountAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.HashMap;

import net.lanmerex.utilities.TypeFilter;

/**
 * This amount aspect can be used for nuts, bolts and related hardware. The own count and the quantity are evaluated from
 * expression attributes, and the dimensions used in those expressions come from the closest sized ancestor.
 */
public class NutsAndBoltsAmountsProvisoryAspect extends TypedAmountsProvisoryAspect
{
	/**
	 * Shared by every instance; each evaluator receives the aspect instance as its argument, so
	 * one map serves all hosts.
	 */
	private static HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();

	static
	{
		initializeEvaluators(evaluators);
	}

	/**
	 * Gets the entity holding the first size aspect found in the ancestry chain
	 * 
	 * @return IceEntity
	 */
	private IceEntity getParentSizedEntity()
	{
		// Walks up from the host and returns the first ancestor holding a size aspect, or null
		// when no ancestor has one.
		return NodeAspectUtilities.getParent(getHostEntity(), new SizeAspectFilter());
	}

	/**
	 * Gets the size aspect of the parent entity that owns a SizeAspect.
	 * 
	 * @return IceSizeProvisoryAspect
	 */
	private IceSizeProvisoryAspect getParentSizeAspect()
	{
		IceEntity entity = getParentSizedEntity(); // retrieve parent size entity
		if (entity == null)
			return null;
		return entity.findAspect(IceSizeProvisoryAspect.class);
	}

	/**
	 * Inserts into the provided hashmap the Evaluator implementations for handling expressions with the supported
	 * keys.
	 * 
	 * @param evaluators the map receiving the evaluators
	 */
	protected static void initializeEvaluators(HashMap<String, Evaluator> evaluators)
	{
		// Each evaluator casts its argument to this class, so the map only works with a context
		// built on an instance of this aspect, as getValueFromKey does.
		evaluators.put("P_LENGTH", new Evaluator()
		{

			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getParentLengthExpression();
			}
		});

		evaluators.put("P_HEIGHT", new Evaluator()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getParentHeightExpression();
			}
		});

		evaluators.put("P_WIDTH", new Evaluator()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getParentWidthExpression();
			}
		});

		evaluators.put("WIDTH", new Evaluator()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getWidthExpression();
			}
		});

		evaluators.put("HEIGHT", new Evaluator()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getHeightExpression();
			}
		});

		evaluators.put("LENGTH", new Evaluator()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> Object evaluate(T p)
			{
				return ((NutsAndBoltsAmountsProvisoryAspect) p).getLengthExpression();
			}
		});
	}

	// ---------------------------------------------------------------------
	// Expression evaluators
	// ---------------------------------------------------------------------

	/**
	 * This returns the XDIMENSION of the parent SizeAspect's value, regardless of rotation or reflection.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "P_LENGTH")
	public float getParentLengthExpression()
	{
		// P_LENGTH maps to the parent's X dimension rather than a separate length value.
		IceSizeProvisoryAspect parentSize = getParentSizeAspect(); // The size aspect of the parent.

		if (parentSize != null)
		{
			return parentSize.getXDimension();
		}

		// With no sized ancestor, 0 is returned so expressions still evaluate; for example
		// "P_LENGTH * 2" gives 0.
		return 0;
	}

	/**
	 * Same as getParentLength but for the height.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "P_HEIGHT")
	public float getParentHeightExpression()
	{
		IceSizeProvisoryAspect parentSize = getParentSizeAspect(); // The size aspect of the parent.

		if (parentSize != null)
		{
			return parentSize.getHeight();
		}

		return 0;
	}

	/**
	 * Returns the width of the closest parent with a size, or 0 if there is none.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "P_WIDTH")
	public float getParentWidthExpression()
	{
		IceSizeProvisoryAspect parentSize = getParentSizeAspect(); // The size aspect of the parent.

		if (parentSize != null)
		{
			return parentSize.getWidth();
		}

		return 0;
	}

	/**
	 * Same as getParentWidthExpression.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "WIDTH")
	public float getWidthExpression()
	{
		// WIDTH, HEIGHT and LENGTH are aliases for the parent's dimensions, not sizes of the host
		// itself.
		return getParentWidthExpression();
	}

	/**
	 * Same as getParentHeightExpression.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "HEIGHT")
	public float getHeightExpression()
	{
		return getParentHeightExpression();
	}

	/**
	 * Same as getParentLengthExpression.
	 * 
	 * @return float
	 */
	@ExpressionMethod(usageName = "LENGTH")
	public float getLengthExpression()
	{
		return getParentLengthExpression();
	}

	/**
	 * Returns the extended count of the host entity for the aggregated value.
	 */
	@Override
	public int getCount()
	{
		// The aggregated count is the extended count; getOwnCount below is the count from the
		// expression.
		return AmountAspectUtilities.getExtendedCount(getHostEntity());
	}

	/**
	 * Returns the own count after evaluating the NutsAndBoltsCountExpression attribute
	 */
	@Override
	public int getOwnCount()
	{
		// The float result is truncated toward zero by the int cast: an expression giving 2.7
		// yields 2. The superclass count is the fallback.
		return (int) getValueFromKey("NutsAndBoltsCountExpression", super.getOwnCount());
	}

	/**
	 * Gets the quantity of the entity using the NutsAndBoltsQuantityExpression attribute
	 */
	@Override
	public float getQuantity()
	{
		return getValueFromKey("NutsAndBoltsQuantityExpression", super.getQuantity());
	}

	/**
	 * Subclasses can override this to evaluate expressions against a different set of keys.
	 */
	protected HashMap<String, Evaluator> getEvaluators()
	{
		return evaluators;
	}

	// ---------------------------------------------------------------------
	// Convenience methods
	// ---------------------------------------------------------------------

	/**
	 * Gets the value derived from the specified attribute, if the attribute exists and the value gets parsed up as float.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return float
	 */
	private float getValueFromKey(String key, float defaultValue)
	{
		// Returns the default when the host has no attributes aspect, the attribute is missing or
		// empty, or evaluation throws ExpressionException.
		IceAttributesProvisoryAspect attrAspect = getHostEntity().findAspect(IceAttributesProvisoryAspect.class);
		float value = defaultValue;

		if (attrAspect != null)
		{
			// get the attribute's string value, which will be parsed into a float
			String expression = attrAspect.stringValue(key);

			if (expression != null && !expression.isEmpty())
			{
				try
				{
					// The result is converted to text and parsed again as a float, so a result
					// whose text is not a number throws NumberFormatException out of this method.
					value = Float.valueOf(ExpressionInterpreter.getInstance()
							.evaluateExpression(expression,
									this, new OnDemandMapContext<NutsAndBoltsAmountsProvisoryAspect>(this, getEvaluators()))
							.toString());
				}
				catch (ExpressionException e)
				{
					// Only the stack trace is printed; value still holds the default.
					e.printStackTrace();
				}

			}
		}

		return value;
	}

	// ---------------------------------------------------------------------
	// I N N E R C L A S S
	// ---------------------------------------------------------------------

	/**
	 * This accepts only IceEntity's that have at least one SizeAspect associated
	 * 
	 */
	private static class SizeAspectFilter implements TypeFilter<IceEntity>
	{

		@Override
		public boolean matches(Object o)
		{
			// Non-entity nodes never match, and the cast in get assumes it is only given objects
			// that matched.
			return ((o instanceof IceEntity && ((IceEntity) o).findAspect(IceSizeProvisoryAspect.class) != null));
		}

		@Override
		public IceEntity get(Object o)
		{
			return (IceEntity) o;
		}

	}

}
