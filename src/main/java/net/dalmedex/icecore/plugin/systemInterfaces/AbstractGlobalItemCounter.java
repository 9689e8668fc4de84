package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icelib.utils.CountableSolutionItem;

public abstract class AbstractGlobalItemCounter implements IceGlobalItemCounterAdapter
{
    /**
     * The default behavior for the global item counter is that nothing should be returned.
     * {@inheritDoc}
     */
    @Override
    public List<CountableSolutionItem> getCountableItems()
    {
        // A new list is made on each call, so a caller can add to it without affecting any other
        // caller.
        return new ArrayList<CountableSolutionItem>();
    }
}
