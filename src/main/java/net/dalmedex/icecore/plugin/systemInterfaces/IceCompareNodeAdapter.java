package net.dalmedex.icecore.plugin.systemInterfaces;

/**
 * A single hook, with no arguments, for registering the CompareNode value processing rules.
 */
public interface IceCompareNodeAdapter
{
    /**
     * Modify the CompareNode value processing rules here.
     */
    public void registerCompareNodeValueProcessingRules();      
}
