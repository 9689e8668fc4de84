/*
 * Matches when the context's entity is an instance of the configured class or a subclass of it,
 * and ignores the key. The entity class is required at construction, and the context is required
 * when matching.
 */
package net.lanmerex.icelib.report.compare;

public class ValueProcessMatchEntityOnlyRule extends BaseCompareNodeValueProcessRule
{
	private Class<?> entityClass;

	public ValueProcessMatchEntityOnlyRule(Class<?> entityClass, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (entityClass == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires an entity for the rule.");
		}

		this.entityClass = entityClass;
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		matches = entityClass.isAssignableFrom(context.getEntity().getClass());

		return matches;
	}
}
