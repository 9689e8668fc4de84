/*
 * Matches when the key equals the configured key and the context's reportable class is exactly one
 * of the listed classes, so a subclass of a listed class does not match. The key and the set are
 * both required at construction, and the set is kept by reference.
 */
package net.lanmerex.icelib.report.compare;

import java.util.Set;

public class ValueProcessMatchReportablesByKeyRule extends BaseCompareNodeValueProcessRule
{
	private String key;
	private Set<Class<?>> reportableClasses;

	public ValueProcessMatchReportablesByKeyRule(Set<Class<?>> reportableClasses, String key, IceCompareNodeValueProcessor processor)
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

		this.key = key;
		this.reportableClasses = reportableClasses;
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		matches = this.key.equals(key) && reportableClasses.contains(context.getReportableClass());

		return matches;
	}
}
