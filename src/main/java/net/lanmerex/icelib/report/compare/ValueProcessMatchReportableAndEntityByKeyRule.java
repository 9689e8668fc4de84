/*
 * Matches when three conditions hold: the key equals the configured key, the context's reportable
 * class is the configured class or a subclass of it, and the entity is an instance of the
 * configured entity class or a subclass. All three settings are required at construction.
 */
package net.lanmerex.icelib.report.compare;

public class ValueProcessMatchReportableAndEntityByKeyRule extends BaseCompareNodeValueProcessRule
{
	private Class<?> reportableClass;
	private Class<?> entityClass;
	private String key;

	public ValueProcessMatchReportableAndEntityByKeyRule(Class<?> reportableClass, Class<?> entityClass, String key, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (key == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a key for the rule.");
		}
		else if (reportableClass == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a reportable for the rule.");
		}
		else if (entityClass == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires an entity for the rule.");
		}

		this.reportableClass = reportableClass;
		this.entityClass = entityClass;
		this.key = key;
	}

	@Override
	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		// The key is compared first, so a mismatched key returns false without reading the
		// context's reportable class or entity.
		matches = this.key.equals(key) && reportableClass.isAssignableFrom(context.getReportableClass()) && entityClass.isAssignableFrom(context.getEntity().getClass());

		return matches;
	}
}
