/*
 * Collects IceProfileAdapter instances in registration order and returns the live list through
 * getAttributesAdapters.
 */
package net.dalmedex.icecore.plugin.module;

import java.util.ArrayList;
import java.util.Collection;

import net.dalmedex.icecore.plugin.systemInterfaces.IceProfileAdapter;

import org.apache.log4j.Logger;

public class IceProfileCustomizer {

    private static final Logger logger = Logger.getLogger(IceProfileCustomizer.class);

    private final Collection<IceProfileAdapter> adapters = new ArrayList<>();

    /**
     * A null adapter throws NullPointerException at the log call and is never added. A repeated
     * adapter is added again.
     */
    public void registerAdapter(IceProfileAdapter iceProfileAdapter) {
        logger.info("Registered IceProfileAdapter " + iceProfileAdapter.getClass().getName());
        adapters.add(iceProfileAdapter);
    }

    public Collection<IceProfileAdapter> getAttributesAdapters() {
        return adapters;
    }
}
