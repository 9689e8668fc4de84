package net.dalmedex.icecore.inventory;

/**
 * Marks entities whose size counts when existing inventory (ICEcycle) is reused in a
 * reconfiguration.
 */
public interface ICEcycleSizeable
{
}
