package net.dalmedex.icecore.plugin.module;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.plugin.systemInterfaces.IcePartnerPointsAdapter;

import org.apache.log4j.Logger;

/**
 * The Partner Points Customizer holds the IcePartnerPointsAdapters registered by plugins.
 */
public class PartnerPointsCustomizer {

    private static final Logger logger = Logger.getLogger(PartnerPointsCustomizer.class);

    /**
     * An adapter equal to one already registered is dropped, and iteration follows hash order, not
     * registration order.
     */
    private final Set<IcePartnerPointsAdapter> partnerPointsAdapters;

    public PartnerPointsCustomizer() {
        partnerPointsAdapters = new HashSet<IcePartnerPointsAdapter>();
    }

    /**
     * Adds an adapter to the list.
     *
     * @param icePartnerPointsAdapter the ice Partner points adapter
     */
    public void registerPartnerPointsAdapter(IcePartnerPointsAdapter icePartnerPointsAdapter) {
        // A null adapter throws NullPointerException here and is never added.
        logger.info("Registered IcePartnerPointsAdapter " + icePartnerPointsAdapter.getClass().getName());
        partnerPointsAdapters.add(icePartnerPointsAdapter);
    }

    /**
     * Gets the collection of adapters.
     *
     * @return the partner points adapters
     */
    public Set<IcePartnerPointsAdapter> getPartnerPointsAdapters() {
        // Returns the live set, not a copy.
        return partnerPointsAdapters;
    }
}
