/*
 * Matches on key equality alone and ignores what the context holds, though a null context still
 * throws. A null configured key is allowed and matches only a null key.
 */
package net.lanmerex.icelib.report.compare;

public class ValueProcessMatchKeyOnlyRule extends BaseCompareNodeValueProcessRule
{
	private String key;

	public ValueProcessMatchKeyOnlyRule(String key, IceCompareNodeValueProcessor processor)
	{
		super(processor);
		this.key = key;
	}

	public boolean matches(String key, IceCompareNodeValueProcessContext context)
	{
		boolean matches = false;

		if (context == null)
		{
			throw new IllegalArgumentException(this.getClass().getName() + "::matches requires a context.");
		}

		if (this.key == null)
		{
			matches = key == null;
		}
		else
		{
			matches = this.key.equals(key);
		}

		return matches;
	}
}
