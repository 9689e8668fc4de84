/*
 * Matches when the key equals the configured key and the context's reportable class is exactly the
 * configured class. A subclass does not match, unlike in the rules that use isAssignableFrom.
 */
package net.lanmerex.icelib.report.compare;

public class ValueProcessMatchReportableByKeyRule extends BaseCompareNodeValueProcessRule
{
	private Class<?> reportableClass;
	private String key;

	public ValueProcessMatchReportableByKeyRule(Class<?> reportableClass, String key, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		if (key == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::ctor requires a key for the rule.");
		}

		// Only the key is validated here, and appending an empty string leaves its value
		// unchanged.
		this.reportableClass = reportableClass;
		this.key = key + "";
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		matches = this.key.equals(key) && (this.reportableClass == context.getReportableClass());

		return matches;
	}
}
