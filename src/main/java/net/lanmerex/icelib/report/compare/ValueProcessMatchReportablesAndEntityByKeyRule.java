/*
 * Matches when three conditions hold: the key equals the configured key, the context's reportable
 * class is one of the listed classes, and the entity is an instance of the configured entity class
 * or a subclass. Set membership uses Class equality, so a subclass of a listed reportable does not
 * match.
 */
package net.lanmerex.icelib.report.compare;

import java.util.Set;

public class ValueProcessMatchReportablesAndEntityByKeyRule extends BaseCompareNodeValueProcessRule
{
	private Set<Class<?>> reportableClasses;
	private Class<?> entityClass;
	private String key;

	public ValueProcessMatchReportablesAndEntityByKeyRule(Set<Class<?>> reportableClasses, Class<?> entityClass, String key, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (key == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a key for the rule.");
		}
		else if (reportableClasses == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a list of reportable classes for the rule.");
		}
		else if (entityClass == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires an entity for the rule.");
		}

		// The caller's set is kept by reference, so later changes to that set change what matches.
		// An empty set never matches.
		this.reportableClasses = reportableClasses;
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

		matches = this.key.equals(key) && reportableClasses.contains(context.getReportableClass()) && entityClass.isAssignableFrom(context.getEntity().getClass());

		return matches;
	}
}
