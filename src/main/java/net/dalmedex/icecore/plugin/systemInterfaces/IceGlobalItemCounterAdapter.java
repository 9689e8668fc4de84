package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.utils.CountableSolutionItem;

/**
 * Supplies and maintains the global item counters of a solution.
 *
 *
 */
public interface IceGlobalItemCounterAdapter
{
    /**
     * AbstractGlobalItemCounter implements this with a new empty list on every call.
     */
    public List<CountableSolutionItem> getCountableItems();

    /**
     * This will reset the global item counters.
     */
    public void reset(Solution solution);
    
    public void validateGlobalItemCounters(Solution solution);
}
