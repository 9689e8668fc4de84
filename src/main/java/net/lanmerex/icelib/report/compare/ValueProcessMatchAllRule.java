/*
 * matches returns true for every key and context, including null, so this rule's processor applies
 * everywhere.
 */
package net.lanmerex.icelib.report.compare;

/**
 * Applies the default rule for values.
 */
public class ValueProcessMatchAllRule extends BaseCompareNodeValueProcessRule
{
	public ValueProcessMatchAllRule(IceCompareNodeValueProcessor processor)
	{
		super(processor);
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		return true;
	}
}
