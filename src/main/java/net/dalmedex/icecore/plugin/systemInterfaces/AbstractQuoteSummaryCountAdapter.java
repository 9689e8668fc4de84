package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * Base class for {@link IceQuoteSummaryAdapter} implementations.
 * 
 */
public abstract class AbstractQuoteSummaryCountAdapter implements IceQuoteSummaryAdapter
{
}
