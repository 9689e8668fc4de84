package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceGlobalItemCounterAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionDataUpgradeAdapter;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionHeaderAdapter;

import org.apache.log4j.Logger;

/**
 * Holds the registered solution adapters.
 */
public class SolutionCustomizer {
    private static final Logger logger = Logger.getLogger(SolutionCustomizer.class);

    /**
     * Each register method adds only to its own set, so an adapter implementing two of these
     * interfaces must be registered through each method.
     */
    private final Set<IceGlobalItemCounterAdapter> iceGlobalItemCounterAdapters;
    private final Set<IceSolutionHeaderAdapter> iceIceSolutionHeaderAdapters;
    private final Set<IceSolutionDataUpgradeAdapter> iceSolutionDataUpgradeAdapters;

    /**
     * Constructor to initialize collections to be sets
     */
    public SolutionCustomizer() {
        // HashSet ignores re-registration of an equal adapter and iterates in hash order, so
        // callers cannot rely on registration order.
        iceGlobalItemCounterAdapters = new HashSet<IceGlobalItemCounterAdapter>();
        iceIceSolutionHeaderAdapters = new HashSet<IceSolutionHeaderAdapter>();
        iceSolutionDataUpgradeAdapters = new HashSet<IceSolutionDataUpgradeAdapter>();
    }

    /**
     * Adds the Adapter to the list of Adapters.
     *
     * @param globalItemCounter the global item counter adapter
     */
    public void registerGlobalItemCounterAdapter(IceGlobalItemCounterAdapter globalItemCounter) {
        // getClass runs before add, so a null adapter throws NullPointerException and the set
        // stays unchanged.
        logger.info("Registered IceGlobalItemCounterAdapter " + globalItemCounter.getClass().getName());
        iceGlobalItemCounterAdapters.add(globalItemCounter);
    }

    /**
     * Gets the globalItemCounters for this Solution
     */
    public Set<IceGlobalItemCounterAdapter> getIceGlobalItemCounterAdapters() {
        // Returns the live set, not a copy; the other getters here do the same.
        return iceGlobalItemCounterAdapters;
    }

    /**
     * Adds the Adapter to the list of Adapters.
     *
     * @param iceSolutionHeaderAdapter the ice solution header adapter
     */
    public void registerIceSolutionHeaderAdapter(IceSolutionHeaderAdapter iceSolutionHeaderAdapter) {
        logger.info("Registered IceSolutionHeaderAdapter " + iceSolutionHeaderAdapter.getClass().getName());
        iceIceSolutionHeaderAdapters.add(iceSolutionHeaderAdapter);
    }

    /**
     * Gets the headers for this Solution
     */
    public Set<IceSolutionHeaderAdapter> getIceSolutionHeaderAdapters() {
        return iceIceSolutionHeaderAdapters;
    }

    /**
     * Adds the Adapter to the list of Adapters.
     *
     * @param iceSolutionDataUpgradeAdapter the ice solution data upgrade adapter
     */
    public void registerIceSolutionDataUpgradeAdapter(IceSolutionDataUpgradeAdapter iceSolutionDataUpgradeAdapter) {
        logger.info("Registered IceSolutionDataUpgradeAdapter " + iceSolutionDataUpgradeAdapter.getClass().getName());
        iceSolutionDataUpgradeAdapters.add(iceSolutionDataUpgradeAdapter);
    }

    /**
     * Gets the data upgrade adapters for this Solution
     */
    public Set<IceSolutionDataUpgradeAdapter> getIceSolutionDataUpgradeAdapters() {
        return iceSolutionDataUpgradeAdapters;
    }
}
