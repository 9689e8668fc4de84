package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceMenuActivationAdapter;

import org.apache.log4j.Logger;

/**
 * Holds the registered menu activation adapters.
 */

public class MenusActivationCustomizer {
    private static final Logger logger = Logger.getLogger(MenusActivationCustomizer.class);

    private final Set<IceMenuActivationAdapter> iceMenuActivationAdapters;

    public MenusActivationCustomizer() {
        this.iceMenuActivationAdapters = new HashSet<IceMenuActivationAdapter>();
    }

    /**
     * Adds an adapter to the list.
     *
     * @param iceMenuActivationAdapter the ice menu adapter
     */
    public void registerIceMenuActivationAdapter(IceMenuActivationAdapter iceMenuActivationAdapter) {
        // A null adapter throws NullPointerException here and is not added; an equal adapter
        // registered again is ignored by the set.
        logger.info("Registered IceMenuActivationAdapter " + iceMenuActivationAdapter.getClass().getName());
        iceMenuActivationAdapters.add(iceMenuActivationAdapter);
    }

    /**
     * Gets the collection of adapters.
     *
     * @return the ice menu adapters
     */
    public Set<IceMenuActivationAdapter> getIceMenuAdapters() {
        // Returns the live activation adapter set, not a copy.
        return iceMenuActivationAdapters;
    }
}
