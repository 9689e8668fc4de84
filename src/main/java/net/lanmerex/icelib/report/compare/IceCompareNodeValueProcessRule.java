/*
 * Pairs a test on the key and context with the processor used when the test matches.
 */
package net.lanmerex.icelib.report.compare;

public interface IceCompareNodeValueProcessRule
{
	public boolean matches(String key, IceCompareNodeValueProcessContext context);

	public IceCompareNodeValueProcessor getProcessor();
}
