/*
 * Stores IceCoreExtensionAdapter instances that plugins register and returns the live set, not a
 * copy, to readers.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

import org.apache.log4j.Logger;

public class IceCoreExtensionCustomizer {

    /**
     * The logger is obtained for IceCoreFeatureCustomizer, so these log entries appear under that
     * class's logger name.
     */
    private static final Logger logger = Logger.getLogger(IceCoreFeatureCustomizer.class);

    private final Set<IceCoreExtensionAdapter> iceCoreExtensionAdapters = new HashSet<>();

    public void registerIceCoreFeatureAdapter(IceCoreExtensionAdapter iceCoreExtensionAdapter) {
        logger.info("Registered IceCoreExtensionAdapter " + iceCoreExtensionAdapter.getClass().getName());
        iceCoreExtensionAdapters.add(iceCoreExtensionAdapter);
    }

    public Set<IceCoreExtensionAdapter> getIceCoreExtensionAdapters() {
        return iceCoreExtensionAdapters;
    }
}
