/*
 * Matches any key when the context's reportable class is one of the listed classes and the entity
 * is an instance of the configured entity class or a subclass. A listed reportable matches only
 * exactly, because set membership compares Class objects by equality.
 */
package net.lanmerex.icelib.report.compare;

import java.util.Set;

public class ValueProcessMatchReportablesAndEntityRule extends BaseCompareNodeValueProcessRule
{
	private Set<Class<?>> reportableClasses;
	private Class<?> entityClass;

	public ValueProcessMatchReportablesAndEntityRule(Set<Class<?>> reportableClasses, Class<?> entityClass, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (reportableClasses == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a list of reportable classes for the rule.");
		}
		else if (entityClass == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires an entity for the rule.");
		}

		// The set is stored by reference, not copied, and an empty set never matches.
		this.reportableClasses = reportableClasses;
		this.entityClass = entityClass;
	}

	@Override
	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		matches = reportableClasses.contains(context.getReportableClass()) && entityClass.isAssignableFrom(context.getEntity().getClass());

		return matches;
	}
}
