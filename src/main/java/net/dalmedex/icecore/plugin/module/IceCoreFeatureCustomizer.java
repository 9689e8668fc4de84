/*
 * Gathers IceCoreFeatureAdapter instances in an ArrayList, so they are returned in registration
 * order and duplicates are kept.
 */
package net.dalmedex.icecore.plugin.module;

import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

public class IceCoreFeatureCustomizer {

	private static final Logger logger = Logger.getLogger(IceCoreFeatureCustomizer.class);

    private final Collection<IceCoreFeatureAdapter> iceCoreFeatureAdapters = new ArrayList<>();

    public void registerIceCoreFeatureAdapter(IceCoreFeatureAdapter iceCoreFeatureAdapter) {
    	// Entries logged here read "Registered IceCadListenerMenuAdapter" followed by the feature
    	// adapter's class name.
    	logger.info("Registered IceCadListenerMenuAdapter " + iceCoreFeatureAdapter.getClass().getName());
    	iceCoreFeatureAdapters.add(iceCoreFeatureAdapter);
    }

    public Collection<IceCoreFeatureAdapter> getIceCoreFeatureAdapters() {
        return iceCoreFeatureAdapters;
    }
}
