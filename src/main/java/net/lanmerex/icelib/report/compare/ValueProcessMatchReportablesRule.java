/*
 * Matches any key when the context's reportable class is exactly one of the listed classes, which
 * are held by reference from the constructor. An empty set never matches, and a null context
 * throws before the set is consulted.
 */
package net.lanmerex.icelib.report.compare;

import java.util.Set;

public class ValueProcessMatchReportablesRule extends BaseCompareNodeValueProcessRule
{
	private Set<Class<?>> reportableClasses;

	public ValueProcessMatchReportablesRule(Set<Class<?>> reportableClasses, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (reportableClasses == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a list of reportable classes for the rule.");
		}

		this.reportableClasses = reportableClasses;
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		matches = reportableClasses.contains(context.getReportableClass());

		return matches;
	}
}
