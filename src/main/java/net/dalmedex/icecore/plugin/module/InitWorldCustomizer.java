/*
 * Collects compare node adapters into a set filled by the register method and read through the
 * getter; equal adapters are kept once, with no fixed iteration order.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCompareNodeAdapter;

import org.apache.log4j.Logger;

/**
 * Holds the registered compare node adapters.
 */
public class InitWorldCustomizer {
    private static final Logger logger = Logger.getLogger(InitWorldCustomizer.class);
    private final Set<IceCompareNodeAdapter> compareNodeAdapters;

    public InitWorldCustomizer() {
        this.compareNodeAdapters = new HashSet<IceCompareNodeAdapter>();
    }


    public void registerCompareNodeAdapter(IceCompareNodeAdapter adapter) {
        // The class name is read before adding, so a null adapter fails here and is never stored.
        logger.info("Registered IceCompareNodeAdapter " + adapter.getClass().getName());
        compareNodeAdapters.add(adapter);
    }

    public Set<IceCompareNodeAdapter> getCompareNodeAdapters() {
        return compareNodeAdapters;
    }
}
